/*
 * Base wrapper for workspace location entries. The string constants are the values of the type key
 * that the location lists compare against to choose BuildingModel, PlanarGraphModel or FloorModel.
 * Each Param names a key and the Java type its value is read as, through Param.get on this object.
 */
package com.obrilio.nagrand.data;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;

/**
 * <h1>LocationModel</h1>
 * Workspace 元素
 *
 */
public class LocationModel extends DataElement {
    /**
     * LocationModel中LOCATION元素
     */
    public static final String LOCATION = "LOCATION";
    /**
     * LocationModel中BUILDING元素
     */
    public static final String BUILDING = "BUILDING";
    /**
     * LocationModel中FLOOR元素
     */
    public static final String FLOOR = "FLOOR";
    /**
     * LocationModel中PLANARGRAPH元素
     */
    public static final String PLANARGRAPH = "PLANARGRAPH";
    /**
     * LocationModel中id键值为Long
     */
    public static final Param<Long> id = new Param<Long>("id", Long.class);
    /**
     * LocationModel中name键值为String
     */
    public static final Param<String> name = new Param<String>("name", String.class);
    /**
     * LocationModel中address键值为String
     */
    public static final Param<String> address = new Param<String>("address", String.class);
    /**
     * LocationModel中parent键值为Long
     */
    public static final Param<Long> parent = new Param<Long>("parent", Long.class);
    /**
     * LocationModel中type键值为String
     */
    public static final Param<String> type = new Param<String>("type", String.class);
    /**
     * LocationModel中display键值为String
     */
    public static final Param<String> display = new Param<String>("display", String.class);
    /**
     * LocationModel中category键值为Long
     */
    public static final Param<Long> category = new Param<Long>("category",
            Long.class);
    private Ptr ptr = Ptr.NULLPTR;

    public static long getPtrAddress(LocationModel object) {
        return object.ptr.getPtrAddress();
    }

    /**
     * 构造函数
     *
     * @param ptrAddress native指针地址
     */
    protected LocationModel(long ptrAddress, boolean menOwn) {
        // Protected, so code outside this package gets instances only through subclasses, while
        // the lists in this package call it directly.
        super(LocationModel.upcast(ptrAddress), menOwn);
        this.ptr = PtrProvider.getInstance().createPtr(ptrAddress, menOwn, this);
    }

    @Override
    public String toString() {
        // Reads the name key from native data on every call; nothing is cached on the Java side.
        return name.get(this);
    }

    @Override
    public int destructor() {
        // When called on a subclass such as FloorModel, this runs inside the subclass's
        // super.destructor() call, so the base levels are cleared before the subclass's own Ptr.
        super.destructor();
        this.ptr.reset(Ptr.NULLPTR);
        return 0;
    }

    private static native long upcast(long ptrAddress);
}
