// Stand-in for the host platform's kd.bos.entity.property.CurrencyProp: a currency base-data field.
package kd.bos.entity.property;

public class CurrencyProp extends BasedataProp {
}
