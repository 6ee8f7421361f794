/*
 * Wraps a native polygon. Geometry receives the upcast address, while this class keeps its own Ptr
 * on the given address with the same ownership flag.
 */
package com.obrilio.nagrand.geos;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;

/**
 * Polygon.h
 */
public class Polygon extends Geometry {

    public static long getPtrAddress(Polygon object) {
        return object.ptr.getPtrAddress();
    }

    protected Polygon(long ptrAddress, boolean menOwn){
        super(upcast(ptrAddress),menOwn);
        ptr = PtrProvider.getInstance().createPtr(ptrAddress, menOwn, this);
    }

    @Override
    public int destructor() {
        super.destructor();
        // Cleared after the parent's delete call has run.
        ptr.reset(Ptr.NULLPTR);
        return 0;
    }

    private static native long upcast(long ptrAddress);

    private Ptr ptr = Ptr.NULLPTR;
}
