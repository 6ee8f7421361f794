/*
 * Stand-in for the map engine's coordinate sequences (CoordinateSequence's natives): reads of the
 * coordinate array kept under the handle. A CoordinateArraySequence is one too: its shadow extends
 * this one, as its objects take their instance natives from here.
 */
package io.dcloud.H5E219DFF.host.engine;

import com.obrilio.nagrand.geos.Coordinate;
import com.obrilio.nagrand.geos.CoordinateArraySequence;
import com.obrilio.nagrand.geos.CoordinateSequence;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = CoordinateSequence.class, isInAndroidSdk = false)
public class ShadowCoordinateSequence {

    private static com.vividsolutions.jts.geom.Coordinate[] coordinates(long p) {
        Object c = Handles.get(p);
        return c instanceof com.vividsolutions.jts.geom.Coordinate[]
                ? (com.vividsolutions.jts.geom.Coordinate[]) c : new com.vividsolutions.jts.geom.Coordinate[0];
    }

    @Implementation
    protected Coordinate nGetCoordinate(long p, int i) {
        return ShadowGeometry.coordinate(coordinates(p)[i]);
    }

    @Implementation
    protected double nGetCoordinateX(long p, int i) {
        return coordinates(p)[i].x;
    }

    @Implementation
    protected double nGetCoordinateY(long p, int i) {
        return coordinates(p)[i].y;
    }

    @Implementation
    protected int nGetSize(long p) {
        return coordinates(p).length;
    }

    @Implements(value = CoordinateArraySequence.class, isInAndroidSdk = false)
    public static class ShadowCoordinateArraySequence extends ShadowCoordinateSequence {
        @Implementation
        protected static long upcast(long ptr) {
            return ptr;
        }
    }
}
