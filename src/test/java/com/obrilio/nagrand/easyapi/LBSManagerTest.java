/*
 * Tests LBSManager's location flow on map 2217. Fixes from a scripted string move the location
 * overlay, and with auto floor change on they switch the shown floor. Fixes from a local beacon
 * server reach the listeners, and map id 2218 leads to an error callback. start loads the map
 * before adding the listener, so the map's initial floor change is not recorded. settle idles the
 * main looper for a span and then drains every looper, so work passed between loopers has finished
 * before views are read.
 */
package com.obrilio.nagrand.easyapi;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.obrilio.nagrand.core.Types;
import com.obrilio.nagrand.position.Location;
import com.obrilio.nagrand.position.PositioningManager.LocationStatus;
import com.obrilio.nagrand.position.ble.http.RestWsTest;
import com.obrilio.nagrand.view.overlay.LocationOverlay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.dcloud.H5E219DFF.host.BeaconServer;
import io.dcloud.H5E219DFF.host.Beacons;

import static android.os.Looper.getMainLooper;
import static com.obrilio.nagrand.position.ble.BeaconLocationManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LBSManagerTest {
    /**
     * heard and fixes grow in the order the listener is called, and the beacon test reads them
     * through waitFor.
     */
    private final List<String> heard = new ArrayList<>();
    private final List<Location> fixes = new ArrayList<>();
    private Activity activity;
    private Map map;

    @Before
    public void setUp() {
        ValueAnimator.setDurationScale(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        map = MapTest.attachedMap(activity);
    }

    /** The map starts after the LBSManager is made, which hears its floor changes from then on. */
    private LBSManager start(LBSManager lbs) {
        map.startWithMapID(2217);
        shadowOf(getMainLooper()).idle();
        return listen(lbs);
    }

    @After
    public void tearDown() {
        // Stops the beacon setup used by the beacon test after every test.
        Beacons.stop();
    }

    private LBSManager listen(LBSManager lbs) {
        lbs.addOnLBSLocationChangeListener(new LBSManager.OnLBSLocationChangeListener() {
            public void onLBSLocationStart() {
                heard.add("start");
            }

            public void onLBSLocationEnd() {
                heard.add("end");
            }

            public void onLBSLocationChange(Location location, int mode) {
                heard.add("change " + Location.floorId.get(location.getProperties()));
                fixes.add(location);
            }

            public void onLBSLocationError(LocationStatus error) {
                heard.add("error");
            }
        });
        return lbs;
    }

    /**
     * After idling the main looper for the given span, five rounds idle every looper. That lets a
     * task be handed between loopers up to five times before the caller goes on.
     */
    private static void settle(Duration time) {
        shadowOf(getMainLooper()).idleFor(time);
        for (int i = 0; i < 5; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
        }
    }

    @Test
    public void wifiFixesMoveTheOverlayAndChangeTheFloor() {
        // Three scripted fixes: (30, 40) and (60, 80) on F1, then (50, 50) on F2.
        LBSManager lbs = start(new LBSManager(map, activity, "30,40,22171;60,80,22171;50,50,22172"));
        // With auto floor change on, the F2 fix switches the shown floor to 22172.
        lbs.autoChangeFloor(true);
        lbs.startUpdatingLocation();
        LocationOverlay overlay = lbs.locationOverlay();

        // Fixes come at 1000 and 2000 ms, each later by a frame when a layout pass runs first.
        settle(Duration.ofMillis(2500));
        assertTrue(overlay.isAttachedToWindow());
        assertEquals(22171, map.getFloorId());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        Types.Point p = map.mapView().converToScreenCoordinate(60, 80);
        // The overlay's centre must lie within 1 pixel of (60, 80) converted to screen
        // coordinates, the position of the second fix.
        assertEquals(p.x, overlay.getX() + overlay.getWidth() / 2.0, 1);
        assertEquals(p.y, overlay.getY() + overlay.getHeight() / 2.0, 1);

        // One more second brings the third fix, on F2, which switches the floor.
        settle(Duration.ofMillis(1000));
        assertEquals(22172, map.getFloorId());
        lbs.stopUpdatingLocation();
        assertEquals("[start, change 22171, change 22171, change 22172, end]", heard.toString());
    }

    @Test
    public void beaconFixesReachTheListenersAndAnEmptyListIsAnError() {
        // Points the beacon client at a fresh local beacon server. This is a static field, so the
        // change outlasts this test.
        RestWsTest.PROTOBUF_URL = BeaconServer.start().listUrl();
        Beacons.placePhone(activity, 2217, 22171, 22, 23);
        LBSManager lbs = start(new LBSManager(map, activity, 2217, "app-key"));
        lbs.startUpdatingLocation();
        // heard.get(0) is "start", so the first location change sits at index 1.
        assertTrue(heard.toString(), waitFor(() -> fixes.size() >= 2));
        assertEquals(22, fixes.get(1).getPoint().getCoordinate().getX(), 1.5);
        assertEquals("change 22171", heard.get(1));

        heard.clear();
        // A second LBSManager on map 2218 with the same key reports an error, heard by the
        // listener added to it.
        listen(new LBSManager(map, activity, 2218, "app-key")).startUpdatingLocation();
        assertTrue(waitFor(() -> heard.contains("error")));
    }
}
