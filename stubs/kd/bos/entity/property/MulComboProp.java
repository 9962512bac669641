// Stand-in for the host platform's kd.bos.entity.property.MulComboProp: a multi-choice combo field.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class MulComboProp extends DynamicSimpleProperty {
}
