/*
 * Draws a compass for a MapView, or turns a background image to match the map. The mode is fixed
 * once at construction: a background with a nonzero intrinsic size selects picture mode, and
 * anything else selects draw mode. Each onDraw reads the map's current rotation. In draw mode it
 * paints a disc with a red and a white needle and a rotated label. In picture mode it rotates the
 * whole view instead. Nothing is drawn or rotated until setMapView supplies a non-null map.
 */
package com.midaza.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.obrilio.nagrand.view.MapView;

/**
 *
 * 指南针视图
 * 指针随着地图的旋转而旋转
 */
public class Compass extends View {
    //画图模式：画圆盘，指针
    public static final int COMPASS_MODE_DRAW = 0;
    //图片模式：传入一张图片，视图变换时视图也会相应的变换
    public static final int COMPASS_MODE_PIC = 1;
    //界面状态(0:画圆盘、指针   1：传入一张图片)
    private int mMode;
    /**
     * Stays null until setMapView is called; while it is null, onDraw does nothing in either mode.
     */
    private MapView mMapView = null;

    // 角度
    private double angle;

    private Context mContext;

    /**
     * 获取canvas的高
     */
    private float canvasHeight = 0;

    /**
     * 获取canvas的宽
     */
    private float canvasWidth = 0;
    /**
     * Recomputed on every draw from the smaller canvas side, then halved. Every shape below is
     * placed relative to the point (radius, radius).
     */
    private float radius = 0;
    /**
     * Used only for the disc. Its alpha is set to 100 on every draw, and its colour is left at the
     * Paint default.
     */
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Without attributes, the mode depends only on the background the view has during
     * construction. A background set later never changes mMode, because mMode is assigned only in
     * initView.
     */
    public Compass(Context context) {
        super(context);
        initView(context, null);
    }

