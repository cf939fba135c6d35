/*
 * Stand-in for the host platform's business object (not the platform itself): an entity name
 * and a map of values. A value may be a reference to another DynamicObject or an entry
 * (DynamicObjectCollection).
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {

    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public Map<String, Object> getValues() {
        return Collections.unmodifiableMap(values);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    public long getLong(String key) {
        Object value = get(key);
        if (value == null || "".equals(value)) {
            return 0L;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public BigDecimal getBigDecimal(String key) {
        Object value = get(key);
        return value == null || "".equals(value) ? BigDecimal.ZERO : new BigDecimal(value.toString());
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) get(key);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        return (DynamicObjectCollection) values.computeIfAbsent(key, DynamicObjectCollection::new);
    }

    public Object getPkValue() {
        return get("id");
    }

    /** A deep copy: the store keeps and hands out copies, never the caller's object. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(entityName);
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).copy();
            } else if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection(entry.getKey());
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(row.copy());
                }
                value = rows;
            }
            copy.set(entry.getKey(), value);
        }
        return copy;
    }

    @Override
    public String toString() {
        return entityName + values;
    }
}
