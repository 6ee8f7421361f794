/*
 * Wraps a native geometry collection. The Geometry parent receives the upcast address, while this
 * class keeps a Ptr on the address it was given, with the same ownership flag.
 */
package com.obrilio.nagrand.geos;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;

/**
 * GeometryCollection.h
 */
public class GeometryCollection extends Geometry {

    public static long getPtrAddress(GeometryCollection object) {
        return object.ptr.getPtrAddress();
    }

    /**
     * 构造函数
     * @param ptrAddress 地址
     * @param menOwn 是否拥有C++对象
     */
    protected GeometryCollection(long ptrAddress, boolean menOwn){
        super(upcast(ptrAddress),menOwn);
        ptr = PtrProvider.getInstance().createPtr(ptrAddress, menOwn, this);
    }

    @Override
    public int destructor() {
        super.destructor();
        // Clears this class's Ptr once the parent's delete call has run.
        ptr.reset(Ptr.NULLPTR);
        return 0;
    }

    private static native long upcast(long ptrAddress);


    private Ptr ptr = Ptr.NULLPTR;
}
