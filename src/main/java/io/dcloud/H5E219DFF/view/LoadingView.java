/*
 * A LinearLayout built in code and used from XML through its two-argument constructor. It stacks a
 * progress bar over a white message line on a translucent backdrop, and show and hide only toggle
 * its visibility.
 */
package io.dcloud.H5E219DFF.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Overlay with a spinner and a message, shown while the screen waits.
 */
public class LoadingView extends LinearLayout {

    private TextView msgView;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // 0x88000000 is ARGB: alpha 0x88, about 53 percent, over black.
        setBackgroundColor(0x88000000);
        addView(new ProgressBar(context));
        msgView = new TextView(context);
        msgView.setTextColor(Color.WHITE);
        addView(msgView);
    }

    public void setLoadingMsg(String msg) {
        msgView.setText(msg);
    }

    public void showLoading() {
        setVisibility(VISIBLE);
    }

    public void hideLoading() {
        // GONE rather than INVISIBLE, so the overlay takes no layout space while hidden.
        setVisibility(GONE);
    }
}
