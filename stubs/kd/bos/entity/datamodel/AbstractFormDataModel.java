// Stand-in for the host platform's kd.bos.entity.datamodel.AbstractFormDataModel: the data of an open form, one record of the
// form's entity. setValue converts the value to the field's kind (a primary key into the base-data record), stores it and,
// when it changed and the model is not between beginInit and endInit, tells the listener (the form's plug-ins).
package kd.bos.entity.datamodel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.standin.DataStore;

public abstract class AbstractFormDataModel implements IDataModel {

    private final MainEntityType type;
    private final Consumer<PropertyChangedArgs> listener;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private DynamicObject dataEntity;
    private boolean initializing;

    protected AbstractFormDataModel(MainEntityType type, Consumer<PropertyChangedArgs> listener) {
        this.type = type;
        this.listener = listener;
    }

    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public void beginInit() {
        initializing = true;
    }

    public void endInit() {
        initializing = false;
    }

    @Override
    public Object getValue(String name) {
        return getValue(name, -1);
    }

    @Override
    public Object getValue(String name, int row) {
        DynamicObject owner = owner(name, row);
        return owner == null ? null : owner.get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        setValue(name, value, -1);
    }

    /**
     * A row below zero means the entry's current row for an entry field.
     */
    @Override
    public void setValue(String name, Object value, int row) {
        DynamicObject owner = owner(name, row);
        if (owner == null) {
            return;
        }
        IDataEntityProperty property = type.findProperty(name);
        Object oldValue = owner.get(name);
        Object newValue = DataStore.toValue(property, value);
        owner.set(name, newValue);
        boolean same = oldValue == null ? newValue == null
                : newValue != null && (oldValue instanceof DynamicObjectCollection ? oldValue == newValue
                : DataStore.compare(key(oldValue), key(newValue)) == 0);
        if (!initializing && !same) {
            EntryProp entry = type.findEntryOf(name);
            int index = entry == null ? -1 : getEntryEntity(entry.getName()).indexOf(owner);
            listener.accept(new PropertyChangedArgs(property, new ChangeData[]{new ChangeData(index, owner, oldValue, newValue)}));
        }
    }

    private static Object key(Object value) {
        return value instanceof DynamicObject ? value.toString() : value;
    }

    private DynamicObject owner(String name, int row) {
        EntryProp entry = type.findEntryOf(name);
        if (entry == null) {
            return type.findProperty(name) == null ? null : dataEntity;
        }
        DynamicObjectCollection rows = getEntryEntity(entry.getName());
        int index = row < 0 ? getEntryCurrentRowIndex(entry.getName()) : row;
        return index >= 0 && index < rows.size() ? rows.get(index) : null;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rows) {
        int[] sorted = rows.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            getEntryEntity(entryKey).remove(sorted[i]);
        }
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        return getEntryEntity(entryKey).get(row);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    /**
     * The row the user is on: the one last chosen, else the first; -1 for an empty entry.
     */
    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        int count = getEntryRowCount(entryKey);
        return Math.min(currentRows.getOrDefault(entryKey, 0), count - 1);
    }

    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    /**
     * Adds an empty row to the entry and gives its index.
     */
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.addNew().set("seq", rows.size());
        return rows.size() - 1;
    }

    public void batchCreateNewEntryRow(String entryKey, TableValueSetter values) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        IDataEntityProperty[] properties = new IDataEntityProperty[values.getFields().size()];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = type.findProperty(values.getFields().get(i));
        }
        for (Object[] row : values.getRows()) {
            DynamicObject entryRow = rows.addNew();
            for (int i = 0; i < properties.length; i++) {
                entryRow.set(properties[i].getName(), DataStore.toValue(properties[i], row[i]));
            }
        }
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }
}
