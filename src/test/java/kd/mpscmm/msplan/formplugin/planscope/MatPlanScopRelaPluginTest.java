/*
 * Tests MatPlanScopRelaPlugin on a new msplan_matplanscoprela form opened from a msplan_planscope
 * list, whose page cache passes the create org as a string. Each test reloads the sample records
 * and opens the form for org "1". The tests set values, open pickers, answer confirmations and
 * import. They then check field values, required flags, and the confirmations and errors the form
 * records.
 */
package kd.mpscmm.msplan.formplugin.planscope;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.FieldEdit;
import kd.bos.standin.DataStore;
import kd.bos.standin.FormView;

class MatPlanScopRelaPluginTest {

    private static final String ENTRY = "entrymatplanscop";
    /**
     * Error expected when the chosen material has no audited, enabled plan info created by the
     * create org.
     */
    private static final String NO_PLAN = "“创建组织”下未维护“已审核”、“可用”的“物料计划信息”，不允许新增“物料与计划范围关系表”。";

    private FormView form;

    @BeforeEach
    void open() {
        DataStore.clear();
        DataStore.load("sample/matplanscoprela.json");
        form = open("1");
    }

    private static FormView open(String createOrg) {
        FormView parent = FormView.openList("msplan_planscope");
        // The form reads the create org from the parent's page cache, so it must be put there
        // before the form opens.
        parent.getPageCache().put("createOrg", createOrg);
        return FormView.openNew("msplan_matplanscoprela", null, parent, new MatPlanScopRelaPlugin());
    }

    private void set(String field, Object value) {
        form.getModel().setValue(field, value);
    }

    private String number(String field) {
        DynamicObject value = (DynamicObject) form.getModel().getValue(field);
        // Fields are compared by number; null when empty.
        return value == null ? null : value.getString("number");
    }

    private List<String> offered(String field) {
        List<DynamicObject> records = form.openF7(field, -1);
        // A null list means the picker was refused, not opened empty.
        if (records == null) {
            return null;
        }
        List<String> numbers = new ArrayList<>();
        for (DynamicObject record : records) {
            numbers.add(record.getString("number"));
        }
        return numbers;
    }

    private void chooseM1ThenM2WithAnEntryRow() {
        set("material", 11L);
        // A row in the entry gives the later material change something to clear.
        form.getModel().createNewEntryRow(ENTRY);
        set("material", 12L);
    }

    @Test
    void aNewFormTakesItsCreateOrgFromTheParentPageCache() {
        assertEquals("O1", number("createorg"));
    }

    @Test
    void aBlankCreateOrgInTheParentCacheKeepsTheDefaultOrg() {
        // userOrgId is static, so it is reset in the finally block to keep it out of other tests.
        FormView.userOrgId = 2L;
        try {
            // A blank value counts as no create org, so user org 2 stays as the default.
            form = open(" ");
        } finally {
            FormView.userOrgId = null;
        }
        assertEquals("O2", number("createorg"));
    }

    @Test
    void changingAFieldClearsTheFieldsThatDependOnIt() {
        set("planscope", 21L);
        set("in_storage_warehouse", 32L);
        set("in_storage_shipping", 42L);
        set("supplier_org", 2L);
        set("supplier_warehouse", 32L);
        set("supplier_shipping", 42L);

        set("supplier_warehouse", 31L);
        // A new supplier warehouse empties the supplier shipping point.
        assertNull(number("supplier_shipping"));
        set("supplier_shipping", 41L);
        set("supplier_org", 1L);
        // A new supplier org empties both its warehouse and its shipping point.
        assertEquals(asList(null, null), asList(number("supplier_warehouse"), number("supplier_shipping")));
        set("planscope", 23L);
        // A new plan scope empties the in-storage org, warehouse and shipping point.
        assertEquals(asList(null, null, null),
                asList(number("in_storage_org"), number("in_storage_warehouse"), number("in_storage_shipping")));
    }

    @Test
    void choosingAMaterialSetsItsAttributeAndReplacingItAsksForConfirmation() {
        set("material", 11L);
        assertEquals("10030", form.getModel().getValue("materialattr"));
        assertTrue(form.confirms.isEmpty());
        set("material", 12L);
        assertEquals("10040", form.getModel().getValue("materialattr"));
        // Only the second choice asks, since the first replaced no material.
        assertEquals(Collections.singletonList("修改“物料编码”会清空分录值，确定操作吗？"), form.confirms);
    }

    @Test
    void aMaterialWithoutAnApprovedPlanCreatedByTheCreateOrgIsRejectedAndCleared() {
        set("material", 13L);
        // A rejected material is cleared together with its attribute, and one error is recorded.
        assertNull(number("material"));
        assertNull(form.getModel().getValue("materialattr"));
        assertEquals(Collections.singletonList(NO_PLAN), form.errors);
        // Picked again after a valid material, it is checked again.
        set("material", 11L);
        set("material", 13L);
        set("material", 13L);
        assertNull(number("material"));
        // Three picks of 13 give three errors. Each rejection clears the field, so picking 13
        // again is still a change.
        assertEquals(asList(NO_PLAN, NO_PLAN, NO_PLAN), form.errors);

        // M1's plan is visible to O2 by assignment, yet created by O1.
        Map<String, Object> assign = new HashMap<>();
        // An assignment record that lets org 2 use plan 61.
        assign.put("entitynumber", "mpdm_materialplan");
        assign.put("dataid", 61L);
        assign.put("useorg", 2L);
        DataStore.insert("bos_basedata_assign", assign);
        form = open("2");
        set("material", 11L);
        assertNull(number("material"));
        // Visibility by assignment is not enough; the plan must be created by the create org.
        assertEquals(Collections.singletonList(NO_PLAN), form.errors);
    }

