/*
 * Stand-in for the host platform's id generator (not the platform itself): ids unique within the
 * process.
 */
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

public class ID {

    private static final AtomicLong NEXT = new AtomicLong(System.currentTimeMillis() * 1000);

    public static long genLongId() {
        return NEXT.incrementAndGet();
    }

    public static String[] genStringIds(int count) {
        String[] ids = new String[count];
        for (int i = 0; i < count; i++) {
            ids[i] = String.valueOf(genLongId());
        }
        return ids;
    }
}
