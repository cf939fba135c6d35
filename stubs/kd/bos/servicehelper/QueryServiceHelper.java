/*
 * Stand-in for the host platform's query service (not the platform itself): rows from the
 * matching stored objects. A field that goes through an entry ("entryentity.id entryid") gives
 * one row per row of that entry; "path alias" names the column. The order is the store's.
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
        String[] fields = selectFields.trim().split("\\s*,\\s*");
        String entry = null;
        for (String field : fields) {
            if (field.contains(".")) {
                entry = field.substring(0, field.indexOf('.'));
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject obj : BusinessDataServiceHelper.matching(entityName, filters)) {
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

    private static Map<String, Object> row(DynamicObject obj, DynamicObject entryRow, String[] fields) {
        Map<String, Object> row = new HashMap<>();
        for (String field : fields) {
            String[] parts = field.split("\\s+");
            int dot = parts[0].indexOf('.');
            Object value = dot < 0 ? obj.get(parts[0]) : entryRow.get(parts[0].substring(dot + 1));
            row.put(parts[parts.length - 1].toLowerCase(), value);
        }
        return row;
    }
}
