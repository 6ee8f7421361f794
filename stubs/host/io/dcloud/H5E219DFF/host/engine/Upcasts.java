/*
 * Stands in for the native engine's type casts: every upcast(long) of the SDK's wrappers returns
 * its argument, as each object's handle is the same at every level of its class. One nested shadow
 * per class that has no shadow of its own yet; a class that needs more natives moves its upcast
 * into its own shadow file and leaves this list (and robolectric.properties).
 */
package io.dcloud.H5E219DFF.host.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public final class Upcasts {

    private Upcasts() {
    }

    @Implements(value = com.obrilio.nagrand.data.BuildingModel.class, isInAndroidSdk = false)
    public static class BuildingModel {
        @Implementation
        protected static long upcast(long ptr) {
            return ptr;
        }
    }

    @Implements(value = com.obrilio.nagrand.data.CategoryModel.class, isInAndroidSdk = false)
    public static class CategoryModel {
        @Implementation
        protected static long upcast(long ptr) {
            return ptr;
        }
    }

    @Implements(value = com.obrilio.nagrand.data.FloorModel.class, isInAndroidSdk = false)
    public static class FloorModel {
        @Implementation
        protected static long upcast(long ptr) {
            return ptr;
        }
    }

    @Implements(value = com.obrilio.nagrand.data.LocationList.class, isInAndroidSdk = false)
    public static class LocationList {
        @Implementation
        protected static long upcast(long ptr) {
            return ptr;
        }
    }

    @Implements(value = com.obrilio.nagrand.data.LocationModel.class, isInAndroidSdk = false)
    public static class LocationModel {
        @Implementation
        protected static long upcast(long ptr) {
            return ptr;
        }
    }

    @Implements(value = com.obrilio.nagrand.data.LocationPagingList.class, isInAndroidSdk = false)
    public static class LocationPagingList {
        @Implementation
        protected static long upcast(long ptr) {
            return ptr;
        }
    }

    @Implements(value = com.obrilio.nagrand.data.MapModel.class, isInAndroidSdk = false)
    public static class MapModel {
        @Implementation
        protected static long upcast(long ptr) {
            return ptr;
        }
    }

    @Implements(value = com.obrilio.nagrand.data.PlanarGraphModel.class, isInAndroidSdk = false)
    public static class PlanarGraphModel {
        @Implementation
        protected static long upcast(long ptr) {
            return ptr;
        }
    }

    @Implements(value = com.obrilio.nagrand.data.RegionModel.class, isInAndroidSdk = false)
    public static class RegionModel {
        @Implementation
        protected static long upcast(long ptr) {
            return ptr;
        }
    }

    @Implements(value = com.obrilio.nagrand.geos.GeometryCollection.class, isInAndroidSdk = false)
    public static class GeometryCollection {
        @Implementation
        protected static long upcast(long ptr) {
            return ptr;
        }
    }

    @Implements(value = com.obrilio.nagrand.geos.LineString.class, isInAndroidSdk = false)
    public static class LineString {
        @Implementation
        protected static long upcast(long ptr) {
            return ptr;
        }
    }

    @Implements(value = com.obrilio.nagrand.geos.MultiPoint.class, isInAndroidSdk = false)
    public static class MultiPoint {
        @Implementation
        protected static long upcast(long ptr) {
            return ptr;
        }
    }

    @Implements(value = com.obrilio.nagrand.geos.MultiPolygon.class, isInAndroidSdk = false)
    public static class MultiPolygon {
        @Implementation
        protected static long upcast(long ptr) {
            return ptr;
        }
    }

    @Implements(value = com.obrilio.nagrand.geos.Polygon.class, isInAndroidSdk = false)
    public static class Polygon {
        @Implementation
        protected static long upcast(long ptr) {
            return ptr;
        }
    }
}
