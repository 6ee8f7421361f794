/*
 * Map entry wrapper whose values are read by key through the Params below. region and coordinate
 * are typed as MapElement, so Param returns non-owning nested map wrappers, and fields such as
 * box, polygons, lon, lat and alt are then read from those.
 */
package com.obrilio.nagrand.data;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;

/**
 * <h1>MapModel</h1>
 * Map  元素
 *
 * <ol>
 * <li>LocationModel</li>
 * </ol>
 */
public class MapModel extends DataElement {
    public static final Param<Long> id = new Param<Long>("id", Long.class);
    /**
     * The field is named POI but its key is poi; the value is read as a Long.
     */
    public static final Param<Long> POI = new Param<Long>("poi", Long.class);
    public static final Param<String> display = new Param<String>("display", String.class);
    public static final Param<String> address = new Param<String>("address", String.class);
    public static final Param<String> name = new Param<String>("name", String.class);

    /**
     * 地图可展示区域元素
     *
     * <ol>
     * <li>box</li>永不为空
     * <li>polygons </li>可能为空
     * </ol>
     */
    public static final Param<MapElement> region = new Param<MapElement>("region", MapElement.class);

    /**
     * 地图经纬度中心点坐标 ,包含高度
     *
     * <ol>
     * <li>lon</li>永不为空
     * <li>lat </li>永不为空
     * <li>alt </li>可能为空
     * </ol>
     */
    public static final Param<MapElement> coordinate = new Param<MapElement>("coordinate", MapElement.class);

    private Ptr ptr = Ptr.NULLPTR;

    public static long getPtrAddress(MapModel object) {
        return object.ptr.getPtrAddress();
    }

    /**
     * DataElement gets the upcast address, and the Ptr keeps the original one.
     */
    public MapModel(long ptrAddress, boolean menOwn) {
        super(MapModel.upcast(ptrAddress), menOwn);
        this.ptr = PtrProvider.getInstance().createPtr(ptrAddress, menOwn, this);
    }

    @Override
    public int destructor() {
        super.destructor();
        this.ptr.reset(Ptr.NULLPTR);
        return 0;
    }

    private static native long upcast(long ptrAddress);
}
