// Stand-in for the host platform's kd.bos.entity.property.DecimalProp: a decimal field with its scale.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class DecimalProp extends DynamicSimpleProperty {

    private int scale = 10;

    public boolean isZeroShow() {
        return false;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }
}
