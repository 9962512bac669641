// Stand-in for the host platform's kd.bos.form.ShowFormHelper: builds the parameter that shows an entity's list.
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {

    public static ListShowParameter createShowListForm(String formId, boolean multiSelect, int f7ListType, boolean lookUp) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(formId);
        parameter.setMultiSelect(multiSelect);
        return parameter;
    }
}
