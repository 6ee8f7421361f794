/*
 * Stand-in for the map engine's features and their property maps (Feature, MapElement and
 * BasicElement natives): a feature built on the Java side is a Fixture.Feature, like those of the
 * fixture's planar graphs: its properties a JSON object (the MapElement it was built from), its
 * geometry the JTS geometry kept under the geometry's handle. A basic element is its boxed value.
 */
package io.dcloud.H5E219DFF.host.engine;

import com.obrilio.nagrand.data.BasicElement;
import com.obrilio.nagrand.data.Feature;
import com.obrilio.nagrand.data.MapElement;
import com.obrilio.nagrand.geos.Coordinate;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Feature.class, isInAndroidSdk = false)
public class ShadowFeature {

    static Fixture.Feature feature(long handle) {
        Object feature = Handles.get(handle);
        return feature instanceof Fixture.Feature ? (Fixture.Feature) feature : null;
    }

    @Implementation
    protected static long upcast(long ptr) {
        return ptr;
    }

    @Implementation
    protected static long new_FeaturebyGeometry(long geometry, long element) {
        Object properties = Handles.get(element);
        return Handles.put(new Fixture.Feature(properties instanceof JSONObject ? (JSONObject) properties : new JSONObject(),
                ShadowGeometry.geometry(geometry)));
    }

    @Implementation
    protected static long nGetGeometry(long ptr) {
        Fixture.Feature feature = feature(ptr);
        return feature == null ? 0 : Handles.put(feature.geometry);
    }

    @Implementation
    protected static Coordinate nGetCentroid(long ptr) {
        Fixture.Feature feature = feature(ptr);
        return feature == null || feature.geometry == null ? null
                : ShadowGeometry.coordinate(feature.geometry.getCentroid().getCoordinate());
    }

    /** The point where a texture or label sits: one inside the geometry. */
    @Implementation
    protected static Coordinate nGetTextureCentroid(long ptr) {
        Fixture.Feature feature = feature(ptr);
        return feature == null || feature.geometry == null ? null
                : ShadowGeometry.coordinate(feature.geometry.getInteriorPoint().getCoordinate());
    }

    @Implements(value = MapElement.class, isInAndroidSdk = false)
    public static class ShadowMapElement {
        @Implementation
        protected static long upcast(long ptr) {
            return ptr;
        }

        @Implementation
        protected static long new_MapElement() {
            return Handles.put(new JSONObject());
        }

        @Implementation
        protected static void nAddElement(long map, String key, long element) throws JSONException {
            ((JSONObject) Handles.get(map)).put(key, Handles.get(element));
        }

        @Implementation
        protected static long nGetElement(long map, String key) {
            Object properties = Handles.get(map);
            return properties instanceof JSONObject ? Handles.put(((JSONObject) properties).opt(key)) : 0;
        }
    }

    @Implements(value = BasicElement.class, isInAndroidSdk = false)
    public static class ShadowBasicElement {
        @Implementation protected static long upcast(long ptr) { return ptr; }
        @Implementation protected static long nNewByInt(int value) { return Handles.put(value); }
        @Implementation protected static long nNewByLong(long value) { return Handles.put(value); }
        @Implementation protected static long nNewByFloat(float value) { return Handles.put(value); }
        @Implementation protected static long nNewByDouble(double value) { return Handles.put(value); }
        @Implementation protected static long nNewByString(String value) { return Handles.put(value); }
        @Implementation protected static long nNewByBoolean(boolean value) { return Handles.put(value); }
    }
}
