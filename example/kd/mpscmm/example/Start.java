package kd.mpscmm.example;

import java.util.List;

import kd.bos.standin.FormView;

/**
 * The start: plays the host platform and the user for each plug-in, on the small sample data in example/sample, and
 * prints what the plug-ins did.
 */
public class Start {

    public static void main(String[] args) {
        PlanScopeListExample.run();
        MatPlanScopRelaExample.run();
        PlanProgramExample.run();
        PlanOrderBatchUpdateExample.run();
        ReportExtExample.run();
    }

    static void title(String text) {
        System.out.println();
        System.out.println("== " + text);
    }

    /**
     * Prints what the plug-ins showed on the view since the last call, and forgets it.
     */
    static void shown(FormView view) {
        print("tip", view.tips);
        print("error", view.errors);
        print("confirm", view.confirms);
    }

    private static void print(String kind, List<String> messages) {
        for (String message : messages) {
            System.out.println("   " + kind + ": " + message);
        }
        messages.clear();
    }
}
