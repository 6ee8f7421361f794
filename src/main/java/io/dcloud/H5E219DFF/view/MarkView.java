/*
 * The view measures itself to the bitmap and draws the number centred on it. The OverlayCell
 * methods give the map the pin's coordinate and floor, and the map hands back a screen point to
 * place it.
 */
package io.dcloud.H5E219DFF.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.obrilio.nagrand.view.overlay.OverlayCell;

import io.dcloud.dianxin.R;

/**
 * A numbered test-point pin: a child of the image's container (placed by margins) or a map overlay
 * (placed by position). Its size is the pin bitmap's, with the tip at the bottom centre.
 */
public class MarkView extends View implements OverlayCell {

    private Bitmap mBitmap;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mNumber;
    private double mPointX, mPointY;
    private double[] mGeoCoordinate;
    /**
     * Stays the overlay default until setFloorId is called.
     */
    private long mFloorId = OVERLAY_DEFAULT_FLOOR_ID;

    public MarkView(Context context) {
        super(context);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setFakeBoldText(true);
        setDrawImage(R.drawable.ic_pin_blue);
    }

    public void setMark(int number, double x, double y) {
        mNumber = number;
        mPointX = x;
        // These are only stored and returned by the getters; neither drawing nor position reads
        // them.
        mPointY = y;
        invalidate();
    }

    public void setDrawImage(int drawableRes) {
        mBitmap = BitmapFactory.decodeResource(getResources(), drawableRes);
        // Text size is half the bitmap height, so the number scales with whichever pin image is
        // set.
        mPaint.setTextSize(mBitmap.getHeight() / 2f);
        requestLayout();
        invalidate();
    }

    public double getPointX() {
        return mPointX;
    }

    public double getPointY() {
        return mPointY;
    }

    public void setFloorId(long floorId) {
        mFloorId = floorId;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, so no parent can shrink or stretch the pin.
        setMeasuredDimension(mBitmap.getWidth(), mBitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mBitmap, 0, 0, null);
        // The baseline y = (height - ascent - descent) / 2 centres the glyphs, since ascent is
        // negative. For example, height 60, ascent -22 and descent 6 give y = 38.
        canvas.drawText(String.valueOf(mNumber), mBitmap.getWidth() / 2f,
                (mBitmap.getHeight() - mPaint.ascent() - mPaint.descent()) / 2f, mPaint);
    }

    @Override
    public void init(double[] geoCoordinate) {
        mGeoCoordinate = geoCoordinate;
    }

    @Override
    public double[] getGeoCoordinate() {
        return mGeoCoordinate;
    }

    @Override
    public void position(double[] screenPoints) {
        // Shifting by half the width and the full height puts the tip on the point. For example,
        // point (200, 300) with a 40x60 bitmap places the view at (180, 240).
        setX((float) screenPoints[0] - mBitmap.getWidth() / 2f);
        setY((float) screenPoints[1] - mBitmap.getHeight());
    }

    @Override
    public long getFloorId() {
        return mFloorId;
    }
}