    @Test
    void yesClearsTheEntry() {
        chooseM1ThenM2WithAnEntryRow();
        // Yes keeps M2 and empties the entry.
        form.answerConfirm(true);
        assertEquals("M2", number("material"));
        assertEquals(0, form.getModel().getEntryRowCount(ENTRY));
    }

    @Test
    void cancelPutsTheEarlierMaterialBackWithoutAskingAgainAndALaterChangeAsksAgain() {
        chooseM1ThenM2WithAnEntryRow();
        // Cancel restores M1 and its attribute and keeps the row, without a second confirmation.
        form.answerConfirm(false);
        assertEquals("M1", number("material"));
        assertEquals("10030", form.getModel().getValue("materialattr"));
        assertEquals(1, form.confirms.size());
        assertEquals(1, form.getModel().getEntryRowCount(ENTRY));

        set("material", 12L);
        // A later change asks again, so the cancel leaves no confirmation suppressed.
        assertEquals(2, form.confirms.size());
    }

    @Test
    void choosingAnInStorageWarehouseFillsTheInStorageOrgFromThePlanScopeWarehouseRows() {
        set("planscope", 21L);
        set("in_storage_warehouse", 32L);
        // The in-storage org comes from the plan scope's warehouse rows for the picked warehouse.
        assertEquals("O2", number("in_storage_org"));
        set("in_storage_shipping", 42L);
        set("in_storage_warehouse", 31L);
        assertEquals("O1", number("in_storage_org"));
        // Changing the warehouse also empties the shipping point.
        assertNull(number("in_storage_shipping"));
    }

    @Test
    void planTypeAMakesReorderRequiredAndEMakesMaxAndMinRequired() {
        // Each case pairs a plan type with the required flags of reorder, max and min. Type M
        // requires none of them.
        String[][] cases = {{"A", "true false false"}, {"E", "false true true"}, {"M", "false false false"}};
        for (String[] c : cases) {
            set("plantype", c[0]);
            // The plan type is the assertion message, so a failure names its case.
            assertEquals(c[1], must("reorder") + " " + must("max") + " " + must("min"), c[0]);
        }
    }

    private boolean must(String field) {
        return ((FieldEdit) form.getControl(field)).isMustInput();
    }

    @Test
    void importIsRefusedOnlyWhileThePlanScopeParameterIsOff() {
        // Refused while the plan scope parameter is off; the message is read from a second import.
        assertTrue(form.importData().isCancel());
        assertEquals("计划范围参数未启用。", form.importData().getCancelMessage());

        // With the init record deleted, the import is still refused; only a record with
        // enableplanscope true lets it through.
        DataStore.delete("msplan_planscopeinit", 1L);
        assertTrue(form.importData().isCancel());
        DataStore.insert("msplan_planscopeinit", Collections.singletonMap("enableplanscope", true));
        assertFalse(form.importData().isCancel());
    }

    @Test
    void thePickersOfferOnlyValidRecords() {
        assertEquals(asList("OP1"), offered("operator"));
        assertEquals(asList("PS1"), offered("planscope"));
        assertEquals(asList("O1", "O2"), offered("supplier_org"));
        assertEquals(asList("SN1"), offered("supplynetwork"));
        set("planscope", 21L);
        // Warehouses depend on the chosen plan scope, and shipping points on the chosen warehouse.
        assertEquals(asList("W1", "W2"), offered("in_storage_warehouse"));
        set("in_storage_warehouse", 32L);
        assertEquals(asList("L2", "L3"), offered("in_storage_shipping"));
        set("supplier_org", 2L);
        assertEquals(asList("W1", "W2"), offered("supplier_warehouse"));
        set("supplier_warehouse", 31L);
        assertEquals(asList("L1"), offered("supplier_shipping"));
    }

    @Test
    void pickersThatNeedAnEarlierFieldShowAnErrorAndStayClosedWithoutIt() {
        for (String field : new String[]{"supplier_warehouse", "supplier_shipping", "in_storage_warehouse", "in_storage_shipping"}) {
            // Each picker is refused and records one error, in the order of the fields.
            assertNull(offered(field), field);
        }
        assertEquals(asList("请先选择“供货组织”。", "请先选择“供货仓库”。", "请先填写“计划范围”。", "请先选择“入库仓库”。"), form.errors);
    }

    @Test
    void supplierOrgPickerWithoutRelatedOrgsOffersAllAndAddsTheCreateOrgOnlyIfItIsAnInventoryOrg() {
        // For create org 2 all three orgs are offered. For create org 3 only O2 is, so org 3
        // itself is not added.
        form = open("2");
        assertEquals(asList("O1", "O2", "O3"), offered("supplier_org"));
        form = open("3");
        assertEquals(asList("O2"), offered("supplier_org"));
    }
}
