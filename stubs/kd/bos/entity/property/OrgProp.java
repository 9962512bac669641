// Stand-in for the host platform's kd.bos.entity.property.OrgProp: an organisation base-data field.
package kd.bos.entity.property;

public class OrgProp extends BasedataProp {
}
