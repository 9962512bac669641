/*
 * Exercises PlanProgramEdit on the plan program bill through a FormView over records that
 * DataStore loads from a sample file. Each test starts from a cleared store, user org 1 and a new
 * bill in the mrp app. It then sets values, clicks controls, closes shown forms and invokes
 * operations. Helpers read an entry column with base data reduced to keys, fetch the last shown
 * form, and rewrite stored records so that a later reopen sees the change. Assertions check entry
 * rows, the parameters of shown forms and the tips the plugin raises.
 */
package kd.mpscmm.msplan.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.field.FieldEdit;
import kd.bos.standin.DataStore;
import kd.bos.standin.FormView;

class PlanProgramEditTest {

    private static final String BILL = "msplan_planprogram";
    /**
     * Tip expected when a reopened draft takes changed demand and supply configurations.
     */
    private static final String CONFIGS_TIP = "需求参数、供应参数已重新加载模型，请重新保存数据。";
    /**
     * Tip expected when a reopened bill's priority rows are rebuilt from the current priority
     * types.
     */
    private static final String PRIORITY_TIP = "需求优先级映射已重新加载，请重新保存数据。";

    private FormView bill;

    @BeforeEach
    void open() {
        // DataStore is static, so it is cleared before loading to keep records saved by one test
        // out of the next.
        DataStore.clear();
        DataStore.load("sample/planprogram.json");
        // Also static; the new bill's priority rows come from this org's types, as the first test
        // checks.
        FormView.userOrgId = 1L;
        bill = open("mrp");
    }

    private static FormView open(String appId) {
        // There is no parent view. The app id decides defaults such as the bill type: A in mrp, B
        // in pm.
        return FormView.openNew(BILL, appId, null, new PlanProgramEdit());
    }

