/*
 * Runs ReportExtBasePlugin on a report that has three columns of its own and prints the column
 * list after each query. Between queries, run changes the extension models in the store through
 * their saved msplan_reportextmodel form, with save or audit. Each query opens a new report
 * through openReport, runs the query, and lists the columns of the reportlistap control.
 * PlanReportPlugin only supplies the report entity key.
 */
package kd.mpscmm.example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.report.ReportList;
import kd.bos.standin.DataStore;
import kd.bos.standin.FormView;
import kd.mpscmm.msplan.formplugin.reportext.ReportExtBasePlugin;

/**
 * The report extension: the plan report's columns after a query, with its extension model enabled and approved, with a
 * model naming a flex field, and with the models disabled.
 */
public class ReportExtExample {

    /**
     * The example's report plug-in: it names the report's entity.
     */
    public static class PlanReportPlugin extends ReportExtBasePlugin {

        @Override
        public String getReportEntity(ReportQueryParam queryParam) {
            // Matches the entity key that openReport opens, so the plug-in and the report agree.
            return "example_planreport";
        }
    }

    public static void run() {
        Start.title("Report extension (ReportExtBasePlugin)");
        DataStore.clear();
        DataStore.load("sample/reportext.json");
        query("model RX-001 enabled and approved");

        set(1L, "enable", "0");
        // Model 2 is approved through the audit operation, not by setting a field.
        FormView.openSaved("msplan_reportextmodel", 2L, null).invokeOperation("audit");
        System.out.println("-- the user disables RX-001 and approves RX-002, which names the flex field auxpty");
        query("model RX-002");

        set(2L, "enable", "0");
        System.out.println("-- the user disables RX-002");
        query("models disabled");
    }

    /**
     * The report opened with its own columns: bill number, material and org.
     */
    public static FormView openReport() {
        // The report starts with these three columns before any query runs.
        return FormView.openReport("example_planreport", Arrays.asList(column("billno", "text", "单据号"),
                column("material", "basedata", "物料"), column("org", "basedata", "组织")), new PlanReportPlugin());
    }

    /**
     * The report list's columns: key | type | caption [| hidden].
     */
    public static List<String> columns(FormView report) {
        List<String> lines = new ArrayList<>();
        // Every column in the list must be a ReportColumn, or the cast throws ClassCastException.
        for (AbstractReportColumn c : ((ReportList) report.getControl("reportlistap")).getColumns()) {
            ReportColumn column = (ReportColumn) c;
            // One line per column, for example "billno | text | caption", with "| hidden" added
            // for hidden columns.
            lines.add(column.getFieldKey() + " | " + column.getFieldType() + " | " + column.getCaption()
                    + (column.isHide() ? " | hidden" : ""));
        }
        return lines;
    }

    private static ReportColumn column(String key, String type, String caption) {
        ReportColumn column = new ReportColumn();
        column.setFieldKey(key);
        column.setFieldType(type);
        column.setCaption(new LocaleString(caption));
        return column;
    }

    /**
     * Opens the saved model with the given key, sets one field and saves it, so the next query
     * reads the stored change.
     */
    private static void set(long pk, String field, String value) {
        FormView model = FormView.openSaved("msplan_reportextmodel", pk, null);
        model.getModel().setValue(field, value);
        model.invokeOperation("save");
    }

    private static void query(String state) {
        // Each query opens a new report view, so every listing starts from the three columns of
        // its own.
        FormView report = openReport();
        report.query();
        System.out.println("query (" + state + "):");
        for (String line : columns(report)) {
            System.out.println("   " + line);
        }
        Start.shown(report);
    }
}
