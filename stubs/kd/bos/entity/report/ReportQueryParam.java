// Stand-in for the host platform's kd.bos.entity.report.ReportQueryParam: the parameters of a report query.
package kd.bos.entity.report;

public class ReportQueryParam {
}
