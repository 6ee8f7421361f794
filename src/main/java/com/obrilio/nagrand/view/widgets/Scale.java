/*
 * Draws a map scale bar. onDraw asks the attached MapView how many pixels a set of real distances
 * span, picks the longest that fits the canvas width, and stretches the bar if it would be under
 * half the width. It then draws the bar and its label. Nothing is drawn until setMapView supplies
 * a map, and both setMapView and setLineWidth invalidate so the bar redraws. onDraw stores the
 * canvas size in fields that drawScale and drawText read, so those two must run after it.
 */
package com.obrilio.nagrand.view.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.obrilio.nagrand.view.MapView;

import java.text.DecimalFormat;

public class Scale extends View {

    private MapView mMapView = null;


    private int canvasHeight = 0;
    private int canvasWidth = 0;
    private Paint mPaint;
    /**
     * Stroke width for the bar and ticks. It is also the bar's left x, so the left tick's stroke,
     * which is centred on that x, is not cut off at the edge.
     */
    private float mLineWidth = 6;

    public Scale(Context context) {
        super(context);
        mPaint = new Paint();
        initView(null);
    }

    public Scale(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mPaint = new Paint();
        initView(attributeSet);
    }

    public Scale(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        initView(attrs);
    }

    private void initView(AttributeSet attributeSet) {
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMapView != null) {

            canvasHeight = canvas.getHeight();
            canvasWidth = canvas.getWidth();

            // Steps down through 80, 40, 20, 10, 5, 2, 1, 0.5 and 0.2 metres, taking the first
            // distance whose bar fits the canvas width; pixLength follows the chosen label.
            float pixLength = mMapView.getPixelLengthFromRealDistance(80);
            String scaleText = "80";
            // Example: on a 300 px canvas where 80 m spans 1200 px, 40 m spans 600 px and 20 m
            // spans 300 px, 20 m is the first that is not wider, so the label is 20 and the bar is
            // 300 px. If even 0.2 m is wider than the canvas, that label and length are kept.
            if (mMapView.getPixelLengthFromRealDistance(80) > canvasWidth) {
                scaleText = "40";
                pixLength = mMapView.getPixelLengthFromRealDistance(40);

                if (mMapView.getPixelLengthFromRealDistance(40) > canvasWidth) {
                    scaleText = "20";
                    pixLength = mMapView.getPixelLengthFromRealDistance(20);

                    if (mMapView.getPixelLengthFromRealDistance(20) > canvasWidth) {
                        scaleText = "10";
                        pixLength = mMapView.getPixelLengthFromRealDistance(10);

                        if (mMapView.getPixelLengthFromRealDistance(10) > canvasWidth) {
                            scaleText = "5";

                            pixLength = mMapView
                                    .getPixelLengthFromRealDistance(5);
                            if (pixLength > canvasWidth) {
                                scaleText = "2";

                                pixLength = mMapView
                                        .getPixelLengthFromRealDistance(2);
                                if (pixLength > canvasWidth) {
                                    scaleText = "1";

                                    pixLength = mMapView
                                            .getPixelLengthFromRealDistance(1);
                                    if (pixLength > canvasWidth) {
                                        scaleText = "0.5";

                                        pixLength = mMapView
                                                .getPixelLengthFromRealDistance(0.5f);
                                        if (pixLength > canvasWidth) {
                                            scaleText = "0.2";

                                            pixLength = mMapView
                                                    .getPixelLengthFromRealDistance(0.2f);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            float stretchedDistance = -1;
            // A bar shorter than half the width is stretched to half the width, and the label is
            // rescaled to the distance that the stretched bar covers.
            if (pixLength < canvasWidth / 2) {
                // Example: on a 300 px canvas where 80 m spans only 100 px, the bar becomes 150 px
                // and the label becomes 80 × 150 / 100 = 120. canvasWidth / 2 is integer division,
                // so odd widths round down.
                stretchedDistance = Float.parseFloat(scaleText) * (canvasWidth / 2) / pixLength;

                pixLength = canvasWidth / 2;

                // Before the map has a scale pixLength is 0 and the label keeps its text.
                if (stretchedDistance > 0 && !Float.isInfinite(stretchedDistance)) {
                    // Keeps at most two decimals and drops trailing zeros, so 2.5 reads as 2.5 and
                    // 120.0 as 120.
                    scaleText = new DecimalFormat("0.##").format(stretchedDistance);
                }
            }

            drawScale(canvas, pixLength);
            drawText(canvas, scaleText, pixLength);
        }
    }


    /**
     * Draw scale horizontal logic.
     *
     * @param canvas     Canvas.
     * @param pixLength  Float.
     */
    private void drawScale(Canvas canvas, float pixLength) {
        mPaint.setStrokeWidth(mLineWidth);
        // The bar runs at 90% of the height. The ticks at both ends span 70% to 92.5%, so they
        // reach a little below the bar.
        canvas.drawLine(mLineWidth, 0.9f * canvasHeight,
                pixLength, 0.9f * canvasHeight,
                mPaint);
        canvas.drawLine(mLineWidth, 0.7f * canvasHeight,
                mLineWidth, 0.925f * canvasHeight,
                mPaint);

        canvas.drawLine(pixLength, 0.7f * canvasHeight,
                pixLength, 0.925f * canvasHeight, mPaint);

    }

    /**
     * Draw text horizontal logic.
     *
     * @param canvas     Canvas.
     * @param text       String.
     * @param pixLength  Float.
     */
    private void drawText(Canvas canvas, String text, float pixLength) {
        mPaint.setStrokeWidth(0f);

        mPaint.setTextSize(canvasHeight / 4);
        float textLength = mPaint.measureText(text + "米");

        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // The label is centred over the bar, but starts at the left edge when it is wider than the
        // bar.
        float startX = (pixLength - textLength) / 2;

        if (textLength > pixLength) {
            startX = 0;
        }

        // ascent is negative, so subtracting it puts the top of the text at one third of the
        // height, above the bar at 90%. The text size is a quarter of the height.
        canvas.drawText(text + "米", startX, canvasHeight / 3 - fm.ascent, mPaint);
    }


    /**
     * Set scale line width.
     *
     * @param width scale line width.
     */
    public void setLineWidth(float width) {
        this.mLineWidth = width;
        this.invalidate();
    }

    /**
     * Set the map view.
     *
     * @param mapView MapView.
     */
    public void setMapView(MapView mapView) {
        // A null map makes onDraw draw nothing.
        this.mMapView = mapView;
        this.invalidate();
    }
}
