// Stand-in for the host platform's kd.bos.entity.property.BasedataProp: a field referring to a record of another entity.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class BasedataProp extends DynamicSimpleProperty {

    private String baseEntityId;
    private String refIdPropName;
    private DynamicSimpleProperty refIdProp;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    /**
     * Fixed to "name" here; the platform's BasedataProp returns the display field configured for
     * the field.
     */
    public String getDisplayProp() {
        return "name";
    }

    public DynamicSimpleProperty createRefIDProp() {
        return new DynamicSimpleProperty();
    }

    public String getRefIdPropName() {
        return refIdPropName;
    }

    public void setRefIdPropName(String refIdPropName) {
        this.refIdPropName = refIdPropName;
    }

    public void setRefIdProp(DynamicSimpleProperty refIdProp) {
        this.refIdProp = refIdProp;
    }
}
