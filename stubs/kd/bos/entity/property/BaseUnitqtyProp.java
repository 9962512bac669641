// Stand-in for the host platform's kd.bos.entity.property.BaseUnitqtyProp: a quantity in the base unit.
package kd.bos.entity.property;

public class BaseUnitqtyProp extends QtyProp {
}
