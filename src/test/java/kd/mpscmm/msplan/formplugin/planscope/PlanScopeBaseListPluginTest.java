/*
 * Checks that the plan-scope list refuses the "new" operation, adding a tip, while the
 * msplan_planscopeinit parameter record is off or absent. Once that record is saved with
 * enableplanscope true, "new" goes through; "refresh" is not blocked either way.
 */
package kd.mpscmm.msplan.formplugin.planscope;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.standin.DataStore;
import kd.bos.standin.FormView;

class PlanScopeBaseListPluginTest {

    private FormView list;

    @BeforeEach
    void open() {
        // The store is emptied before the sample is loaded, so a parameter saved by one test does
        // not carry into the next.
        DataStore.clear();
        DataStore.load("sample/planscope.json");
        list = FormView.openList("msplan_planscope", new PlanScopeBaseListPlugin());
    }

    @Test
    void newIsRefusedWithATipWhileTheParameterIsOffAndOtherOperationsPass() {
        assertNull(list.invokeOperation("new"));
        assertEquals(Collections.singletonList("计划范围参数未启用。"), list.tips);
        assertNotNull(list.invokeOperation("refresh"));

        // With parameter record 1 deleted, "new" is still refused. Tips accumulate on the view, so
        // the list now holds two copies of the same tip.
        DataStore.delete("msplan_planscopeinit", 1L);
        assertNull(list.invokeOperation("new"));
        assertEquals(Collections.nCopies(2, "计划范围参数未启用。"), list.tips);
    }

    @Test
    void newGoesOnOnceTheParameterIsOn() {
        FormView parameter = FormView.openSaved("msplan_planscopeinit", 1L, null);
        parameter.getModel().setValue("enableplanscope", true);
        parameter.invokeOperation("save");

        assertNotNull(list.invokeOperation("new"));
        assertTrue(list.tips.isEmpty());
    }
}
