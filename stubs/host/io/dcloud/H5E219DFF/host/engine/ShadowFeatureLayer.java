/*
 * Stand-in for the map engine's feature layers (FeatureLayer natives): a Fixture.Layer, a named
 * list of features like a planar graph's layers; the coordinate offset keeps Robolectric's
 * default (nothing), as features are kept in the graph's coordinates.
 */
package io.dcloud.H5E219DFF.host.engine;

import com.obrilio.nagrand.view.layer.FeatureLayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = FeatureLayer.class, isInAndroidSdk = false)
public class ShadowFeatureLayer {

    static Fixture.Layer layer(long handle) {
        Object layer = Handles.get(handle);
        return layer instanceof Fixture.Layer ? (Fixture.Layer) layer : null;
    }

    @Implementation
    protected static long upcast(long ptr) {
        return ptr;
    }

    @Implementation
    protected static long new_FeatureLayer(String name) {
        return Handles.put(new Fixture.Layer(name));
    }

    @Implementation
    protected static void nAddFeature(long layer, long feature) {
        Fixture.Layer to = layer(layer);
        Fixture.Feature added = ShadowFeature.feature(feature);
        if (to != null && added != null) {
            synchronized (to) {
                to.features.add(added);
            }
        }
    }

    @Implementation
    protected static void nAddFeatures(long layer, long collection) {
        Fixture.Layer to = layer(layer);
        Fixture.Layer from = layer(collection);
        if (to != null && from != null) {
            synchronized (to) {
                to.features.addAll(from.features);
            }
        }
    }

    @Implementation
    protected static void nClearFeatures(long layer) {
        Fixture.Layer to = layer(layer);
        if (to != null) {
            synchronized (to) {
                to.features.clear();
            }
        }
    }
}
