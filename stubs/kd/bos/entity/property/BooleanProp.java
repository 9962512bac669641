// Stand-in for the host platform's kd.bos.entity.property.BooleanProp: a check box field.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class BooleanProp extends DynamicSimpleProperty {
}
