/*
 * Receives a long press on a MapView at a point (x, y); the DEFAULT instance does nothing with any
 * press.
 */
package com.obrilio.nagrand.view.gestures;

import com.obrilio.nagrand.view.MapView;

/**
 * 长按监听器
 */
public interface OnLongPressListener {

    static OnLongPressListener DEFAULT = new OnLongPressListener() {

        @Override
        public void onLongPress(MapView mapView, float x, float y) {
        }
    };

    void onLongPress(MapView mapView, float x, float y);
}
