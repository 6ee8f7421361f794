/*
 * Gives Java read access to a native sequence of coordinates whose address is tracked by a Ptr.
 * Each accessor passes that address, and an index where needed, to a native call. destructor
 * deletes the native object, and finalization releases it only when this wrapper owns it.
 */
package com.obrilio.nagrand.geos;

import com.obrilio.nagrand.core.CPPObject;
import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;

/**
 * CoordinateSequence.h
 */
public class CoordinateSequence implements CPPObject {
    public static long getPtrAddress(CoordinateSequence object) {
        return object.ptr.getPtrAddress();
    }

    public CoordinateSequence(long ptrAddress, boolean menOwn) {
        ptr = PtrProvider.getInstance().createPtr(ptrAddress, menOwn, this);
    }

    /**
     * 获取坐标
     * @param i
     * @return
     */
    public Coordinate getCoordinate(int i){
        // The index goes straight to native code, and no Java-side bounds check is made against
        // size().
        return nGetCoordinate(ptr.getPtrAddress(),i);
    }

    /**
     * x坐标
     * @param i
     * @return
     */
    public double getX(int i){
        return nGetCoordinateX(ptr.getPtrAddress(),i);
    }

    public double getY(int i){
        return nGetCoordinateY(ptr.getPtrAddress(),i);
    }

    public int size(){
        return nGetSize(ptr.getPtrAddress());
    }

    @Override
    public Ptr getPtr() {
        return ptr;
    }

    @Override
    public int destructor() {
        nDelete(ptr.getPtrAddress());
        return 0;
    }

    @Override
    protected void finalize() throws Throwable {
        // Wrappers made with menOwn false leave the native sequence alone when finalized.
        if(ptr.isOwner()){
            this.getPtr().release();
        }
    }

    private native void nDelete(long ptrAddress);

    private native Coordinate nGetCoordinate(long ptrAddress,int index);
    private native double nGetCoordinateX(long ptrAddress,int index);
    private native double nGetCoordinateY(long ptrAddress,int index);

    private native int nGetSize(long p);

    private Ptr ptr = Ptr.NULLPTR;
}
