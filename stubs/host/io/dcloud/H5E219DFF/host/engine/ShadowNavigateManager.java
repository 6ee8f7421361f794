/*
 * Stands in for the native engine's route engine (NavigateManager natives): a route on the
 * fixture's floors is the straight segments from the start through the transit points to the end;
 * two floors are joined at a connector of fixture.json ("connectors"). The route is handed out as
 * a Fixture.Layer of LineString features, one per stretch on one floor; lengths, steps, dynamic
 * outputs (the position's projection on the route) and simulation points come from those lines.
 * No route server is asked: the url and the timeout are not used.
 */
package io.dcloud.H5E219DFF.host.engine;

import com.obrilio.nagrand.core.EventAlloc;
import com.obrilio.nagrand.geos.Coordinate;
import com.obrilio.nagrand.navigate.ConnectedInfo;
import com.obrilio.nagrand.navigate.CoordinateInfo;
import com.obrilio.nagrand.navigate.DynamicNavigateAction;
import com.obrilio.nagrand.navigate.DynamicNavigateOutput;
import com.obrilio.nagrand.navigate.DynamicNavigateParams;
import com.obrilio.nagrand.navigate.DynamicNavigateWrapper;
import com.obrilio.nagrand.navigate.NavigateManager;
import com.obrilio.nagrand.navigate.NavigateMapOperate;
import com.obrilio.nagrand.navigate.StepInfo;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineSegment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@Implements(value = NavigateManager.class, isInAndroidSdk = false)
public class ShadowNavigateManager {

    private static final GeometryFactory GEOMETRY = new GeometryFactory();
    /** The names of DynamicNavigateAction's values, as its comments give them. */
    private static final String[] ACTIONS = {"直走", "向左前方走", "向右前方走", "向左转", "向右转", "向左后方走",
            "向右后方走", "调头走", "连接设施", "上楼", "下楼", "到达目的地", "复位", "未定义"};

    /** One native navigation manager. */
    static final class Navigator {
        EventAlloc complete;
        DynamicNavigateParams params = new DynamicNavigateParams();
        int mode;
        boolean started;
        boolean paused;
        Route route;
    }

    /** A stretch of the route on one floor: its points and what stands at each. */
    static final class Run {
        final long floor;
        final List<com.vividsolutions.jts.geom.Coordinate> points = new ArrayList<>();
        final List<ConnectedInfo> infos = new ArrayList<>();

        Run(long floor) {
            this.floor = floor;
        }

        void add(double x, double y, ConnectedInfo info) {
            int last = points.size() - 1;
            if (last >= 0 && points.get(last).x == x && points.get(last).y == y) {
                if (info.mPoiId != 0) {
                    infos.set(last, info);
                }
                return;
            }
            points.add(new com.vividsolutions.jts.geom.Coordinate(x, y));
            infos.add(info);
        }
    }

    /** A straight segment of the route, with the step it makes. */
    static final class Segment {
        final Run run;
        final LineSegment line;
        final StepInfo step;

        Segment(Run run, LineSegment line, StepInfo step) {
            this.run = run;
            this.line = line;
            this.step = step;
        }
    }

    /** A planned route: its runs, the whole route's collection and one collection per floor. */
    static final class Route {
        final List<Run> runs = new ArrayList<>();
        final List<Segment> segments = new ArrayList<>();
        final Fixture.Layer all = new Fixture.Layer("navigate");
        final java.util.Map<Long, Fixture.Layer> floors = new java.util.LinkedHashMap<>();
        final List<Fixture.Feature> transits = new ArrayList<>();
        double length;
    }

    @Implementation
    protected static long upcast(long ptrAddress) {
        return ptrAddress;
    }

    @Implementation
    protected static long new_NavigateManager(String url) {
        return Handles.put(new Navigator());
    }

    @Implementation
    protected static void nSetOnNavigateComplete(long ptrAddress, EventAlloc obj) {
        navigator(ptrAddress).complete = obj;
    }

    @Implementation
    protected static void nNavigation(long ptrAddress, double fromX, double fromY, long fromPlanargraph,
                                      double toX, double toY, long toPlanargraph, long currentPlanargraph) {
        navigate(navigator(ptrAddress), new double[][]{{fromX, fromY}, {toX, toY}},
                new long[]{fromPlanargraph, toPlanargraph}, currentPlanargraph);
    }

