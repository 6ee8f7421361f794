package com.obrilio.nagrand.view.gestures;

import android.content.Context;
import android.view.MotionEvent;

/**
 * 两指上下推动(倾斜)手势检测器
 * <p>
 * A shove begins when a second finger goes down roughly level with the first (the line through
 * them within about 20 degrees of horizontal), goes on with every move of two or more fingers and
 * ends when a finger is lifted. The listener reads the fingers from getEvent().
 */
public class ShoveGestureDetector {

    /**
     * Largest angle, in radians, between the finger line and the horizontal.
     */
    private static final double MAX_LEVEL_ANGLE = 0.35;

    private final OnShoveGestureListener mListener;
    private MotionEvent mCurrEvent;
    private boolean mGestureInProgress;

    public ShoveGestureDetector(Context context, OnShoveGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        mCurrEvent = event;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!mGestureInProgress && isLevel(event)) {
                    mGestureInProgress = mListener.onShoveBegin(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mGestureInProgress && event.getPointerCount() > 1) {
                    mListener.onShove(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mGestureInProgress) {
                    mGestureInProgress = false;
                    mListener.onShoveEnd(this);
                }
                break;
        }
        return true;
    }

    private boolean isLevel(MotionEvent event) {
        double angle = Math.abs(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
        return angle < MAX_LEVEL_ANGLE || angle > Math.PI - MAX_LEVEL_ANGLE;
    }

    /**
     * 当前触摸事件
     */
    public MotionEvent getEvent() {
        return mCurrEvent;
    }

    public interface OnShoveGestureListener {
        boolean onShove(ShoveGestureDetector detector);

        /**
         * @return true to follow the shove
         */
        boolean onShoveBegin(ShoveGestureDetector detector);

        void onShoveEnd(ShoveGestureDetector detector);
    }

    public static class SimpleOnShoveGestureListener implements OnShoveGestureListener {
        @Override
        public boolean onShove(ShoveGestureDetector detector) {
            return false;
        }

        @Override
        public boolean onShoveBegin(ShoveGestureDetector detector) {
            return true;
        }

        @Override
        public void onShoveEnd(ShoveGestureDetector detector) {
        }
    }
}
