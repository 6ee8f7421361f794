/*
 * Stands in for the native engine's key/value maps (MapElement natives): a map is a JSON object
 * whose values are the added elements' values.
 */
package io.dcloud.H5E219DFF.host.engine;

import com.obrilio.nagrand.data.MapElement;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = MapElement.class, isInAndroidSdk = false)
public class ShadowMapElement {

    @Implementation
    protected static long upcast(long ptr) {
        return ptr;
    }

    @Implementation
    protected static long new_MapElement() {
        return Handles.put(new JSONObject());
    }

    @Implementation
    protected static void nAddElement(long pointer, String key, long element) {
        try {
            ((JSONObject) Handles.get(pointer)).put(key, Handles.get(element));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Implementation
    protected static long nGetElement(long pointer, String key) {
        return Handles.put(((JSONObject) Handles.get(pointer)).opt(key));
    }
}