    @Implementation
    protected static void nNavigationByTransit(long ptrAddress, Coordinate from, long fromPlanargraph, Coordinate to,
                                               long toPlanargraph, Coordinate[] transit, long[] transitID,
                                               long currentPlanargraph) {
        int count = transit == null ? 0 : transit.length;
        double[][] points = new double[count + 2][];
        long[] floors = new long[count + 2];
        points[0] = new double[]{from.x, from.y};
        floors[0] = fromPlanargraph;
        for (int i = 0; i < count; i++) {
            points[i + 1] = new double[]{transit[i].x, transit[i].y};
            floors[i + 1] = transitID[i];
        }
        points[count + 1] = new double[]{to.x, to.y};
        floors[count + 1] = toPlanargraph;
        navigate(navigator(ptrAddress), points, floors, currentPlanargraph);
    }

    @Implementation
    protected static long nSwitchPlanarGraph(long ptrAddress, long id) {
        Navigator navigator = navigator(ptrAddress);
        if (navigator.route != null) {
            Fixture.Layer floor = navigator.route.floors.get(id);
            report(navigator, floor == null ? NavigateManager.NavigateState.PLANARGRAPH_ERROR
                    : NavigateManager.NavigateState.SWITCH_NAVIGATE_SUCCESS, floor);
        }
        return 0;
    }

    @Implementation
    protected static void nClipFeatureCollectionByCoordinate(long ptrAddress, double x, double y, double z) {
        clip(navigator(ptrAddress), x, y, null);
    }

    @Implementation
    protected static void nClipFeatureCollectionByCoordinateByPlanarGraph(long ptrAddress, double x, double y, double z,
                                                                         long planarGraph) {
        clip(navigator(ptrAddress), x, y, planarGraph);
    }

    @Implementation
    protected static void nClear(long ptrAddress) {
        navigator(ptrAddress).route = null;
    }

    @Implementation
    protected static int nGetLength(long ptrAddress) {
        Route route = navigator(ptrAddress).route;
        return route == null ? 0 : route.all.features.size();
    }

    @Implementation
    protected static int nGetSize(long ptrAddress) {
        Route route = navigator(ptrAddress).route;
        return route == null ? 0 : route.floors.size();
    }

    @Implementation
    protected static long[] nGetKeys(long ptrAddress) {
        Route route = navigator(ptrAddress).route;
        long[] keys = new long[route == null ? 0 : route.floors.size()];
        int i = 0;
        for (long key : route == null ? new ArrayList<Long>() : route.floors.keySet()) {
            keys[i++] = key;
        }
        return keys;
    }

    @Implementation
    protected static long[] nGetAllPlanarGraphId(long ptrAddress) {
        return nGetKeys(ptrAddress);
    }

    @Implementation
    protected static long nGetFeatureCollectionByKey(long ptrAddress, long id) {
        Route route = navigator(ptrAddress).route;
        return route == null ? 0 : Handles.put(route.floors.get(id));
    }

    @Implementation
    protected static int nGetFeatureCollectionLength(long ptrAddress, long featureCollectionAddress) {
        Object layer = Handles.get(featureCollectionAddress);
        return layer instanceof Fixture.Layer ? ((Fixture.Layer) layer).features.size() : 0;
    }

    @Implementation
    protected static int nGetFeatureLength(long ptrAddress, long featurePtr) {
        Object feature = Handles.get(featurePtr);
        return feature instanceof Fixture.Feature ? ((Fixture.Feature) feature).geometry.getNumPoints() : 0;
    }

    @Implementation
    protected static Coordinate nGetCoordinateByFeature(long ptrAddress, long featurePtr, int index) {
        Object feature = Handles.get(featurePtr);
        if (!(feature instanceof Fixture.Feature)) {
            return null;
        }
        com.vividsolutions.jts.geom.Coordinate[] points = ((Fixture.Feature) feature).geometry.getCoordinates();
        return index >= 0 && index < points.length ? new Coordinate(points[index].x, points[index].y) : null;
    }

    @Implementation
    protected static Coordinate nGetCoordinateByFeatureCollection(long ptrAddress, long featureCollectioPtr, int index) {
        Object layer = Handles.get(featureCollectioPtr);
        List<com.vividsolutions.jts.geom.Coordinate> points = new ArrayList<>();
        for (Fixture.Feature feature : layer instanceof Fixture.Layer ? ((Fixture.Layer) layer).features
                : new ArrayList<Fixture.Feature>()) {
            points.addAll(java.util.Arrays.asList(feature.geometry.getCoordinates()));
        }
        return index >= 0 && index < points.size() ? new Coordinate(points.get(index).x, points.get(index).y) : null;
    }

