/*
 * Drives the plan program bill through PlanProgramEdit and prints its entries, the forms it shows,
 * picker offers and save results. run opens new bills in apps mrp and pm for user org 1, changes
 * the demand and supply models, and clicks priority-row fields, answering the forms they open with
 * JSON. It then fills org rows, tries the pickers and the MRP button, and saves. Finally it
 * changes configs and priority types in the store and reopens the bill as saved and as a copy,
 * then saves, submits and unsubmits it. rows, parameters and priority print entry rows; each
 * printing helper then calls Start.shown to drain that view's messages.
 */
package kd.mpscmm.example;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.FieldEdit;
import kd.bos.standin.DataStore;
import kd.bos.standin.FormView;
import kd.mpscmm.msplan.formplugin.PlanProgramEdit;

/**
 * The plan program bill: new bills, models, org rows, the three clicks, the pickers, save, and the reload of a saved
 * draft, a copy and an unsubmitted bill after the configs and priority types changed.
 */
public class PlanProgramExample {

    /**
     * Entity key used for every opening of the bill.
     */
    private static final String BILL = "msplan_planprogram";

    public static void run() {
        Start.title("Plan program bill (PlanProgramEdit)");
        DataStore.clear();
        DataStore.load("sample/planprogram.json");
        // Set before any bill is opened, so org 1 is in place when the bills are created.
        FormView.userOrgId = 1L;
        // The same entity opened under two apps; the line below prints the type each one gets.
        FormView bill = FormView.openNew(BILL, "mrp", null, new PlanProgramEdit());
        FormView other = FormView.openNew(BILL, "pm", null, new PlanProgramEdit());
        System.out.println("-- new bill in app mrp: type " + bill.getModel().getValue("type") + "; in app pm: type "
                + other.getModel().getValue("type"));
        // Priority rows before any model is chosen, as a baseline.
        priority(bill);

        System.out.println("-- demand model 3 and supply model 2 chosen");
        bill.getModel().setValue("demandmodel", 3);
        bill.getModel().setValue("supplymodel", 2);
        parameters(bill);
        priority(bill);
        System.out.println("-- supply model cleared");
        // Clearing the supply model, then printing the entries, shows what the clearing left.
        bill.getModel().setValue("supplymodel", null);
        parameters(bill);

        System.out.println("-- priority row 1: field clicked, the picker returns qty");
        // The click acts on the current priority row, the first one here.
        bill.click("pentrydemandname");
        shownForm(bill, "p_jsontree");
        // Answers the tree picker with a one-node JSON array whose id is qty.
        bill.closeShownForm("[{\"id\":\"qty\",\"text\":\"预测数量\"}]");
        System.out.println("-- condition clicked, the form returns a condition");
        bill.click("pentryfrunconditiondesc");
        shownForm(bill, "formula");
        // Answers the condition form with an expression and its description.
        bill.closeShownForm("{\"expression\":\"qty > 10\",\"exprDesc\":\"预测数量 大于 10\"}");
        priority(bill);
        System.out.println("-- demand model 1 chosen, then the condition clicked again");
        // The condition is clicked again after the model change, so the form opened now can be
        // compared with the one above.
        bill.getModel().setValue("demandmodel", 1);
        priority(bill);
        bill.click("pentryfrunconditiondesc");
        shownForm(bill, "formula");
        System.out.println("-- priority row 3 (element type C): field clicked");
        // The index is zero-based, so 2 is the third row; the next click acts on it.
        bill.getModel().setEntryCurrentRowIndex("pentryentity", 2);
        bill.click("pentrydemandname");
        shownForm(bill, "p_jsontree");

        System.out.println("-- demand org row: org 3 with strategy, net and scope, then org 2");
        // Two org rows are added, but only the first is filled below.
        bill.getModel().createNewEntryRow("orgentryentity");
        bill.getModel().createNewEntryRow("orgentryentity");
        for (String field : new String[]{"entrydemandorg", "entryinvstrategy", "entrysupplynet", "entryplanscope"}) {
            // Row 0 gets org 3 and id 1 for strategy, net and scope.
            bill.getModel().setValue(field, "entrydemandorg".equals(field) ? 3 : 1, 0);
        }
        rows(bill, "orgentryentity", "entrydemandorg", "entryinvstrategy", "entrysupplynet", "entryplanscope");
        // The org is changed to 2 and printed again to show which of row 0's other fields were
        // kept.
        bill.getModel().setValue("entrydemandorg", 2, 0);
        rows(bill, "orgentryentity", "entrydemandorg", "entryinvstrategy", "entrysupplynet", "entryplanscope");

        System.out.println("-- pickers");
        // Row indexes are zero-based: 1 is the blank second org row, 0 the filled first row, and
        // -1 a header field.
        picker(bill, "entrydemandorg", 1);
        picker(bill, "entryproorpurorg", 1);
        picker(bill, "entryinvstrategy", 1);
        picker(bill, "entrysupplynet", 0);
        picker(bill, "entryplanscope", 0);
        picker(bill, "relativetransfer", -1);

        System.out.println("-- MRP button clicked");
        bill.click("buttonmrp");
        // The last entry in shownForms is the form the button opened.
        FormShowParameter list = bill.shownForms.get(bill.shownForms.size() - 1);
        System.out.println("   shown: " + list.getFormId() + " " + list.getStatus() + " " + list.getOpenStyle().getShowType());

        bill.getModel().setValue("outofdate", "2");
        System.out.println("-- out-of-date mode 2: day required " + ((FieldEdit) bill.getControl("day")).isMustInput());
        // Tried with outofdate 2 and no day set.
        save(bill, "without a day");
        bill.getModel().setValue("day", 5);
        bill.getModel().createNewEntryRow("entryentity");
        // Both tags are set before tag 2 is deleted from the store, so the bill refers to a record
        // that no longer exists when it is saved.
        bill.getModel().setValue("plantags", new Object[]{1, 2});
        DataStore.delete("mpdm_plantag", 2);
        System.out.println("-- day 5, a blank demand row, plan tags 1 and 2 (2 deleted since)");
        rows(bill, "entryentity", "seq", "entrydemandsrc", "resourceregister");
        save(bill, "");
        parameters(bill);
        List<Object> tags = new ArrayList<>();
        // After the save, each tag row's fbasedataid_id shows which tags the bill kept.
        for (DynamicObject tag : (List<DynamicObject>) bill.getModel().getValue("plantags")) {
            tags.add(tag.get("fbasedataid_id"));
        }
        System.out.println("   plantags: " + tags);
        other.getModel().setValue("isreorderpoint", true);
        save(other, "app pm, reorder point on, no inventory level");

        // Key of the bill saved above, used to reopen it as saved and as a copy.
        Object pk = bill.getModel().getDataEntity().getPkValue();
        System.out.println("-- config 11 now from ex_forecast, a new config 14, priority type 3 disabled");
        // Store changes made after the save, so the reopened views show how the plug-in treats
        // data changed since.
        change("mrp_resource_dataconfig", 11, "billfieldtransfer", 2);
        DataStore.insert("mrp_resource_dataconfig", config(14));
        // The priority type is disabled by setting enable to the string "0".
        change("msplan_prioritytype", 3, "enable", "0");
        FormView saved = FormView.openSaved(BILL, pk, "mrp", new PlanProgramEdit());
        System.out.println("-- the saved draft shown");
        parameters(saved);
        priority(saved);
        // The copy is opened from the same key and its demand and priority row counts are printed.
        FormView copy = FormView.openCopy(BILL, pk, "mrp", new PlanProgramEdit());
        System.out.println("-- copied: " + copy.getModel().getEntryRowCount("entryentity") + " demand rows, "
                + copy.getModel().getEntryRowCount("pentryentity") + " priority rows");
        Start.shown(copy);

        saved.invokeOperation("save");
        saved.invokeOperation("submit");
        // Type 3 is enabled again between submit and unsubmit, so unsubmit runs against the
        // re-enabled type.
        change("msplan_prioritytype", 3, "enable", "1");
        System.out.println("-- saved, submitted, priority type 3 enabled again, unsubmitted");
        saved.invokeOperation("unsubmit");
        priority(saved);
    }

