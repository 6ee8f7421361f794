/*
 * Stands in for the native engine's position fixes (Location natives): a fix is a point (a JTS
 * geometry) and a snapshot of the properties it was reset with; both read back as handles.
 */
package io.dcloud.H5E219DFF.host.engine;

import com.obrilio.nagrand.position.Location;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Iterator;

@Implements(value = Location.class, isInAndroidSdk = false)
public class ShadowLocation {

    static final class Fix {
        Object point;
        JSONObject properties = new JSONObject();
    }

    @Implementation
    protected static long upcast(long ptr) {
        return ptr;
    }

    @Implementation
    protected static long new_LocationByCustom(char c) {
        return Handles.put(new Fix());
    }

    @Implementation
    protected static void nResetBygGeometryElement(long ptrAddress, long point, long element) {
        ((Fix) Handles.get(ptrAddress)).point = Handles.get(point);
        nResetByElement(ptrAddress, element);
    }

    @Implementation
    protected static void nResetByElement(long ptrAddress, long element) {
        JSONObject properties = new JSONObject();
        JSONObject source = ShadowDataElement.properties(Handles.get(element));
        try {
            for (Iterator<String> keys = source.keys(); keys.hasNext(); ) {
                String key = keys.next();
                properties.put(key, source.get(key));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        ((Fix) Handles.get(ptrAddress)).properties = properties;
    }

    @Implementation
    protected static boolean nCheckLocation(long ptrAddress) {
        return ((Fix) Handles.get(ptrAddress)).point != null;
    }

    @Implementation
    protected static long nGetPoint(long ptrAddress) {
        return Handles.put(((Fix) Handles.get(ptrAddress)).point);
    }

    @Implementation
    protected static long nGetProperties(long ptrAddress) {
        return Handles.put(((Fix) Handles.get(ptrAddress)).properties);
    }
}
