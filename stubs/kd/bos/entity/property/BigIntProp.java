// Stand-in for the host platform's kd.bos.entity.property.BigIntProp: a big integer field.
package kd.bos.entity.property;

public class BigIntProp extends IntegerProp {
}