    @Implementation
    protected static double nGetEachLineLength(long ptrAddress, long id, int index) {
        List<Segment> segments = segments(navigator(ptrAddress).route, id);
        return index >= 0 && index < segments.size() ? segments.get(index).line.getLength() : 0;
    }

    @Implementation
    protected static double nGetFloorLineLength(long ptrAddress, long id) {
        double length = 0;
        for (Segment segment : segments(navigator(ptrAddress).route, id)) {
            length += segment.line.getLength();
        }
        return length;
    }

    @Implementation
    protected static double nGetTotalLineLength(long ptrAddress) {
        Route route = navigator(ptrAddress).route;
        return route == null ? 0 : route.length;
    }

    @Implementation
    protected static long nGetTransitFeature(long ptrAddress, long id) {
        Route route = navigator(ptrAddress).route;
        for (Fixture.Feature transit : route == null ? new ArrayList<Fixture.Feature>() : route.transits) {
            if (transit.properties.optLong("planar_graph") == id) {
                return Handles.put(transit);
            }
        }
        return 0;
    }

    @Implementation
    protected static ConnectedInfo[] nGetConnectInfo(long ptrAddress) {
        Route route = navigator(ptrAddress).route;
        List<ConnectedInfo> connectors = new ArrayList<>();
        for (Run run : route == null ? new ArrayList<Run>() : route.runs) {
            for (ConnectedInfo info : run.infos) {
                if (info.mPoiId != 0) {
                    connectors.add(info);
                }
            }
        }
        return connectors.toArray(new ConnectedInfo[0]);
    }

    @Implementation
    protected static StepInfo[] nGetStepInfo(long ptrAddress, long floorId, boolean getAll) {
        List<StepInfo> steps = new ArrayList<>();
        for (Segment segment : segments(navigator(ptrAddress).route, getAll ? null : floorId)) {
            steps.add(segment.step);
        }
        return steps.toArray(new StepInfo[0]);
    }

    @Implementation
    protected static double nGetMinDistanceByPoint(long ptrAddress, double x, double y, double z) {
        Segment nearest = nearest(navigator(ptrAddress).route, x, y, null);
        return nearest == null ? Double.MAX_VALUE : nearest.line.distance(new com.vividsolutions.jts.geom.Coordinate(x, y));
    }

    @Implementation
    protected static Coordinate nGetPointOfIntersectioanByPoint(long ptrAddress, double x, double y, double z) {
        Segment nearest = nearest(navigator(ptrAddress).route, x, y, null);
        if (nearest == null) {
            return new Coordinate(x, y);
        }
        com.vividsolutions.jts.geom.Coordinate point = nearest.line.closestPoint(new com.vividsolutions.jts.geom.Coordinate(x, y));
        return new Coordinate(point.x, point.y);
    }

    @Implementation
    protected static void nInitParams(long ptrAddress, DynamicNavigateParams wrapper) {
        navigator(ptrAddress).params = wrapper;
        navigator(ptrAddress).mode = wrapper.mDynamicNavigationMode;
    }

    @Implementation
    protected static void nSetNavigateMode(long ptrAddress, int mode) {
        navigator(ptrAddress).mode = mode;
    }

    @Implementation
    protected static void nPause(long ptrAddress) {
        navigator(ptrAddress).paused = true;
    }

    @Implementation
    protected static void nResume(long ptrAddress) {
        navigator(ptrAddress).paused = false;
    }

    @Implementation
    protected static void nStop(long ptrAddress) {
        navigator(ptrAddress).started = false;
    }

