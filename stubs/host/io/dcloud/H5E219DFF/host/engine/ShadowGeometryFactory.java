/*
 * Stand-in for the map engine's geometry store (GeometryFactory's natives): the WKB that the Java
 * side writes with JTS is read back with JTS and kept in the engine's handle table; type ids are
 * GEOS's (0 point, 1 line string, 2 linear ring, 3 polygon, 4-6 multi, 7 collection).
 */
package io.dcloud.H5E219DFF.host.engine;

import com.obrilio.nagrand.geos.GeometryFactory;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

@Implements(value = GeometryFactory.class, isInAndroidSdk = false)
public class ShadowGeometryFactory {

    static final com.vividsolutions.jts.geom.GeometryFactory JTS = new com.vividsolutions.jts.geom.GeometryFactory();

    private static final List<String> TYPES = Arrays.asList("Point", "LineString", "LinearRing",
            "Polygon", "MultiPoint", "MultiLineString", "MultiPolygon", "GeometryCollection");

    @Implementation
    protected static long nCreateGeometryByObjct(ByteBuffer wkb) {
        byte[] bytes = new byte[wkb.remaining()];
        wkb.duplicate().get(bytes);
        try {
            return Handles.put(new WKBReader(JTS).read(bytes));
        } catch (ParseException e) {
            return 0;
        }
    }

    @Implementation
    protected static long nCreateMultiPolygon(long[] polygons) {
        Polygon[] parts = new Polygon[polygons.length];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = (Polygon) Handles.get(polygons[i]);
        }
        return Handles.put(JTS.createMultiPolygon(parts));
    }

    @Implementation
    protected static long nGetGeometryPtrByPtr(long geometry) {
        return geometry;
    }

    @Implementation
    protected static int nGetGeometryTypeByPtr(long geometry) {
        Object g = Handles.get(geometry);
        return g instanceof Geometry ? TYPES.indexOf(((Geometry) g).getGeometryType()) : -1;
    }
}
