// Stand-in for the host platform's kd.bos.entity.property.LongProp: a long integer field.
package kd.bos.entity.property;

public class LongProp extends IntegerProp {
}