    /**
     * The output for a position: its projection on the route's nearest segment on its floor gives
     * the passed and remaining lengths, the length to the segment's end and that end's step.
     */
    @Implementation
    protected static DynamicNavigateWrapper nDynamicNavigate(long ptrAddress, Coordinate coordinate, long id, float angle,
                                                             boolean init) {
        Navigator navigator = navigator(ptrAddress);
        if (init) {
            navigator.started = true;
            navigator.paused = false;
        }
        Segment segment = navigator.started && !navigator.paused
                ? nearest(navigator.route, coordinate.x, coordinate.y, id) : null;
        if (segment == null) {
            return new DynamicNavigateWrapper(null, new NavigateMapOperate(), false);
        }
        com.vividsolutions.jts.geom.Coordinate point = segment.line.closestPoint(coordinate);
        double passed = point.distance(segment.line.p0);
        for (Segment before : navigator.route.segments) {
            if (before == segment) {
                break;
            }
            passed += before.line.getLength();
        }
        float remaining = (float) (navigator.route.length - passed);
        float toNextStep = (float) point.distance(segment.line.p1);
        float distance = (float) point.distance(coordinate);
        int action = remaining <= navigator.params.mJudgeArriveLength ? DynamicNavigateAction.ACTION_ARRIVE
                : segment.step.mAction == DynamicNavigateAction.ACTION_ARRIVE ? DynamicNavigateAction.ACTION_STRAIGHT
                : segment.step.mAction;
        String explain = action == DynamicNavigateAction.ACTION_ARRIVE ? ACTIONS[action]
                : ACTIONS[DynamicNavigateAction.ACTION_STRAIGHT] + Math.round(toNextStep) + "米，" + ACTIONS[segment.step.mAction];
        double dx = (segment.line.p1.x - segment.line.p0.x) / segment.line.getLength();
        double dy = (segment.line.p1.y - segment.line.p0.y) / segment.line.getLength();
        DynamicNavigateOutput output = new DynamicNavigateOutput(segment.step.mIndex, distance,
                (float) Math.toDegrees(segment.line.angle()), (float) passed, remaining, toNextStep,
                segment.step.mEndConnectInfo, action, explain, point.x, point.y, 0);
        NavigateMapOperate operate = new NavigateMapOperate(navigator.mode, dx, dy, 0, point.x, point.y, 0,
                distance > navigator.params.mMaxOffsetDistance);
        return new DynamicNavigateWrapper(output, operate, true);
    }

    /** Points along the route every `speed` map units, each line's end included. */
    @Implementation
    protected static CoordinateInfo[] nGetSimulationLocationPoint(long ptrAddress, float speed) {
        Route route = navigator(ptrAddress).route;
        List<CoordinateInfo> points = new ArrayList<>();
        for (Segment segment : route == null ? new ArrayList<Segment>() : route.segments) {
            for (double at = 0; at < segment.line.getLength(); at += speed) {
                com.vividsolutions.jts.geom.Coordinate point = segment.line.pointAlong(at / segment.line.getLength());
                points.add(new CoordinateInfo(point.x, point.y, segment.run.floor));
            }
            if (segment == route.segments.get(route.segments.size() - 1)
                    || route.segments.get(route.segments.indexOf(segment) + 1).run != segment.run) {
                points.add(new CoordinateInfo(segment.line.p1.x, segment.line.p1.y, segment.run.floor));
            }
        }
        return points.toArray(new CoordinateInfo[0]);
    }

    private static Navigator navigator(long ptrAddress) {
        return (Navigator) Handles.get(ptrAddress);
    }

    private static void report(Navigator navigator, NavigateManager.NavigateState state, Fixture.Layer collection) {
        if (navigator.complete != null) {
            navigator.complete.call(new Object[]{state.getState(), Handles.put(collection)});
        }
    }

