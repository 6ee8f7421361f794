/*
 * Wraps a native collection of features and returns its members as Feature wrappers built with
 * menOwn false around the addresses the natives return. A feature can be fetched by primary-key
 * id, by internal index, or as the first or last entry, and getSize gives the count.
 */
package com.obrilio.nagrand.data;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;

/**
 * <h1>FeatureCollection</h1>
 * 要素几何的集合
 *
 * <p>
 *
 */
public class FeatureCollection extends DataElement {

    private Ptr ptr;

    public static long getPtrAddress(FeatureCollection object) {
        return object.ptr.getPtrAddress();
    }

    /**
     * 构造函数
     *
     * @param ptrAddress native指针地址
     */
    public FeatureCollection(long ptrAddress, boolean menOwn) {
        // DataElement gets the upcast address, while the Ptr keeps the original address that every
        // native call in this class uses.
        super(FeatureCollection.upcast(ptrAddress), menOwn);
        this.ptr = PtrProvider.getInstance().createPtr(ptrAddress, menOwn, this);
    }

    /**
     * 根据id查找要素
     *
     * @param id 主键
     * @return 要素
     */
    public Feature getFeature(long id) {
        // Overload choice matters here: getFeature(5) binds to the int index version, so an id
        // must be passed as a long, e.g. getFeature(5L).
        return new Feature(nGetFeature(ptr.getPtrAddress(), id), false);
    }

    /**
     * 根据内部下标查找Feature(非主键的id！）
     *
     * @param index 内部下标
     * @return
     */
    public Feature getFeature(int index) {
        return new Feature(nGetFeatureByIndex(ptr.getPtrAddress(), index), false);
    }

    /**
     * 获取Feature个数
     *
     * @return 返回Feature 个数
     */
    public int getSize() {
        return nSize(ptr.getPtrAddress());
    }

    /**
     * 返回第一个元素
     *
     * @return 返回第一个元素的引用
     */
    public Feature getFirstFeature() {
        return new Feature(nGetFirstFeature(ptr.getPtrAddress()), false);
    }

    /**
     * 返回最后一个元素
     *
     * @return 返回最后一个元素的引用
     */
    public Feature getEedFeature() {
        // Reads the last entry through nGetEndFeature and, like the other getters, returns a new
        // non-owning wrapper on every call.
        return new Feature(nGetEndFeature(ptr.getPtrAddress()), false);
    }

    /**
     * 获取FeatureCollection中的name
     *
     * @return String
     */
    public String getName() {
        return nGetName(ptr.getPtrAddress());
    }

    @Override
    public int destructor() {
        super.destructor();
        this.ptr.reset(Ptr.NULLPTR);
        return 0;
    }

    // ======= native method start ======
    private static native long nGetFeature(long pointer, long id);

    private static native long nGetFeatureByIndex(long pointer, int index);

    private static native int nSize(long pointer);

    private static native long nGetFirstFeature(long pointer);

    private static native long nGetEndFeature(long pointer);

    private static native String nGetName(long pointer);

    private static native long upcast(long pointer);

    // ======= native method end ======
}
