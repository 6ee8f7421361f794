/*
 * The view is its own click listener, keeps its state in one boolean and repaints from it on every
 * draw, so the colour and knob side always follow that boolean.
 */
package io.dcloud.H5E219DFF.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch drawn as a rounded track with a round knob. A tap flips it, then tells the
 * listener; setOpened only shows a state and tells no one.
 */
public class SwitchView extends View implements View.OnClickListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean opened;
    private OnStateChangedListener listener;

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Another setOnClickListener call on this view would replace this one, and taps would stop
        // toggling.
        setOnClickListener(this);
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The state flips before the listener runs, so isOpened inside toggleToOn already returns
        // true.
        setOpened(!opened);
        if (listener != null) {
            if (opened) {
                listener.toggleToOn(this);
            } else {
                listener.toggleToOff(this);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        paint.setColor(opened ? Color.rgb(0x2B, 0x7B, 0xD6) : Color.rgb(0xBB, 0xBB, 0xBB));
        track.set(0, 0, w, h);
        // Corner radii of h/2 make both ends of the track full semicircles.
        canvas.drawRoundRect(track, h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        // The knob has radius h/2 - 3, leaving a 3-pixel rim, and its centre sits h/2 from one
        // end. For example, w 100 and h 40 put it at x 20 when off and x 80 when on, with radius
        // 17.
        canvas.drawCircle(opened ? w - h / 2 : h / 2, h / 2, h / 2 - 3, paint);
    }

    public interface OnStateChangedListener {
        void toggleToOn(SwitchView view);

        void toggleToOff(SwitchView view);
    }
}
