/*
 * Stands in for the native engine's data records (DataElement natives): a record is a fixture
 * JSON object or a feature; an element read hands out the value under the key (0 if absent).
 */
package io.dcloud.H5E219DFF.host.engine;

import com.obrilio.nagrand.data.DataElement;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = DataElement.class, isInAndroidSdk = false)
public class ShadowDataElement {

    @Implementation
    protected static long upcast(long ptr) {
        return ptr;
    }

    @Implementation
    protected static long nGetElement(long ptr, String element) {
        JSONObject properties = properties(Handles.get(ptr));
        return properties == null ? 0 : Handles.put(properties.opt(element));
    }

    /** The key/value record behind a handle's object, null if it has none. */
    public static JSONObject properties(Object object) {
        if (object instanceof Fixture.Feature) {
            return ((Fixture.Feature) object).properties;
        }
        return object instanceof JSONObject ? (JSONObject) object : null;
    }
}
