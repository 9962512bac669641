// Stand-in for the host platform's kd.bos.entity.property.UnitProp: a unit of measure base-data field.
package kd.bos.entity.property;

public class UnitProp extends BasedataProp {
}
