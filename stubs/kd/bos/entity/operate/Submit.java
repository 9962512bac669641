// Stand-in for the host platform's kd.bos.entity.operate.Submit: the submit operation.
package kd.bos.entity.operate;

import kd.bos.form.operate.FormOperate;

public class Submit extends FormOperate {

    public Submit() {
        super("submit");
    }
}
