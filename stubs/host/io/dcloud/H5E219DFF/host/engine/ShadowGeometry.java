/*
 * Stands in for the native engine's geometries (Geometry natives): a geometry's handle holds a
 * JTS geometry; its coordinate is the first one.
 */
package io.dcloud.H5E219DFF.host.engine;

import com.obrilio.nagrand.geos.Coordinate;
import com.obrilio.nagrand.geos.Geometry;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Geometry.class, isInAndroidSdk = false)
public class ShadowGeometry {

    @Implementation
    protected static Coordinate nGetCoordinate(long p) {
        com.vividsolutions.jts.geom.Geometry geometry = (com.vividsolutions.jts.geom.Geometry) Handles.get(p);
        com.vividsolutions.jts.geom.Coordinate c = geometry == null ? null : geometry.getCoordinate();
        return c == null ? null : new Coordinate(c.x, c.y);
    }
}
