/*
 * Builds native-backed geometries from JTS objects by writing them as WKB and handing the bytes to
 * native code. The returned address is then wrapped in the matching Java class, which takes
 * ownership. The factory also wraps existing native addresses, choosing the class by a native type
 * code, and joins existing native polygons into a multipolygon by their addresses. One shared JTS
 * factory creates every intermediate JTS geometry.
 */
package com.obrilio.nagrand.geos;

import com.obrilio.nagrand.core.Ptr;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.io.WKBWriter;

import java.nio.ByteBuffer;

/**
 * GeometryFactory.h
 */
public class GeometryFactory {
    /**
     * A default JTS factory, so all intermediate geometries share its default precision model and
     * SRID.
     */
    private  static com.vividsolutions.jts.geom.GeometryFactory factory = new com.vividsolutions.jts.geom.GeometryFactory();

    public static Point createPoint(Coordinate coordinate){
        return new Point(byteNative(GeometryFactory.factory.createPoint(coordinate)),true);
    }

    public static LinearRing createLinearRing(Coordinate[] coordinates){
        com.vividsolutions.jts.geom.CoordinateSequence sequence= null;
        // A null array is passed on as a null sequence rather than rejected.
        if(coordinates != null)
            sequence=	GeometryFactory.factory.getCoordinateSequenceFactory().create(coordinates);
        return  GeometryFactory.createLinearRing(sequence);
    }
    public static LinearRing createLinearRing(com.vividsolutions.jts.geom.CoordinateSequence coordinates){
        return  new LinearRing(coordinates, GeometryFactory.factory);
    }

    public static Polygon createPolygon(LinearRing shell,LinearRing[] holes){
        return new Polygon(byteNative(GeometryFactory.factory.createPolygon(shell, holes)),true);
    }

    public static LineString createLineString(Coordinate[] coordinates){
        // Null coordinates give null without any native call.
        return coordinates==null?null:new LineString(byteNative(GeometryFactory.factory.createLineString(coordinates)),true);
    }
    public static LineString createLineString(com.vividsolutions.jts.geom.CoordinateSequence coordinates){
        return new LineString(byteNative(GeometryFactory.factory.createLineString(coordinates)),true);
    }

    public static MultiPolygon createMultiPolygon(com.vividsolutions.jts.geom.Polygon[] polygons){
        return new MultiPolygon(byteNative(GeometryFactory.factory.createMultiPolygon(polygons)),true);
    }

    public static MultiPolygon createMultiPolygon(com.obrilio.nagrand.geos.Polygon[] polygons) {
        MultiPolygon result = null;
        if (polygons != null) {
            long[] addresses = new long[polygons.length];
            int index = 0;
            for (com.obrilio.nagrand.geos.Polygon p : polygons) {
                // Collects the native address of each polygon in array order. A null element
                // throws NullPointerException here.
                addresses[index++] = com.obrilio.nagrand.geos.Polygon.getPtrAddress(p);
            }
            result = new com.obrilio.nagrand.geos.MultiPolygon(nCreateMultiPolygon(addresses), true);
        }
        return result;
    }

    public static MultiPoint createMultiPoint(Coordinate[] coordinates){
        return new MultiPoint(byteNative(factory.createMultiPoint(coordinates)),true);
    }

    public static Geometry createEmptyGeometry(){
        // JTS treats a null geometry array as an empty collection, so this yields an owned native
        // empty collection.
        return  new GeometryCollection(byteNative(new com.vividsolutions.jts.geom.GeometryCollection(null,factory)), true);
    }

    public static long castGeometyPtr(long nPtr){
        return  nGetGeometryPtrByPtr(nPtr);
    }

    public static Geometry createGeometryByPtr(long nPtr,boolean menOwn){
        Geometry geometry = null;
        if(nPtr != 0l){
            // Only codes 0, 1, 3, 6 and 7 are mapped. Any other code, like a zero address, returns
            // null.
            int type = nGetGeometryTypeByPtr(nPtr);
            switch (type){
                //point
                case 0:
                    geometry  = new Point(nPtr,menOwn);
                    break;
                //line string
                case 1:
                    geometry = new LineString(nPtr,menOwn);
                    break;
                //polygon
                case 3:
                    geometry = new Polygon(nPtr,menOwn);
                    break;
                //multi polygon
                case 6:
                    geometry = new MultiPolygon(nPtr,menOwn);
                    break;
                //geometry collection
                case 7:
                    geometry = new GeometryCollection(nPtr,menOwn);
                    break;
            }
        }
        return geometry;
    }

    protected static long byteNative(com.vividsolutions.jts.geom.Geometry geometry){
        long result = 0l;
        if(geometry == null){
            // A null geometry maps to the null pointer address instead of calling native code.
            result = Ptr.NULLPTR.getPtrAddress();
        }else {
            WKBWriter w = new WKBWriter();

            byte[] wkb = w.write(geometry);
            // The WKB bytes are copied into a direct buffer. flip then sets the limit to
            // wkb.length and the position to 0, so the reader sees exactly the written bytes, for
            // example 21 for a 2D point.
            ByteBuffer b = ByteBuffer.allocateDirect(wkb.length);
            b.put(wkb);
            b.flip();
            result = nCreateGeometryByObjct(b);
        }

        return result;
    }

    private static native long nCreateGeometryByObjct(ByteBuffer p);
    private static native long nCreateMultiPolygon(long[] ps);
    private static native long nGetGeometryPtrByPtr(long p);
    private static native int nGetGeometryTypeByPtr(long p);
}
