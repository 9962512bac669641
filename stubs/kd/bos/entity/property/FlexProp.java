// Stand-in for the host platform's kd.bos.entity.property.FlexProp: a flex (auxiliary dimensions) field.
package kd.bos.entity.property;

public class FlexProp extends BasedataProp {
}
