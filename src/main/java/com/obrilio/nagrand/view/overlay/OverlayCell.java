/*
 * Contract for a map overlay that holds a geo coordinate and a floor, and is moved to the screen
 * point given to position.
 */
package com.obrilio.nagrand.view.overlay;

/**
 * 基础覆盖物
 * <p>
 * 如需要特殊效果需要自行实现
 */

public interface OverlayCell {

    /**
     * NativeOverlayController hides every cell while its floor id equals this value.
     */
    public final static long OVERLAY_DEFAULT_FLOOR_ID = -1;

    public static enum DisplayMode {
        ALWAY,              // 一直显示
        PASSIVITY,          // 被动显示
        IMITIATIVE          // 主动显示
    }

    void init(double[] geoCoordinate);

    double[] getGeoCoordinate();

    void position(double[] screenPoints);

    long getFloorId();
}
