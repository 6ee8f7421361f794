/*
 * Wraps a native multipoint under GeometryCollection. The parent receives the upcast address,
 * while this class keeps a Ptr on the given address with the same ownership flag.
 */
package com.obrilio.nagrand.geos;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;

/**
 * MultiPoint.h
 */

public class MultiPoint extends GeometryCollection {

    public static long getPtrAddress(MultiPoint object) {
        return object.ptr.getPtrAddress();
    }

    protected MultiPoint(long ptrAddress, boolean menOwn){
        super(upcast(ptrAddress),menOwn);
        ptr = PtrProvider.getInstance().createPtr(ptrAddress, menOwn, this);
    }

    @Override
    public int destructor() {
        super.destructor();
        // Cleared after the parent chain's destructors have run.
        ptr.reset(Ptr.NULLPTR);
        return 0;
    }

    private static native long upcast(long ptrAddress);

    private Ptr ptr = Ptr.NULLPTR;

}
