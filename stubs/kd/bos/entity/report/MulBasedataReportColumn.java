// Stand-in for the host platform's kd.bos.entity.report.MulBasedataReportColumn: a multi-base-data column.
package kd.bos.entity.report;

public class MulBasedataReportColumn extends ReportColumn {
}
