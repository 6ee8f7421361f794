/*
 * Stands in for the native engine's object addresses: one table shared by all engine shadows.
 * Every object the engine hands to Java (data records, lists, planar graphs, layers, features,
 * values, map views) gets a non-zero handle here; 0 always reads as "nothing".
 */
package io.dcloud.H5E219DFF.host.engine;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public final class Handles {

    private static final Map<Long, Object> OBJECTS = new HashMap<>();
    private static final Map<Object, Long> IDS = new IdentityHashMap<>();
    private static long next = 1;

    private Handles() {
    }

    /** The object's handle, the same one each time it is handed out; 0 for null. */
    public static synchronized long put(Object object) {
        if (object == null) {
            return 0;
        }
        Long id = IDS.get(object);
        if (id == null) {
            id = next++;
            OBJECTS.put(id, object);
            IDS.put(object, id);
        }
        return id;
    }

    /** The object behind a handle, null for 0 or a removed handle. */
    public static synchronized Object get(long handle) {
        return OBJECTS.get(handle);
    }

    public static synchronized void remove(long handle) {
        Object object = OBJECTS.remove(handle);
        if (object != null) {
            IDS.remove(object);
        }
    }
}
