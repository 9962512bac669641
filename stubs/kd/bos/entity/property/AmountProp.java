// Stand-in for the host platform's kd.bos.entity.property.AmountProp: an amount field.
package kd.bos.entity.property;

public class AmountProp extends DecimalProp {
}
