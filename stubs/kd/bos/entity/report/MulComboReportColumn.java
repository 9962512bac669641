// Stand-in for the host platform's kd.bos.entity.report.MulComboReportColumn: a multi-choice combo column.
package kd.bos.entity.report;

public class MulComboReportColumn extends ReportColumn {
}
