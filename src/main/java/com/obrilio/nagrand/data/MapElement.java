/*
 * Native key/value map element: values are added by key and read back as non-owning Element
 * wrappers. Feature.Builder fills one with attributes, and Param reads MapElement-typed values
 * through it.
 */
package com.obrilio.nagrand.data;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;

/**
 * <h1>MapElement</h1>
 * For internal use
 *
 */
public class MapElement extends Element {
    private Ptr ptr = Ptr.NULLPTR;

    public static long getPtrAddress(MapElement object) {
        return object.ptr.getPtrAddress();
    }

    protected MapElement(long ptrAddress, boolean menOwn) {
        super(MapElement.upcast(ptrAddress), menOwn);
        this.ptr = PtrProvider.getInstance().createPtr(ptrAddress, menOwn, this);
    }

    public MapElement() {
        // Creates a new native map that this wrapper owns.
        this(new_MapElement(), true);
    }

    /**
     * 添加元素
     *
     * @param key     String key
     * @param element 元素数据
     */
    public void addElement(String key, Element element) {
        nAddElement(ptr.getPtrAddress(), key, Element.getPtrAddress(element));
        // transferOwner runs only after the native add has received the element's address, which
        // is taken from the element's Element-level Ptr.
        element.getPtr().transferOwner();
    }

    /**
     * 获取Native元素
     *
     * @param key String key
     * @return element 元素
     */
    public Element getElement(String key) {
        // Returns a new non-owning wrapper on each call, even for a key that was read before.
        return new Element(
                nGetElement(ptr.getPtrAddress(), key), false);
    }

    @Override
    public int destructor() {
        super.destructor();
        this.ptr.reset(Ptr.NULLPTR);
        return 0;
    }

    // ======= native method start ======
    private native static void nAddElement(long pointer, String key, long native_Element);

    private native static long nGetElement(long pointer, String key);

    private static native long new_MapElement();

    private static native long upcast(long ptrAddress);

    // ======= native method end ======
}
