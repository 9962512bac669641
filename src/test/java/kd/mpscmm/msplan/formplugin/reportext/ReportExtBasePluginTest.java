/*
 * Tests how a msplan_reportextmodel record changes a report's columns when the report is queried.
 * Such a record names a report entity and lists field numbers in columnentryentity. The query
 * helper stores the models first and then runs the query. ReportExtExample.columns then renders
 * each column as key, field type, caption and a hidden mark. The cases cover added columns and
 * their classes, recaptioned or hidden existing columns, a non-ReportColumn header, a refused flex
 * field, and models that do not apply.
 */
package kd.mpscmm.msplan.formplugin.reportext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.report.ReportList;
import kd.bos.standin.DataStore;
import kd.bos.standin.FormView;
import kd.mpscmm.example.ReportExtExample;

class ReportExtBasePluginTest {

    /**
     * Head of an enabled model with status C for example_planreport. Each test appends its column
     * rows in fastjson's lenient single-quoted form and closes the text with ]}.
     */
    private static final String MODEL = "{reportentity:'example_planreport',enable:'1',status:'C',columnentryentity:[";
    /**
     * The report's own three columns as they read when no model applies, none hidden.
     */
    private static final List<String> UNCHANGED = Arrays.asList("billno | text | 单据号", "material | basedata | 物料",
            "org | basedata | 组织");

    @BeforeEach
    void clear() {
        DataStore.clear();
    }

    /**
     * Models must be in the store before query() runs, because they are applied during the query.
     * The same view is returned, so a test can open and query in one expression.
     */
    private static FormView query(FormView report, String... models) {
        for (String model : models) {
            DataStore.insert("msplan_reportextmodel", JSON.parseObject(model));
        }
        report.query();
        return report;
    }

    @Test
    void theModelAddsCaptionedTypedColumnsBeforeTheQueryAndHidesTheUnconfiguredOnes() {
        DataStore.load("sample/reportext.json");
        FormView report = query(ReportExtExample.openReport());

        // billno and org, which the sample model leaves out, are hidden, and material takes the
        // model's caption. The five added columns follow the report's own three.
        assertEquals(Arrays.asList("billno | text | 单据号 | hidden", "material | basedata | 计划物料",
                "org | basedata | 组织 | hidden", "plantype | combofield | 类型", "qty | qty | 数量",
                "baseqty | baseunitqty | 基本数量 | hidden", "plandate | date | 计划时间", "warehouse | basedata | 仓库"),
                ReportExtExample.columns(report));
        assertTrue(report.errors.isEmpty());
    }

    @Test
    void eachPropertyKindGetsItsColumnType() {
        String expected = "billno text ReportColumn, material basedata ReportColumn, org basedata ReportColumn, "
                + "plantype combofield ComboReportColumn, baseqty baseunitqty DecimalReportColumn, "
                + "amount amount ReportColumn, qty qty ReportColumn, plandate date DateTimeReportColumn, "
                + "needdate date ReportColumn, urgent checkbox ReportColumn, unit unit ReportColumn, "
                + "currency currency ReportColumn, price price ReportColumn, runid bigint ReportColumn, "
                + "seqno bigint ReportColumn, days integer ReportColumn, rate decimal DecimalReportColumn, "
                + "warehouse basedata ReportColumn, warehouses null MulBasedataReportColumn, "
                + "tags null MulComboReportColumn";
        // One model row per key of expected, in the same order. The report opens with no columns
        // of its own, so every column here comes from the model and the string comparison also
        // checks their order.
        StringBuilder model = new StringBuilder(MODEL);
        for (String column : expected.split(", ")) {
            model.append("{fieldnumber:'").append(column.split(" ")[0]).append("'},");
        }
        FormView report = query(FormView.openReport("example_planreport", new ArrayList<>(),
                new ReportExtExample.PlanReportPlugin()), model + "]}");

        List<String> actual = new ArrayList<>();
        for (AbstractReportColumn c : ((ReportList) report.getControl("reportlistap")).getColumns()) {
            ReportColumn column = (ReportColumn) c;
            actual.add(column.getFieldKey() + " " + column.getFieldType() + " " + column.getClass().getSimpleName());
        }
        assertEquals(expected, String.join(", ", actual));
    }

    @Test
    void existingColumnsAreRecaptionedAndHiddenUnlessConfiguredVisible() {
        FormView report = query(ReportExtExample.openReport(),
                MODEL + "{fieldnumber:'billno'},{fieldnumber:'material',fieldname:'计划物料',fieldunvisible:true}]}");

        // billno has no caption in the model yet shows 单据编号 rather than the report's 单据号. material
        // takes the model's caption but fieldunvisible hides it, and org, which is not configured,
        // is hidden.
        assertEquals(Arrays.asList("billno | text | 单据编号", "material | basedata | 计划物料 | hidden",
                "org | basedata | 组织 | hidden"), ReportExtExample.columns(report));
    }

    @Test
    void aGroupedColumnHeaderIsPassedOver() {
        FormView report = ReportExtExample.openReport();
        List<AbstractReportColumn> columns = ((ReportList) report.getControl("reportlistap")).getColumns();
        AbstractReportColumn group = new AbstractReportColumn() {
        };
        columns.add(group);
        query(report, MODEL + "{fieldnumber:'billno'}]}");

        // The header that is not a ReportColumn is still in the list after the query, while the
        // other columns were handled as usual.
        assertTrue(columns.remove(group));
        assertEquals(Arrays.asList("billno | text | 单据编号", "material | basedata | 物料 | hidden",
                "org | basedata | 组织 | hidden"), ReportExtExample.columns(report));
    }

    @Test
    void aFlexFieldIsRefusedWithAnErrorAndNoColumnIsHidden() {
        FormView report = query(ReportExtExample.openReport(), MODEL + "{fieldnumber:'auxpty',fieldname:'辅助属性'}]}");

        assertEquals(Collections.singletonList("字段[auxpty]辅助属性为弹性域类型，暂不支持自动创建报表列，请在业务报表中自行建立该弹性域字段.\r\n"),
                report.errors);
        assertEquals(UNCHANGED, ReportExtExample.columns(report));
    }

    @Test
    void onlyAnEnabledApprovedModelOfTheReportCounts() {
        String fields = "columnentryentity:[{fieldnumber:'days'}]}";
        // Each model fails one condition: disabled, status B, or another report. None of them
        // changes a column or raises an error.
        FormView report = query(ReportExtExample.openReport(),
                "{reportentity:'example_planreport',enable:'0',status:'C'," + fields,
                "{reportentity:'example_planreport',enable:'1',status:'B'," + fields,
                "{reportentity:'other_report',enable:'1',status:'C'," + fields);

        assertEquals(UNCHANGED, ReportExtExample.columns(report));
        assertTrue(report.errors.isEmpty());
    }
}
