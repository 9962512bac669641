// Stand-in for the host platform's kd.bos.entity.report.ColumnStyle: how a report column's text is laid out.
package kd.bos.entity.report;

public class ColumnStyle {

    private String textAlign;

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }
}