    /** Plans the route through the points, each on its floor, and reports it. */
    private static void navigate(Navigator navigator, double[][] points, long[] floors, long current) {
        Fixture fixture = Fixture.get();
        Route route = new Route();
        try {
            for (int i = 0; i < points.length; i++) {
                if (!inside(fixture.graphs.get(floors[i]), points[i])) {
                    route = null;
                    break;
                }
                Run run = route.runs.isEmpty() ? null : route.runs.get(route.runs.size() - 1);
                if (run == null || run.floor != floors[i]) {
                    JSONArray sides = run == null ? null : connector(fixture, run.floor, floors[i]);
                    if (run != null && sides == null) {
                        route = null;
                        break;
                    }
                    JSONObject connector = run == null ? null : fixture.connectors.get(sides.getInt(2));
                    if (run != null) {
                        JSONArray at = sides.getJSONObject(0).getJSONArray("point");
                        run.add(at.getDouble(0), at.getDouble(1), info(fixture, connector, sides.getJSONObject(0)));
                    }
                    run = new Run(floors[i]);
                    route.runs.add(run);
                    if (connector != null) {
                        JSONArray at = sides.getJSONObject(1).getJSONArray("point");
                        run.add(at.getDouble(0), at.getDouble(1), info(fixture, connector, sides.getJSONObject(1)));
                    }
                }
                run.add(points[i][0], points[i][1], info(fixture, null, new JSONObject().put("floor", floors[i])));
                if (i > 0 && i < points.length - 1) {
                    JSONObject properties = new JSONObject().put("name", "transit").put("planar_graph", floors[i]);
                    route.transits.add(new Fixture.Feature(properties,
                            GEOMETRY.createPoint(new com.vividsolutions.jts.geom.Coordinate(points[i][0], points[i][1]))));
                }
            }
            if (route != null) {
                lines(route);
            }
        } catch (JSONException | IllegalArgumentException e) {
            route = null;
        }
        navigator.route = route;
        if (route == null) {
            report(navigator, NavigateManager.NavigateState.NAVIGATE_NOT_FOUND, null);
        } else {
            Fixture.Layer floor = route.floors.get(current);
            report(navigator, NavigateManager.NavigateState.OK, floor == null ? route.all : floor);
        }
    }

    /** Whether the point lies in the floor's frame (its "Frame" layer); false for an unknown floor. */
    private static boolean inside(Fixture.Graph graph, double[] point) {
        for (Fixture.Layer layer : graph == null ? new ArrayList<Fixture.Layer>() : graph.layers) {
            if ("Frame".equals(layer.name) && !layer.features.isEmpty()) {
                return layer.features.get(0).geometry.covers(
                        GEOMETRY.createPoint(new com.vividsolutions.jts.geom.Coordinate(point[0], point[1])));
            }
        }
        return false;
    }

    /** [the connector's side on floor `from`, its side on floor `to`, the connector's index], or null. */
    private static JSONArray connector(Fixture fixture, long from, long to) throws JSONException {
        for (int i = 0; i < fixture.connectors.size(); i++) {
            JSONArray sides = fixture.connectors.get(i).getJSONArray("floors");
            JSONObject a = null;
            JSONObject b = null;
            for (int j = 0; j < sides.length(); j++) {
                a = sides.getJSONObject(j).getLong("floor") == from ? sides.getJSONObject(j) : a;
                b = sides.getJSONObject(j).getLong("floor") == to ? sides.getJSONObject(j) : b;
            }
            if (a != null && b != null) {
                return new JSONArray().put(a).put(b).put(i);
            }
        }
        return null;
    }

    /** What stands at a route point: the connector's side, or nothing (POI id 0) on the floor. */
    private static ConnectedInfo info(Fixture fixture, JSONObject connector, JSONObject side) throws JSONException {
        long floor = side.getLong("floor");
        JSONObject poi = fixture.pois.get(floor);
        return new ConnectedInfo(0, connector == null ? 0 : connector.getLong("id"), floor,
                connector == null ? 0 : connector.getLong("category"), (float) side.optDouble("altitude", 0),
                poi == null ? null : poi.optString("name"), connector == null ? null : connector.optString("category_name"),
                connector == null ? null : connector.optString("name"), 0, 0, 0);
    }

    /** The route's collections, segments and steps from its runs. */
    private static void lines(Route route) throws JSONException {
        for (int r = 0; r < route.runs.size(); r++) {
            Run run = route.runs.get(r);
            JSONObject properties = new JSONObject().put("id", r + 1).put("name", "navigate").put("planar_graph", run.floor);
            Fixture.Feature feature = new Fixture.Feature(properties, GEOMETRY.createLineString(
                    run.points.toArray(new com.vividsolutions.jts.geom.Coordinate[0])));
            route.all.features.add(feature);
            if (!route.floors.containsKey(run.floor)) {
                route.floors.put(run.floor, new Fixture.Layer("navigate"));
            }
            route.floors.get(run.floor).features.add(feature);
            for (int j = 0; j + 1 < run.points.size(); j++) {
                LineSegment line = new LineSegment(run.points.get(j), run.points.get(j + 1));
                int action = j + 2 < run.points.size() ? turn(line, new LineSegment(run.points.get(j + 1), run.points.get(j + 2)))
                        : r + 1 == route.runs.size() ? DynamicNavigateAction.ACTION_ARRIVE
                        : floorChange(run.infos.get(j + 1), route.runs.get(r + 1).infos.get(0));
                int index = route.segments.size();
                ConnectedInfo begin = placed(run.infos.get(j), index, line.p0);
                ConnectedInfo end = placed(run.infos.get(j + 1), index + 1, line.p1);
                route.segments.add(new Segment(run, line, new StepInfo(index, run.floor, (float) line.getLength(),
                        action, ACTIONS[action], begin, end, line.p0.x, line.p0.y, line.p1.x, line.p1.y)));
                route.length += line.getLength();
            }
        }
    }