    /**
     * 从布局文件实例化时，由该构造器实例化
     *
     * @param context 上下文
     * @param attrs   属性集合
     */
    public Compass(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public Compass(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * 初始化控件:根据背景获得mMode
     *
     * @param context 上下文
     * @param attrs   属性
     */
    private void initView(Context context, AttributeSet attrs) {
        mContext = context;
        //设置可点击
        setClickable(true);
        //判断有没有传进背景图片（有图片设置background、无图片画圆盘、指针，指针随着地图的变换而旋转)
        if (super.getBackground() != null) {
            //有背景图片
            if (super.getBackground().getMinimumHeight() != 0 && super.getBackground().getMinimumWidth() != 0) {
                //设置画图模式为图片模式
                mMode = COMPASS_MODE_PIC;
            } else {
                //背景没有固有尺寸（如纯色背景）
                mMode = COMPASS_MODE_DRAW;
            }
        } else {
            //用代码直接设置背景，会走到这里
            //画图模式：画圆盘，指针
            mMode = COMPASS_MODE_DRAW;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        switch (mMode) {
            case COMPASS_MODE_DRAW:
                if (mMapView != null) {
                    //画图模式，画圆盘，指针
                    //获取canvas的高
                    canvasHeight = canvas.getHeight();
                    //获取canvas的宽
                    canvasWidth = canvas.getWidth();

                    // The smaller side is used so the disc fits. For example, a 200x300 canvas
                    // gives a side of 200 and a radius of 100, so the dial sits at the top-left
                    // with its centre at (100, 100).
                    radius = canvasHeight > canvasWidth ? canvasWidth : canvasHeight;

                    canvasHeight = radius;
                    canvasWidth = radius;

                    //半径
                    radius /= 2;

                    //绘制圆盘
                    mPaint.setStyle(Paint.Style.FILL_AND_STROKE);//设置实心
                    //透明度
                    mPaint.setAlpha(100);
                    // The centre (radius, radius) makes the disc touch the top and left edges of
                    // the canvas.
                    canvas.drawCircle(radius, radius, radius, mPaint);
                    //绘制表盘指针，红向北
                    // 角度等于地图旋转角度的相反数
                    angle = -mMapView.getRotate();
                    //点坐标
                    Point redTip = new Point(radius + radius * (float) Math.sin(Math.toRadians(angle)), //圆心 + sin(angle) * 半径
                            radius - radius * (float) Math.cos(Math.toRadians(angle)));//圆心 - cos(angle) * 半径
                    // The white tip points the opposite way. At angle 0, red is at (r, 0), the
                    // top, and white is at (r, 2r), the bottom. At angle 90, red moves to (2r, r),
                    // because screen y grows downward and positive angles turn clockwise.
                    Point whiteTip = new Point(radius + radius * (float) Math.sin(Math.toRadians(angle + 180)), //圆心 + sin(angle + 180) * 半径
                            radius - radius * (float) Math.cos(Math.toRadians(angle + 180)));//圆心 - cos(angle + 180) * 半径

                    // baseLeft and baseRight are the needle's base corners, 0.4 radius on either
                    // side of the centre at right angles to it. Both the red and the white triangle
                    // share them.
                    Point baseLeft = new Point(radius * (1f + 0.4f * (float) Math.sin(Math.toRadians(angle - 90))), //圆心 + sin(angle - 90) * 0.4 * 半径
                            radius * (1f - 0.4f * (float) Math.cos(Math.toRadians(angle - 90))));//圆心 - cos(angle - 90) * 0.4 * 半径
                    // At angle 0 this gives (1.4r, r), and baseLeft gives (0.6r, r), so the needle
                    // base is 0.8r wide and passes through the centre.
                    Point baseRight = new Point(radius * (1f + 0.4f * (float) Math.sin(Math.toRadians(angle + 90))), //圆心 + sin(angle + 90) * 0.4 * 半径
                            radius * (1f - 0.4f * (float) Math.cos(Math.toRadians(angle + 90))));//圆心 - cos(angle + 90) * 0.4 * 半径

                    // The needle and text paints are created anew on each draw.
                    Paint redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    redPaint.setColor(Color.RED);
                    redPaint.setStyle(Paint.Style.FILL_AND_STROKE);//设置实心

                    Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    whitePaint.setColor(Color.WHITE);
                    whitePaint.setStyle(Paint.Style.FILL_AND_STROKE);//设置实心

                    //绘制红色指针
                    Path redNeedle = new Path();
                    // Each needle is a closed triangle: tip, then left base corner, then right
                    // base corner.
                    redNeedle.moveTo(redTip.getX(), redTip.getY());
                    redNeedle.lineTo(baseLeft.getX(), baseLeft.getY());
                    redNeedle.lineTo(baseRight.getX(), baseRight.getY());
                    redNeedle.close();

                    //绘制白色指针
                    Path whiteNeedle = new Path();
                    whiteNeedle.moveTo(whiteTip.getX(), whiteTip.getY());
                    whiteNeedle.lineTo(baseLeft.getX(), baseLeft.getY());
                    whiteNeedle.lineTo(baseRight.getX(), baseRight.getY());
                    whiteNeedle.close();

                    // 将路径绘制到画布
                    canvas.drawPath(redNeedle, redPaint);
                    // The two triangles share only their base edge, so drawing order does not hide
                    // either one.
                    canvas.drawPath(whiteNeedle, whitePaint);

                    //绘制文字
                    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    // The text size scales with the dial; a radius of 100 gives 33.3 px text.
                    textPaint.setTextSize(radius / 3);
                    textPaint.setColor(Color.WHITE);

                    // save and restore limit the rotation to the label, so later drawing on this
                    // canvas is not turned.
                    canvas.save();
                    canvas.rotate((float) angle, radius, radius);
                    // Before rotation the label sits 0.2r above the centre. Rotating by the same
                    // angle as the needle keeps it on the red, north side.
                    canvas.drawText("北", radius, radius * 0.8f, textPaint);
                    canvas.restore();
                }
                break;
            case COMPASS_MODE_PIC:
                //图片模式，设置视图旋转
                if (mMapView != null) {
                    // Picture mode turns the whole view by the negated map rotation instead of
                    // drawing anything.
                    setRotation((float) (-mMapView.getRotate()));
                }
                break;
        }

    }

    /**
     * 设置mapView
     *
     * @param mapView 地图视图
     */
    public void setMapView(MapView mapView) {
        // The view is invalidated so the next onDraw picks up the new map's rotation.
        this.mMapView = mapView;
        //请求重绘
        invalidate();
    }

    /**
     * A plain pair of float coordinates, used only for the needle vertices.
     */
    private class Point {
        private float x;
        private float y;

        Point(float x, float y) {
            super();
            this.x = x;
            this.y = y;
        }

        public float getX() {
            return this.x;
        }

        public float getY() {
            return this.y;
        }
    }

}