    private static List<Object> column(FormView view, String entry, String field) {
        List<Object> values = new ArrayList<>();
        for (DynamicObject row : view.getModel().getEntryEntity(entry)) {
            Object value = row.get(field);
            // Base data values are reduced to their keys so a column compares with plain ids, for
            // example [2, 1, 3] for the priority types.
            values.add(value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
        }
        return values;
    }

    private static FormShowParameter shown(FormView view) {
        // Forms are appended as they are shown, so the last one is what the latest click opened.
        return view.shownForms.get(view.shownForms.size() - 1);
    }

    private static void change(String entity, Object pk, String field, Object value) {
        // Edits the stored record directly, with no form involved, so only views opened after this
        // call see the change.
        DynamicObject record = DataStore.find(entity, pk);
        record.set(field, value);
        DataStore.save(new DynamicObject[]{record});
    }

    /**
     * The bill saved with demand model 1 (and supply model 2 when asked), opened again as the user would.
     */
    private FormView savedAndReopened(boolean supply, Runnable changes) {
        // When supply is not asked, the supply model is set to null, leaving the supply rows empty
        // before the save.
        bill.getModel().setValue("demandmodel", 1);
        bill.getModel().setValue("supplymodel", supply ? 2 : null);
        bill.invokeOperation("save");
        // Runs between the save and the reopen, so the plugin compares the saved rows with data
        // changed after saving.
        changes.run();
        return FormView.openSaved(BILL, bill.getModel().getDataEntity().getPkValue(), "mrp", new PlanProgramEdit());
    }

    @Test
    void newBillGetsThePriorityTypesOfItsOrgInOrderAndTypeAOnlyInMrp() {
        // The order is not by key: the later test that gives type 1 priority 0 gets 1, 2, 3
        // instead.
        assertEquals(Arrays.asList(2L, 1L, 3L), column(bill, "pentryentity", "pentrytypename"));
        assertEquals(Arrays.asList("A", "B", "C"), column(bill, "pentryentity", "pentryelementtype"));
        assertEquals("A", bill.getModel().getValue("type"));
        assertEquals("B", open("pm").getModel().getValue("type"));
    }

    @Test
    void modelsFillTheRowsFromEnabledConfigsWithLiveSourcesAndClearingEmptiesThem() {
        bill.getModel().setValue("demandmodel", 1);
        bill.getModel().setValue("supplymodel", 2);
        assertEquals(Collections.singletonList(11L), column(bill, "entryentity", "resourceregister"));
        assertEquals(Arrays.asList(21L, 23L), column(bill, "scentryentity", "resourceregisters"));
        // The supply rows carry sequence numbers 1 and 3, not 1 and 2.
        assertEquals(Arrays.asList(1, 3), column(bill, "scentryentity", "seq"));
        assertEquals(Arrays.asList("ex_purorder", "im_inv_realbalance"), column(bill, "rearentryentity", "entryentitytype"));
        // The second reservation row has an empty result type, not null.
        assertEquals(Arrays.asList("0,1,2", ""), column(bill, "rearentryentity", "resulttype"));
        // Every priority row gets the demand model's entity, ex_salesorder for model 1.
        assertEquals(Collections.nCopies(3, "ex_salesorder"), column(bill, "pentryentity", "pentrydemandentity"));

        // Supply is cleared before demand. Afterwards the three parameter entries hold no rows and
        // the priority rows lose their entity.
        bill.getModel().setValue("supplymodel", null);
        bill.getModel().setValue("demandmodel", null);
        assertEquals(0, bill.getModel().getEntryRowCount("entryentity") + bill.getModel().getEntryRowCount("scentryentity")
                + bill.getModel().getEntryRowCount("rearentryentity"));
        assertEquals(Collections.nCopies(3, null), column(bill, "pentryentity", "pentrydemandentity"));
    }

    @Test
    void aDemandModelChangeClearsTheStoredConditionSoItIsNotOfferedForTheNewEntity() {
        // Model 3 lets row 0 get a field and a condition before the switch to model 1.
        bill.getModel().setValue("demandmodel", 3);
        bill.click("pentrydemandname");
        bill.closeShownForm("[{\"id\":\"qty\",\"text\":\"预测数量\"}]");
        bill.click("pentryfrunconditiondesc");
        bill.closeShownForm("{\"expression\":\"qty > 10\",\"exprDesc\":\"预测数量 大于 10\"}");

        // Switching the demand model clears row 0's name, key and condition description.
        bill.getModel().setValue("demandmodel", 1);
        assertEquals(Arrays.asList(null, null, null), Arrays.asList(bill.getModel().getValue("pentrydemandname", 0),
                bill.getModel().getValue("pentrydemandlogo", 0), bill.getModel().getValue("pentryfrunconditiondesc", 0)));
        bill.click("pentryfrunconditiondesc");
        assertEquals("ex_salesorder", shown(bill).getCustomParams().get("entitynumber"));
        // No formula is passed, so the condition stored for model 3's entity is not offered for
        // ex_salesorder.
        assertNull(shown(bill).getCustomParams().get("formula"));
    }

    @Test
    void changingADemandOrgClearsItsStrategyNetAndPlanScope() {
        bill.getModel().createNewEntryRow("orgentryentity");
        for (String field : new String[]{"entrydemandorg", "entryinvstrategy", "entrysupplynet", "entryplanscope"}) {
            // Row 0 gets value 1 for the demand org and for each field that depends on it.
            bill.getModel().setValue(field, 1, 0);
        }
        // A new demand org in row 0 empties its inventory strategy, supply network and plan scope.
        bill.getModel().setValue("entrydemandorg", 2, 0);
        DynamicObject row = bill.getModel().getEntryRowEntity("orgentryentity", 0);
        assertEquals(Arrays.asList(null, null, null),
                Arrays.asList(row.get("entryinvstrategy"), row.get("entrysupplynet"), row.get("entryplanscope")));
    }

    @Test
    void outOfDateModeTwoMakesTheDayRequired() {
        FieldEdit day = bill.getControl("day");
        // The day is optional until the out-of-date mode is "2".
        assertFalse(day.isMustInput());
        bill.getModel().setValue("outofdate", "2");
        assertTrue(day.isMustInput());
    }

    @Test
    void saveIsRefusedWithoutADayInModeTwoAndOutsideMrpWithoutAnInventoryLevel() {
        FormView other = open("pm");
        other.getModel().setValue("outofdate", "2");
        other.getModel().setValue("isreorderpoint", true);
        // A refused save returns null and raises one tip for each missing value, in the order
        // asserted below.
        assertNull(other.invokeOperation("save"));
        assertEquals(Arrays.asList("请填写需求参数页签下指定拖期期间的值。", "请填写库存水位。"), other.tips);
        other.getModel().setValue("day", 3);
        other.getModel().setValue("invlevel", "A");
        assertNotNull(other.invokeOperation("save"));

        // In mrp, a reorder point without an inventory level still saves.
        bill.getModel().setValue("isreorderpoint", true);
        assertNotNull(bill.invokeOperation("save"));
    }

    @Test
    void saveDropsBlankParameterRowsAndPlanTagsThatNoLongerExist() {
        bill.getModel().setValue("demandmodel", 1);
        bill.getModel().setValue("supplymodel", 2);
        for (String entry : new String[]{"entryentity", "scentryentity", "rearentryentity"}) {
            // Each parameter entry gets one blank row, so the test can check that the save drops
            // it.
            bill.getModel().createNewEntryRow(entry);
        }
        bill.getModel().setValue("plantags", new Object[]{1, 2});
        // Tag 2 is deleted after it was picked, so only tag 1 should reach the saved bill.
        DataStore.delete("mpdm_plantag", 2);
        assertNotNull(bill.invokeOperation("save"));

        DynamicObject saved = DataStore.find(BILL, bill.getModel().getDataEntity().getPkValue());
        // The counts 1, 2, 2 equal the rows filled from models 1 and 2, so each blank row was
        // dropped.
        assertEquals(Arrays.asList(1, 2, 2), Arrays.asList(saved.getDynamicObjectCollection("entryentity").size(),
                saved.getDynamicObjectCollection("scentryentity").size(),
                saved.getDynamicObjectCollection("rearentryentity").size()));
        assertEquals(1, saved.getDynamicObjectCollection("plantags").size());
        assertEquals(1L, saved.getDynamicObjectCollection("plantags").get(0).getLong("fbasedataid_id"));
    }

    @Test
    void aSavedDraftTakesChangedConfigsAndPriorityTypesWithTips() {
        FormView saved = savedAndReopened(false, () -> {
            // Config 11 is changed and then saved again as a new config 14 with another value, so
            // the reopened draft sees one changed config and one added config.
            change("mrp_resource_dataconfig", 11, "billfieldtransfer", 2);
            DynamicObject config = DataStore.find("mrp_resource_dataconfig", 11);
            config.set("id", 14L);
            config.set("billfieldtransfer", 1);
            DataStore.save(new DynamicObject[]{config});
            // Disabling type 3 leaves only types 2 and 1 for the priority rows.
            change("msplan_prioritytype", 3, "enable", "0");
        });
        assertEquals(Arrays.asList("ex_forecast", "ex_salesorder"), column(saved, "entryentity", "entrydemandsrc"));
        assertEquals(Arrays.asList(11L, 14L), column(saved, "entryentity", "resourceregister"));
        assertEquals(Arrays.asList(2L, 1L), column(saved, "pentryentity", "pentrytypename"));
        // One tip per reloaded part: configs first, then priority.
        assertEquals(Arrays.asList(CONFIGS_TIP, PRIORITY_TIP), saved.tips);
    }

    @Test
    void unchangedRowsAreHiddenFromTheReloadSoNothingChangesOrIsTold() {
        FormView saved = savedAndReopened(true, () -> { });
        assertEquals(Collections.singletonList(11L), column(saved, "entryentity", "resourceregister"));
        assertEquals(Arrays.asList(21L, 23L), column(saved, "scentryentity", "resourceregisters"));
        assertEquals(2, saved.getModel().getEntryRowCount("rearentryentity"));
        assertTrue(saved.tips.isEmpty());
    }

    @Test
    void aConfigWhoseSourceBillIsGoneLeavesItsRowAsItIs() {
        // After this change, config 11's row is kept as saved and no tip is raised.
        FormView saved = savedAndReopened(false, () -> change("mrp_resource_dataconfig", 11, "billfieldtransfer", 5));
        assertEquals(Collections.singletonList("ex_salesorder"), column(saved, "entryentity", "entrydemandsrc"));
        assertTrue(saved.tips.isEmpty());
    }

    @Test
    void priorityRowsAreComparedWithTheTypesByPosition() {
        // Only type 1's priority changes and the keys stay the same. The rows are still rebuilt
        // because their positions no longer match the type order.
        FormView saved = savedAndReopened(false, () -> change("msplan_prioritytype", 1, "priority", 0));
        assertEquals(Arrays.asList(1L, 2L, 3L), column(saved, "pentryentity", "pentrytypename"));
        assertEquals(Collections.singletonList(PRIORITY_TIP), saved.tips);
    }

    @Test
    void aCopyAndASuccessfulUnsubmitReconcileButASubmittedBillShownDoesNot() {
        bill.getModel().setValue("demandmodel", 1);
        // Submitted with only a demand model, before type 3 is disabled.
        bill.invokeOperation("submit");
        Object pk = bill.getModel().getDataEntity().getPkValue();
        change("msplan_prioritytype", 3, "enable", "0");
        FormView submitted = FormView.openSaved(BILL, pk, "mrp", new PlanProgramEdit());
        // Opening the submitted bill keeps its three priority rows, though type 3 is now disabled.
        assertEquals(3, submitted.getModel().getEntryRowCount("pentryentity"));
        // A copy is reconciled at once and raises the priority tip.
        FormView copy = FormView.openCopy(BILL, pk, "mrp", new PlanProgramEdit());
        assertEquals(Collections.singletonList(PRIORITY_TIP), copy.tips);

        submitted.invokeOperation("unsubmit");
        // A successful unsubmit reconciles the bill and raises the tip.
        assertEquals(Collections.singletonList(PRIORITY_TIP), submitted.tips);
        // Type 3 is enabled again before a second unsubmit. That unsubmit fails, so the rows stay
        // at the two left by the earlier reconcile.
        change("msplan_prioritytype", 3, "enable", "1");
        assertFalse(submitted.invokeOperation("unsubmit").isSuccess());
        assertEquals(2, submitted.getModel().getEntryRowCount("pentryentity"));
    }

    @Test
    void theFieldPickerOffersTheFieldsOfTheRowsElementTypeAndSetsThePickedOne() {
        // Without a demand model, the picker is refused with one tip and no form opens.
        bill.click("pentrydemandname");
        assertEquals(1, bill.tips.size());
        assertTrue(bill.shownForms.isEmpty());

        bill.getModel().setValue("demandmodel", 1);
        List<List<String>> trees = new ArrayList<>();
        for (int row = 0; row < 3; row++) {
            bill.getModel().setEntryCurrentRowIndex("pentryentity", row);
            bill.click("pentrydemandname");
            assertEquals("mrp_colstree_select", shown(bill).getFormId());
            trees.add(ids(shown(bill).getCustomParams().get("p_jsontree")));
        }
        // Each tree lists the offered fields, then the entry, then ex_salesorder. The fields
        // differ by row: qty for row 0, bizdate and deliverydate for row 1, org and material for
        // row 2.
        assertEquals(Arrays.asList(Arrays.asList("billentry.qty", "billentry", "ex_salesorder"),
                Arrays.asList("bizdate", "billentry.deliverydate", "billentry", "ex_salesorder"),
                Arrays.asList("org", "billentry.material", "billentry", "ex_salesorder")), trees);

        // The picked field goes to row 2, the current row left by the loop. Its text fills the
        // name and its id fills pentrydemandlogo.
        bill.closeShownForm("[{\"id\":\"billentry.material\",\"text\":\"物料\"}]");
        assertEquals(Arrays.asList(null, null, "物料"), column(bill, "pentryentity", "pentrydemandname"));
        assertEquals("billentry.material", bill.getModel().getValue("pentrydemandlogo", 2));
    }

    private static List<String> ids(Object json) {
        List<String> ids = new ArrayList<>();
        // Pulls every id value out of the JSON with a pattern instead of parsing it; input without
        // ids gives an empty list.
        Matcher matcher = Pattern.compile("\"id\":\"([^\"]*)\"").matcher(json.toString());
        while (matcher.find()) {
            ids.add(matcher.group(1));
        }
        return ids;
    }

    @Test
    void theConditionFormGetsTheStoredConditionAndItsAnswerIsStoredWithItsDescription() {
        bill.getModel().setValue("demandmodel", 1);
        bill.click("pentryfrunconditiondesc");
        FormShowParameter form = shown(bill);
        // A first condition opens with no formula and onlyheadfield "false", and the tree holds
        // entry fields as well as header fields.
        assertEquals(Arrays.asList("botp_condition", null, "false"), Arrays.asList(form.getFormId(),
                form.getCustomParams().get("formula"), form.getCustomParams().get("onlyheadfield")));
        // The tree holds header fields, nested fields such as org.number, and entry fields.
        assertTrue(ids(form.getCustomParams().get("treenodes")).containsAll(
                Arrays.asList("bizdate", "org.number", "org.name", "billentry.material.name", "billentry.qty")));

        String condition = "{\"expression\":\"billentry.qty > 10\",\"exprDesc\":\"数量 大于 10\"}";
        // The answer is JSON with expression and exprDesc. Only the description shows on the row.
        bill.closeShownForm(condition);
        assertEquals("数量 大于 10", bill.getModel().getValue("pentryfrunconditiondesc", 0));
        bill.click("pentryfrunconditiondesc");
        // The whole stored answer is passed back as formula when the form opens again.
        assertEquals(condition, shown(bill).getCustomParams().get("formula"));
    }

    @Test
    void theMrpButtonOpensTheCooperationParameterListReadOnlyInANewTab() {
        bill.click("buttonmrp");
        FormShowParameter list = shown(bill);
        assertEquals(Arrays.asList("mrp_cooperate_param", OperationStatus.VIEW, ShowType.MainNewTabPage),
                Arrays.asList(list.getFormId(), list.getStatus(), list.getOpenStyle().getShowType()));
    }

    @Test
    void thePickersOfferOnlyValidRecords() {
        bill.getModel().createNewEntryRow("orgentryentity");
        bill.getModel().createNewEntryRow("orgentryentity");
        bill.getModel().setValue("entrydemandorg", 2, 0);
        // Row 1's demand org picker leaves out org 2, which row 0 already uses.
        assertEquals(Arrays.asList(1L, 3L), pks(bill.openF7("entrydemandorg", 1)));
        assertEquals(Collections.singletonList(2L), pks(bill.openF7("entryproorpurorg", 1)));
        assertEquals(Collections.singletonList(1L), pks(bill.openF7("entrysupplynet", 0)));
        // Row 1 has no demand org, so its strategy picker stays closed and the tip names the
        // second row.
        assertNull(bill.openF7("entryinvstrategy", 1));
        assertEquals(Collections.singletonList("组织参数分录第2行，请先填写需求组织。"), bill.tips);
        assertEquals(Collections.singletonList(1L), pks(bill.openF7("entryplanscope", 0)));
        bill.getModel().setValue("entrydemandorg", 3, 1);
        // Demand org 3 has no plan scope to offer, so the picker opens empty rather than refused.
        assertTrue(bill.openF7("entryplanscope", 1).isEmpty());
        // Row index -1 opens a header field's picker.
        assertEquals(Arrays.asList(1L, 2L), pks(bill.openF7("relativetransfer", -1)));
    }

    private static List<Object> pks(List<DynamicObject> records) {
        List<Object> pks = new ArrayList<>();
        for (DynamicObject record : records) {
            pks.add(record.getPkValue());
        }
        return pks;
    }
}
