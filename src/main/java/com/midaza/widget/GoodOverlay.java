/*
 * A map overlay cell inflated from a layout resource and kept centred on a screen point by
 * position(). Its own touch listener decides whether each gesture is a tap or a drag. A tap
 * performs a click and a short alpha flash. A drag on a moveable view moves the view to the finger
 * and writes the converted world coordinates into the array given to init. For this reason init
 * must run before any drag that moves the view.
 */
package com.midaza.widget;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.obrilio.nagrand.view.MapView;
import com.obrilio.nagrand.view.overlay.OverlayCell;

/**
 * 商品视图
 * 放在某个商品店铺上方的视图
 * 按住可拖动
 */
public class GoodOverlay extends LinearLayout implements OverlayCell, View.OnTouchListener {

    //可拖动标志
    private boolean isMoveable = false;
    /**
     * Set once a gesture passes the drag threshold, and stays set until ACTION_UP or the next
     * ACTION_DOWN.
     */
    private boolean isMoving = false;
    /**
     * The press point in view-local coordinates, used only to measure how far the finger has
     * travelled.
     */
    private float downX = 0;
    private float downY = 0;
    private Context mContext;
    //地理坐标
    private double[] mGeoCoordinate;
    //楼层id
    public long mFloorId;

    private MapView mMapView;
    //在主线程播放点击动画的handler
    private Handler mHandler;

    //视图移动监听
    private onMoveListener mOnMoveListener;

    public GoodOverlay(Context context, MapView mapView, int resourceId) {
        super(context);
        mContext = context;
        mMapView = mapView;
        // Bound to the main looper, so the animation starts posted by flashAnimation run on the UI
        // thread.
        mHandler = new Handler(context.getMainLooper());
        LayoutInflater.from(context).inflate(resourceId, this);

        // The view listens to its own touches; onTouch ignores events for any other view.
        setOnTouchListener(this);

        // This default only logs. The listener is called without a null check, so after
        // setOnMoveListener(null) the next touch throws NullPointerException.
        mOnMoveListener = new onMoveListener() {
            @Override
            public void onTouch(float x, float y) {
                Log.w("test", "touched");
            }

            @Override
            public void onMove(float x, float y) {
                Log.w("test", "moving" + x + "," + y);
            }
        };
    }


    /**
     * 设置可移动
     * @param moveable true 可移动，否则不能移动
     */
    public void setMoveable(boolean moveable) {
        this.isMoveable = moveable;
    }

    /**
     * 获得是否可以移动
     * @return 是否可以移动
     */
    public boolean getMoveable() {
        return isMoveable;
    }

    /**
     * 设置视图移动监听
     * @param onMoveListener 监听器
     */
    public void setOnMoveListener(onMoveListener onMoveListener) {
        this.mOnMoveListener = onMoveListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == this) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    isMoving = false;
                    mOnMoveListener.onTouch(downX, downY);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The squared distance is compared with 5. For example, a move of (2, 1) gives
                    // 5 and still counts as a tap, while (2, 2) gives 8 and starts a drag. Once
                    // isMoving is set, every later move passes.
                    if (Math.pow((downX - event.getX()), 2) + Math.pow((downY - event.getY()), 2) > 5 || isMoving) {
                        isMoving = true;
                    } else {
                        break;
                    }
                    // A drag of a view that is not moveable is no click either, but it stays put.
                    if (!isMoveable) {
                        break;
                    }
                    //触发移动事件
                    //更新位置
                    float x = event.getRawX();
                    float y = event.getRawY();

                    position(new double[]{x, y});
                    // Writes into the array passed to init, so any holder of that array sees the
                    // new position. If init was never called, this throws NullPointerException.
                    mGeoCoordinate[0] = mMapView.converToWorldCoordinate(x, y).x;
                    mGeoCoordinate[1] = mMapView.converToWorldCoordinate(x, y).y;
                    //触发回调
                    mOnMoveListener.onMove(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    // Only a gesture that never passed the threshold counts as a click and flashes
                    // the view.
                    if (!isMoving) {
                        super.performClick();
                        flashAnimation(mHandler, this);
                    }
                    isMoving = false;
                    break;
            }
        }
        // Every event is consumed, so this view receives the MOVE and UP events that follow its
        // DOWN.
        return true;
    }

    @Override
    public void position(double[] screenCoordinate) {
        // Centres the view on the point, using integer halves of the size. For example, a width of
        // 40 at x 100 gives setX(80).
        setX((float) screenCoordinate[0] - getWidth() / 2);
        setY((float) screenCoordinate[1] - getHeight() / 2);
    }

    @Override
    public void init(double[] geoCoordinate) {
        // Stores the reference, not a copy; drags later update this same array in place.
        mGeoCoordinate = geoCoordinate;
    }


    private void flashAnimation(final Handler handler, final View v) {
        // Dims the view to 0.6 over 100 ms, then restores it to full opacity over 150 ms. Both
        // starts are posted through the handler.
        final AlphaAnimation fadeOut = new AlphaAnimation(1f, 0.6f);
        fadeOut.setDuration(100);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                final AlphaAnimation fadeIn = new AlphaAnimation(0.6f, 1f);
                fadeIn.setDuration(150);
                v.setAnimation(fadeIn);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        v.startAnimation(fadeIn);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                v.startAnimation(fadeOut);
            }
        });
    }


    @Override
    public double[] getGeoCoordinate() {
        // Returns the stored array itself, including any updates made by dragging.
        return mGeoCoordinate;
    }

    public void setFloorId(long floorId) {
        mFloorId = floorId;
    }

    @Override
    public long getFloorId() {
        return mFloorId;
    }

    public interface onMoveListener {
        /**
         * 视图被按下时触发的操作
         * @param x 按下处x坐标
         * @param y 按下处y坐标
         */
        void onTouch(float x, float y);

        /**
         * 当视图被拖动时触发的操作
         * @param x 当前x坐标
         * @param y 当前y坐标
         */
        void onMove(float x, float y);
    }
}