    private static ConnectedInfo placed(ConnectedInfo info, int index, com.vividsolutions.jts.geom.Coordinate at) {
        info.mIndex = index;
        info.coordinate = new Coordinate(at.x, at.y, 0);
        return info;
    }

    /** The turn from one segment into the next, by the angle between their directions (left > 0). */
    private static int turn(LineSegment in, LineSegment out) {
        double angle = Math.toDegrees(out.angle() - in.angle());
        angle = angle > 180 ? angle - 360 : angle <= -180 ? angle + 360 : angle;
        double size = Math.abs(angle);
        boolean left = angle > 0;
        return size < 20 ? DynamicNavigateAction.ACTION_STRAIGHT
                : size < 60 ? (left ? DynamicNavigateAction.ACTION_FRONT_LEFT : DynamicNavigateAction.ACTION_FRONT_RIGHT)
                : size < 120 ? (left ? DynamicNavigateAction.ACTION_TURN_LEFT : DynamicNavigateAction.ACTION_TURN_RIGHT)
                : size < 170 ? (left ? DynamicNavigateAction.ACTION_BACK_LEFT : DynamicNavigateAction.ACTION_BACK_RIGHT)
                : DynamicNavigateAction.ACTION_TURN_BACK;
    }

    private static int floorChange(ConnectedInfo from, ConnectedInfo to) {
        return to.altitude > from.altitude ? DynamicNavigateAction.ACTION_UPSTAIRS
                : to.altitude < from.altitude ? DynamicNavigateAction.ACTION_DOWNSTAIRS
                : DynamicNavigateAction.ACTION_CONNECT_FACILITY;
    }

    /** The route's segments on a floor, all of them for null. */
    private static List<Segment> segments(Route route, Long floor) {
        List<Segment> segments = new ArrayList<>();
        for (Segment segment : route == null ? new ArrayList<Segment>() : route.segments) {
            if (floor == null || segment.run.floor == floor) {
                segments.add(segment);
            }
        }
        return segments;
    }

    private static Segment nearest(Route route, double x, double y, Long floor) {
        Segment nearest = null;
        com.vividsolutions.jts.geom.Coordinate point = new com.vividsolutions.jts.geom.Coordinate(x, y);
        for (Segment segment : segments(route, floor)) {
            if (nearest == null || segment.line.distance(point) < nearest.line.distance(point)) {
                nearest = segment;
            }
        }
        return nearest;
    }

    /** Reports the route from the position's projection on (the floor's part of) the route to its end. */
    private static void clip(Navigator navigator, double x, double y, Long floor) {
        Segment from = nearest(navigator.route, x, y, floor);
        if (from == null) {
            report(navigator, NavigateManager.NavigateState.CLIP_NAVIGATE_ERROR, null);
            return;
        }
        Fixture.Layer clipped = new Fixture.Layer("navigate");
        Set<Run> runs = new LinkedHashSet<>();
        for (Segment segment : navigator.route.segments.subList(navigator.route.segments.indexOf(from),
                navigator.route.segments.size())) {
            runs.add(segment.run);
        }
        for (Run run : runs) {
            List<com.vividsolutions.jts.geom.Coordinate> points = new ArrayList<>(run.points);
            if (run == from.run) {
                points = new ArrayList<>(run.points.subList(run.points.indexOf(from.line.p1), points.size()));
                points.add(0, from.line.closestPoint(new com.vividsolutions.jts.geom.Coordinate(x, y)));
            }
            JSONObject properties = new JSONObject();
            try {
                properties.put("name", "navigate").put("planar_graph", run.floor);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            clipped.features.add(new Fixture.Feature(properties,
                    GEOMETRY.createLineString(points.toArray(new com.vividsolutions.jts.geom.Coordinate[0]))));
        }
        report(navigator, NavigateManager.NavigateState.CLIP_NAVIGATE_SUCCESS, clipped);
    }
}
