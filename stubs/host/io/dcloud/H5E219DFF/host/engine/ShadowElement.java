/*
 * Stands in for the native engine's values (Element natives): a handle's value read as the
 * asked type; 0, false or null for no value.
 */
package io.dcloud.H5E219DFF.host.engine;

import com.obrilio.nagrand.data.Element;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Element.class, isInAndroidSdk = false)
public class ShadowElement {

    @Implementation
    protected static long upcast(long ptrAddress) {
        return ptrAddress;
    }

    @Implementation
    protected static int nGetType(long ptrAddress) {
        Object value = Handles.get(ptrAddress);
        return value instanceof Integer ? 1 : value instanceof Long ? 3 : value instanceof Float ? 5
                : value instanceof Number ? 6 : value instanceof Boolean ? 7 : value instanceof String ? 8
                : value instanceof JSONArray ? 9 : value instanceof JSONObject ? 10 : 0;
    }

    @Implementation
    protected static int nGetInt(long ptrAddress) {
        return (int) nGetLong(ptrAddress);
    }

    @Implementation
    protected static long nGetLong(long ptrAddress) {
        Object value = Handles.get(ptrAddress);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    @Implementation
    protected static float nGetFloat(long ptrAddress) {
        return (float) nGetDouble(ptrAddress);
    }

    @Implementation
    protected static double nGetDouble(long ptrAddress) {
        Object value = Handles.get(ptrAddress);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    @Implementation
    protected static boolean nGetBoolean(long ptrAddress) {
        return Boolean.TRUE.equals(Handles.get(ptrAddress));
    }

    @Implementation
    protected static String nGetString(long ptrAddress) {
        Object value = Handles.get(ptrAddress);
        return value == null ? null : value.toString();
    }

    @Implementation
    protected static int nGetSize(long ptrAddress) {
        Object value = Handles.get(ptrAddress);
        return value instanceof JSONArray ? ((JSONArray) value).length()
                : value instanceof JSONObject ? ((JSONObject) value).length() : 0;
    }
}
