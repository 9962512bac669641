// Stand-in for the host platform's kd.bos.entity.property.MaterielProp: a material base-data field.
package kd.bos.entity.property;

public class MaterielProp extends BasedataProp {
}
