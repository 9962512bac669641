// Stand-in for the host platform's kd.bos.entity.property.QtyProp: a quantity field tied to its unit field.
package kd.bos.entity.property;

public class QtyProp extends DecimalProp {

    private String relatedUnit;

    public String getRelatedUnit() {
        return relatedUnit;
    }

    public void setRelatedUnit(String relatedUnit) {
        this.relatedUnit = relatedUnit;
    }
}
