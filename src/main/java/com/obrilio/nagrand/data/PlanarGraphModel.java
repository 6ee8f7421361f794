/*
 * Location wrapper for planar-graph entries, created by the location lists when the type key is
 * PLANARGRAPH. It is also the base of FloorModel, so FloorModel's upcast result is the input to
 * this class's upcast.
 */
package com.obrilio.nagrand.data;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;

public class PlanarGraphModel extends LocationModel {
    private Ptr ptr = Ptr.NULLPTR;

    public static long getPtrAddress(PlanarGraphModel object) {
        return object.ptr.getPtrAddress();
    }

    public PlanarGraphModel(long ptrAddress, boolean menOwn) {
        super(PlanarGraphModel.upcast(ptrAddress), menOwn);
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
