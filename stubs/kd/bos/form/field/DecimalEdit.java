// Stand-in for the host platform's kd.bos.form.field.DecimalEdit: the control of a decimal field.
package kd.bos.form.field;

public class DecimalEdit extends FieldEdit {

    public DecimalEdit(String key, boolean mustInput) {
        super(key, mustInput);
    }
}
