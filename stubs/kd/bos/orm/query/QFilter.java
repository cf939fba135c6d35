/*
 * Stand-in for the host platform's query filter (not the platform itself): "=" and "in" on a
 * property, which may go through a reference or an entry ("entryentity.id"): the object matches
 * when one entry row does. Values compare by their text, so 5L, 5 and "5" are equal.
 */
package kd.bos.orm.query;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter[] toArray() {
        return new QFilter[] { this };
    }

    public boolean matches(DynamicObject obj) {
        return matches(obj, property);
    }

    private boolean matches(DynamicObject obj, String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return test(obj.get(path));
        }
        Object head = obj.get(path.substring(0, dot));
        String rest = path.substring(dot + 1);
        if (head instanceof DynamicObject) {
            return matches((DynamicObject) head, rest);
        }
        if (head instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) head) {
                if (matches(row, rest)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean test(Object actual) {
        if (actual == null) {
            return false;
        }
        String text = actual.toString();
        if ("in".equals(cp)) {
            return ((Collection<?>) value).stream().anyMatch(item -> text.equals(String.valueOf(item)));
        }
        return text.equals(String.valueOf(value));
    }
}
