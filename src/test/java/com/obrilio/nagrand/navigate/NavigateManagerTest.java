/*
 * Checks a NavigateManager's route planning, its route queries, floor switching, clipping and live
 * navigation on map data with floors F1 and F2. Each test plans a route first, and later queries
 * read the route kept from that call. The manager reports every result through the completion
 * callback, which setUp records into states and routes in call order. So states.get(n) is the nth
 * reported result. Live navigation output arrives through a second listener into outputs.
 */
package com.obrilio.nagrand.navigate;

import com.obrilio.nagrand.data.Feature;
import com.obrilio.nagrand.data.FeatureCollection;
import com.obrilio.nagrand.geos.Coordinate;
import com.obrilio.nagrand.navigate.NavigateManager.NavigateState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NavigateManagerTest {

    /**
     * Floor (planar graph) ids, passed to navigation and compared against Feature.planar_graph of
     * the features that come back.
     */
    private static final long F1 = 22171;
    private static final long F2 = 22172;

    /**
     * states and routes grow together, one entry each per callback, so the same index pairs a
     * state with the collection delivered with it.
     */
    private final List<NavigateState> states = new ArrayList<>();
    private final List<FeatureCollection> routes = new ArrayList<>();
    /**
     * One entry per dynamicNavigate call, even while paused or stopped; the pause test reads them
     * by index.
     */
    private final List<DynamicNavigateWrapper> outputs = new ArrayList<>();
    private NavigateManager manager;

    @Before
    public void setUp() {
        manager = new NavigateManager();
        // Registered before any navigation call, so the first planning result lands at index 0.
        manager.setOnNavigateComplete((state, collection) -> {
            states.add(state);
            routes.add(collection);
        });
        manager.setOnDynamicNavigateListener(outputs::add);
    }

    @Test
    public void routeOnOneFloorIsTheStraightLineThroughTheTransitPoint() {
        // Forces the route through (20,20): the first leg runs from (20,80) to (20,20) and is 60
        // long. The second runs from (20,20) to (100,80) and is hypot(80,60) = 100 long. That
        // makes 160 in all, over three coordinates.
        manager.navigation(new Coordinate(20, 80), F1, new Coordinate(100, 80), F1,
                new Coordinate[]{new Coordinate(20, 20)}, new long[]{F1});

        assertEquals(NavigateState.OK, states.get(0));
        FeatureCollection route = routes.get(0);
        assertEquals(1, route.getSize());
        assertEquals(F1, (long) Feature.planar_graph.get(route.getFirstFeature()));
        assertEquals(60 + Math.hypot(80, 60), manager.getTotalLineLength(), 1e-9);
        assertEquals(60, manager.getEachLineLength(F1, 0), 1e-9);
        assertArrayEquals(new long[]{F1}, manager.getAllPlanarGraphId());
        assertEquals(3, manager.getFeatureLength(route.getFirstFeature()));
        // Coordinate index 1 of the route feature is the transit point, between the start at index
        // 0 and the end at index 2.
        assertEquals(new Coordinate(20, 20), manager.getCoordinateByFeature(route.getFirstFeature(), 1));
        assertEquals(F1, (long) Feature.planar_graph.get(manager.getTransitFeature(F1)));
        // A floor the route never touches has no transit feature.
        assertNull(manager.getTransitFeature(F2));

        StepInfo[] steps = manager.getAllStepInfo();
        assertEquals(2, steps.length);
        // The turn at (20,20) takes the heading from (0,-60) to (80,60), and the cosine of that
        // angle is -3600/(60*100) = -0.6, about 127 degrees. It is reported as a backward turn,
        // and arrival follows as the only other step.
        assertEquals(DynamicNavigateAction.ACTION_BACK_LEFT, steps[0].mAction);
        assertEquals(DynamicNavigateAction.ACTION_ARRIVE, steps[1].mAction);
        assertEquals(0, manager.getConnectInfo().length);
    }

    @Test
    public void routeAcrossFloorsPassesTheConnector() {
        // Start (20,80) on F1, end (50,30) on F2, with F2 as the current floor. The route must
        // change floor through a connector.
        manager.navigation(20, 80, F1, 50, 30, F2, F2);

        assertEquals(NavigateState.OK, states.get(0));
        assertArrayEquals(new long[]{F1, F2}, manager.getAllPlanarGraphId());
        // The route handed over is the one on the current floor, F2: from the lift to the end.
        assertEquals(F2, (long) Feature.planar_graph.get(routes.get(0).getFirstFeature()));
        // The F1 leg ends at the lift entrance (180,100): dx 160, dy 20 from the start.
        assertEquals(Math.hypot(160, 20), manager.getFloorLineLength(F1), 1e-9);
        assertEquals(Math.hypot(90, 50), manager.getFloorLineLength(F2), 1e-9);
        // The total is the sum of the per-floor lengths, with no extra length counted for the
        // floor change.
        assertEquals(manager.getFloorLineLength(F1) + manager.getFloorLineLength(F2), manager.getTotalLineLength(), 1e-9);

        ConnectedInfo[] lift = manager.getConnectInfo();
        // One entry where the route enters the lift on F1 and one where it leaves on F2.
        assertEquals(2, lift.length);
        assertEquals("Lift", lift[0].mName);
        assertEquals(F1, lift[0].getFloorId());
        assertEquals(F2, lift[1].getFloorId());
        assertEquals(new Coordinate(180, 100), lift[0].getCoordinate());
        StepInfo[] f1 = manager.getStepInfo(F1);
        assertEquals(1, f1.length);
        // The only step on F1 is going up by the connector, whose POI id is carried in the step's
        // end connect info.
        assertEquals(DynamicNavigateAction.ACTION_UPSTAIRS, f1[0].mAction);
        assertEquals(22175, f1[0].mEndConnectInfo.getPoiId());

        // Switching to another floor on the route delivers that floor's part again, as a second
        // callback with SWITCH_NAVIGATE_SUCCESS.
        manager.switchPlanarGraph(F1);
        assertEquals(NavigateState.SWITCH_NAVIGATE_SUCCESS, states.get(1));
        assertEquals(F1, (long) Feature.planar_graph.get(routes.get(1).getFirstFeature()));
        assertEquals(1, manager.getFeatureCollectionLength(manager.getFeatureCollectionByKey(F1)));
    }

    @Test
    public void noRouteWithoutAConnectorOrOutsideTheFloor() {
        // Three failing plans: an end floor that no connector reaches, a start x of 500 beyond F1,
        // and an unknown start floor 99. Each must report NAVIGATE_NOT_FOUND.
        manager.navigation(20, 80, F1, 20, 20, 22180);
        manager.navigation(500, 80, F1, 20, 20, F1);
        manager.navigation(20, 80, 99, 20, 20, F1);

        assertEquals(3, states.size());
        for (NavigateState state : states) {
            assertEquals(NavigateState.NAVIGATE_NOT_FOUND, state);
        }
        // With every plan failing, the queries describe an empty route: zero length and no steps.
        assertEquals(0, manager.getTotalLineLength(), 0);
        assertEquals(0, manager.getAllStepInfo().length);
    }

    @Test
    public void switchToAFloorOffTheRouteAndClipWithoutARouteAreErrors() {
        manager.navigation(20, 80, F1, 100, 80, F1);
        // F2 is not on this single-floor route, so the switch reports PLANARGRAPH_ERROR at index
        // 1.
        manager.switchPlanarGraph(F2);
        manager.clear();
        // The indices assume clear() reports nothing, so the clip is the third callback. With no
        // route left, it reports CLIP_NAVIGATE_ERROR and a null collection.
        manager.clipFeatureCollectionByCoordinate(new Coordinate(50, 80));

        assertEquals(NavigateState.PLANARGRAPH_ERROR, states.get(1));
        assertEquals(NavigateState.CLIP_NAVIGATE_ERROR, states.get(2));
        assertNull(routes.get(2));
    }

    @Test
    public void clipKeepsTheRouteFromThePointOn() {
        manager.navigation(20, 80, F1, 100, 80, F1);
        // (50,85) projects onto the line y = 80 at (50,80). The kept route runs from there to the
        // end (100,80).
        manager.clipFeatureCollectionByCoordinate(new Coordinate(50, 85), F1);

        assertEquals(NavigateState.CLIP_NAVIGATE_SUCCESS, states.get(1));
        Feature rest = routes.get(1).getFirstFeature();
        assertEquals(new Coordinate(50, 80), manager.getCoordinateByFeature(rest, 0));
        assertEquals(new Coordinate(100, 80), manager.getCoordinateByFeature(rest, 1));
    }

    @Test
    public void dynamicNavigationReportsTheRemainingLengthAndLeavingTheRoute() {
        manager.navigation(20, 80, F1, 100, 80, F1);
        DynamicNavigateParams params = new DynamicNavigateParams();
        // A position more than 5 from the route is reported as unusual. (50,82) is 2 away and
        // (60,90) is 10 away.
        params.mMaxOffsetDistance = 5;
        manager.initParams(params);
        manager.setNavigateMode(DynamicNavigationMode.FOLLOW);
        manager.start(new Coordinate(20, 80), F1, 0);

        // The foot of (50,82) on the route is (50,80). That gives 30 passed from x = 20, 50
        // remaining to x = 100, and 2 as the minimum distance.
        manager.dynamicNavigate(new Coordinate(50, 82), F1, 0);
        DynamicNavigateOutput output = outputs.get(0).mDynamicNavigateOutput;
        assertTrue(outputs.get(0).mSuccess);
        assertEquals(50, output.mRemainingLength, 1e-4);
        // Far from the end of the last segment the action is straight on, not arrive.
        assertEquals(DynamicNavigateAction.ACTION_STRAIGHT, output.mDynamicNavigateAction);
        assertEquals(30, output.mPassedLength, 1e-4);
        assertEquals(2, output.mMinDistance, 1e-4);
        assertEquals(new Coordinate(50, 80), output.mClipCoordinate);
        assertFalse(outputs.get(0).mNavigateMapOperate.mIsUnusual);
        assertEquals(DynamicNavigationMode.FOLLOW, outputs.get(0).mNavigateMapOperate.mMode);
        assertEquals(2, manager.getMinDistanceByPoint(new Coordinate(50, 82)), 1e-9);
        assertEquals(new Coordinate(50, 80), manager.getPointOfIntersectioanByPoint(new Coordinate(50, 82)));

        manager.dynamicNavigate(new Coordinate(60, 90), F1, 0);
        assertTrue(outputs.get(1).mNavigateMapOperate.mIsUnusual);

        // (98,80) lies 2 short of the end, close enough to give ARRIVE.
        manager.dynamicNavigate(new Coordinate(98, 80), F1, 0);
        assertEquals(DynamicNavigateAction.ACTION_ARRIVE, outputs.get(2).mDynamicNavigateOutput.mDynamicNavigateAction);
    }

    @Test
    public void pausedOrStoppedNavigationGivesNoOutput() {
        manager.navigation(20, 80, F1, 100, 80, F1);
        manager.start(new Coordinate(20, 80), F1, 0);
        // The call while paused, the call after resume and the call after stop each add one
        // output. Only the resumed one succeeds.
        manager.pause();
        manager.dynamicNavigate(new Coordinate(50, 80), F1, 0);
        manager.resume();
        manager.dynamicNavigate(new Coordinate(50, 80), F1, 0);
        manager.stop();
        manager.dynamicNavigate(new Coordinate(50, 80), F1, 0);

        assertFalse(outputs.get(0).mSuccess);
        assertTrue(outputs.get(1).mSuccess);
        assertFalse(outputs.get(2).mSuccess);
        // Even a failed output after stop still carries a map-operate object.
        assertTrue(outputs.get(2).mNavigateMapOperate != null);
    }
}
