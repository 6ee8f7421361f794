/*
 * A TextView button that toggles between two labels on each click and tells a listener the new
 * state. The state is read back from the shown text rather than stored.
 */
package com.obrilio.nagrand.view.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.obrilio.nagrand.tools.ViewUtils;

public class Switch extends TextView {
    /**
     * Optional; without a listener, a click only swaps the text.
     */
    private OnSwitchListener listener;
    private String textOn;
    private String textOff;

    public Switch(Context context) {
        super(context);

        this.setTextSize(8);
        this.setPadding(ViewUtils.dip2px(context, 5), 0, ViewUtils.dip2px(context, 5), 0);
        this.setText("default");
        this.setBackgroundColor(Color.parseColor("#AAAAAAAA"));
        this.setTextColor(Color.BLACK);
        this.setGravity(Gravity.CENTER);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any text other than textOn, including the initial "default", counts as off, so
                // the first click turns it on. The listener gets the new state.
                boolean on = Switch.this.getText().equals(Switch.this.textOn);
                setText(on ? textOff : textOn);
                if (listener != null) {
                    listener.onSwitch(Switch.this, !on);
                }
            }
        });
    }

    /**
     * set switch to on/off
     *
     * @param on
     */
    public void setStatus(boolean on) {
        // Changes only the text; the listener is not notified.
        setText(on ? textOn : textOff);
    }

    public void setTextOn(String textOn) {
        this.textOn = textOn;
    }

    public void setTextOff(String textOff) {
        this.textOff = textOff;
    }


    public void setOnSwitchListener(OnSwitchListener listener) {
        this.listener = listener;
    }

    /**
     * on/off switch listener
     */
    public interface OnSwitchListener {
        void onSwitch(Switch view, boolean on);
    }
}
