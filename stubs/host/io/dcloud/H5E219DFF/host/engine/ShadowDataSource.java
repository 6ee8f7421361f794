/*
 * Stands in for the native engine's data source (DataSource natives): requests are answered at
 * once from the fixture through the EventAlloc as the Java side declares it, {Integer state,
 * Long handle}; an id that the data lacks answers NOT_FOUND.
 */
package io.dcloud.H5E219DFF.host.engine;

import com.obrilio.nagrand.core.EventAlloc;
import com.obrilio.nagrand.data.DataSource;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = DataSource.class, isInAndroidSdk = false)
public class ShadowDataSource {

    @Implementation
    protected static long new_DataSource(String root) {
        return Handles.put(root);
    }

    @Implementation
    protected static long upcast(long ptr) {
        return ptr;
    }

    @Implementation
    protected static void nRequestMap(long ptr, long id, EventAlloc alloc) {
        answer(alloc, Fixture.get().maps.get(id));
    }

    @Implementation
    protected static void nRequestPOI(long ptr, long id, EventAlloc alloc) {
        answer(alloc, Fixture.get().pois.get(id));
    }

    @Implementation
    protected static void nRequestPOIChildren(long ptr, long id, EventAlloc alloc) {
        answer(alloc, Fixture.get().children(id));
    }

    @Implementation
    protected static void nRequestPlanarGraph(long ptr, long floorID, EventAlloc alloc) {
        answer(alloc, Fixture.get().graphs.get(floorID));
    }

    /** OK with the answer's handle, or NOT_FOUND when there is no answer. */
    public static void answer(EventAlloc alloc, Object answer) {
        if (answer == null) {
            alloc.call(new Object[]{DataSource.ResourceState.NOT_FOUND.getState(), 0L});
        } else {
            alloc.call(new Object[]{DataSource.ResourceState.OK.getState(), Handles.put(answer)});
        }
    }
}
