/*
 * Stand-in for the host platform's business-data service (not the platform itself): an
 * in-memory store of business objects by entity name and id. The select list is not applied:
 * a load gives copies of the whole stored objects.
 */
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    private static final Map<String, Map<String, DynamicObject>> STORE = new HashMap<>();

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return matching(entityName, filters).stream().map(DynamicObject::copy).toArray(DynamicObject[]::new);
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject[] objs = load(entityName, selectProperties, filters);
        return objs.length == 0 ? null : objs[0];
    }

    public static DynamicObject loadSingle(String entityName, QFilter[] filters) {
        return loadSingle(entityName, null, filters);
    }

    /** The stored objects themselves (not copies) that match every filter. */
    static synchronized List<DynamicObject> matching(String entityName, QFilter[] filters) {
        return STORE.getOrDefault(entityName, Collections.emptyMap()).values().stream()
                .filter(obj -> Arrays.stream(filters).allMatch(filter -> filter.matches(obj)))
                .collect(Collectors.toList());
    }

    /** Keeps the object under its entity name and id, replacing an earlier one; used by SaveServiceHelper. */
    public static synchronized void store(DynamicObject obj) {
        STORE.computeIfAbsent(obj.getEntityName(), name -> new LinkedHashMap<>()).put(obj.getString("id"), obj);
    }
}
