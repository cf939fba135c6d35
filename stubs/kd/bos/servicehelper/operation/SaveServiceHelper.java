/*
 * Stand-in for the host platform's save service (not the platform itself): gives an id to any
 * object or entry row that has none, and stores a copy in BusinessDataServiceHelper's store.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.id.ID;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SaveServiceHelper {

    public static void save(DynamicObject[] dataEntities) {
        for (DynamicObject obj : dataEntities) {
            giveIds(obj);
            BusinessDataServiceHelper.store(obj.copy());
        }
    }

    private static void giveIds(DynamicObject obj) {
        if (obj.getLong("id") == 0L) {
            obj.set("id", ID.genLongId());
        }
        for (Object value : obj.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(SaveServiceHelper::giveIds);
            }
        }
    }
}
