/*
 * Robolectric tests of DataSource queries against the map data at its base URL. Each request gets
 * an Answer listener that records the resource state and payload. Answer.get() idles the main
 * looper before the assertions read those fields, so callbacks delivered through that looper have
 * run by then. One test goes through maps, regions, categories, POIs, planar graphs, point
 * containment and search, checking names, paging fields and highlights. The other checks that ids
 * absent from the data give NOT_FOUND with no payload, while a search with no hits is OK and
 * empty.
 */
package com.obrilio.nagrand.data;

import com.obrilio.nagrand.core.CPPObject;
import com.obrilio.nagrand.data.DataSource.ResourceState;
import com.obrilio.nagrand.geos.Coordinate;
import com.obrilio.nagrand.io.CacheAsyncHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataSourceTest {

    /**
     * JUnit makes a new instance of the class for each test method, so every test gets its own
     * DataSource.
     */
    private final DataSource source = new DataSource("http://api.indoormap.example/");

    /** What a request answered, once the main looper has run. */
    private static class Answer<T extends CPPObject> implements DataSource.OnRequestDataEventListener<T> {
        /**
         * Both fields stay null until the callback runs. After that they keep the last state and
         * payload delivered.
         */
        ResourceState state;
        T data;

        @Override
        public void onRequestDataEvent(ResourceState state, T data) {
            this.state = state;
            this.data = data;
        }

        /**
         * Idles the main looper and returns this, so a chained read like all.get().data sees the
         * callback's values. Later reads such as malls.data reuse the stored answer without idling
         * again.
         */
        Answer<T> get() {
            shadowOf(getMainLooper()).idle();
            return this;
        }
    }

    /**
     * Reads the given Param from each item, index 0 up to getSize() - 1, in list order. Each
     * getPOI result is cast to DataElement, so every item in the list must be one.
     */
    private static <T> List<String> names(DataList<T> list, Param<String> name) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getSize(); i++) {
            names.add(name.get((DataElement) list.getPOI(i)));
        }
        return names;
    }

    @Test
    public void queriesAnswerFromTheMapData() {
        source.setTimeout(5000);
        Answer<DataList<MapModel>> all = new Answer<>();
        source.requestMaps(all);
        assertEquals(Arrays.asList("Test Mall", "Test Office", "Harbour Mall", "Harbour Plaza Mall"),
                names(all.get().data, MapModel.name));

        Answer<LocationPagingList> malls = new Answer<>();
        // The keyword is lower case, yet three of the four map names contain "Mall", which is the
        // total of 3. Matching therefore ignores case here.
        source.requestMaps("mall", 0, null, 0, 1, 1, malls);
        assertEquals(ResourceState.OK, malls.get().state);
        assertEquals(Arrays.asList("Harbour Mall"), names(malls.data, LocationModel.name));
        assertEquals(2, malls.data.getStart());
        assertEquals(1, malls.data.getCount());
        assertEquals(3, malls.data.getTotal());
        Answer<LocationPagingList> shanghai = new Answer<>();
        // 310000 is the region code asserted for Shanghai below. Under these filters Harbour Mall
        // is still the only match.
        source.requestMaps("mall", 200, "CN", 310000, 0, 10, shanghai);
        assertEquals(Arrays.asList("Harbour Mall"), names(shanghai.get().data, LocationModel.name));

        Answer<DataList<RegionModel>> regions = new Answer<>();
        source.requestRegions("CN", 86, regions);
        assertEquals(Arrays.asList("Shanghai", "Shenzhen"), names(regions.get().data, RegionModel.name));
        assertEquals(310000L, (long) RegionModel.code.get(regions.data.getPOI(0)));

        Answer<CategoryModel> category = new Answer<>();
        source.requestCategory(102, category);
        assertEquals("Books", CategoryModel.NAME2.get(category.get().data));
        Answer<DataList<CategoryModel>> categories = new Answer<>();
        // 2217 and 22171 are the map and its floor F1 in these tests' data.
        source.requestCategories(2217, 22171, categories);
        assertEquals(Arrays.asList("Food", "Shopping"), names(categories.get().data, CategoryModel.NAME1));

        Answer<LocationModel> poi = new Answer<>();
        source.requestPOI(221711, poi);
        assertEquals("Cafe", LocationModel.name.get(poi.get().data));
        assertEquals(101L, (long) LocationModel.category.get(poi.data));
        Answer<LocationList> floors = new Answer<>();
        source.requestPOIChildren(22170, floors);
        assertEquals(Arrays.asList("F1", "F2"), names(floors.get().data, LocationModel.name));
        Answer<PlanarGraph> graph = new Answer<>();
        source.requestPlanarGraph(22172, graph);
        // A Param built on the spot reads the "name" property from the planar graph's features, so
        // no typed constant is needed.
        assertEquals("Cinema", new Param<>("name", String.class).get(graph.get().data.getFeatures(1).getFeature(21L)));

        // (120, 30) lies in F1's Book Store, F2's Food Court and its Cafe Lounge.
        Answer<DataList<LocationModel>> contained = new Answer<>();
        source.requestCoordBeContained(new Coordinate(120, 30), null, null, contained);
        assertEquals(Arrays.asList("Book Store", "Food Court", "Cafe Lounge"), names(contained.get().data, LocationModel.name));
        Answer<DataList<LocationModel>> onF2 = new Answer<>();
        // Limiting the query to floor 22172 (F2) and category 101 drops F1's Book Store and keeps
        // both F2 areas.
        source.requestCoordBeContained(new Coordinate(120, 30), new long[]{22172}, new long[]{101}, onF2);
        assertEquals(Arrays.asList("Food Court", "Cafe Lounge"), names(onF2.get().data, LocationModel.name));

        Answer<LocationPagingList> cafes = new Answer<>();
        source.search("cafe", 1, 1, null, null, cafes);
        assertEquals(Arrays.asList("Cafe Lounge"), names(cafes.get().data, LocationModel.name));
        assertEquals(2, cafes.data.getTotal());
        assertEquals(2, cafes.data.getStart());
        // The highlight gives the matched text as written in the item ("Cafe"), not as typed in
        // the lower-case query.
        assertArrayEquals(new String[]{"Cafe"}, DataUtil.highLight(cafes.data.getPOI(0)));
        Answer<LocationPagingList> near = new Answer<>();
        // The upper-case keyword still matches. The coordinate and the value 6 cut the two cafe
        // matches down to one.
        source.search("CAFE", 0, 10, null, null, new Coordinate(125, 45), 6, near);
        assertEquals(Arrays.asList("Cafe Lounge"), names(near.get().data, LocationModel.name));
        Answer<LocationPagingList> onF1 = new Answer<>();
        // An empty keyword with a count of 0 still returns the items of floor 22171, in data
        // order.
        source.search("", 0, 0, new long[]{22171}, null, onF1);
        assertEquals(Arrays.asList("Cafe", "Book Store"), names(onF1.get().data, LocationModel.name));
        // The list's own mapping keeps LOCATION items plain location models.
        LocationPagingList plain = new LocationPagingList(LocationPagingList.getPtrAddress(onF1.data), false) {
            @Override
            protected int getPOIType() {
                return DataList.POI_TYPE;
            }
        };
        assertEquals(LocationModel.class, plain.getPOI(0).getClass());

        Answer<MapModel> harbour = new Answer<>();
        source.requestMap(2219, harbour);
        // The map's initial rotation angle must be exactly 30, because the tolerance is 0.
        assertEquals(30, DataUtil.getMapInitRotateAngle(harbour.get().data), 0);
    }

    @Test
    public void whatTheDataLacksIsNotFoundAndAnEmptyQueryIsOk() {
        Answer<CategoryModel> category = new Answer<>();
        // 999 is not a category id in the data.
        source.requestCategory(999, category);
        assertEquals(ResourceState.NOT_FOUND, category.get().state);
        assertNull(category.data);
        Answer<DataList<CategoryModel>> categories = new Answer<>();
        source.requestCategories(9999, 0, categories);
        assertEquals(ResourceState.NOT_FOUND, categories.get().state);
        Answer<DataList<RegionModel>> regions = new Answer<>();
        source.requestRegions("CN", 12345, regions);
        assertEquals(ResourceState.NOT_FOUND, regions.get().state);

        Answer<LocationPagingList> none = new Answer<>();
        // Uses the constructor that takes an http client instead of a URL string. An unmatched
        // keyword yields OK with an empty list and a total of 0, not NOT_FOUND.
        new DataSource(new CacheAsyncHttpClient("http://api.indoormap.example/")).search("opera", 0, 10, null, null, none);
        assertEquals(ResourceState.OK, none.get().state);
        assertEquals(0, none.data.getSize());
        assertEquals(0, none.data.getTotal());
    }
}
