/*
 * Robolectric tests of LBSManager routing on map 2217, whose floors F1 and F2 have ids 22171 and
 * 22172. The tests cover route drawing, dynamic navigation that snaps nearby fixes onto the route
 * or reports leaving it, route switching when the floor changes, and a mock positioner that
 * replays the route. Listener callbacks are recorded as short strings in heard, in order, and each
 * test compares the joined list. The lists are copy-on-write because the mock replay's callbacks
 * are read by waitFor while they arrive. Fixes come either from a string of "x,y,floor" entries
 * separated by ";" or from a MockPositionManager.
 */
package com.obrilio.nagrand.easyapi;

import android.animation.ValueAnimator;
import android.app.Activity;

import com.obrilio.nagrand.core.Value;
import com.obrilio.nagrand.data.Feature;
import com.obrilio.nagrand.data.FeatureCollection;
import com.obrilio.nagrand.geos.Coordinate;
import com.obrilio.nagrand.navigate.DynamicNavigateWrapper;
import com.obrilio.nagrand.navigate.NavigateManager.NavigateState;
import com.obrilio.nagrand.position.Location;
import com.obrilio.nagrand.position.PositioningManager.LocationStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static android.os.Looper.getMainLooper;
import static com.obrilio.nagrand.position.ble.BeaconLocationManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LBSManagerNavigationTest {

    private static final long F1 = 22171;
    private static final long F2 = 22172;

    /** What the LBSManager's listeners heard, in order (from any thread). */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * One entry per completed route, so routes.get(1) is the collection from the second route
     * event.
     */
    private final List<FeatureCollection> routes = new CopyOnWriteArrayList<>();
    /**
     * The wrappers from onDynamicChange, in order; outputs.get(0) belongs to the first snapped
     * fix.
     */
    private final List<DynamicNavigateWrapper> outputs = new CopyOnWriteArrayList<>();
    private Activity activity;
    private Map map;

    @Before
    public void setUp() {
        // A duration scale of 0 makes Android animators end at once, so map animations finish
        // within a single looper idle.
        ValueAnimator.setDurationScale(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        map = MapTest.attachedMap(activity);
    }

    /** Listens to the LBSManager, then starts map 2217 (floor F1) so that it hears the floor change. */
    private LBSManager start(LBSManager lbs) {
        lbs.addOnNavigationListener(new LBSManager.OnNavigationListener() {
            public void onNavigateComplete(NavigateState state, FeatureCollection collection) {
                heard.add(state.name());
                routes.add(collection);
            }

            public void onNavigateError(NavigateState state) {
                heard.add("error " + state.name());
            }
        });
        lbs.addOnDynamicListener(new LBSManager.OnDynamicListener() {
            public void onLeaveNaviLine(Location location, float distance) {
                heard.add("leave " + Math.round(distance));
            }

            public void onDynamicChange(DynamicNavigateWrapper wrapper) {
                outputs.add(wrapper);
                heard.add("remaining " + Math.round(wrapper.mDynamicNavigateOutput.mRemainingLength));
            }
        });
        lbs.addOnLBSLocationChangeListener(new LBSManager.OnLBSLocationChangeListener() {
            public void onLBSLocationStart() {
                heard.add("start");
            }

            public void onLBSLocationEnd() {
                heard.add("end");
            }

            public void onLBSLocationChange(Location location, int mode) {
                Coordinate at = location.getPoint().getCoordinate();
                heard.add("at " + Math.round(at.getX()) + "," + Math.round(at.getY()) + " " + Location.floorId.get(location.getProperties()));
            }

            public void onLBSLocationError(LocationStatus error) {
                heard.add("error");
            }
        });
        map.startWithMapID(2217);
        shadowOf(getMainLooper()).idle();
        return lbs;
    }

    @Test
    public void routeIsDrawnAndDynamicNavigationSnapsOrReportsLeaving() {
        LBSManager lbs = start(new LBSManager(map, activity, "50,82,22171;50,90,22171"));
        // A straight route along y = 80 from x = 20 to x = 100, all on F1, which is 80 units long.
        lbs.navigateFromPoint(new Coordinate(20, 80), F1, new Coordinate(100, 80), F1, F1);
        assertEquals("[OK]", heard.toString());
        // The drawn route is one feature in the "navigate" layer whose planar_graph property is
        // F1.
        List<Feature> drawn = map.mapView().searchFeature("navigate", "planar_graph", new Value(F1));
        assertEquals(1, drawn.size());

        // The radius decides between snapping and leaving: a fix 2 off the route is within 5, and
        // one 10 off is not.
        lbs.setCorrectionRadius(5);
        lbs.startDynamic(new Coordinate(20, 80), F1, 0);
        lbs.startUpdatingLocation();
        // 2.5 s of main-looper time covers both scripted fixes. For a snapped fix the dynamic
        // callback is heard before the location change.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        // Only dynamic navigation is stopped, so no "end" is heard before the assertion.
        lbs.stopDynamic();

        // (50, 82) is 2 from the route: snapped to (50, 80), 50 from the end; (50, 90) is 10 off.
        assertEquals("[OK, start, remaining 50, at 50,82 22171, leave 10, at 50,90 22171]", heard.toString());
        assertEquals(new Coordinate(50, 80), outputs.get(0).mDynamicNavigateOutput.mClipCoordinate);
    }

    @Test
    public void floorChangesSwitchTheRouteUntilItIsCleared() {
        // A route found before any floor is shown; the first floor shown switches it.
        LBSManager lbs = new LBSManager(map, activity, "");
        // The route ends on F2 and is found before any floor is shown. Starting the map on F1
        // gives the first switch, and showing F2 gives the second.
        lbs.navigateFromPoint(new Coordinate(20, 80), F1, new Coordinate(50, 30), F2, F1);
        start(lbs);
        map.switchMapWithID(F2);
        shadowOf(getMainLooper()).idle();
        assertEquals("[SWITCH_NAVIGATE_SUCCESS, SWITCH_NAVIGATE_SUCCESS]", heard.toString());
        // The second route's first feature lies on F2's planar graph, and the map view draws
        // exactly one route feature there.
        assertEquals(F2, (long) Feature.planar_graph.get(routes.get(1).getFirstFeature()));
        assertEquals(1, map.mapView().searchFeature("navigate", "planar_graph", new Value(F2)).size());

        // Once the route is cleared, the switch back to F1 adds nothing to heard.
        lbs.clearNavigate();
        map.switchMapWithID(F1);
        shadowOf(getMainLooper()).idle();
        // 22180 is the only floor of map 2218, not a floor of this building, so the route search
        // fails with NAVIGATE_NOT_FOUND.
        lbs.navigateFromPoint(new Coordinate(20, 80), F1, new Coordinate(20, 20), 22180, F1);
        assertEquals("[SWITCH_NAVIGATE_SUCCESS, SWITCH_NAVIGATE_SUCCESS, error NAVIGATE_NOT_FOUND]", heard.toString());
    }

    @Test
    public void mockPositioningReplaysTheRouteThenStops() {
        MockPositionManager mock = new MockPositionManager();
        LBSManager lbs = start(new LBSManager(map, activity, mock));
        mock.attchLBSManager(lbs);
        // A simulation length of 20 on the 80-long route gives fixes at x = 20, 40, 60, 80 and
        // 100, five in all.
        mock.setSimulationLength(20);
        mock.setInterval(10);
        // The filter gets the last fix and the new one as two locations.
        mock.setFilter((oldFix, newFix) -> oldFix == newFix);
        lbs.startUpdatingLocation();
        lbs.navigateFromPoint(new Coordinate(20, 80), F1, new Coordinate(100, 80), F1, F1);
        // Stopped and started again before the first point: the replay still runs.
        lbs.stopUpdatingLocation();
        lbs.startUpdatingLocation();

        // The first "end" is at index 2, after "start" and "OK". Waiting until the last "end" lies
        // past index 2 means waiting for the end of the replay.
        assertTrue(heard.toString(), waitFor(() -> heard.lastIndexOf("end") > 2));
        assertEquals("[start, OK, end, start, at 20,80 22171, at 40,80 22171, at 60,80 22171, at 80,80 22171, at 100,80 22171, end]",
                heard.toString());
    }
}
