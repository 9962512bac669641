/*
 * Drives the material and plan-scope relation form through MatPlanScopRelaPlugin and prints chosen
 * field values and any messages after each step. run loads the sample, opens a parent list whose
 * page cache holds createOrg, and opens the new form under it. It then changes materials, answers
 * confirms, switches plan types, opens pickers, cascades org, warehouse and shipping values, and
 * tries an import. Every helper reads the shared static form, so run must assign it before any
 * helper is called. Each printing helper ends with Start.shown, so messages appear under the step
 * that raised them and are then cleared.
 */
package kd.mpscmm.example;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.standin.DataStore;
import kd.bos.standin.FormView;
import kd.mpscmm.msplan.formplugin.planscope.MatPlanScopRelaPlugin;

/**
 * The material and plan-scope relation form: create org from the parent, material choices and the confirm, plan types,
 * pickers, cascading changes, and an import.
 */
public class MatPlanScopRelaExample {

    /**
     * The form under test, assigned once in run and read by every helper.
     */
    private static FormView form;

    public static void run() {
        Start.title("Material and plan-scope relation form (MatPlanScopRelaPlugin)");
        // Cleared before loading so records from an earlier example do not mix with this sample.
        DataStore.clear();
        DataStore.load("sample/matplanscoprela.json");
        FormView parent = FormView.openList("msplan_planscope");
        // Put on the parent before the child form is opened, so the value is already in the cache
        // when the form is created.
        parent.getPageCache().put("createOrg", "1");
        form = FormView.openNew("msplan_matplanscoprela", null, parent, new MatPlanScopRelaPlugin());
        print("opened from a parent whose page cache holds createOrg 1", "createorg");

        set("material", 11L, "materialattr");
        set("material", 13L, "materialattr");
        set("material", 11L, "materialattr");
        // Two empty rows exist before the material changes to 12, so the change is made while the
        // entry is not empty; the next prints show its row count.
        form.getModel().createNewEntryRow("entrymatplanscop");
        form.getModel().createNewEntryRow("entrymatplanscop");
        set("material", 12L, "materialattr", "entrymatplanscop");
        // Cancel answers the confirm pending after the change; the print below shows whether the
        // material and rows were kept.
        form.answerConfirm(false);
        print("answered Cancel", "material", "materialattr", "entrymatplanscop");
        set("material", 12L, "materialattr", "entrymatplanscop");
        // The same change is repeated and answered OK, so the two answers can be compared.
        form.answerConfirm(true);
        print("answered OK", "material", "materialattr", "entrymatplanscop");

        // For each plan type, prints whether reorder, max and min are required.
        for (String type : new String[]{"A", "E", "M"}) {
            form.getModel().setValue("plantype", type);
            System.out.println("-- plantype " + type + ": required reorder " + must("reorder") + ", max " + must("max")
                    + ", min " + must("min"));
        }

        // Every picker is opened once before any plan scope or supplier org is chosen, as a
        // baseline for the later openings.
        for (String field : new String[]{"operator", "planscope", "supplier_org", "supplier_warehouse", "supplier_shipping",
                "in_storage_warehouse", "in_storage_shipping", "supplynetwork"}) {
            pick(field);
        }
        set("planscope", 21L);
        // Reopened after plan scope 21 is set, to compare with its baseline offer.
        pick("in_storage_warehouse");
        set("in_storage_warehouse", 32L, "in_storage_org");
        // Opened after warehouse 32 is chosen.
        pick("in_storage_shipping");
        set("in_storage_shipping", 43L);
        set("in_storage_warehouse", 31L, "in_storage_org", "in_storage_shipping");
        set("in_storage_shipping", 41L);
        set("planscope", null, "in_storage_org", "in_storage_warehouse", "in_storage_shipping");

        set("supplier_org", 2L);
        // Opened after supplier org 2 is chosen.
        pick("supplier_warehouse");
        set("supplier_warehouse", 32L);
        pick("supplier_shipping");
        set("supplier_shipping", 42L);
        set("supplier_warehouse", 31L, "supplier_shipping");
        set("supplier_shipping", 41L);
        set("supplier_org", 1L, "supplier_warehouse", "supplier_shipping");

        // The returned event args carry the cancel flag and message; "parameter off" is the
        // sample's state.
        BeforeImportDataEventArgs imported = form.importData();
        System.out.println("-- import (parameter off): " + (imported.isCancel() ? "refused: " + imported.getCancelMessage()
                : "goes on"));
    }

    /**
     * Sets one header field and prints it followed by the extra fields in shown.
     */
    private static void set(String field, Object id, String... shown) {
        form.getModel().setValue(field, id);
        // The changed field goes first; for example, set("material", 12L, "materialattr",
        // "entrymatplanscop") prints three fields.
        String[] fields = new String[shown.length + 1];
        fields[0] = field;
        System.arraycopy(shown, 0, fields, 1, shown.length);
        print(field + " set to " + id, fields);
    }

    /**
     * Prints each field's value: an entry collection as its row count, a record as its number,
     * anything else as it is.
     */
    private static void print(String action, String... fields) {
        StringBuilder text = new StringBuilder("-- " + action + ":");
        for (String field : fields) {
            Object value = form.getModel().getValue(field);
            text.append(' ').append(field).append('=').append(value instanceof DynamicObjectCollection
                    ? ((DynamicObjectCollection) value).size() + " rows" : name(value));
        }
        System.out.println(text);
        // Drains the messages the step left on the form.
        Start.shown(form);
    }

    private static Object name(Object value) {
        // Non-record values, null included, are returned unchanged.
        return value instanceof DynamicObject ? ((DynamicObject) value).getString("number") : value;
    }

    private static void pick(String field) {
        // Row -1 opens the picker for a header field; a null result means it did not open.
        List<DynamicObject> offered = form.openF7(field, -1);
        List<Object> names = new ArrayList<>();
        // A null offer is looped as an empty list, so only the closed message is printed.
        for (DynamicObject record : offered == null ? new ArrayList<DynamicObject>() : offered) {
            names.add(name(record));
        }
        System.out.println("-- picker " + field + ": " + (offered == null ? "stays closed" : "offers " + names));
        Start.shown(form);
    }

    private static boolean must(String field) {
        // The control must be a FieldEdit, or the cast throws ClassCastException.
        return ((FieldEdit) form.getControl(field)).isMustInput();
    }
}
