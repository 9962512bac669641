// Stand-in for the host platform's kd.bos.entity.property.IntegerProp: an integer field.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class IntegerProp extends DynamicSimpleProperty {

    public boolean isZeroShow() {
        return false;
    }
}
