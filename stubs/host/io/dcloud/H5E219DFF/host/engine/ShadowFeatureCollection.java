/*
 * Stands in for the native engine's feature layers of a planar graph (FeatureCollection
 * natives): a Fixture.Layer, its name and features.
 */
package io.dcloud.H5E219DFF.host.engine;

import com.obrilio.nagrand.data.FeatureCollection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

@Implements(value = FeatureCollection.class, isInAndroidSdk = false)
public class ShadowFeatureCollection {

    @Implementation
    protected static long upcast(long pointer) {
        return pointer;
    }

    @Implementation
    protected static String nGetName(long pointer) {
        Fixture.Layer layer = layer(pointer);
        return layer == null ? null : layer.name;
    }

    @Implementation
    protected static int nSize(long pointer) {
        Fixture.Layer layer = layer(pointer);
        return layer == null ? 0 : layer.features.size();
    }

    @Implementation
    protected static long nGetFeatureByIndex(long pointer, int index) {
        List<Fixture.Feature> features = features(pointer);
        return index >= 0 && index < features.size() ? Handles.put(features.get(index)) : 0;
    }

    @Implementation
    protected static long nGetFirstFeature(long pointer) {
        return nGetFeatureByIndex(pointer, 0);
    }

    @Implementation
    protected static long nGetEndFeature(long pointer) {
        return nGetFeatureByIndex(pointer, features(pointer).size() - 1);
    }

    @Implementation
    protected static long nGetFeature(long pointer, long id) {
        for (Fixture.Feature feature : features(pointer)) {
            if (feature.properties.optLong("id") == id) {
                return Handles.put(feature);
            }
        }
        return 0;
    }

    private static Fixture.Layer layer(long pointer) {
        Object layer = Handles.get(pointer);
        return layer instanceof Fixture.Layer ? (Fixture.Layer) layer : null;
    }

    private static List<Fixture.Feature> features(long pointer) {
        Fixture.Layer layer = layer(pointer);
        return layer == null ? java.util.Collections.<Fixture.Feature>emptyList() : layer.features;
    }
}
