/*
 * Wraps a native line string. It passes the upcast address to Geometry while keeping its own Ptr
 * on the given address with the same ownership flag.
 */
package com.obrilio.nagrand.geos;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;

/**
 * LineString.h
 */
public class LineString extends Geometry {
    public static long getPtrAddress(LineString object) {
        return object.ptr.getPtrAddress();
    }

    protected LineString(long ptrAddress, boolean menOwn){
        super(upcast(ptrAddress),menOwn);
        ptr = PtrProvider.getInstance().createPtr(ptrAddress, menOwn, this);
    }

    @Override
    public int destructor() {
        super.destructor();
        // Runs after the parent's delete call, so this Ptr no longer holds that address.
        ptr.reset(Ptr.NULLPTR);
        return 0;
    }

    private static native long upcast(long ptrAddress);

    private Ptr ptr = Ptr.NULLPTR;

}
