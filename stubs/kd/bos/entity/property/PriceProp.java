// Stand-in for the host platform's kd.bos.entity.property.PriceProp: a unit price field.
package kd.bos.entity.property;

public class PriceProp extends DecimalProp {
}
