/*
 * Int codes for how the route line is displayed. DynamicNavigateParams defaults mLineMode to
 * CHANGE_COLOR, not DEFAULT.
 */
package com.obrilio.nagrand.navigate;

/**
 * 线的显示模式
 *
 */
public interface LineMode {
    /**
     * 裁剪
     */
    public final static int CLIP = 2;

    /**
     * 改变颜色
     */
    public final static int CHANGE_COLOR = 1;
    public final static int DEFAULT = 0;
}
