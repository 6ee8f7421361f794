package com.obrilio.nagrand.view.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 指南针
 * <p>
 * The SDK name of com.midaza.widget.Compass, which does the drawing; both names stay usable.
 */
public class Compass extends com.midaza.widget.Compass {

    public Compass(Context context) {
        super(context);
    }

    public Compass(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Compass(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
