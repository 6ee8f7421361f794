/*
 * Stands in for the map data that the native engine fetches from its data server: the maps,
 * POIs (buildings, floors) and planar graphs of fixture.json beside this file. A planar graph is
 * a list of layers, each a named list of features: a feature's properties are its JSON object,
 * its geometry a JTS polygon ("coordinates": one ring) or point ("point": [x, y]).
 * The same graph format is what a local planar graph file holds (Map.startWithLocalPath).
 */
package io.dcloud.H5E219DFF.host.engine;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Fixture {

    private static final GeometryFactory GEOMETRY = new GeometryFactory();
    private static Fixture data;

    /** Map records by id (keys id, name, poi ...). */
    public final Map<Long, JSONObject> maps = new LinkedHashMap<>();
    /** POI records by id (keys id, type BUILDING/FLOOR/..., name, address, parent, default ...). */
    public final Map<Long, JSONObject> pois = new LinkedHashMap<>();
    /** Connectors between floors (keys id, name, category, category_name, floors: [{floor, altitude, point}]). */
    public final List<JSONObject> connectors = new ArrayList<>();
    /** Planar graphs by floor id. */
    public final Map<Long, Graph> graphs = new LinkedHashMap<>();

    public static final class Feature {
        public final JSONObject properties;
        public final Geometry geometry;

        public Feature(JSONObject properties, Geometry geometry) {
            this.properties = properties;
            this.geometry = geometry;
        }
    }

    public static final class Layer {
        public final String name;
        public final List<Feature> features = new ArrayList<>();

        Layer(String name) {
            this.name = name;
        }
    }

    public static final class Graph {
        public final long id;
        public final List<Layer> layers = new ArrayList<>();

        Graph(long id) {
            this.id = id;
        }

        /** The bounds of all the graph's features. */
        public Envelope envelope() {
            Envelope envelope = new Envelope();
            for (Layer layer : layers) {
                for (Feature feature : layer.features) {
                    envelope.expandToInclude(feature.geometry.getEnvelopeInternal());
                }
            }
            return envelope;
        }
    }

    public static synchronized Fixture get() {
        if (data == null) {
            try (InputStream in = Fixture.class.getResourceAsStream("fixture.json")) {
                data = new Fixture(new JSONObject(read(in)));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("engine fixture", e);
            }
        }
        return data;
    }

    private Fixture(JSONObject json) throws JSONException {
        JSONArray array = json.getJSONArray("maps");
        for (int i = 0; i < array.length(); i++) {
            maps.put(array.getJSONObject(i).getLong("id"), array.getJSONObject(i));
        }
        array = json.getJSONArray("pois");
        for (int i = 0; i < array.length(); i++) {
            pois.put(array.getJSONObject(i).getLong("id"), array.getJSONObject(i));
        }
        array = json.getJSONArray("planar_graphs");
        for (int i = 0; i < array.length(); i++) {
            Graph graph = graph(array.getJSONObject(i));
            graphs.put(graph.id, graph);
        }
        array = json.getJSONArray("connectors");
        for (int i = 0; i < array.length(); i++) {
            connectors.add(array.getJSONObject(i));
        }
    }

    /** The children of a POI (e.g. a building's floors), null if the POI is unknown. */
    public List<JSONObject> children(long id) {
        if (!pois.containsKey(id)) {
            return null;
        }
        List<JSONObject> children = new ArrayList<>();
        for (JSONObject poi : pois.values()) {
            if (poi.optLong("parent") == id) {
                children.add(poi);
            }
        }
        return children;
    }

    /** A planar graph in the fixture's format, e.g. from a local file. */
    public static Graph readGraph(InputStream in) throws IOException, JSONException {
        return graph(new JSONObject(read(in)));
    }

    private static Graph graph(JSONObject json) throws JSONException {
        Graph graph = new Graph(json.optLong("id"));
        JSONArray layers = json.getJSONArray("layers");
        for (int i = 0; i < layers.length(); i++) {
            Layer layer = new Layer(layers.getJSONObject(i).getString("name"));
            JSONArray features = layers.getJSONObject(i).getJSONArray("features");
            for (int j = 0; j < features.length(); j++) {
                JSONObject feature = features.getJSONObject(j);
                layer.features.add(new Feature(feature, geometry(feature)));
            }
            graph.layers.add(layer);
        }
        return graph;
    }

    static Geometry geometry(JSONObject feature) throws JSONException {
        JSONArray point = feature.optJSONArray("point");
        if (point != null) {
            return GEOMETRY.createPoint(new Coordinate(point.getDouble(0), point.getDouble(1)));
        }
        JSONArray ring = feature.getJSONArray("coordinates");
        Coordinate[] coordinates = new Coordinate[ring.length()];
        for (int i = 0; i < ring.length(); i++) {
            coordinates[i] = new Coordinate(ring.getJSONArray(i).getDouble(0), ring.getJSONArray(i).getDouble(1));
        }
        return GEOMETRY.createPolygon(GEOMETRY.createLinearRing(coordinates), null);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
