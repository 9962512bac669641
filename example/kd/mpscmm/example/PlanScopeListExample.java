/*
 * Runs the plan-scope list's "new" and "refresh" through PlanScopeBaseListPlugin while the
 * plan-scope parameter is off, then runs "new" again after the parameter is switched on. The
 * parameter is changed by opening its saved record, setting enableplanscope and saving, between
 * the two runs of "new". operate prints whether each operation goes on, then drains the list's
 * messages.
 */
package kd.mpscmm.example;

import kd.bos.standin.DataStore;
import kd.bos.standin.FormView;
import kd.mpscmm.msplan.formplugin.planscope.PlanScopeBaseListPlugin;

/**
 * The plan-scope list: "new" while the plan-scope parameter is off, and after the user switches it on.
 */
public class PlanScopeListExample {

    public static void run() {
        Start.title("Plan-scope list (PlanScopeBaseListPlugin)");
        DataStore.clear();
        DataStore.load("sample/planscope.json");
        FormView list = FormView.openList("msplan_planscope", new PlanScopeBaseListPlugin());

        operate(list, "new", "parameter off");
        operate(list, "refresh", "parameter off");

        // The parameter record has key 1 and is opened with no plug-in.
        FormView parameter = FormView.openSaved("msplan_planscopeinit", 1L, null);
        parameter.getModel().setValue("enableplanscope", true);
        parameter.invokeOperation("save");
        System.out.println("-- the user switches the plan-scope parameter on and saves it");

        operate(list, "new", "parameter on");
    }

    private static void operate(FormView list, String key, String state) {
        // A null operation result means the operation was refused.
        boolean done = list.invokeOperation(key) != null;
        System.out.println("\"" + key + "\" (" + state + "): " + (done ? "goes on" : "refused"));
        Start.shown(list);
    }
}
