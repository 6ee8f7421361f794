/*
 * Text view used as an overlay cell that keeps the geo coordinate given to init and a public floor
 * id, and centres itself on the screen point passed to position.
 */
package com.obrilio.nagrand.view.overlay;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 文本覆盖物
 */

public class TextOverlay extends TextView implements OverlayCell {

    private double[] geoCoordinate;
    /**
     * Stays 0 unless set; it must match the controller's floor id for the text to appear.
     */
    public long mFloorId;

    public TextOverlay(Context context) {
        super(context);
    }

    public TextOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(double[] geoCoordinate) {
        this.geoCoordinate = geoCoordinate;
        this.setTextColor(Color.BLUE);
    }

    @Override
    public double[] getGeoCoordinate() {
        return geoCoordinate;
    }

    @Override
    public void position(double[] screenPoints) {
        // Centres on the point using integer halves: width 80 and height 30 at (200, 100) give x
        // 160 and y 85.
        this.setX((float) screenPoints[0] - this.getWidth() / 2);
        this.setY((float) screenPoints[1] - this.getHeight() / 2);
    }

    @Override
    public long getFloorId() {
        return mFloorId;
    }
}
