/*
 * Adds paging counters to DataList. Each counter is a native read that takes this list's address
 * and the POI type code that DataList reports through getPOIType.
 */
package com.obrilio.nagrand.data;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;

/**
 * <h1>PagingList</h1>
 * <p/>
 * PagingList 分页类型
 *
 */
public abstract class PagingList<T> extends DataList<T> {
    private Ptr ptr = Ptr.NULLPTR;

    public static long getPtrAddress(PagingList object) {
        return object.ptr.getPtrAddress();
    }

    /**
     * 构造器
     *
     * @param ptrAddress
     */
    protected PagingList(long ptrAddress, boolean menOwn) {
        // Unlike the other wrappers, this passes the address to DataList without an upcast; the
        // concrete location subclass upcasts it before calling here.
        super(ptrAddress, menOwn);
        this.ptr = PtrProvider.getInstance().createPtr(ptrAddress, menOwn, this);
    }

    /**
     * 分页起始条目相对于所有条目的索引,从1开始
     *
     * @return
     */
    public int getStart() {
        // All three counters pass getPOIType(), so the subclass's type code is part of every read.
        return nGetStart(ptr.getPtrAddress(), getPOIType());
    }

    /**
     * 单页条目数量
     *
     * @return
     */
    public int getCount() {
        return nGetCount(ptr.getPtrAddress(), getPOIType());
    }

    /**
     * 总条目数
     *
     * @return
     */
    public int getTotal() {
        return nGetTotal(ptr.getPtrAddress(), getPOIType());
    }

    @Override
    public int destructor() {
        super.destructor();
        this.ptr.reset(Ptr.NULLPTR);
        return 0;
    }

    private static native int nGetCount(long pointer, int poiType);

    private static native int nGetStart(long pointer, int poiType);

    private static native int nGetTotal(long pointer, int poiType);
}
