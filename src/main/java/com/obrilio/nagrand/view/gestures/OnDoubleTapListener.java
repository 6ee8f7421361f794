package com.obrilio.nagrand.view.gestures;

import com.obrilio.nagrand.view.MapView;

/**
 * 双击监听器
 */
public interface OnDoubleTapListener {

    /**
     * Returns true, so a MapView without its own listener still zooms in on a double tap.
     */
    static OnDoubleTapListener DEFAULT = new OnDoubleTapListener() {

        @Override
        public boolean onDoubleTap(MapView mapView, float x, float y) {
            return true;
        }
    };

    /**
     * @return true:地图放大	false:不做处理
     */
    boolean onDoubleTap(MapView mapView, float x, float y);
}
