/*
 * Plain data holder for a map action: a clip coordinate, three direction components, a mode and a
 * flag for leaving the route. Loading the class runs nRegister once in its static initializer,
 * before any instance exists.
 */
package com.obrilio.nagrand.navigate;

import com.obrilio.nagrand.geos.Coordinate;

/**
 * 地图处理的类，当动态导航结束时，接受地图的反馈
 */
public class NavigateMapOperate {

    /**
     * 裁剪点
     */
    public Coordinate mClipCoordinate;
    /**
     * 手机朝向
     */
    public double mDirectionX;
    public double mDirectionY;
    public double mDirectionZ;
    /**
     * 地图操作的动作
     */
    public int mMode;
    /**
     * 是否是离开路线
     */
    public boolean mIsUnusual;

    /**
     * mIsUnusual is not set here, so it keeps the default false.
     */
    public NavigateMapOperate(Coordinate clipCoordinate, int mode, double directionX, double directionY, double directionZ) {
        mMode = mode;
        mClipCoordinate = clipCoordinate;
        mDirectionX = directionX;
        mDirectionY = directionY;
        mDirectionZ = directionZ;
    }

    public NavigateMapOperate() {
    }

    /**
     * Builds the clip coordinate from three doubles. Only this constructor sets mIsUnusual.
     */
    public NavigateMapOperate(int mode, double directionX, double directionY, double directionZ, double cooX, double cooY, double cooZ, boolean isUnusual) {
        this.mMode = mode;
        this.mDirectionX = directionX;
        this.mDirectionY = directionY;
        this.mDirectionZ = directionZ;
        this.mClipCoordinate = new Coordinate(cooX, cooY, cooZ);
        mIsUnusual = isUnusual;
    }
    private static native void nRegister();

    static {
        nRegister();
    }


}
