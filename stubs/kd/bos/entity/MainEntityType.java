// Stand-in for the host platform's kd.bos.entity.MainEntityType: the type of a bill or base-data record, its header fields
// and entries.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends DynamicObjectType {

    public MainEntityType(String name) {
        super(name);
    }

    /**
     * Finds a header field, an entry, or a field of an entry.
     */
    public IDataEntityProperty findProperty(String name) {
        IDataEntityProperty property = getProperties().get(name);
        if (property == null) {
            EntryProp entry = findEntryOf(name);
            property = entry == null ? null : entry.getItemType().getProperties().get(name);
        }
        return property;
    }

    /**
     * The entry that holds the field, or null for a header field.
     */
    public EntryProp findEntryOf(String fieldName) {
        for (IDataEntityProperty property : getProperties()) {
            if (property instanceof EntryProp
                    && ((EntryProp) property).getItemType().getProperties().containsKey(fieldName)) {
                return (EntryProp) property;
            }
        }
        return null;
    }

    /**
     * The header fields and the entries' fields by name.
     */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (IDataEntityProperty property : getProperties()) {
            if (property instanceof EntryProp) {
                for (IDataEntityProperty field : ((EntryProp) property).getItemType().getProperties()) {
                    fields.put(field.getName(), field);
                }
            } else {
                fields.put(property.getName(), property);
            }
        }
        return fields;
    }
}
