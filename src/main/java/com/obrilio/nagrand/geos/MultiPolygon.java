/*
 * Wraps a native multipolygon, built by GeometryFactory from JTS polygons or from native polygon
 * addresses. Geometry gets the upcast address while this class keeps its own Ptr.
 */
package com.obrilio.nagrand.geos;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;

/**
 * MultiPolygon.h
 */
public class MultiPolygon extends Geometry {

    public static long getPtrAddress(MultiPolygon object) {
        return object.ptr.getPtrAddress();
    }

    protected MultiPolygon(long ptrAddress, boolean menOwn){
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
