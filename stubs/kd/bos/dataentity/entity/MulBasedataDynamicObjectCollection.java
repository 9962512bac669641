// Stand-in for the host platform's kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection: the value of a multi-base-data
// field, one row a record, holding the record as "fbasedataid" and its primary key as "fbasedataid_id".
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {

    public MulBasedataDynamicObjectCollection(DynamicObjectType itemType) {
        super(itemType);
    }
}
