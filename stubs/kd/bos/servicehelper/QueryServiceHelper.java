// Stand-in for the host platform's kd.bos.servicehelper.QueryServiceHelper: flat-row queries on the store.
package kd.bos.servicehelper;

import java.util.Iterator;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.DataStore;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        return DataStore.query(entity, selectFields, filters, null);
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy) {
        return DataStore.query(entity, selectFields, filters, orderBy);
    }

    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = DataStore.query(entity, selectFields, filters, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return DataStore.load(entity, filters).length > 0;
    }

    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters,
                                       String orderBy, int top) {
        DynamicObjectCollection rows = DataStore.query(entity, selectFields, filters, orderBy);
        Iterator<DynamicObject> iterator = rows.subList(0, top < 0 ? rows.size() : Math.min(top, rows.size())).iterator();
        return new DataSet() {
            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public Row next() {
                DynamicObject row = iterator.next();
                // Every cell is parsed to a Long from its text, so only numeric columns can be
                // read and text throws NumberFormatException, whereas a platform DataSet keeps
                // each column's type.
                return index -> {
                    Object value = row.get(rows.getDynamicObjectType().getProperties().get(index).getName());
                    return value == null ? null : Long.valueOf(value.toString());
                };
            }

            @Override
            public void close() {
            }
        };
    }
}
