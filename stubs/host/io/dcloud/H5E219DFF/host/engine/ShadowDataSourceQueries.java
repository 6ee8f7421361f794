/*
 * Stand-in for the map engine's data-source queries beyond the map path (DataSource natives for
 * map lists, regions, categories, containment and search; PagingList's counts), on top of
 * ShadowDataSource, over the fixture: its maps and POIs, and its "regions" and "categories"
 * records. A POI with "coordinates" (one ring) is an area. Keywords match names, ignoring case,
 * every word; a filter that is empty (0, null, no ids) lets all through; parents match a POI's
 * parent chain. Paged answers start at start (from 0) and hold count items (0: all). An id that the
 * data lacks answers NOT_FOUND; a query that finds nothing answers OK with no items.
 */
package io.dcloud.H5E219DFF.host.engine;

import com.obrilio.nagrand.core.EventAlloc;
import com.obrilio.nagrand.data.DataSource;
import com.obrilio.nagrand.data.PagingList;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

@Implements(value = DataSource.class, isInAndroidSdk = false)
public class ShadowDataSourceQueries extends ShadowDataSource {

    /** One page of a longer answer. */
    static class Page extends ArrayList<Object> {
        final int start;
        final int total;

        Page(List<?> all, int start, int count) {
            super(all.subList(Math.min(start, all.size()), count <= 0 ? all.size() : Math.min(all.size(), start + count)));
            this.start = start;
            this.total = all.size();
        }
    }

    private static List<JSONObject> regions;
    private static List<JSONObject> categories;
    private static final Map<JSONObject, Geometry> AREAS = new IdentityHashMap<>();
    /** The words of its search that each search result matched. */
    private static final Map<Object, String[]> HIGHLIGHTS = new IdentityHashMap<>();

