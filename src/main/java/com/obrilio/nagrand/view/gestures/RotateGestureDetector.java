/*
 * Follows a two-finger gesture as the touch events are passed in one by one, and turns them into
 * begin, update and end calls on one listener. Only the boolean mGestureInProgress is kept between
 * events, and it decides whether moves and lifts reach the listener; the last event is kept so the
 * listener can read the fingers from it.
 */
package com.obrilio.nagrand.view.gestures;

import android.content.Context;
import android.view.MotionEvent;

/**
 * 两指旋转手势检测器
 * <p>
 * A rotation begins when a second finger goes down, goes on with every move of two or more
 * fingers and ends when a finger is lifted. The listener reads the fingers from getEvent().
 */
public class RotateGestureDetector {

    private final OnRotateGestureListener mListener;
    private MotionEvent mCurrEvent;
    private boolean mGestureInProgress;

    public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        mCurrEvent = event;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!mGestureInProgress) {
                    // The listener's answer decides whether this gesture is followed; on false,
                    // moves are not reported until a later finger goes down.
                    mGestureInProgress = mListener.onRotateBegin(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with a single finger left is not reported as a rotation.
                if (mGestureInProgress && event.getPointerCount() > 1) {
                    mListener.onRotate(this);
                }
                break;
            // Any lift ends the gesture, even when two of three fingers are still down; a new
            // second finger then starts another.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mGestureInProgress) {
                    mGestureInProgress = false;
                    mListener.onRotateEnd(this);
                }
                break;
        }
        // Returns true for every event, whatever the action.
        return true;
    }

    /**
     * 当前触摸事件
     */
    public MotionEvent getEvent() {
        // Null until onTouchEvent has run once.
        return mCurrEvent;
    }

    public interface OnRotateGestureListener {
        boolean onRotate(RotateGestureDetector detector);

        /**
         * @return true to follow the rotation
         */
        boolean onRotateBegin(RotateGestureDetector detector);

        void onRotateEnd(RotateGestureDetector detector);
    }

    public static class SimpleOnRotateGestureListener implements OnRotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }

        @Override
        public boolean onRotateBegin(RotateGestureDetector detector) {
            // Returns true, so a subclass that overrides only onRotate still receives the moves.
            return true;
        }

        @Override
        public void onRotateEnd(RotateGestureDetector detector) {
        }
    }
}
