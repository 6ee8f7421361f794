/*
 * Wraps a native region entry whose code (a Long) and name (a String) are read by key through
 * Param.get. As with the other wrappers, DataElement holds the upcast address and this class's Ptr
 * holds the original one.
 */
package com.obrilio.nagrand.data;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;

public class RegionModel extends DataElement {
    public static final Param<Long> code = new Param<Long>("code", Long.class);
    public static final Param<String> name = new Param<String>("name", String.class);

    private Ptr ptr;

    public static long getPtrAddress(RegionModel object) {
        return object.ptr.getPtrAddress();
    }

    public RegionModel(long ptrAddress, boolean menOwn) {
        super(RegionModel.upcast(ptrAddress), menOwn);
        this.ptr = PtrProvider.getInstance().createPtr(ptrAddress, menOwn, this);
    }

    @Override
    public int destructor() {
        super.destructor();
        this.ptr.reset(Ptr.NULLPTR);
        return 0;
    }

    // ======= native method start ======
    private static native long upcast(long ptrAddress);
    // ======= native method end ======
}
