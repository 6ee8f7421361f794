package com.obrilio.nagrand.navigate;

/**
 * 导航显示模式
 *
 */
public interface DynamicNavigationMode {
    /**
     * 跟随方向
     */
    public final static int FOLLOW = 0;

    /**
     * 正北方向
     */
    public final static int NORTH = 1;

}
