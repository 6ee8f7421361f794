/*
 * Tests MapView's feature queries on map data loaded by MapFeatureTest. It checks hit testing at a
 * world point through its screen position, lookup by id, and search by layer, field and value. It
 * also checks that colour, style and background calls leave hit testing unchanged, while
 * visibility calls hide features from both hits and searches.
 */
package com.obrilio.nagrand.view;

import android.graphics.Color;

import com.obrilio.nagrand.core.Types;
import com.obrilio.nagrand.core.Value;
import com.obrilio.nagrand.data.Feature;
import com.obrilio.nagrand.data.Param;
import com.obrilio.nagrand.easyapi.MapFeatureTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MapViewQueryTest {

    /**
     * Reads each feature's "name" property.
     */
    private static final Param<String> NAME = new Param<>("name", String.class);

    private MapView view;

    @Before
    public void setUp() {
        view = MapFeatureTest.loaded().mapView();
    }

    /** The names of the features at a world point of floor F1, top first, as a tap there finds them. */
    private List<String> at(double x, double y) {
        // World to screen first, so the query matches what a tap at that point would find. A null
        // result counts as no features.
        Types.Point screen = view.converToScreenCoordinate(x, y);
        List<Feature> features = view.selectFeatures((float) screen.x, (float) screen.y);
        List<String> names = new ArrayList<>();
        if (features != null) {
            for (Feature feature : features) {
                names.add(NAME.get(feature));
            }
        }
        Feature top = view.selectFeature((float) screen.x, (float) screen.y);
        // selectFeature at the same point must agree with the first of selectFeatures, or be null
        // when nothing is hit.
        assertEquals(names.isEmpty() ? null : names.get(0), top == null ? null : NAME.get(top));
        return names;
    }

    private static List<String> names(List<Feature> features) {
        List<String> names = new ArrayList<>();
        for (Feature feature : features) {
            names.add(NAME.get(feature));
        }
        return names;
    }

    @Test
    public void featuresAreFoundByPlaceIdAndValueAndStyledOrHidden() {
        // The Cafe (10..60 x 10..50) lies on the floor's frame (0..200 x 0..120).
        assertEquals(java.util.Arrays.asList("Cafe", "F1"), at(35, 30));
        assertEquals(java.util.Arrays.asList("F1"), at(65, 30));
        // x = 250 is beyond the frame's 0..200, so nothing is hit.
        assertEquals(new ArrayList<String>(), at(250, 30));
        assertEquals("Book Store", NAME.get(view.selectFeature(12L)));
        // An id with no feature gives null.
        assertNull(view.selectFeature(99L));
        assertEquals(java.util.Arrays.asList("Hall"), names(view.searchFeature("Area", "name", new Value("Hall"))));
        assertEquals(java.util.Arrays.asList("Cafe"), names(view.searchFeature("Area", "id", new Value(11L))));
        // A search that matches nothing gives null, not an empty list.
        assertNull(view.searchFeature("Frame", "name", new Value("Hall")));

        // None of these colour, style or background calls may change what the hit test finds.
        view.setRenderableColor("Area", 11, Color.RED);
        view.setRenderableColor("Area", new long[]{11, 12}, Color.BLUE);
        view.updateRenderableStyle("Area", 12, 3);
        view.updateRenderableStyle("Area", "name", new Value("Hall"), 3);
        view.resetOriginStyle("Area", 11);
        view.resetOriginStyle("Area", "name", new Value("Hall"));
        view.setBackgroundColor(Color.WHITE);
        view.setBackgroundImage("background.png");
        view.cancelBackgroundImage();
        assertEquals(java.util.Arrays.asList("Cafe", "F1"), at(35, 30));

        // Hiding Cafe removes it from hits and from search.
        view.visibleLayerFeature("Area", "name", new Value("Cafe"), false);
        assertEquals(java.util.Arrays.asList("F1"), at(35, 30));
        assertNull(view.searchFeature("Area", "name", new Value("Cafe")));
        // Hiding the whole Area layer also hides lookup by id. Showing it again restores the hits.
        view.visibleLayerAllFeature("Area", false);
        assertNull(view.selectFeature(12L));
        view.visibleLayerAllFeature("Area", true);
        assertEquals(java.util.Arrays.asList("Cafe", "F1"), at(35, 30));
    }
}
