/*
 * Stand-in for the map engine's values (Value's natives): the boxed value kept under a handle;
 * its type code is that of Value.ValueType (a long is UINT64 when not negative, as Value picks).
 */
package io.dcloud.H5E219DFF.host.engine;

import com.obrilio.nagrand.core.Value;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Value.class, isInAndroidSdk = false)
public class ShadowValue {

    /** The code of Value.ValueType / Element.ElementType for a kept value. */
    static int typeOf(Object v) {
        if (v instanceof Integer) return 1;
        if (v instanceof Long) return (Long) v < 0 ? 3 : 4;
        if (v instanceof Float) return 5;
        if (v instanceof Double) return 6;
        if (v instanceof Boolean) return 7;
        if (v instanceof String) return 8;
        if (v instanceof java.util.List) return 9;
        if (v instanceof java.util.Map) return 10;
        return 0;
    }

    /** Two kept values are equal: numbers by value, others by equals. */
    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a != null && a.equals(b);
    }

    private static Number number(long p) {
        Object v = Handles.get(p);
        return v instanceof Number ? (Number) v : 0;
    }

    @Implementation protected static long new_int(int v) { return Handles.put(v); }
    @Implementation protected static long new_long(long v, boolean unsigned) { return Handles.put(v); }
    @Implementation protected static long new_float(float v) { return Handles.put(v); }
    @Implementation protected static long new_double(double v) { return Handles.put(v); }
    @Implementation protected static long new_string(String v) { return Handles.put(v); }
    @Implementation protected static long new_boolean(boolean v) { return Handles.put(v); }
    @Implementation protected static int nGetInt(long p) { return number(p).intValue(); }
    @Implementation protected static long nGetLong(long p) { return number(p).longValue(); }
    @Implementation protected static float nGetFloat(long p) { return number(p).floatValue(); }
    @Implementation protected static double nGetDouble(long p) { return number(p).doubleValue(); }
    @Implementation protected static String nGetString(long p) { Object v = Handles.get(p); return v instanceof String ? (String) v : null; }
    @Implementation protected static boolean nGetBoolean(long p) { return Boolean.TRUE.equals(Handles.get(p)); }
    @Implementation protected static int nGetType(long p) { return typeOf(Handles.get(p)); }
}
