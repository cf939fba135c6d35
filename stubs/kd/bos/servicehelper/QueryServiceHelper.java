/*
 * Stand-in for the host platform's query service (not the platform itself): rows from the
 * matching stored objects. A field that goes through an entry ("entryentity.id entryid") gives
 * one row per entry row; "path alias" names the column. The order is the store's.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBys) {
        String[] fields = selectFields.split(",");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject obj : BusinessDataServiceHelper.matching(entityName, filters)) {
            String entry = entryOf(obj, fields);
            if (entry == null) {
                rows.add(row(obj, null, fields));
            } else {
                for (DynamicObject entryRow : obj.getDynamicObjectCollection(entry)) {
                    rows.add(row(obj, entryRow, fields));
                }
            }
        }
        return new DataSet(rows);
    }

    /** The entry a field goes through: the head of a dotted path that is not a reference. */
    private static String entryOf(DynamicObject obj, String[] fields) {
        for (String field : fields) {
            String path = field.trim().split("\\s+")[0];
            int dot = path.indexOf('.');
            if (dot > 0 && !(obj.get(path.substring(0, dot)) instanceof DynamicObject)) {
                return path.substring(0, dot);
            }
        }
        return null;
    }

    private static Map<String, Object> row(DynamicObject obj, DynamicObject entryRow, String[] fields) {
        Map<String, Object> row = new HashMap<>();
        for (String field : fields) {
            String[] parts = field.trim().split("\\s+");
            String path = parts[0];
            int dot = path.indexOf('.');
            Object value;
            if (dot < 0) {
                value = obj.get(path);
            } else {
                Object head = obj.get(path.substring(0, dot));
                DynamicObject owner = head instanceof DynamicObject ? (DynamicObject) head : entryRow;
                value = owner == null ? null : owner.get(path.substring(dot + 1));
            }
            row.put(parts[parts.length - 1].toLowerCase(), value);
        }
        return row;
    }
}
