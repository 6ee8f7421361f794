/*
 * Stands in for the native engine's planar graphs (PlanarGraph natives): a Fixture.Graph, from the
 * data source or read from an asset file in the fixture's format.
 */
package io.dcloud.H5E219DFF.host.engine;

import android.content.res.AssetManager;

import com.obrilio.nagrand.data.PlanarGraph;

import org.json.JSONException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

@Implements(value = PlanarGraph.class, isInAndroidSdk = false)
public class ShadowPlanarGraph {

    @Implementation
    protected static long upcast(long ptrAddress) {
        return ptrAddress;
    }

    @Implementation
    protected static long nCreatePlanarGraph(AssetManager assets, String path) {
        try (InputStream in = assets.open(path)) {
            return Handles.put(Fixture.readGraph(in));
        } catch (IOException | JSONException e) {
            return 0;
        }
    }

    @Implementation
    protected static int nGetLayerCount(long pointer) {
        Object graph = Handles.get(pointer);
        return graph instanceof Fixture.Graph ? ((Fixture.Graph) graph).layers.size() : 0;
    }

    @Implementation
    protected static long nGetFeatures(long pointer, int layerIndex) {
        Object graph = Handles.get(pointer);
        return graph instanceof Fixture.Graph && layerIndex >= 0 && layerIndex < ((Fixture.Graph) graph).layers.size()
                ? Handles.put(((Fixture.Graph) graph).layers.get(layerIndex)) : 0;
    }
}
