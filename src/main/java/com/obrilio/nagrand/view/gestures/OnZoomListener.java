/*
 * Receives zoom gestures on a MapView: preZoom when two fingers go down and postZoom when they
 * lift, both with a point (x, y), and onZoom with the direction, true for zooming in; the DEFAULT
 * instance ignores all three.
 */
package com.obrilio.nagrand.view.gestures;

import com.obrilio.nagrand.view.MapView;

/**
 * 缩放监听器
 */
public interface OnZoomListener {

    static OnZoomListener DEFAULT = new OnZoomListener() {

        @Override
        public void preZoom(MapView mapView, float x, float y) {
        }

        @Override
        public void postZoom(MapView mapView, float x, float y) {
        }

        @Override
        public void onZoom(MapView mapView, boolean zoomIn) {
        }
    };

    /**
     * 两指按下，缩放开始
     */
    void preZoom(MapView mapView, float x, float y);

    /**
     * 手指抬起，缩放结束
     */
    void postZoom(MapView mapView, float x, float y);

    /**
     * @param zoomIn true:放大	false:缩小
     */
    void onZoom(MapView mapView, boolean zoomIn);
}
