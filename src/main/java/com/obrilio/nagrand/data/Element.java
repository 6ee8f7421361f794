/*
 * Wraps a native value node that holds a scalar, string, array or map, and reads it through static
 * native getters that take the raw address kept in this class's own Ptr. Ref receives the upcast
 * address, while this class keeps the address as given. Each subclass in this package repeats that
 * split, so every level of the hierarchy holds its own Ptr. ElementType turns the native type code
 * into an enum.
 */
package com.obrilio.nagrand.data;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;
import com.obrilio.nagrand.core.Ref;

/**
 * <h1>Element</h1>
 * 元素，
 * 一般为name，value类型数据,属于BambooSDK原生数据类型
 *
 */
public class Element extends Ref {

    /**
     * Starts as Ptr.NULLPTR because field initializers run only after the super constructor
     * returns; the constructor then replaces it, and destructor puts NULLPTR back.
     */
    private Ptr ptr = Ptr.NULLPTR;

    /**
     * Static accessor that Feature, MapElement and Param use to pass this element's native address
     * into their own native calls.
     */
    public static long getPtrAddress(Element object) {
        return object.ptr.getPtrAddress();
    }

    public Element(long ptrAddress, boolean menOwn) {
        // Ref gets the upcast address, but the Ptr below wraps the unconverted ptrAddress, which
        // is what every native getter here receives. menOwn is passed to both.
        super(Element.upcast(ptrAddress), menOwn);
        this.ptr = PtrProvider.getInstance().createPtr(ptrAddress, menOwn, this);
    }

    @Override
    public int destructor() {
        // Ref is torn down before this level's Ptr is cleared, and the method always returns 0.
        super.destructor();

        this.ptr.reset(Ptr.NULLPTR);

        return 0;
    }

    /**
     * 返回数据类型
     *
     * @return
     */
    public ElementType getType() {
        // Reads the native type code and maps it with ElementType.getState, so an unrecognised
        // code is reported as INT32.
        return ElementType.getState(nGetType(ptr.getPtrAddress()));
    }

    /**
     * 获取Int类型值
     *
     * @return
     */

    public int getInt() {
        return nGetInt(ptr.getPtrAddress());
    }

    /**
     * 获取Long类型值
     *
     * @return
     */
    public long getLong() {
        return nGetLong(ptr.getPtrAddress());
    }

    /**
     * 获取Float类型值
     *
     * @return
     */
    public float getFloat() {
        return nGetFloat(ptr.getPtrAddress());
    }

    /**
     * 获取Double类型值
     *
     * @return
     */
    public double getDouble() {
        return nGetDouble(ptr.getPtrAddress());
    }

    /**
     * 获取Boolean类型值
     *
     * @return
     */

    public boolean getBoolean() {
        return nGetBoolean(ptr.getPtrAddress());
    }

    /**
     * 获取String类型值
     *
     * @return
     */
    public String getString() {
        return nGetString(ptr.getPtrAddress());
    }

    /**
     * 获取内部Size ,仅在 数组和map类型中使用
     *
     * @return
     */
    public int getSize() {
        return nGetSize(ptr.getPtrAddress());
    }

    private static native long upcast(long ptrAddress);

    private static native int nGetType(long ptrAddress);

    private static native int nGetInt(long ptrAddress);

    private static native long nGetLong(long ptrAddress);

    private static native float nGetFloat(long ptrAddress);

    private static native double nGetDouble(long ptrAddress);

    private static native boolean nGetBoolean(long ptrAddress);

    private static native String nGetString(long ptrAddress);

    private static native int nGetSize(long ptrAddress);

    /**
     * <h1>ElementType</h1>
     * <p>
     * Element 的类型
     *
     *
     */
    enum ElementType {
        NIL(0),
        /**
         * INT32
         */
        INT32(1),
        /**
         * UINT32
         */
        UINT32(2),
        /**
         * INT64
         */
        INT64(3),
        /**
         * UINT64
         */
        UINT64(4),
        /**
         * FLOAT
         */
        FLOAT(5),
        /**
         * DOUBLE
         */
        DOUBLE(6),
        /**
         * BOOL
         */
        BOOL(7),
        /**
         * STRING
         */
        STRING(8),
        /**
         * ARRAY
         */
        ARRAY(9),
        /**
         * MAP<String,value>
         */
        MAP(10);

        int state;

        /**
         * Linear search over values(). For example, code 10 yields MAP, while a code with no
         * match, such as 11, falls through to INT32 rather than NIL.
         */
        public static ElementType getState(int state) {
            for (ElementType type : values()) {
                if (type.state == state) {
                    return type;
                }
            }

            return INT32;
        }

        ElementType(int state) {
            this.state = state;
        }

    }
}
