/*
 * Robolectric tests that drive a MapView with built touch events and direct camera calls, then
 * check the outcome through its world-to-screen conversions, its zoom, rotation and skew getters,
 * and its listeners. Most tests call open() first, which places the view beside an overlay
 * container in an activity, loads a floor from a local asset and waits for the work to finish.
 * touch() builds events with explicit pointers, so a gesture can be replayed at chosen offsets and
 * positions, and twoFingers() plays a full two-finger sequence through onTouchEvent. Listener
 * calls are written to heard and compared as a string, so their order is part of each assertion.
 */
package com.obrilio.nagrand.view;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.midaza.widget.GoodOverlay;
import com.obrilio.nagrand.core.Types;
import com.obrilio.nagrand.geos.Coordinate;
import com.obrilio.nagrand.view.layer.FeatureLayer;
import com.obrilio.nagrand.view.layer.Layer;
import com.obrilio.nagrand.view.overlay.LocationOverlay;
import com.obrilio.nagrand.view.overlay.OverlayController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapViewTest {

    /**
     * Listener log compared through toString, as in "[pre, in true, post]"; JUnit gives each test
     * a new instance, so each test starts with it empty.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * Set by open() or by the test itself; twoFingers() sends its events here, so it must be set
     * before any gesture.
     */
    private MapView mapView;
    /**
     * Kept so the overlay test can resize it and count what it holds.
     */
    private RelativeLayout container;

    /** A MapView with its overlay container in a plain activity, showing the asset's floor (id 1, 40 x 30). */
    private MapView open() {
        // setup() moves the activity through create, start and resume, so the views added below
        // can be laid out.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        mapView = new MapView(activity, null);
        // Registered before the floor starts loading so the loading event is caught; the lifecycle
        // test expects exactly one entry.
        mapView.setOnMapViewLoadingEvent(view -> heard.add("loading"));
        container = new RelativeLayout(activity);
        root.addView(mapView);
        root.addView(container);
        activity.setContentView(root);
        // Runs the pending layout on the main looper before the container is handed over and the
        // floor is started.
        shadowOf(getMainLooper()).idle();
        mapView.setOverlayContainer(container);
        // The floor is started from a local asset; settle() then lets the queued loading finish
        // before any coordinate is read.
        mapView.getMap().startWithLocalPath("local_floor.json");
        settle();
        return mapView;
    }

    /** Runs the main looper and the overlay controller's thread until both are idle. */
    private static void settle() {
        // Five rounds, because idling one looper can post work to another; each round idles every
        // looper whose thread is still alive and skips the rest.
        for (int i = 0; i < 5; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
        }
        // The main clock then advances 500 ms, so posts delayed by up to that much also run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A touch event at time t (ms after now) with one pointer per (x, y) pair. */
    private static MotionEvent touch(int action, long t, float... xy) {
        // Values come in (x, y) pairs, and integer division drops an odd last value; pointer ids
        // are the indices 0 to n-1.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both taken from the clock as each event is built, with t
        // added to the event time; x and y precision are 1, and meta state, buttons, device, edge
        // flags, source and flags are 0.
        return MotionEvent.obtain(now, now + t, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Pointer index 1 shifted into the action's index bits marks the second finger going down;
     * SECOND_UP marks the same finger lifting.
     */
    private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    /** Two fingers put down at a, b and moved to c, d. */
    private void twoFingers(float[] a, float[] b, float[] c, float[] d) {
        // First finger down, second down with both at their starting points, one move to both end
        // points, second up, first up, at offsets 0 to 40 ms, so the whole change arrives as a
        // single move.
        mapView.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, a[0], a[1]));
        mapView.onTouchEvent(touch(SECOND_DOWN, 10, a[0], a[1], b[0], b[1]));
        mapView.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 20, c[0], c[1], d[0], d[1]));
        mapView.onTouchEvent(touch(SECOND_UP, 30, c[0], c[1], d[0], d[1]));
        mapView.onTouchEvent(touch(MotionEvent.ACTION_UP, 40, c[0], c[1]));
    }

    private static void assertAt(double x, double y, Types.Point point) {
        // Both coordinates must match within 1e-6.
        assertEquals(x, point.x, 1e-6);
        assertEquals(y, point.y, 1e-6);
    }

    @Test
    public void pinchZoomsAboutTheCentreAndChangesTheZoomLevel() {
        open();
        // Drops the loading entry that open() recorded, so only zoom calls are compared.
        heard.clear();
        mapView.setOnZoomListener(new com.obrilio.nagrand.view.gestures.OnZoomListener() {
            public void preZoom(MapView v, float x, float y) { heard.add("pre"); }
            public void postZoom(MapView v, float x, float y) { heard.add("post"); }
            public void onZoom(MapView v, boolean in) { heard.add("in " + in); }
        });
        // Read before the gesture: the world point near the corner must move under a zoom, and the
        // one under the view's centre must stay there.
        Types.Point corner = mapView.converToWorldCoordinate(10, 10);
        Types.Point centre = mapView.converToWorldCoordinate(mapView.getWidth() / 2.0, mapView.getHeight() / 2.0);
        float x = mapView.getWidth() / 2f;
        float y = mapView.getHeight() / 2f;
        // Fingers 100 px apart, centred on the view, spread to 200 px apart about the same
        // midpoint, which doubles their span.
        twoFingers(new float[]{x, y - 50}, new float[]{x, y + 50}, new float[]{x, y - 100}, new float[]{x, y + 100});

        // After the doubled span the level reads 8, and the listener is called in the order
        // preZoom, onZoom with in = true, then postZoom.
        assertEquals(8f, mapView.getZoomLevel(), 0);
        assertEquals("[pre, in true, post]", heard.toString());
        Types.Point cornerNow = mapView.converToWorldCoordinate(10, 10);
        assertNotEquals(corner.x, cornerNow.x, 1e-3);
        assertAt(centre.x, centre.y, mapView.converToWorldCoordinate(x, y));
    }

    @Test
    public void panDoubleTapAndLongPress() {
        open();
        // The finger moves +30 px and then +20 px in x and +20 px in y, a total of (+50, +20), so
        // the world point that was under (100, 100) must end at (150, 120).
        Types.Point world = mapView.converToWorldCoordinate(100, 100);
        mapView.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 100, 100));
        mapView.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 130, 100));
        mapView.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 20, 150, 120));
        mapView.onTouchEvent(touch(MotionEvent.ACTION_UP, 30, 150, 120));
        assertAt(150, 120, mapView.converToScreenCoordinate(world.x, world.y));

        // A double tap zooms in; a listener that declines keeps the zoom.
        mapView.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1000, 80, 80));
        // Two taps of 10 ms at the same point, with downs 100 ms apart (offsets 1000 and 1100),
        // well inside the platform's double-tap timeout.
        mapView.onTouchEvent(touch(MotionEvent.ACTION_UP, 1010, 80, 80));
        mapView.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1100, 80, 80));
        mapView.onTouchEvent(touch(MotionEvent.ACTION_UP, 1110, 80, 80));
        // Level 8 after the first double tap; the second pair, with a listener that returns false,
        // must leave it at 8.
        assertEquals(8f, mapView.getZoomLevel(), 0);
        mapView.setOnDoubleTapListener((v, x, y) -> false);
        mapView.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 2000, 80, 80));
        mapView.onTouchEvent(touch(MotionEvent.ACTION_UP, 2010, 80, 80));
        mapView.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 2100, 80, 80));
        mapView.onTouchEvent(touch(MotionEvent.ACTION_UP, 2110, 80, 80));
        assertEquals(8f, mapView.getZoomLevel(), 0);

        mapView.setOnLongPressListener((v, x, y) -> heard.add("long " + x + "," + y));
        // The earlier events reached 2110 ms past their clock, so advancing three seconds places
        // the next down, at offset 0, after them and it begins a fresh gesture.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        mapView.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 60, 70));
        // With the finger still down, idling 100 ms past the platform's long-press timeout fires
        // the listener, which receives the down's coordinates as floats.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        assertTrue(heard.toString(), heard.contains("long 60.0,70.0"));
    }

    @Test
    public void rotateAndShoveGestures() {
        open();
        DisplayMetrics display = mapView.getResources().getDisplayMetrics();
        // World points under the display's centre and 100 px to its right, read before the
        // gesture.
        Types.Point pivot = mapView.converToWorldCoordinate(display.widthPixels / 2, display.heightPixels / 2);
        Types.Point right = mapView.converToWorldCoordinate(display.widthPixels / 2 + 100, display.heightPixels / 2);
        // Fingers turned 30 degrees clockwise from upright: the map turns clockwise about the display's centre.
        twoFingers(new float[]{160, 185}, new float[]{160, 285}, new float[]{185, 191.7f}, new float[]{135, 278.3f});
        // Each finger moves 25 px sideways and 6.7 px vertically in opposite directions: the
        // vector between them goes from (0, 100) to (-50, 86.6), turned 30 degrees with its length
        // still about 100 and its midpoint at (160, 235).
        assertNotEquals(0, mapView.getRotate(), 1e-3);
        assertAt(display.widthPixels / 2, display.heightPixels / 2, mapView.converToScreenCoordinate(pivot.x, pivot.y));
        // After a clockwise turn, the point that was to the right of the pivot must sit more than
        // 10 px below it.
        assertTrue(mapView.converToScreenCoordinate(right.x, right.y).y > display.heightPixels / 2 + 10);

        // Level fingers pushed down tilt the map; a quarter of the move, within the angle limit.
        mapView.getMap().getSwitch().setStatus(true);
        twoFingers(new float[]{100, 200}, new float[]{200, 200}, new float[]{100, 280}, new float[]{200, 280});
        // Both fingers move 80 px down and a quarter of that gives 20 degrees; the switch's text
        // then reads 3D.
        assertEquals(20, mapView.getSkew(), 1e-6);
        assertEquals("3D", mapView.getMap().getSwitch().getText().toString());
        // Starting from 20, another push of 20 would give 40, and the test expects the new limit
        // of 30 in its place.
        mapView.setMaxAngle(30);
        twoFingers(new float[]{100, 200}, new float[]{200, 200}, new float[]{100, 280}, new float[]{200, 280});
        assertEquals(30, mapView.getSkew(), 1e-6);
        // With skew switched off the same push does nothing.
        mapView.getMapOptions().setSkewEnabled(false);
        // Reset directly to 0, so the next check shows only whether the gesture moved it.
        mapView.skewToAngle(0);
        twoFingers(new float[]{100, 200}, new float[]{200, 200}, new float[]{100, 280}, new float[]{200, 280});
        assertEquals(0, mapView.getSkew(), 1e-6);
    }

    @Test
    public void cameraCallsAndLimitsAreReadBackAndConversionsFollow() {
        open();
        double w = mapView.getWidth() / 2.0;
        double h = mapView.getHeight() / 2.0;
        mapView.moveToPoint(new Coordinate(10, 5));
        // The world point (10, 5) must end up at the view's centre.
        assertAt(w, h, mapView.converToScreenCoordinate(10, 5));

        Types.Point p = new Types.Point(50, 60);
        Types.Point under = mapView.converToWorldCoordinate(p.x, p.y);
        // The world point under screen point (50, 60) must stay under it after a 30-degree turn
        // about that point; rotateByNorth with 0 then brings the angle back to 0.
        mapView.rotate(p, 30);
        assertEquals(30, mapView.getRotate(), 1e-6);
        assertAt(p.x, p.y, mapView.converToScreenCoordinate(under.x, under.y));
        mapView.rotateByNorth(p, 0);
        assertEquals(0, mapView.getRotate(), 1e-6);

        Types.Point a = mapView.converToScreenCoordinate(0, 0);
        // move works in screen pixels: the world origin goes 15 px right and 5 px up.
        mapView.move(15, -5);
        assertAt(a.x + 15, a.y - 5, mapView.converToScreenCoordinate(0, 0));
        Types.Point b = mapView.converToScreenCoordinate(10, 0);
        // a was read before the move and b after it, so b.x - a.x - 15 is the pixel span of 10
        // world units along x, which must equal the pixel length of a real distance of 10 while
        // the map is not rotated.
        assertEquals(mapView.getPixelLengthFromRealDistance(10), b.x - a.x - 15, 1e-3);

        // With the maximum at 8, two zoomIn calls must end at 8.
        mapView.setMaxZoomLevel(8);
        mapView.zoomIn();
        mapView.zoomIn();
        assertEquals(8f, mapView.getZoomLevel(), 0);
        // The minimum is set to a quarter of the current scale, then zoom(0.1) asks for more than
        // that; the test expects the scale to stop at the minimum.
        mapView.setMinScale(mapView.getCurrentScale() / 4);
        mapView.zoom(0.1);
        assertEquals(mapView.getMinScale(), mapView.getCurrentScale(), 1e-3);

        // Fits the floor's rectangle, 0 to 40 by 0 to 30; the test expects its width to span the
        // whole view width along y = 15.
        mapView.moveToRect(0, 30, 40, 0);
        Types.Point left = mapView.converToScreenCoordinate(0, 15);
        Types.Point right = mapView.converToScreenCoordinate(40, 15);
        assertEquals(mapView.getWidth(), right.x - left.x, 1e-3);

        // 45 reads back as given, while 90 reads back as 60, the cap this view applies here.
        mapView.skewToAngle(45);
        assertEquals(45, mapView.getSkew(), 1e-6);
        mapView.skewToAngle(90);
        assertEquals(60, mapView.getSkew(), 1e-6);
    }

    @Test
    public void overlaysSitAtTheirWorldPointsAndGoAway() {
        open();
        LocationOverlay location = new LocationOverlay(mapView.getContext(), mapView, 1000);
        // The location overlay sits at world (20, 15), which the lifecycle test reads as the
        // floor's centre.
        location.init(new double[]{20, 15});
        location.setFloorId(1);
        GoodOverlay good = new GoodOverlay(mapView.getContext(), mapView, android.R.layout.simple_list_item_1);
        good.init(new double[]{5, 5});
        // Both overlays carry floor id 1, the id of the loaded floor; the good's id is set through
        // its field.
        good.mFloorId = 1;
        mapView.addOverlay(location);
        mapView.addOverlay(good);
        // Settling lets the overlay controller lay out the two views before their positions are
        // read.
        settle();
        Types.Point at = mapView.converToScreenCoordinate(20, 15);
        assertEquals(View.VISIBLE, location.getVisibility());
        // The overlay's centre must lie within 1 px of the screen point of its world coordinate.
        assertEquals(at.x, location.getX() + location.getWidth() / 2, 1);
        assertEquals(at.y, location.getY() + location.getHeight() / 2, 1);

        // A drag leaves a moveable good at the world point under the finger; one not moveable stays.
        Types.Point start = mapView.converToScreenCoordinate(5, 5);
        // false runs first, so the good is still at (5, 5) when the moveable drag starts from the
        // same screen point; both drags end at (200, 150).
        for (boolean moveable : new boolean[]{false, true}) {
            good.setMoveable(moveable);
            good.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, (float) start.x, (float) start.y));
            good.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 200, 150));
            good.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 20, 200, 150));
            Types.Point dropped = moveable ? mapView.converToWorldCoordinate(200, 150) : new Types.Point(5, 5);
            assertAt(dropped.x, dropped.y, new Types.Point(good.getGeoCoordinate()[0], good.getGeoCoordinate()[1]));
        }

        // The container shrinks to a corner away from the location: the next refresh hides it.
        container.setLayoutParams(new FrameLayout.LayoutParams(10, 10));
        // The first settle applies the 10 x 10 layout; the refresh and the settle after it must
        // run before the visibility is read.
        settle();
        mapView.getOverlayController().refresh();
        settle();
        assertEquals(View.INVISIBLE, location.getVisibility());

        mapView.removeOverlay(location);
        settle();
        assertNull(location.getParent());
        // After the location is removed, only the good is left in the container.
        assertEquals(1, container.getChildCount());
        mapView.removeAllOverlay();
        settle();
        assertEquals(0, container.getChildCount());

        // A caller's own overlay controller takes the next floor without a ClassCastException.
        mapView.setOverlayController(OverlayController.DEFAULT);
        // Loading the floor again with the replaced controller is the whole check: the test passes
        // if this call does not throw.
        mapView.getMap().startWithLocalPath("local_floor.json");
    }

    @Test
    public void callsMadeBeforeTheSurfaceRunBeforeTheFirstDirectOnes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // open() is not used here, so every call below reaches the view before it is attached to a
        // window.
        mapView = new MapView(activity, null);
        // A slow answer holds the queue up; the layer is added behind it and removed once the surface is there.
        mapView.getLayer("marks", layer -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                // An interrupted sleep fails the test and is not silently ignored.
                throw new AssertionError(e);
            }
        });
        FeatureLayer marks = new FeatureLayer("marks");
        // Added while the slow getLayer callback is still queued ahead of it.
        mapView.addLayer(marks);
        activity.setContentView(mapView);
        try {
            mapView.setOnMapViewStatusChangedListener((v, from, to) -> heard.add(from + ">" + to));
        } finally {
            // The layout brings the surface even after a failure, so no queue is left waiting for it.
            shadowOf(getMainLooper()).idle();
        }
        // Removal comes after layout, once the queued calls have had a surface to run against;
        // settle() lets all of them finish.
        mapView.removeLayer(marks);
        settle();
        // The one-element array lets the lambda store its result and starts as marks, so null
        // proves the callback ran and found no layer.
        Layer[] found = {marks};
        mapView.getLayer("marks", layer -> found[0] = layer);
        assertNull(found[0]);
        mapView.stop();
        // Stopping reports Initialized to Pausing, and it is the only status change heard in this
        // test.
        assertEquals("[Initialized>Pausing]", heard.toString());
    }

    @Test
    public void lifecycleAndStatusListeners() {
        open();
        // open() recorded exactly one loading event.
        assertEquals("[loading]", heard.toString());
        assertTrue(mapView.getMap().checkoutMapLoaded());
        // The coordinate offset's centre is (20, 15), half of the floor's 40 x 30.
        assertEquals(20, mapView.getCoordinateOffset().getCenter().getX(), 1e-6);
        assertEquals(15, mapView.getCoordinateOffset().getCenter().getY(), 1e-6);
        heard.clear();
        mapView.setOnMapViewStatusChangedListener((v, from, to) -> heard.add(from + ">" + to));
        mapView.setOnSwitchStatusChangedListener((v, from, to) -> heard.add(from + ">" + to));
        // Both listeners write to heard: stop then start give the two Drawing and Pausing changes,
        // and skewing to 60 and back to 0 moves the stage to 3D and back to 2D, all in call order.
        mapView.stop();
        mapView.start();
        mapView.skewToAngle(60);
        mapView.skewToAngle(0);
        assertEquals("[Drawing>Pausing, Pausing>Drawing, Stage2d>Stage3d, Stage3d>Stage2d]", heard.toString());
    }
}
