// Stand-in for the host platform's kd.bos.servicehelper.org.OrgUnitServiceHelper: org relations kept in the store as
// bos_org_relation records (fromorg, toorg and the two view types).
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.org.model.OrgRelationParam;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.DataStore;

public class OrgUnitServiceHelper {

    /**
     * With direct view type "toorg" the orgs the org relates to, else the orgs that relate to it, as maps with "orgId".
     */
    public static Map<String, Object> getOrgRelation(OrgRelationParam param) {
        boolean toOrg = "toorg".equals(param.getDirectViewType());
        QFilter filter = new QFilter(toOrg ? "fromorg" : "toorg", "=", param.getOrgId())
                .and("fromviewtype", "=", param.getFromViewType()).and("toviewtype", "=", param.getToViewType());
        List<Map<String, Object>> data = new ArrayList<>();
        for (DynamicObject row : DataStore.query("bos_org_relation", toOrg ? "toorg" : "fromorg", filter.toArray(), null)) {
            Map<String, Object> org = new HashMap<>();
            org.put("orgId", row.getLong(toOrg ? "toorg" : "fromorg"));
            data.add(org);
        }
        Map<String, Object> result = new HashMap<>();
        result.put("data", data);
        return result;
    }
}
