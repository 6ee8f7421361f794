/*
 * Wraps a native coordinate array sequence as a CoordinateSequence. The parent holds the address
 * returned by the native upcast, while this class keeps its own Ptr on the original address with
 * the same ownership flag.
 */
package com.obrilio.nagrand.geos;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;

/**
 * CoordinateArraySequence.h
 * 代表坐标数组
 */
public class CoordinateArraySequence extends CoordinateSequence {
    public static long getPtrAddress(CoordinateArraySequence object) {
        return object.ptr.getPtrAddress();
    }

    /**
     * 构造函数
     * @param ptrAddress
     * @param menOwn
     */
    public CoordinateArraySequence(long ptrAddress,boolean menOwn){
        super(upcast(ptrAddress),menOwn);
        ptr = PtrProvider.getInstance().createPtr(ptrAddress, menOwn, this);
    }

    @Override
    public int destructor() {
        // Lets the parent run its native delete first, then clears only this class's Ptr.
        super.destructor();
        ptr.reset(Ptr.NULLPTR);
        return 0;
    }

    private static native long upcast(long ptrAddress);

    private Ptr ptr = Ptr.NULLPTR;

}
