/*
 * Wraps a native map feature (a point, line or area) and exposes its centroids and geometry
 * through natives that take the address in this class's Ptr. A feature is either wrapped from an
 * existing native address or created from a Geometry and an attribute Element. Builder collects
 * typed key/value pairs into a MapElement, takes a geometry from its constructor or from
 * addGeometry, and build() hands both to the native constructor.
 */
package com.obrilio.nagrand.data;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;
import com.obrilio.nagrand.geos.Coordinate;
import com.obrilio.nagrand.geos.Geometry;
import com.obrilio.nagrand.geos.GeometryFactory;

/**
 * <h1>Feature</h1>
 * 代表一个地图图元（一个线、面或者点）
 *
 */
public class Feature extends DataElement {
    /**
     * planar_graph param
     */
    public static final Param<Long> planar_graph = new Param<Long>("planar_graph",
            Long.class);

    private Ptr ptr = Ptr.NULLPTR;

    public static long getPtrAddress(Feature object) {
        return object.ptr.getPtrAddress();
    }

    public Feature(long ptrAddress, boolean menOwn) {
        super(Feature.upcast(ptrAddress), menOwn);
        this.ptr = PtrProvider.getInstance().createPtr(ptrAddress, menOwn, this);
    }

    /**
     * The native feature is created from both addresses first and is owned by the new wrapper
     * (true). Only then is transferOwner called on the geometry's Ptr and the element's Ptr, so
     * both inputs must be non-null.
     */
    public Feature(Geometry geometry, Element elm) {
        this(new_FeaturebyGeometry(Geometry.getPtrAddress(geometry), Element.getPtrAddress(elm)), true);
        geometry.getPtr().transferOwner();
        elm.getPtr().transferOwner();
    }

    /**
     * 如果Geometry为Polygon,则获取polygon的质心坐标
     *
     * @return Coordinate
     */
    public Coordinate getCentroid() {
        return nGetCentroid(ptr.getPtrAddress());
    }

    /**
     * 如果Geometry为Polygon,则获取polygon的纹理贴图质心坐标
     *
     * @return Coordinate
     */
    public Coordinate getTextureCentroid() {
        return nGetTextureCentroid(ptr.getPtrAddress());
    }

    /**
     * 获取Geometry
     *
     * @return Geometry
     */
    public Geometry getGeometry() {
        // castGeometyPtr converts the raw address before a concrete Geometry is built from it.
        // menOwn is false here, as for every wrapper in this package that is built around an
        // address returned by a getter.
        return GeometryFactory.createGeometryByPtr(GeometryFactory.castGeometyPtr(nGetGeometry(ptr.getPtrAddress())), false);
    }

    /**
     * 构造器
     */
    public static class Builder {
        private MapElement mapElement;
        private Geometry geometry;

        /**
         * Leaves geometry null, so addGeometry must be called before build(), because the Feature
         * constructor calls geometry.getPtr().
         */
        public Builder() {
            this(null);
        }

        public Builder(Geometry geometry) {
            this.mapElement = new MapElement();
            this.geometry = geometry;
        }

        /**
         * int arguments widen to this long overload. Each public add wraps its value in a
         * BasicElement and routes it to the private add below.
         */
        public Builder add(String key, long value) {
            add(key, new BasicElement(value));
            return this;
        }

        public Builder add(String key, String value) {
            add(key, new BasicElement(value));
            return this;
        }

        public Builder add(String key, boolean value) {
            add(key, new BasicElement(value));
            return this;
        }

        public Builder add(String key, float value) {
            add(key, new BasicElement(value));
            return this;
        }

        public Builder add(String key, double value) {
            add(key, new BasicElement(value));
            return this;
        }

        /**
         * Builds the geometry immediately and replaces any geometry given earlier.
         */
        public Builder addGeometry(Geometry.Builder builder) {
            this.geometry = builder.build();
            return this;
        }

        private void add(String key, BasicElement value) {
            mapElement.addElement(key, value);
        }

        public Feature build() {
            return new Feature(this.geometry, this.mapElement);
        }
    }

    @Override
    public int destructor() {
        super.destructor();
        this.ptr.reset(Ptr.NULLPTR);
        return 0;
    }

    // ======= native method start ======
    private static native Coordinate nGetCentroid(long ptrAddress);

    private static native Coordinate nGetTextureCentroid(long ptrAddress);

    private static native long nGetGeometry(long ptrAddress);

    private static native long upcast(long ptrAddress);

    private static native long new_FeaturebyGeometry(long geometryPtrAddress, long elementPtrAddress);



    // ======= native method end ======
}
