/*
 * Two stored-record lookups used with plan programs: the priority types an org may use, and
 * whether a business entity exists.
 */
package kd.mpscmm.msplan.business.helper;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 计划方案帮助类
 */
public class PlanProgramHelper {

    /**
     * 组织可用的需求优先级类型，按优先级排序；每行有 id、elementname、elementtype
     */
    public static DynamicObjectCollection getPriorityType(String orgId) {
        // Only rows with enable stored as the string "1" count, so a type disabled with "0" is
        // left out.
        QFilter filter = new QFilter("createorg", "=", orgId).and("enable", "=", "1");
        return QueryServiceHelper.query("msplan_prioritytype", "id,elementname,elementtype", filter.toArray(), "priority");
    }

    /**
     * 业务实体（bos_entityobject 的主键）是否存在
     */
    public static boolean entityObjectIsExist(Object entityId) {
        // A null id returns false without querying.
        return entityId != null
                && QueryServiceHelper.exists("bos_entityobject", new QFilter("id", "=", entityId).toArray());
    }
}
