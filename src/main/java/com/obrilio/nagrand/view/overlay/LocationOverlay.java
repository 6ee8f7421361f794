/*
 * Location dot used as an overlay cell. The caller places it by screen point (init jumps, animTo
 * slides over the duration given to the constructor); each of them also stores the map point
 * under that screen point, so the controller's refreshes keep the dot where it was sent.
 */
package com.obrilio.nagrand.view.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.obrilio.nagrand.core.Types;
import com.obrilio.nagrand.tools.ViewUtils;
import com.obrilio.nagrand.view.MapView;

/**
 * 定位点覆盖物
 */
public class LocationOverlay extends View implements OverlayCell {

    private final MapView mapView;
    private final int duration;
    private final int size;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double[] geoCoordinate;
    private long mFloorId;

    /**
     * @param duration animTo的动画时长(毫秒)
     */
    public LocationOverlay(Context context, MapView mapView, int duration) {
        super(context);
        this.mapView = mapView;
        this.duration = duration;
        this.size = ViewUtils.dip2px(context, 16);
    }

    @Override
    public void init(double[] geoCoordinate) {
        this.geoCoordinate = geoCoordinate;
    }

    /**
     * 放到屏幕坐标(x, y)
     */
    public void init(double x, double y) {
        follow(x, y);
        position(new double[]{x, y});
    }

    /**
     * 移动到屏幕坐标(x, y)
     */
    public void animTo(double x, double y) {
        follow(x, y);
        animate().x((float) x - size / 2).y((float) y - size / 2).setDuration(duration);
    }

    private void follow(double x, double y) {
        Types.Point point = mapView.converToWorldCoordinate(x, y);
        geoCoordinate = new double[]{point.x, point.y};
    }

    @Override
    public double[] getGeoCoordinate() {
        return geoCoordinate;
    }

    @Override
    public void position(double[] screenPoints) {
        // Centres the dot on the point.
        setX((float) screenPoints[0] - size / 2);
        setY((float) screenPoints[1] - size / 2);
    }

    public void setFloorId(long floorId) {
        mFloorId = floorId;
    }

    @Override
    public long getFloorId() {
        return mFloorId;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = size / 2f;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(radius, radius, radius, paint);
        paint.setColor(Color.parseColor("#ff2196f3"));
        canvas.drawCircle(radius, radius, radius * 0.7f, paint);
    }
}
