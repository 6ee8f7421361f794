/*
 * Stand-in for the map engine's layers and feature queries behind MapView (its layer, search and
 * visibility natives), on top of ShadowMapView. A view shows the drawn planar graph's layers and,
 * over them, the feature layers added to it (drawing a new graph drops those, as MapView then
 * resets their pointers). Hit tests and matches are done with JTS in the graph's coordinates, top
 * layer and last feature first; hidden features are not found. Styles and backgrounds keep
 * Robolectric's default (nothing), as nothing is drawn.
 */
package io.dcloud.H5E219DFF.host.engine;

import com.obrilio.nagrand.core.EventAlloc;
import com.obrilio.nagrand.core.Types;
import com.obrilio.nagrand.view.MapView;
import com.vividsolutions.jts.geom.Geometry;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Implements(value = MapView.class, isInAndroidSdk = false)
public class ShadowMapViewLayers extends ShadowMapView {

    /** How near, in pixels, a tap must come to a point or line to hit it. */
    private static final double TOUCH_SLOP = 8;

    /** What a native view shows over its graph: the layers added to it, and its hidden features. */
    private static class Scene {
        final List<Fixture.Layer> added = new ArrayList<>();
        final Set<Fixture.Feature> hidden = Collections.newSetFromMap(new IdentityHashMap<Fixture.Feature, Boolean>());
    }

    private static final Map<Long, Scene> SCENES = new HashMap<>();

    private static synchronized Scene scene(long view) {
        Scene scene = SCENES.get(view);
        if (scene == null) {
            scene = new Scene();
            SCENES.put(view, scene);
        }
        return scene;
    }

    /** The features of the view's layers named layerName (all layers for null), top first. */
    private static synchronized List<Fixture.Feature> features(long view, String layerName, boolean hiddenToo) {
        List<Fixture.Layer> layers = new ArrayList<>(scene(view).added);
        Camera camera = camera(view);
        if (camera != null && camera.graph != null) {
            layers.addAll(0, camera.graph.layers);
        }
        List<Fixture.Feature> features = new ArrayList<>();
        for (int i = layers.size() - 1; i >= 0; i--) {
            if (layerName == null || layerName.equals(layers.get(i).name)) {
                synchronized (layers.get(i)) {
                    List<Fixture.Feature> own = layers.get(i).features;
                    for (int j = own.size() - 1; j >= 0; j--) {
                        if (hiddenToo || !scene(view).hidden.contains(own.get(j))) {
                            features.add(own.get(j));
                        }
                    }
                }
            }
        }
        return features;
    }

    private static long[] handles(List<Fixture.Feature> features) {
        long[] handles = new long[features.size()];
        for (int i = 0; i < handles.length; i++) {
            handles[i] = Handles.put(features.get(i));
        }
        return handles;
    }

    /** The visible features under a screen point. */
    private static List<Fixture.Feature> hits(long view, float x, float y) {
        List<Fixture.Feature> hits = new ArrayList<>();
        Camera camera = camera(view);
        if (camera == null) {
            return hits;
        }
        Types.Point at = camera.toWorld(x, y);
        Geometry point = ShadowGeometryFactory.JTS.createPoint(new com.vividsolutions.jts.geom.Coordinate(at.x, at.y));
        for (Fixture.Feature feature : features(view, null, false)) {
            Geometry geometry = feature.geometry;
            if (geometry != null && (geometry.getDimension() == 2 ? geometry.covers(point)
                    : geometry.isWithinDistance(point, TOUCH_SLOP / camera.scale))) {
                hits.add(feature);
            }
        }
        return hits;
    }

    /** The features of a layer whose property key holds the value kept under the handle. */
    private static List<Fixture.Feature> matches(long view, String layerName, String key, long value, boolean hiddenToo) {
        List<Fixture.Feature> matches = new ArrayList<>();
        for (Fixture.Feature feature : features(view, layerName, hiddenToo)) {
            if (key == null || ShadowValue.same(feature.properties.opt(key), Handles.get(value))) {
                matches.add(feature);
            }
        }
        return matches;
    }

    @Implementation
    protected static long MapView_drawPlanarGraph(long address, long planarGraph, float ratio, double angle) {
        synchronized (ShadowMapViewLayers.class) {
            SCENES.remove(address);
        }
        return ShadowMapView.MapView_drawPlanarGraph(address, planarGraph, ratio, angle);
    }

    @Implementation
    protected static synchronized void MapView_addLayer(long address, long layer) {
        Fixture.Layer added = ShadowFeatureLayer.layer(layer);
        if (added != null && !scene(address).added.contains(added)) {
            scene(address).added.add(added);
        }
    }

    @Implementation
    protected static synchronized void MapView_removeLayer(long address, long layer) {
        scene(address).added.remove(ShadowFeatureLayer.layer(layer));
    }

    /** Answers {Long handle} of the latest added layer of that name, 0 if none. */
    @Implementation
    protected static void nGetLayer(long address, String name, EventAlloc event) {
        long found = 0;
        synchronized (ShadowMapViewLayers.class) {
            for (Fixture.Layer layer : scene(address).added) {
                if (name.equals(layer.name)) {
                    found = Handles.put(layer);
                }
            }
        }
        event.call(new Object[]{found});
    }

    @Implementation
    protected static long nSearchByPoint(long address, float x, float y) {
        List<Fixture.Feature> hits = hits(address, x, y);
        return hits.isEmpty() ? 0 : Handles.put(hits.get(0));
    }

    @Implementation
    protected static long[] nSearchsByPoint(long address, float x, float y) {
        return handles(hits(address, x, y));
    }

    @Implementation
    protected static long nSearchById(long address, long id) {
        for (Fixture.Feature feature : features(address, null, false)) {
            if (feature.properties.has("id") && feature.properties.optLong("id") == id) {
                return Handles.put(feature);
            }
        }
        return 0;
    }

    @Implementation
    protected static long[] nSearchFeatureByKey(long address, String layerName, String key, long value) {
        return handles(matches(address, layerName, key, value, false));
    }

    @Implementation
    protected static void nVisibleLayerFeature(long address, String layerName, String key, long value, boolean visible) {
        show(address, matches(address, layerName, key, value, true), visible);
    }

    @Implementation
    protected static void nVisibleLayerAllFeature(long address, String layerName, boolean visible) {
        show(address, matches(address, layerName, null, 0, true), visible);
    }

    private static synchronized void show(long view, List<Fixture.Feature> features, boolean visible) {
        if (visible) {
            scene(view).hidden.removeAll(features);
        } else {
            scene(view).hidden.addAll(features);
        }
    }
}