    private static synchronized void load() {
        if (regions != null) {
            return;
        }
        try (InputStream in = Fixture.class.getResourceAsStream("fixture.json")) {
            JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            regions = records(json.getJSONArray("regions"));
            categories = records(json.getJSONArray("categories"));
            for (JSONObject poi : Fixture.get().pois.values()) {
                if (poi.has("coordinates")) {
                    AREAS.put(poi, Fixture.geometry(poi));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("engine fixture", e);
        }
    }

    private static List<JSONObject> records(JSONArray array) throws JSONException {
        List<JSONObject> records = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            records.add(array.getJSONObject(i));
        }
        return records;
    }

    static synchronized String[] highlights(Object result) {
        String[] words = HIGHLIGHTS.get(result);
        return words == null ? new String[0] : words;
    }

    /** The parts of the name that the keywords match, or null if one word is missing. */
    private static String[] match(JSONObject record, String keywords) {
        String name = record.optString("name");
        List<String> parts = new ArrayList<>();
        for (String word : keywords == null ? new String[0] : keywords.trim().split("\\s+")) {
            int at = name.toLowerCase(Locale.ROOT).indexOf(word.toLowerCase(Locale.ROOT));
            if (at < 0) {
                return null;
            }
            if (!word.isEmpty()) {
                parts.add(name.substring(at, at + word.length()));
            }
        }
        return parts.toArray(new String[0]);
    }

    private static boolean among(long id, long[] ids) {
        for (long one : ids) {
            if (one == id) {
                return true;
            }
        }
        return ids.length == 0;
    }

    /** A POI passes parents (one of its parent chain) and categories. */
    private static boolean passes(JSONObject poi, long[] parents, long[] categories) {
        if (!among(poi.optLong("category"), categories)) {
            return false;
        }
        for (JSONObject up = Fixture.get().pois.get(poi.optLong("parent")); up != null; up = Fixture.get().pois.get(up.optLong("parent"))) {
            if (parents.length > 0 && among(up.optLong("id"), parents)) {
                return true;
            }
        }
        return parents.length == 0;
    }

    private static void search(String keywords, int start, int count, long[] parents, long[] categories,
                               Geometry near, double radius, EventAlloc alloc) {
        load();
        List<JSONObject> found = new ArrayList<>();
        synchronized (ShadowDataSourceQueries.class) {
            for (JSONObject poi : Fixture.get().pois.values()) {
                String[] words = match(poi, keywords);
                if (words != null && passes(poi, parents, categories)
                        && (near == null || (AREAS.containsKey(poi) && AREAS.get(poi).isWithinDistance(near, radius)))) {
                    HIGHLIGHTS.put(poi, words);
                    found.add(poi);
                }
            }
        }
        answer(alloc, new Page(found, start, count));
    }

    @Implementation
    protected static long newByAsyncHttpClient(long client) {
        return client;
    }

    @Implementation
    protected static void nRequestMallsParams(long ptr, String keyword, long categoryID, String countryCode, int regionID,
                                              int start, int count, EventAlloc alloc) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject map : Fixture.get().maps.values()) {
            if (match(map, keyword) != null && (categoryID == 0 || map.optLong("category") == categoryID)
                    && (countryCode == null || countryCode.isEmpty() || countryCode.equals(map.optString("country")))
                    && (regionID == 0 || map.optLong("region") == regionID)) {
                found.add(map);
            }
        }
        answer(alloc, new Page(found, start, count));
    }

    @Implementation
    protected static void nRequestRegions(long ptr, String countryCode, long parentID, EventAlloc alloc) {
        load();
        List<JSONObject> found = new ArrayList<>();
        boolean known = parentID == 0;
        for (JSONObject region : regions) {
            known |= region.optLong("code") == parentID;
            if (region.optLong("parent") == parentID
                    && (countryCode == null || countryCode.isEmpty() || countryCode.equals(region.optString("country")))) {
                found.add(region);
            }
        }
        answer(alloc, known ? found : null);
    }

    @Implementation
    protected static void nRequestCategory(long ptr, long id, EventAlloc alloc) {
        load();
        JSONObject found = null;
        for (JSONObject category : categories) {
            if (category.optLong("id") == id) {
                found = category;
            }
        }
        answer(alloc, found);
    }

    /** The categories of the POIs under the location (0: under the map's POI). */
    @Implementation
    protected static void nRequestCategories(long ptr, long mapID, long locationID, EventAlloc alloc) {
        load();
        JSONObject map = Fixture.get().maps.get(mapID);
        long root = locationID != 0 ? locationID : map == null ? -1 : map.optLong("poi");
        if (map == null || !Fixture.get().pois.containsKey(root)) {
            answer(alloc, null);
            return;
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject category : categories) {
            for (JSONObject poi : Fixture.get().pois.values()) {
                if (poi.optLong("category") == category.optLong("id") && passes(poi, new long[]{root}, new long[0])
                        && !found.contains(category)) {
                    found.add(category);
                }
            }
        }
        answer(alloc, found);
    }

    @Implementation
    protected static void nCoordBeContained(long ptr, double x, double y, int start, int count, long[] parents,
                                            long[] categories, EventAlloc alloc) {
        load();
        Geometry point = ShadowGeometryFactory.JTS.createPoint(new Coordinate(x, y));
        List<JSONObject> found = new ArrayList<>();
        for (Map.Entry<JSONObject, Geometry> area : AREAS.entrySet()) {
            if (area.getValue().covers(point) && passes(area.getKey(), parents, categories)) {
                found.add(area.getKey());
            }
        }
        found.sort((a, b) -> Long.compare(a.optLong("id"), b.optLong("id")));
        answer(alloc, new Page(found, start, count));
    }

    @Implementation
    protected static void nSearch(long ptr, String keywords, int start, int count, long[] parents, long[] categories,
                                  EventAlloc alloc) {
        search(keywords, start, count, parents, categories, null, 0, alloc);
    }

    @Implementation
    protected static void nSearchByCoordinate(long ptr, String keywords, int start, int count, long[] parents,
                                              long[] categories, double x, double y, double radius, EventAlloc alloc) {
        search(keywords, start, count, parents, categories,
                ShadowGeometryFactory.JTS.createPoint(new Coordinate(x, y)), radius, alloc);
    }

    /** A page's counts; a whole list is one page. */
    @Implements(value = PagingList.class, isInAndroidSdk = false)
    public static class ShadowPagingList {
        @Implementation
        protected static int nGetCount(long pointer, int poiType) {
            Object list = Handles.get(pointer);
            return list instanceof Collection ? ((Collection<?>) list).size() : 0;
        }

        /** From 1. */
        @Implementation
        protected static int nGetStart(long pointer, int poiType) {
            Object list = Handles.get(pointer);
            return list instanceof Page ? ((Page) list).start + 1 : 1;
        }

        @Implementation
        protected static int nGetTotal(long pointer, int poiType) {
            Object list = Handles.get(pointer);
            return list instanceof Page ? ((Page) list).total : nGetCount(pointer, poiType);
        }
    }
}
