/*
 * Location wrapper for a floor, made by the location lists when an entry's type is FLOOR. It adds
 * only the default_ parameter to PlanarGraphModel; the trailing underscore is needed because
 * default is a Java keyword.
 */
package com.obrilio.nagrand.data;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;

public class FloorModel extends PlanarGraphModel {

    /**
     * 是否是default模型
     */
    public static final Param<Boolean> default_ = new Param<Boolean>("default", Boolean.class);

    private Ptr ptr = Ptr.NULLPTR;

    public static long getPtrAddress(FloorModel object) {
        return object.ptr.getPtrAddress();
    }

    public FloorModel(long ptrAddress, boolean menOwn) {
        super(FloorModel.upcast(ptrAddress), menOwn);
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
