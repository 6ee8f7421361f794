/*
 * Wraps a native point, either from an existing address or by creating a new, owned one from a
 * coordinate's x and y.
 */
package com.obrilio.nagrand.geos;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;

/**
 * Point.h
 */
public class Point extends Geometry {
    public static long getPtrAddress(Point object) {
        return object.ptr.getPtrAddress();
    }

    public Point(long ptrAddress,boolean menOwn){
        super(upcast(ptrAddress),menOwn);
        ptr = PtrProvider.getInstance().createPtr(ptrAddress,menOwn,this);
    }

    public Point(Coordinate coordinate){
        // The new native point is always owned by this wrapper.
        this(new_Point(coordinate.getX(),coordinate.getY()),true);
    }

    @Override
    public int destructor() {
        super.destructor();
        // Cleared after the parent's delete call has run.
        ptr.reset(Ptr.NULLPTR);
        return 0;
    }

    private static native long new_Point(double x, double y);
    private static native long upcast(long ptrAddress);


    private Ptr ptr = Ptr.NULLPTR;
}
