// Stand-in for the host platform's kd.bos.servicehelper.BusinessDataServiceHelper: whole records from the store (all
// fields, whatever the select list names).
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.DataStore;

public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entity, String selectFields, QFilter[] filters) {
        return DataStore.load(entity, filters);
    }

    public static DynamicObject loadSingleFromCache(String entity, String selectFields, QFilter[] filters) {
        DynamicObject[] records = DataStore.load(entity, filters);
        return records.length == 0 ? null : records[0];
    }
}
