// Stand-in for the host platform's kd.bos.entity.report.ReportColumn: a report column bound to a field, with its type,
// caption and display settings.
package kd.bos.entity.report;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class ReportColumn extends AbstractReportColumn {

    private String fieldKey;
    private String fieldType;
    private LocaleString caption;
    private boolean hide;
    private String displayProp;
    private String entityId;
    private String refBasedataProp;
    private String measureUnitField;
    private IDataEntityProperty fieldProperty;
    private boolean zeroShow;
    private int scale;
    private int checkBoxReportShowStyle;
    private ColumnStyle style;

    public static ReportColumn createBaseDataColumn(String fieldKey, String entityId) {
        ReportColumn column = new ReportColumn();
        column.setFieldKey(fieldKey);
        column.setEntityId(entityId);
        column.setFieldType("basedata");
        return column;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setRefBasedataProp(String refBasedataProp) {
        this.refBasedataProp = refBasedataProp;
    }

    public void setMeasureUnitField(String measureUnitField) {
        this.measureUnitField = measureUnitField;
    }

    public void setFieldProperty(IDataEntityProperty fieldProperty) {
        this.fieldProperty = fieldProperty;
    }

    public void setZeroShow(boolean zeroShow) {
        this.zeroShow = zeroShow;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public void setCheckBoxReportShowStyle(int checkBoxReportShowStyle) {
        this.checkBoxReportShowStyle = checkBoxReportShowStyle;
    }

    public void setStyle(ColumnStyle style) {
        this.style = style;
    }
}
