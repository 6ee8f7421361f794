/*
 * Stand-in for the map engine's geometry reads (Geometry's natives) and its point constructor
 * (Point's): the JTS geometry kept under the handle answers; a coordinate sequence is a copy of its
 * coordinates (all rings of a polygon, shell first) kept under a new handle.
 */
package io.dcloud.H5E219DFF.host.engine;

import com.obrilio.nagrand.geos.Coordinate;
import com.obrilio.nagrand.geos.Geometry;
import com.obrilio.nagrand.geos.Point;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Geometry.class, isInAndroidSdk = false)
public class ShadowGeometry {

    static com.vividsolutions.jts.geom.Geometry geometry(long handle) {
        Object g = Handles.get(handle);
        return g instanceof com.vividsolutions.jts.geom.Geometry ? (com.vividsolutions.jts.geom.Geometry) g : null;
    }

    static Coordinate coordinate(com.vividsolutions.jts.geom.Coordinate c) {
        return c == null ? null : new Coordinate(c.x, c.y, c.z);
    }

    @Implementation
    protected static Coordinate nGetCoordinate(long p) {
        com.vividsolutions.jts.geom.Geometry g = geometry(p);
        return g == null ? null : coordinate(g.getCoordinate());
    }

    @Implementation
    protected static long nGetCoordinates(long p) {
        com.vividsolutions.jts.geom.Geometry g = geometry(p);
        return g == null ? 0 : Handles.put(g.getCoordinates());
    }

    @Implementation
    protected static String nGetGeometryType(long p) {
        com.vividsolutions.jts.geom.Geometry g = geometry(p);
        return g == null ? null : g.getGeometryType();
    }

    @Implements(value = Point.class, isInAndroidSdk = false)
    public static class ShadowPoint {
        @Implementation
        protected static long new_Point(double x, double y) {
            return Handles.put(ShadowGeometryFactory.JTS.createPoint(new com.vividsolutions.jts.geom.Coordinate(x, y)));
        }

        @Implementation
        protected static long upcast(long p) {
            return p;
        }
    }
}
