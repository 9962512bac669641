// Stand-in for the host platform's kd.bos.entity.report.DateTimeReportColumn: a date column with a display mask.
package kd.bos.entity.report;

public class DateTimeReportColumn extends ReportColumn {

    private String mask;

    public void setMask(String mask) {
        this.mask = mask;
    }
}
