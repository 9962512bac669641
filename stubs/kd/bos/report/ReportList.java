// Stand-in for the host platform's kd.bos.report.ReportList: a report's list control and its columns.
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.form.control.Control;

public class ReportList extends Control {

    private final List<AbstractReportColumn> columns = new ArrayList<>();

    public ReportList(String key) {
        super(key);
    }

    public List<AbstractReportColumn> getColumns() {
        return columns;
    }
}
