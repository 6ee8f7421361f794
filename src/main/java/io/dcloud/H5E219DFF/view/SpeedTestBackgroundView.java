/*
 * Draws a filled wedge that starts at 150 degrees and sweeps mCurrValue degrees, and animates that
 * sweep toward the target given to setValue. Each draw posts one delayed step that moves the sweep
 * up to 6 degrees toward the target and then requests another draw, so drawing and stepping drive
 * each other, with setValue choosing the delay.
 */
package io.dcloud.H5E219DFF.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

public class SpeedTestBackgroundView extends View {

    private int windowsWidth;
    private int windowsHeight;
    private Paint mPaint;
    private Context mContext;
    private float mCurrValue;
    private float mValue;
    private float mStepValue;
    private long mInterval;
    /** True while a step is posted: every redraw posts at most one, so one chain runs. */
    private boolean mStepPosted;

    public SpeedTestBackgroundView(Context context) {
        super(context);
        init(context);
    }

    public SpeedTestBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SpeedTestBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mCurrValue = 149f * 1;
        mStepValue = 6f;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        windowsWidth = outMetrics.widthPixels;
        windowsHeight = outMetrics.heightPixels;

        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#6DC4C4"));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        // The bounding square uses the larger side and is anchored at the top-left, so on a
        // non-square view part of the wedge falls outside.
        int side = Math.max(height, width);
        RectF rectF = new RectF(0, 0, side, side);

        // useCenter true closes the arc through the centre, giving a wedge.
        canvas.drawArc(rectF, 150, mCurrValue, true, mPaint);

        if (mStepPosted) {
            return;
        }
        mStepPosted = true;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mStepPosted = false;
                if (mCurrValue != mValue) {
                    // Each branch clamps at the target, so a step never overshoots and the second
                    // branch cannot undo the first; e.g. 149 toward 152 gives 155, clamped to 152.
                    if (mCurrValue < mValue) {
                        mCurrValue = mCurrValue + mStepValue;
                        if (mCurrValue > mValue) {
                            mCurrValue = mValue;
                        }
                    }

                    if (mCurrValue > mValue) {
                        mCurrValue = mCurrValue - mStepValue;
                        if (mCurrValue < mValue) {
                            mCurrValue = mValue;
                        }
                    }
                }
                invalidate();
            }
        }, mInterval);
    }

    public void setValue(float value) {
        if (mCurrValue != value) {
            mValue = value;
            // 300 ms divided by the number of 6-degree steps in the change; e.g. 149 to 239 is 15
            // steps at 20 ms, and a 3-degree change is one step after 600 ms.
            mInterval = (long) (300f / (Math.abs(mValue - mCurrValue) / 6f));
            invalidate();
        }
    }
}
