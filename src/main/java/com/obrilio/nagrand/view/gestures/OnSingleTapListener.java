/*
 * Receives a single tap on a MapView at the screen point (x, y); the DEFAULT instance implements
 * it as a no-op, so every tap is ignored.
 */
package com.obrilio.nagrand.view.gestures;

import com.obrilio.nagrand.view.MapView;

/**
 * 单击监听器
 */
public interface OnSingleTapListener {

    static OnSingleTapListener DEFAULT = new OnSingleTapListener() {

        @Override
        public void onSingleTap(MapView mapView, float x, float y) {
        }
    };

    /**
     * @param x 屏幕x坐标
     * @param y 屏幕y坐标
     */
    void onSingleTap(MapView mapView, float x, float y);
}
