/*
 * Base Java wrapper for a native geometry, plus builders that collect coordinates and turn them
 * into native-backed geometries through GeometryFactory. Accessors pass the address held in ptr to
 * static native calls. Subclasses hand this constructor an upcast address and also keep a Ptr of
 * their own. A builder must be filled with addCoodinate before build is called, since build is
 * what sets the coordinates array that preBuild reads.
 */
package com.obrilio.nagrand.geos;

import com.obrilio.nagrand.core.CPPObject;
import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;
import com.vividsolutions.jts.geom.LinearRing;

import java.util.ArrayList;
import java.util.List;

/**
 * Geometry.h
 * Geometry类。作为本体系最基本的几何对象
 */

public class Geometry implements CPPObject{

    public static long getPtrAddress(Geometry object) {
        return object.ptr.getPtrAddress();
    }

    /**
     * 初始化构造函数
     * @param ptrAddress C++对象
     * @param menOwn 是否拥有C++对象
     */
    protected Geometry(long ptrAddress,boolean menOwn){
        ptr = PtrProvider.getInstance().createPtr(ptrAddress,menOwn,this);
    }

    /**
     * 返回坐标
     * @return
     */
    public Coordinate getCoordinate(){
        return nGetCoordinate(ptr.getPtrAddress());
    }

    /**
     * 返回几何类型
     * @return
     */
    public String getGeometryType(){
        return nGetGeometryType(ptr.getPtrAddress());
    }

    /**
     * 获取坐标序列
     * @return
     */
    public CoordinateSequence getCoordinates(){
        long sequenceAddress = nGetCoordinates(ptr.getPtrAddress());
        // A zero address means there is no sequence and gives null. Otherwise the new wrapper owns
        // the native sequence and releases it when finalized.
        return sequenceAddress == 0?null:new CoordinateSequence(sequenceAddress,true);
    }

    @Override
    public final Ptr getPtr() {
        return ptr;
    }

    @Override
    public int destructor() {
        delete_Geometry(ptr.getPtrAddress());
        return 0;
    }

    @Override
    protected void finalize() throws Throwable {
        // Finalization releases only owned pointers.
        if(ptr.isOwner()){
            this.getPtr().release();
        }
    }

    private static native void delete_Geometry(long ptrAddress);
    private static native Coordinate nGetCoordinate(long p);
    private static native long nGetCoordinates(long p);
    private static native String nGetGeometryType(long p);

    private Ptr ptr = Ptr.NULLPTR;

    public static class BuilderPolygon extends Builder{
        List<LinearRing> addedHoles = new ArrayList<LinearRing>();
        public BuilderPolygon addHoles(LinearRing linearRing){
            addedHoles.add(linearRing);
            return this;
        }

        @Override
        protected Geometry preBuild() {
            LinearRing[] holes = null;
            if(addedHoles.size()>0){
                holes = new LinearRing[addedHoles.size()];
                addedHoles.toArray(holes);
            }
            return GeometryFactory.createPolygon(GeometryFactory.createLinearRing(this.coordinates),holes);
        }
    }

    public static class BuilderLinearRing extends Builder{

        @Override
        protected Geometry preBuild() {
            //首先创建LinearRing
            LinearRing linearRing = GeometryFactory.createLinearRing(coordinates);
            //linearRing 申请的是JAVA的内存并且由Java自动回收，不受管控
            //下面创建一个同样参数的Geometry，该对象由C++代码管理。
            return GeometryFactory.createGeometryByPtr(GeometryFactory.byteNative(linearRing), true);
        }
    }

    public static class BuilderLineString extends Builder{
        @Override
        protected Geometry preBuild() {
            return GeometryFactory.createLineString(coordinates);
        }
    }

    public static class BuilderPoint extends Builder{
        @Override
        protected Geometry preBuild() {
            // Only the first collected coordinate is used, and any further ones are ignored.
            return GeometryFactory.createPoint(coordinates[0]);
        }
    }

    public static abstract class Builder{
        private List<Coordinate> addedCoordinates = new ArrayList<Coordinate>();
        /**
         * Set only by build and read by each subclass's preBuild.
         */
        Coordinate[] coordinates;
        public Builder addCoodinate(Coordinate... coord){
            for(Coordinate c:coord){
                addedCoordinates.add(c);
            }
            return this;
        }

        /**
         * Each call copies every coordinate added so far, so calling build again after more
         * additions includes all of them. With none added it returns null and preBuild never runs.
         */
        public Geometry build(){
            coordinates = new Coordinate[addedCoordinates.size()];
            addedCoordinates.toArray(coordinates);
            return coordinates.length == 0?null:preBuild();
        }
        protected  abstract Geometry preBuild();
    }
}
