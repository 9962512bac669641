// Stand-in for the host platform's kd.bos.dataentity.entity.DynamicObject: a record of a DynamicObjectType. Values are kept by
// property name; an entry is a DynamicObjectCollection of rows; a base-data value is the referenced record, read from the
// store when first asked for if only its primary key was set.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.standin.DataStore;

public class DynamicObject {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                values.put(property.getName(), new DynamicObjectCollection(((EntryProp) property).getItemType()));
            } else if (property instanceof MulBasedataProp) {
                values.put(property.getName(), DataStore.toValue(property, null));
            } else if (property instanceof BooleanProp) {
                values.put(property.getName(), Boolean.FALSE);
            }
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    /**
     * A name that the type does not declare gives null here, and set stores such a name anyway;
     * the platform's DynamicObject throws for a property that its type lacks.
     */
    public Object get(String name) {
        Object value = values.get(name);
        if (value != null && !(value instanceof DynamicObject) && !(value instanceof DynamicObjectCollection)) {
            IDataEntityProperty property = type.getProperty(name);
            Object resolved = DataStore.toValue(property, value);
            if (resolved != value) {
                values.put(name, resolved);
            }
            return resolved;
        }
        return value;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().trim().isEmpty() ? 0L : Long.parseLong(value.toString().trim());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value instanceof Boolean ? (Boolean) value
                : value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        return value == null || value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    /**
     * This reads the value named "id" whichever property is marked as primary key, since
     * setPrimaryKey is ignored in this stub; the platform's DynamicObject asks its type for the
     * primary-key property.
     */
    public Object getPkValue() {
        return values.get("id");
    }

    @Override
    public String toString() {
        return type.getName() + "[" + getPkValue() + "]";
    }
}
