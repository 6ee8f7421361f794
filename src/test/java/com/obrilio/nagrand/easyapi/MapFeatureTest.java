/*
 * Tests features created on a loaded map. A polygon with a hole, a point and a line string are
 * built with Geometry builders, and their geometry and typed properties are read back through
 * Param. A named FeatureLayer is found, hit-tested, removed and added again in the MapView.
 * loaded() is public: it builds map 2217 in a fresh activity, idling the main looper after
 * attaching the view and again after starting the map, then checks that the map has loaded.
 */
package com.obrilio.nagrand.easyapi;

import android.app.Activity;
import android.widget.FrameLayout;

import com.obrilio.nagrand.core.Types;
import com.obrilio.nagrand.data.Feature;
import com.obrilio.nagrand.data.Param;
import com.obrilio.nagrand.geos.Coordinate;
import com.obrilio.nagrand.geos.CoordinateSequence;
import com.obrilio.nagrand.geos.Geometry;
import com.obrilio.nagrand.geos.GeometryFactory;
import com.obrilio.nagrand.geos.LineString;
import com.obrilio.nagrand.geos.MultiPolygon;
import com.obrilio.nagrand.geos.Point;
import com.obrilio.nagrand.geos.Polygon;
import com.obrilio.nagrand.view.MapView;
import com.obrilio.nagrand.view.layer.FeatureLayer;
import com.obrilio.nagrand.view.layer.Layer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapFeatureTest {

    /** Map 2217 loaded (floor F1, 200 x 120) in a MapView attached in a plain activity. */
    public static Map loaded() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        MapView mapView = new MapView(activity, null);
        root.addView(mapView);
        activity.setContentView(root);
        shadowOf(getMainLooper()).idle();
        Map map = mapView.getMap();
        map.startWithMapID(2217);
        shadowOf(getMainLooper()).idle();
        assertTrue(map.checkoutMapLoaded());
        return map;
    }

    /**
     * A closed rectangle ring of five coordinates, with the first corner repeated at the end to
     * close it.
     */
    private static Coordinate[] ring(double x0, double y0, double x1, double y1) {
        return new Coordinate[]{new Coordinate(x0, y0), new Coordinate(x1, y0), new Coordinate(x1, y1),
                new Coordinate(x0, y1), new Coordinate(x0, y0)};
    }

    /**
     * getLayer must call back before it returns, or found.get(0) throws. After the layer is
     * removed, it calls back with null, which is what assertNull sees.
     */
    private static Layer layer(MapView view, String name) {
        final List<Layer> found = new ArrayList<>();
        view.getLayer(name, new MapView.Async<Layer>() {
            @Override
            public void async(Layer layer) {
                found.add(layer);
            }
        });
        return found.get(0);
    }

    @Test
    public void ownFeaturesAreDrawnInALayerAndReadBack() {
        Map map = loaded();
        MapView view = map.mapView();
        FeatureLayer layer = map.addFeatureLayer("Stages");

        // The outer square runs 0..60 and its hole 20..40. Both are centred on (30, 30), which is
        // why the centroid is (30, 30).
        Feature stage = map.createFeature(new Feature.Builder().add("id", 900L).add("name", "Stage")
                .add("open", true).add("height", 2.5f).add("area", 1200.0)
                .addGeometry(new Geometry.BuilderPolygon().addHoles(GeometryFactory.createLinearRing(ring(20, 20, 40, 40)))
                        .addCoodinate(ring(0, 0, 60, 60))), layer);

        Geometry polygon = stage.getGeometry();
        assertTrue(polygon instanceof Polygon);
        assertEquals("Polygon", polygon.getGeometryType());
        CoordinateSequence rings = polygon.getCoordinates();
        // 10 coordinates: five for the outer ring, then five for the hole. Index 2 is the outer
        // corner (60, 60), index 5 the hole's first corner (20, 20), and index 7 the hole's corner
        // (40, 40).
        assertEquals(10, rings.size());
        assertEquals(60, rings.getX(2), 0);
        assertEquals(20, rings.getCoordinate(5).getX(), 0);
        assertEquals(40, rings.getY(7), 0);
        assertEquals(30, stage.getCentroid().getX(), 1e-9);
        assertEquals(30, stage.getCentroid().getY(), 1e-9);
        // Each property type added through the builder (String, Long, Boolean, Float, Double) must
        // come back unchanged through a Param of that type.
        assertEquals("Stage", new Param<>("name", String.class).get(stage));
        assertEquals(900L, (long) new Param<>("id", Long.class).get(stage));
        assertTrue(new Param<>("open", Boolean.class).get(stage));
        assertEquals(2.5f, new Param<>("height", Float.class).get(stage), 0);
        assertEquals(1200.0, new Param<>("area", Double.class).get(stage), 0);

        Feature pin = map.createFeature(new Feature.Builder().add("id", 901L)
                .addGeometry(new Geometry.BuilderPoint().addCoodinate(new Coordinate(150, 30))), layer);
        assertTrue(pin.getGeometry() instanceof Point);
        assertEquals(150, pin.getGeometry().getCoordinate().getX(), 0);
        // This feature gets no layer argument, unlike the two above.
        Feature path = map.createFeature(new Feature.Builder()
                .addGeometry(new Geometry.BuilderLineString().addCoodinate(new Coordinate(0, 0), new Coordinate(3, 4))));
        assertTrue(path.getGeometry() instanceof LineString);
        assertEquals(2, path.getGeometry().getCoordinates().size());
        // A linear ring travels as WKB line string, and comes back as one.
        assertEquals("LineString", new Geometry.BuilderLinearRing().addCoodinate(ring(0, 0, 1, 1)).build().getGeometryType());
        assertTrue(GeometryFactory.createMultiPolygon(new Polygon[]{(Polygon) polygon}) instanceof MultiPolygon);

        // The layer is in the view: found by name, and its features are there.
        assertEquals(layer.getPtr().getPtrAddress(), layer(view, "Stages").getPtr().getPtrAddress());
        Types.Point onPin = view.converToScreenCoordinate(150, 30);
        // Screen point of (150, 30): the pin lies outside the 0..60 square, so the hit test finds
        // only the pin, id 901.
        assertEquals(901L, (long) new Param<>("id", Long.class).get(view.selectFeature((float) onPin.x, (float) onPin.y)));
        assertEquals(900L, (long) new Param<>("id", Long.class).get(view.selectFeature(900L)));

        // Removing the layer hides its features from selection by id. Adding the same layer back
        // makes them selectable again.
        view.removeLayer(layer);
        assertNull(layer(view, "Stages"));
        assertNull(view.selectFeature(900L));
        view.addLayer(layer);
        assertEquals(900L, (long) new Param<>("id", Long.class).get(view.selectFeature(900L)));
    }
}
