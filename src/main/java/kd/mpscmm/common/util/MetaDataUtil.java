/*
 * Queries bos_entityobject for the rows whose parentid equals the given id and returns their ids
 * as strings, in the order the query gives; an id with no children gives an empty list.
 */
package kd.mpscmm.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 元数据工具
 */
public class MetaDataUtil {

    /**
     * 继承自该实体（父实体id）的业务实体标识
     */
    public static List<String> getEntityList(String parentId) {
        List<String> entities = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("bos_entityobject", "id",
                new QFilter[]{new QFilter("parentid", "=", parentId)})) {
            entities.add(row.getString("id"));
        }
        return entities;
    }
}
