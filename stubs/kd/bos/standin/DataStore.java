// Stand-in for the host platform's database: one in-memory store per run, entity number to records, filled from a JSON
// resource ({"entity": [{field: value, entry: [{...}]}]}) or in code. A record is kept as plain values: a base-data field
// holds the referenced primary key, a multi-base-data field a list of them, an entry a list of rows. The service helpers
// answer from here; records handed out are DynamicObjects that read referenced records from here when asked.
package kd.bos.standin;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.orm.query.QFilter;

public final class DataStore {

    /**
     * Unlike a database, records live only in this static map for the run: nothing is
     * transactional, so records written before an exception in save stay written. All code in the
     * run shares these tables until clear().
     */
    private static final Map<String, List<Map<String, Object>>> TABLES = new HashMap<>();
    private static long nextId = 100000L;

    private DataStore() {
    }

    public static void clear() {
        TABLES.clear();
    }

    /**
     * Adds the records of a JSON resource on the classpath.
     */
    public static void load(String resource) {
        try (InputStream in = DataStore.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalArgumentException("No data resource " + resource);
            }
            byte[] bytes = new byte[in.available()];
            int read = 0;
            while (read < bytes.length) {
                read += in.read(bytes, read, bytes.length - read);
            }
            JSONObject tables = JSON.parseObject(new String(bytes, StandardCharsets.UTF_8));
            for (String entity : tables.keySet()) {
                for (Object record : tables.getJSONArray(entity)) {
                    insert(entity, (Map<String, Object>) record);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Adds one record given as field values; base-data fields take primary keys.
     */
    public static void insert(String entity, Map<String, Object> values) {
        table(entity).add(toRaw(EntityMetadataCache.getDataEntityType(entity), values));
    }

    public static void delete(String entity, Object pk) {
        table(entity).removeIf(raw -> compare(raw.get("id"), pk) == 0);
    }

    private static List<Map<String, Object>> table(String entity) {
        return TABLES.computeIfAbsent(entity, k -> new ArrayList<>());
    }

    private static Map<String, Object> toRaw(DynamicObjectType type, Map<String, Object> values) {
        Map<String, Object> raw = new LinkedHashMap<>();
        for (Map.Entry<String, Object> value : values.entrySet()) {
            if (type.getProperty(value.getKey()) == null) {
                throw new IllegalArgumentException(type.getName() + " has no field " + value.getKey());
            }
        }
        for (IDataEntityProperty property : type.getProperties()) {
            Object value = values.get(property.getName());
            if (property instanceof EntryProp) {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Object row : value == null ? Collections.emptyList() : (Collection<?>) value) {
                    rows.add(toRaw(((EntryProp) property).getItemType(), (Map<String, Object>) row));
                }
                value = rows;
            } else if (property instanceof MulBasedataProp) {
                List<Object> ids = new ArrayList<>();
                for (Object id : value == null ? Collections.emptyList() : (Collection<?>) value) {
                    ids.add(id instanceof Number ? (Object) ((Number) id).longValue() : id);
                }
                value = ids;
            } else if (property instanceof BasedataProp) {
                value = value instanceof Number ? (Object) ((Number) value).longValue() : value;
            } else if (value == null && (property instanceof DecimalProp || property instanceof IntegerProp)) {
                value = toValue(property, 0);
            } else if (value == null && property instanceof BooleanProp) {
                value = Boolean.FALSE;
            } else {
                value = toValue(property, value);
            }
            raw.put(property.getName(), value);
        }
        if (type.getProperty("id") instanceof LongProp && (raw.get("id") == null || (Long) raw.get("id") == 0L)) {
            raw.put("id", nextId++);
        }
        if (type.getProperty("masterid") != null && (raw.get("masterid") == null || (Long) raw.get("masterid") == 0L)) {
            raw.put("masterid", raw.get("id"));
        }
        return raw;
    }

    /**
     * Turns a value given for a property into the value a record holds: a base-data primary key into the record (null when
     * there is none), a list of primary keys into a multi-base-data collection, text, numbers, flags and dates into their
     * types. Values already of the right kind come back as they are.
     */
    public static Object toValue(IDataEntityProperty property, Object value) {
        if (property instanceof MulBasedataProp) {
            return value instanceof MulBasedataDynamicObjectCollection ? value : toMulBasedata((MulBasedataProp) property, value);
        }
        if (value == null || value instanceof DynamicObject) {
            return value;
        }
        if (property instanceof BasedataProp) {
            return find(((BasedataProp) property).getBaseEntityId(), value);
        }
        if (property instanceof DecimalProp && !(value instanceof BigDecimal)) {
            return new BigDecimal(value.toString());
        }
        if (property instanceof LongProp && !(value instanceof Long)) {
            return Long.valueOf(value.toString());
        }
        if (property instanceof IntegerProp && !(property instanceof LongProp) && !(value instanceof Integer)) {
            return Integer.valueOf(value.toString());
        }
        if (property instanceof BooleanProp && !(value instanceof Boolean)) {
            return "1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString());
        }
        if (property instanceof DateProp && !(value instanceof Date)) {
            return toDate(value);
        }
        if ((property instanceof TextProp || property instanceof ComboProp) && !(value instanceof String)) {
            return value.toString();
        }
        return value;
    }

    private static Date toDate(Object value) {
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        String text = value.toString();
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not a date: " + text, e);
        }
    }

    private static MulBasedataDynamicObjectCollection toMulBasedata(MulBasedataProp property, Object value) {
        DynamicObjectType rowType = new DynamicObjectType(property.getName());
        BasedataProp record = new BasedataProp();
        record.setName("fbasedataid");
        record.setBaseEntityId(property.getBaseEntityId());
        DynamicProperty id = new DynamicProperty();
        id.setName("fbasedataid_id");
        rowType.addProperty(record);
        rowType.addProperty(id);
        MulBasedataDynamicObjectCollection rows = new MulBasedataDynamicObjectCollection(rowType);
        Collection<?> ids = value == null ? Collections.emptyList()
                : value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
        for (Object pk : ids) {
            DynamicObject row = rows.addNew();
            row.set("fbasedataid", pk);
            row.set("fbasedataid_id", pk);
        }
        return rows;
    }

    /**
     * The record with this primary key, or null.
     */
    public static DynamicObject find(String entity, Object pk) {
        Map<String, Object> raw = findRaw(entity, pk);
        return raw == null ? null : toObject(EntityMetadataCache.getDataEntityType(entity), raw);
    }

    private static Map<String, Object> findRaw(String entity, Object pk) {
        for (Map<String, Object> raw : table(entity)) {
            if (compare(raw.get("id"), pk) == 0) {
                return raw;
            }
        }
        return null;
    }

    private static DynamicObject toObject(DynamicObjectType type, Map<String, Object> raw) {
        DynamicObject object = new DynamicObject(type);
        for (IDataEntityProperty property : type.getProperties()) {
            Object value = raw.get(property.getName());
            if (property instanceof EntryProp) {
                DynamicObjectCollection rows = object.getDynamicObjectCollection(property.getName());
                for (Object row : (List<?>) value) {
                    rows.add(toObject(rows.getDynamicObjectType(), (Map<String, Object>) row));
                }
            } else {
                object.set(property.getName(), value instanceof List ? new ArrayList<>((List<?>) value) : value);
            }
        }
        return object;
    }

    /**
     * Whole records that the filters select (a filter on an entry field selects a record when one of its rows matches).
     */
    public static DynamicObject[] load(String entity, QFilter[] filters) {
        Set<Map<String, Object>> heads = new LinkedHashSet<>();
        for (Object[] match : match(entity, Collections.<String>emptyList(), filters)) {
            heads.add((Map<String, Object>) match[0]);
        }
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        List<DynamicObject> records = new ArrayList<>();
        for (Map<String, Object> head : heads) {
            records.add(toObject(type, head));
        }
        return records.toArray(new DynamicObject[0]);
    }

    /**
     * Flat rows of the selected columns ("path" or "path alias"): a path walks base data by its fields and gives a
     * referenced record as its primary key; a path through an entry gives one row per entry row.
     */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy) {
        List<String> paths = new ArrayList<>();
        DynamicObjectType rowType = new DynamicObjectType(entity);
        for (String field : selectFields.split(",")) {
            String[] parts = field.trim().split("\\s+");
            paths.add(parts[0]);
            DynamicProperty column = new DynamicProperty();
            column.setName(parts[parts.length - 1]);
            rowType.addProperty(column);
        }
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        List<Object[]> matches = match(entity, paths, filters);
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            String[] order = orderBy.trim().split("\\s+");
            int sign = order.length > 1 && "desc".equalsIgnoreCase(order[1]) ? -1 : 1;
            // Only one sort field is used, with an optional desc after it, whereas an SQL ORDER BY
            // may list several fields. Because desc multiplies by -1, nulls come first ascending
            // and last descending.
            matches.sort((a, b) -> sign * compare(value(type, a, order[0]), value(type, b, order[0])));
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType);
        for (Object[] match : matches) {
            DynamicObject row = rows.addNew();
            for (int i = 0; i < paths.size(); i++) {
                row.set(rowType.getProperties().get(i).getName(), value(type, match, paths.get(i)));
            }
        }
        return rows;
    }

    /**
     * Each match is {header, entry key, entry row}: one a record, or one an entry row when a path names an entry.
     */
    private static List<Object[]> match(String entity, List<String> paths, QFilter[] filters) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        List<String> all = new ArrayList<>(paths);
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            if (filter != null) {
                filter.collectProperties(all);
            }
        }
        String entry = null;
        for (String path : all) {
            if (type.getProperty(path.split("\\.")[0]) instanceof EntryProp) {
                entry = path.split("\\.")[0];
                break;
            }
        }
        List<Object[]> matches = new ArrayList<>();
        for (Map<String, Object> head : table(entity)) {
            List<?> rows = entry == null ? Collections.singletonList(null) : (List<?>) head.get(entry);
            for (Object row : rows) {
                String entryKey = entry;
                Function<String, Object> values = path -> value(type, head, entryKey, (Map<String, Object>) row, path);
                boolean selected = true;
                for (QFilter filter : filters == null ? new QFilter[0] : filters) {
                    selected = selected && (filter == null || filter.test(values));
                }
                if (selected) {
                    matches.add(new Object[]{head, entry, row});
                }
            }
        }
        return matches;
    }

    private static Object value(DynamicObjectType type, Object[] match, String path) {
        return value(type, (Map<String, Object>) match[0], (String) match[1], (Map<String, Object>) match[2], path);
    }

    private static Object value(DynamicObjectType type, Map<String, Object> head, String entry, Map<String, Object> row, String path) {
        String[] names = path.split("\\.");
        Map<String, Object> current = head;
        int i = 0;
        if (names[0].equals(entry)) {
            current = row;
            type = ((EntryProp) type.getProperty(entry)).getItemType();
            i = 1;
        }
        for (; ; i++) {
            Object value = current.get(names[i]);
            if (i == names.length - 1 || value == null) {
                return value;
            }
            DynamicProperty property = type.getProperty(names[i]);
            if (!(property instanceof BasedataProp)) {
                throw new IllegalArgumentException("Cannot walk " + path + " through " + names[i]);
            }
            String ref = ((BasedataProp) property).getBaseEntityId();
            type = EntityMetadataCache.getDataEntityType(ref);
            current = findRaw(ref, value);
            if (current == null) {
                return null;
            }
        }
    }

    /**
     * Writes the records back, giving new ones (and new entry rows) their primary keys. A record with a mandatory field
     * empty is refused with an error of its own; the others are written.
     */
    public static OperationResult save(DynamicObject[] records) {
        OperationResult result = new OperationResult();
        for (DynamicObject record : records) {
            MainEntityType type = (MainEntityType) record.getDataEntityType();
            String missing = null;
            for (IDataEntityProperty property : type.getProperties()) {
                Object value = record.get(property.getName());
                if (missing == null && ((DynamicProperty) property).isMustInput()
                        && (value == null || value.toString().trim().isEmpty())) {
                    missing = property.getDisplayName().toString();
                }
            }
            if (missing != null) {
                result.addErrorInfo(record.getPkValue(), "“" + missing + "”为必录项。");
                continue;
            }
            Map<String, Object> raw = fromObject(record);
            // The old record is removed and the new one appended, so a saved record moves to the
            // end of its table, and queries without orderBy then list it last.
            delete(type.getName(), raw.get("id"));
            table(type.getName()).add(raw);
            result.getSuccessPkIds().add(raw.get("id"));
        }
        return result;
    }

    private static Map<String, Object> fromObject(DynamicObject record) {
        Map<String, Object> values = new HashMap<>();
        for (IDataEntityProperty property : record.getDataEntityType().getProperties()) {
            Object value = record.get(property.getName());
            if (property instanceof EntryProp) {
                List<Object> rows = new ArrayList<>();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(fromObject(row));
                }
                value = rows;
            } else if (property instanceof MulBasedataProp) {
                List<Object> ids = new ArrayList<>();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    ids.add(row.get("fbasedataid_id"));
                }
                value = ids;
            } else if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            }
            values.put(property.getName(), value);
        }
        Map<String, Object> raw = toRaw(record.getDataEntityType(), values);
        record.set("id", raw.get("id"));
        return raw;
    }

    /**
     * Orders two values: numbers by value (a number and its text are equal), dates by time (a date and its text are
     * equal), others by their text; null first.
     */
    public static int compare(Object a, Object b) {
        if (a == null || b == null) {
            // Nulls sort before everything here, while SQL databases differ in where they put
            // NULL.
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number || b instanceof Number) {
            try {
                return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
            } catch (NumberFormatException e) {
                return a.toString().compareTo(b.toString());
            }
        }
        if (a instanceof Date || b instanceof Date) {
            return (a instanceof Date ? (Date) a : toDate(a)).compareTo(b instanceof Date ? (Date) b : toDate(b));
        }
        // Text compares by UTF-16 code units, so case matters: "B" sorts before "a". A database
        // compares by its collation, which may ignore case.
        return a.toString().compareTo(b.toString());
    }
}
