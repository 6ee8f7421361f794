/*
 * Receives a MapView's skew through three callbacks, each given the current skew angle, named for
 * its start, its course and its end; the DEFAULT instance implements all three as no-ops.
 */
package com.obrilio.nagrand.view.gestures;

import com.obrilio.nagrand.view.MapView;

/**
 * 倾斜监听器
 */
public interface OnSkewListener {

    static OnSkewListener DEFAULT = new OnSkewListener() {

        @Override
        public void onSkewBegin(MapView mapView, double skew) {
        }

        @Override
        public void onSkew(MapView mapView, double skew) {
        }

        @Override
        public void onSkewEnd(MapView mapView, double skew) {
        }
    };

    /**
     * @param skew 当前倾斜角度
     */
    void onSkewBegin(MapView mapView, double skew);

    void onSkew(MapView mapView, double skew);

    void onSkewEnd(MapView mapView, double skew);
}
