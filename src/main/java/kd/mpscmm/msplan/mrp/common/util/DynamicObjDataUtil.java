/*
 * Reads values from a form's data model or from a record, so callers get a typed value or null
 * instead of casting themselves. getDynamicObjectPK is the one method that turns absence into 0
 * rather than null.
 */
package kd.mpscmm.msplan.mrp.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;

/**
 * 取值工具：取不到或类型不符时返回 null
 */
public class DynamicObjDataUtil {

    public static DynamicObject getDataModelDynamicObjectData(IDataModel model, String name) {
        return asDynamicObject(model.getValue(name));
    }

    public static DynamicObject getDataModelDynamicObjectData(IDataModel model, String name, int row) {
        return asDynamicObject(model.getValue(name, row));
    }

    public static DynamicObject getDynamicObjectDynamicObjectData(DynamicObject object, String name) {
        // A null holder is treated like a missing value rather than failing.
        return object == null ? null : asDynamicObject(object.get(name));
    }

    public static String getDataModelStringData(IDataModel model, String name) {
        Object value = model.getValue(name);
        return value == null ? null : value.toString();
    }

    public static String getDataModelStringData(IDataModel model, String name, int row) {
        Object value = model.getValue(name, row);
        return value == null ? null : value.toString();
    }

    /**
     * 单据主键，新单据为0
     */
    public static Long getDynamicObjectPK(DynamicObject object) {
        Object pk = object == null ? null : object.getPkValue();
        // The key is parsed through its string form, so 42 as a Long or as "42" both yield 42L; a
        // non-numeric key throws NumberFormatException.
        return pk == null ? 0L : Long.valueOf(pk.toString());
    }

    private static DynamicObject asDynamicObject(Object value) {
        // Any value that is not a record, null included, maps to null.
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }
}