    /**
     * Field values for a new config record: cgnumber 1, enabled as "1", billfieldtransfer 1.
     */
    private static Map<String, Object> config(long id) {
        Map<String, Object> values = new HashMap<>();
        values.put("id", id);
        values.put("cgnumber", 1);
        values.put("enable", "1");
        values.put("billfieldtransfer", 1);
        return values;
    }

    private static void change(String entity, Object pk, String field, Object value) {
        // The record must exist in the store, since the result is used without a null check.
        DynamicObject record = DataStore.find(entity, pk);
        record.set(field, value);
        DataStore.save(new DynamicObject[]{record});
    }

    private static void save(FormView view, String state) {
        // A null operation result counts as refused.
        boolean done = view.invokeOperation("save") != null;
        // An empty state drops the parenthesis.
        System.out.println("\"save\"" + (state.isEmpty() ? "" : " (" + state + ")") + ": " + (done ? "saved" : "refused"));
        Start.shown(view);
    }

    private static void picker(FormView view, String field, int row) {
        // A null offer means the picker stayed closed; otherwise the offered primary keys are
        // printed.
        List<DynamicObject> offered = view.openF7(field, row);
        List<Object> pks = new ArrayList<>();
        for (DynamicObject record : offered == null ? new ArrayList<DynamicObject>() : offered) {
            pks.add(record.getPkValue());
        }
        // Header fields print without a row label; entry rows print one-based.
        System.out.println("   " + field + (row < 0 ? "" : " row " + (row + 1)) + ": " + (offered == null ? "closed" : pks));
        Start.shown(view);
    }

    private static void shownForm(FormView view, String param) {
        // Reads the parameter from the custom params of the form opened last.
        FormShowParameter form = view.shownForms.get(view.shownForms.size() - 1);
        System.out.println("   shown: " + form.getFormId() + " " + param + "=" + form.getCustomParams().get(param));
        Start.shown(view);
    }

    private static void priority(FormView view) {
        rows(view, "pentryentity", "pentrytypename", "pentryelementtype", "pentrydemandentity", "pentrydemandname",
                "pentrydemandlogo", "pentryfrunconditiondesc");
        Start.shown(view);
    }

    private static void parameters(FormView view) {
        rows(view, "entryentity", "seq", "entrydemandsrc", "resourceregister");
        rows(view, "scentryentity", "seq", "entrysupplyres", "resourceregisters");
        rows(view, "rearentryentity", "seq", "entryentitytype", "resulttype");
        Start.shown(view);
    }

    /**
     * Prints each row of an entry as its field values joined with "/", with records replaced by
     * their primary key.
     */
    private static void rows(FormView view, String entry, String... fields) {
        List<String> rows = new ArrayList<>();
        for (DynamicObject row : view.getModel().getEntryEntity(entry)) {
            List<Object> values = new ArrayList<>();
            for (String field : fields) {
                Object value = row.get(field);
                values.add(value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
            // The list's text "[1, null, 3]" loses its brackets and is split on ", ", which gives
            // "1/null/3".
            rows.add(String.join("/", values.toString().replaceAll("[\\[\\]]", "").split(", ")));
        }
        System.out.println("   " + entry + ": " + rows);
    }
}
