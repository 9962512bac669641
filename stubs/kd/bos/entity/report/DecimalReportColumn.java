// Stand-in for the host platform's kd.bos.entity.report.DecimalReportColumn: a decimal column.
package kd.bos.entity.report;

public class DecimalReportColumn extends ReportColumn {
}
