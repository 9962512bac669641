// Stand-in for the host platform's kd.bos.servicehelper.basedata.BaseDataServiceHelper: which base data an org may use,
// from the store: the records it created, and those assigned to it in bos_basedata_assign.
package kd.bos.servicehelper.basedata;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.DataStore;

public class BaseDataServiceHelper {

    public static QFilter getBaseDataFilter(String entity, Long orgId) {
        List<Object> assigned = new ArrayList<>();
        for (DynamicObject row : DataStore.query("bos_basedata_assign", "dataid",
                new QFilter("entitynumber", "=", entity).and("useorg", "=", orgId).toArray(), null)) {
            assigned.add(row.get("dataid"));
        }
        return new QFilter("createorg", "=", orgId).or(new QFilter("id", "in", assigned));
    }
}
