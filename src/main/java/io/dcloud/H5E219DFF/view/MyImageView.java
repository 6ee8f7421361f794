/*
 * Shows one bitmap scaled to fit and centred in the view, lets the user pan with one finger and
 * pinch-zoom with two, and turns a quick tap into a pixel position on the image, where a numbered
 * pin marker is placed. All drawing and every marker position use the same transform: view =
 * mPrivateScale * mScale * image + mCentreTranX/Y + mTransX/Y. onMeasure fixes the fit and the
 * centring, and touch handling changes the zoom and the pan. Markers are child views of the
 * RelativeLayout passed to setViewGroup; they are positioned by margins and re-placed on each
 * onDraw. The caller steps through the points with setFinishTestPoint, onPointFinish and
 * cancelClick, and hears about taps through MyOnClickListener.
 */
package io.dcloud.H5E219DFF.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import cn.forward.androids.utils.ImageUtils;

import io.dcloud.H5E219DFF.bean.WifiTestBean;
import io.dcloud.dianxin.R;

import java.util.ArrayList;
import java.util.List;

public class MyImageView extends View implements View.OnTouchListener {
    private Bitmap mBitmap;
    /**
     * When false, quick taps are ignored, while dragging and pinching still work.
     */
    public boolean clickedEnable = true;
    /**
     * True from the moment a tap places the current mark until onPointFinish or cancelClick clears
     * it; getClickedPointCount counts that pending mark only while this is set.
     */
    public boolean clicked = false;
    /**
     * 点击点的像素位置(相对于图片)
     */
    private float clickedImageX, clickedImageY;

    /**
     * Minimum change in finger distance, in pixels, before a pinch alters the zoom.
     */
    private int mTouchSlop;

    private MyOnClickListener mListener;
    /**
     * 1-based number of the point that the next tap places; createMarkView compares it with the
     * marker count to choose between adding a new marker and moving the pending one.
     */
    private int mClickedCount = 1;

    // 画图相关
    private Bitmap mDrawBitmap;

    /**
     * Must be set through setViewGroup before any tap or putFinishPoint, since both add marker
     * views to it.
     */
    private RelativeLayout viewGroup;
    /**
     * 不包括变换时图像的像素宽度
     */
    private int mPrivateWidth;
    /**
     * 不包括变换时图像的像素高度
     */
    private int mPrivateHeight;

    /**
     * 初始显示时的比例，使图像大小合适
     */
    private float mPrivateScale;
    /**
     * 居中平移，使图像显示居中
     */
    private float mCentreTranX, mCentreTranY;

    /**
     * 缩放倍数
     */
    private float mScale = 1.0f;
    private final float mMaxScale = 3.5f;
    private final float mMinScale = 1.0f;

    /**
     * x，y方向移动距离(及中点移动距离)
     */
    private float mTransX = 0.0f, mTransY = 0.0f;

    /**
     * Pointers down as tracked here: 1 on the first down, raised and lowered by extra pointers,
     * and reset to 0 on up or cancel; 2 or more means pinch.
     */
    private int mTouchMode;
    /**
     * 表示最后一个点接触屏幕的位置
     */
    private float mTouchLastX, mTouchLastY;

    /**
     * 触屏两点拉起，按下第一个点时间对应的比例
     */
    private float mOldScale;
    /**
     * 触屏两点距离
     */
    private float mOldDist, mNewDist;
    /**
     * 触屏两点中点
     */
    private float mTouchCentreX, mTouchCentreY;
    /**
     * 触屏两点中点在图像中的位置
     */
    private float mToucheCentreXOnImage, mToucheCentreYOnImage;

    /**
     * 控制点击
     */
    private long mDownTime;
    /**
     * Tap detection compares the up position with these exactly, not within the touch slop.
     */
    private float mDownX, mDownY;

    private BitmapFactory.Options mOptions;
    private String mImagePath;
    /**
     * Set when a second finger lands, so the first one-finger move afterwards only resets the last
     * position; without it the pan would jump by the gap between the remaining finger and the last
     * recorded point.
     */
    boolean mIsBusy = false;

    /**
     * Every marker on screen, in the order added; when its size equals mClickedCount, the last one
     * is the pending mark that a repeated tap moves.
     */
    private List<MarkView> markViews;
    private MarkView currMarkView;

    public MyImageView(Context context) {
        super(context);
        init(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context ctx) {
        mTouchSlop = ViewConfiguration.get(ctx).getScaledTouchSlop();

        // Pin bitmap whose size offsets each marker so that the pin's bottom centre sits on its
        // point.
        mDrawBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_pin_blue);
        markViews = new ArrayList<>();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The fit scale is the smaller axis ratio so the whole image fits; e.g. a 1080x1920 view
        // and a 2000x1000 image give min(0.54, 1.92) = 0.54, a 1080x540 fitted image, and centring
        // offsets 0 and (1920 - 540) / 2 = 690.
        if (mBitmap != null) {
            int imageWidth = mBitmap.getWidth();
            int imageHeight = mBitmap.getHeight();
            mPrivateScale = Math.min((float) getMeasuredWidth() / imageWidth,
                    (float) getMeasuredHeight() / imageHeight);
            mPrivateWidth = (int) (imageWidth * mPrivateScale);
            mPrivateHeight = (int) (imageHeight * mPrivateScale);

            mCentreTranX = (getMeasuredWidth() - mPrivateWidth) / 2f;
            mCentreTranY = (getMeasuredHeight() - mPrivateHeight) / 2f;

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a bitmap is decoded, even when a path is set.
        if (mBitmap != null) {
            canvas.save();
            // 中点移动先处理（缩小移动，然后放大到原来比例）
            float translateX = (mCentreTranX + mTransX) / (mPrivateScale * mScale);
            float translateY = (mCentreTranY + mTransY) / (mPrivateScale * mScale);
            // Translate comes after scale, so its distances get multiplied by the scale; the
            // division above cancels that, giving view = total scale * image + centring + pan, the
            // formula that toViewX and toImageX use.
            canvas.scale(mPrivateScale * mScale, mPrivateScale * mScale);
            canvas.translate(translateX, translateY);
            canvas.drawBitmap(mBitmap, 0, 0, new Paint());
            canvas.restore();

            // Markers live in another layout, so they are re-placed after every draw to follow the
            // current pan and zoom.
            updateMarkView();
        }
    }

    public boolean setImage(String path) {
        boolean isSuccess = false;
        if (!TextUtils.isEmpty(path)) {
            mImagePath = path;
            mOptions = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth with the file's true width without allocating
            // pixels, for the check below.
            mOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, mOptions);

            if (mBitmap != null) {
                mBitmap.recycle();
                System.gc();
            }

            mBitmap = ImageUtils.createBitmapFromPath(path, getContext());

            // requestLayout makes onMeasure recompute the fit scale and the centring for the new
            // image size.
            requestLayout();
            invalidate();
            // Compares the decoded width with the file's real width to report whether the bitmap
            // was loaded at full size. A file that does not decode reports false.
            isSuccess = mBitmap != null && mOptions.outWidth == mBitmap.getWidth();
        }
        return isSuccess;
    }

    public void setImage(Bitmap bitmap) {
        if (bitmap != null) {
            // 回收旧图，新图仍要绘制
            if (mBitmap != null && mBitmap != bitmap) {
                mBitmap.recycle();
                System.gc();
            }
            mBitmap = bitmap;

            requestLayout();
            invalidate();
        }
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public int getClickedPointCount() {
        // Finished points plus the pending mark if one is placed; e.g. with mClickedCount 4 this
        // is 4 after a tap and 3 otherwise.
        return clicked ? mClickedCount : mClickedCount - 1;
    }

    public void setFinishTestPoint(int count) {
        // The next point to place is numbered one past the finished count.
        mClickedCount = count + 1;
    }

    public void setCliekedEnable(boolean flag) {
        clickedEnable = flag;
    }

    private void createMarkView(float x, float y) {
        // A new marker is added when none exists yet for point mClickedCount; when one does exist,
        // the last marker is reused, so tapping again before onPointFinish moves the pending mark
        // instead of adding another.
        if (markViews.size() < mClickedCount) {
            currMarkView = new MarkView(getContext());
            viewGroup.addView(currMarkView);
            markViews.add(currMarkView);
        } else if (markViews.size() == mClickedCount) {
            currMarkView = markViews.get(markViews.size() - 1);
        }
        currMarkView.setMark(mClickedCount, x, y);
        // The cast relies on the marker having been added to the RelativeLayout; the margins put
        // the pin's bottom centre on the view position of the image point.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) currMarkView.getLayoutParams();
        params.setMargins(Math.round(toViewX(x)) - mDrawBitmap.getWidth() / 2,
                Math.round(toViewY(y)) - mDrawBitmap.getHeight(), 0, 0);
    }

    private void updateMarkView() {
        int size = markViews.size();
        // Each marker keeps its point in image pixels, so recomputing the margins with the current
        // transform keeps it on the same spot of the image.
        for (int i = 0; i < size; i++) {
            MarkView markView = markViews.get(i);
            float x = (float) markView.getPointX();
            float y = (float) markView.getPointY();
            int left = Math.round(toViewX(x));
            int top = Math.round(toViewY(y));
            Log.e("xy", "left = " + left + ",, top = " + top);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) markView.getLayoutParams();
            params.setMargins(left - mDrawBitmap.getWidth() / 2,
                    top - mDrawBitmap.getHeight(), 0, 0);
            markView.setLayoutParams(params);
        }
    }

    public void onPointFinish(int finishPoint, int drawResource) {
        // currMarkView must be the mark placed by the last tap; the sequence then moves on to
        // point finishPoint + 1.
        currMarkView.setDrawImage(drawResource);
        mClickedCount = finishPoint + 1;
        clicked = false;
    }

    public void cancelClick() {
        // Removing the pending mark while mClickedCount stays unchanged means the next tap adds a
        // fresh marker for the same point number.
        if (markViews.size() > 0) {
            viewGroup.removeView(currMarkView);
            markViews.remove(currMarkView);
            currMarkView = null;
            clicked = false;

            if (mListener != null) {
                mListener.onClickedCancel(this);
            }
        }
    }

    public void putFinishPoint(List<WifiTestBean> finishedBeans) {
        // Each finished test becomes a fixed marker at its stored image position, green only when
        // all six state fields equal 1; with setFinishTestPoint given the same count, the list
        // stays below mClickedCount, so the next tap adds a new marker.
        if (finishedBeans != null && !finishedBeans.isEmpty()) {
            for (WifiTestBean bean : finishedBeans) {
                MarkView markView = new MarkView(getContext());
                viewGroup.addView(markView);
                markViews.add(markView);
                markView.setMark(bean.point, bean.point_x, bean.point_y);

                if (bean.rssi_state == 1 && bean.ping_state == 1 && bean.ap_state == 1
                        && bean.upload_download_state == 1 && bean.http_state == 1
                        && bean.relation_state == 1) {
                    // 测试成功
                    markView.setDrawImage(R.drawable.ic_pin_green);
                } else {
                    markView.setDrawImage(R.drawable.ic_pin_red);
                }

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) markView.getLayoutParams();
                params.setMargins(Math.round(toViewX(bean.point_x)) - mDrawBitmap.getWidth() / 2,
                        Math.round(toViewY(bean.point_y)) - mDrawBitmap.getHeight(), 0, 0);
            }
        }
    }

    public void recycle() {
        // A recycled bitmap cannot be drawn, so the view must not draw again afterwards unless
        // setImage supplies a new image.
        if (mBitmap != null) {
            mBitmap.recycle();
        }

        if (mDrawBitmap != null) {
            mDrawBitmap.recycle();
        }
        System.gc();
    }

    public float getTransX() {
        return mTransX;
    }

    public float getTransY() {
        return mTransY;
    }

    public float getScale() {
        return mScale;
    }

    public void setmImagePath(String path) {
        mImagePath = path;
    }

    public void setViewGroup(RelativeLayout group) {
        viewGroup = group;
        // Touches on the container are routed to onTouchEvent through onTouch, so gestures work
        // across the whole layout and not only over this view.
        viewGroup.setOnTouchListener(this);
    }

    public String getmImagePath() {
        return mImagePath;
    }

    public float getClickedImageX() {
        return clickedImageX;
    }

    public float getClickedImageY() {
        return clickedImageY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = true;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mTouchMode = 1;
                mDownX = mTouchLastX = event.getX();
                mDownY = mTouchLastY = event.getY();
                mDownTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A further finger starts a pinch; the zoom, finger distance and midpoint at this
                // moment, and the image pixel under that midpoint, become the fixed reference for
                // every later pinch move.
                mTouchMode++;
                mOldScale = getScale();
                mOldDist = spacing(event);
                mTouchCentreX = (event.getX(0) + event.getX(1)) / 2;
                mTouchCentreY = (event.getY(0) + event.getY(1)) / 2;
                mToucheCentreXOnImage = toImageX(mTouchCentreX);
                mToucheCentreYOnImage = toImageY(mTouchCentreY);
                mIsBusy = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                mTouchMode--;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchMode < 2) {
                    float dx, dy;
                    if (mIsBusy) {
                        mIsBusy = false;
                        mTouchLastX = event.getX();
                        mTouchLastY = event.getY();
                        break;
                    }

                    // Pan by the finger's movement since the last event; setTrans then clamps it.
                    dx = event.getX() - mTouchLastX;
                    dy = event.getY() - mTouchLastY;
                    setTrans(getTransX() + dx, getTransY() + dy);
                    mTouchLastX = event.getX();
                    mTouchLastY = event.getY();
                    break;
                } else {
                    // 缩放
                    mNewDist = spacing(event);
                    // Zoom is relative to the scale and distance at the start of the pinch, not to
                    // the previous move; e.g. old scale 1 and distance 200 give 1.5 at distance
                    // 300, while distance 800 would give 4, clamped to 3.5.
                    if ((Math.abs(mNewDist - mOldDist)) >= mTouchSlop) {
                        float scale = mNewDist / mOldDist;
                        mScale = mOldScale * scale;

                        if (mScale > mMaxScale) {
                            mScale = mMaxScale;
                        }
                        if (mScale < mMinScale) {
                            mScale = mMinScale;
                        }
                        setScale(mScale);
                        // Choosing this pan puts the image pixel that was under the starting
                        // midpoint back under it, so the zoom centres on the fingers;
                        // judgePosition may still shift it to stay in bounds.
                        float transX = toTransX(mTouchCentreX, mToucheCentreXOnImage);
                        float transY = toTransY(mTouchCentreY, mToucheCentreYOnImage);
                        setTrans(transX, transY);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel both end the gesture; a tap needs the exact down position and
                // under 150 ms.
                mTouchMode = 0;
                if (clickedEnable && event.getX() == mDownX && event.getY() == mDownY
                        && System.currentTimeMillis() - mDownTime < 150) {
                    // Example: fit scale 0.54, zoom 1, centring 0 and 690 and no pan map a tap at
                    // (540, 960) to image pixel (1000, 500).
                    clickedImageX = toImageX(event.getX());
                    clickedImageY = toImageY(event.getY());
                    // Taps outside the image bounds, or before any image, are dropped without
                    // creating a mark or calling the listener.
                    if (mBitmap == null || clickedImageX < 0 || clickedImageY < 0
                            || clickedImageX > mBitmap.getWidth()
                            || clickedImageY > mBitmap.getHeight()) {
                        break;
                    }
                    createMarkView(clickedImageX, clickedImageY);
                    clicked = true;
                    if (mListener != null) {
                        mListener.onClicked(this);
                    }
                }
                break;
            default:
                consumed = super.onTouchEvent(event);
                break;
        }

        return consumed;
    }

    /**
     * 根据触屏位置和图片上的点计算平移量，使该点位于触屏位置
     */
    public final float toTransX(float touchX, float imageX) {
        return -imageX * (mPrivateScale * mScale) + touchX - mCentreTranX;
    }

    public final float toTransY(float touchY, float imageY) {
        return -imageY * (mPrivateScale * mScale) + touchY - mCentreTranY;
    }

    /**
     * 把触屏位置映射到图像中的位置(将缩放和平移的变换倒过来)
     */
    public final float toImageY(float touchY) {
        // Results below 0 or beyond the bitmap size mean the position lies off the image.
        return (touchY - mCentreTranY - mTransY) / (mPrivateScale * mScale);
    }

    public final float toImageX(float touchX) {
        return (touchX - mCentreTranX - mTransX) / (mPrivateScale * mScale);
    }

    /**
     * 将图像中的位置映射到缩放后触屏中的位置
     */
    public final float toViewY(float imageY) {
        return (mPrivateScale * mScale * imageY + mCentreTranY + mTransY);
    }

    public final float toViewX(float imageX) {
        return (mPrivateScale * mScale * imageX + mCentreTranX + mTransX);
    }

    public void setTrans(float transX, float transY) {
        mTransX = transX;
        mTransY = transY;
        judgePosition();
        invalidate();
    }

    public void setScale(float scale) {
        mScale = scale;
        judgePosition();
        invalidate();
    }

    /**
     * 防止移动距离不足，图像飘到了半空中。。。
     */
    private void judgePosition() {
        // On each axis, an image smaller than the view is kept wholly inside it, and a larger one
        // is kept covering it with no gap at either edge; the image's leading edge sits at mTransX
        // + mCentreTranX.
        if (mPrivateWidth * mScale < getWidth()) {
            if (mTransX + mCentreTranX < 0) {
                mTransX = -mCentreTranX;
            } else if (mTransX + mCentreTranX + mPrivateWidth * mScale > getWidth()) {
                mTransX = getWidth() - mCentreTranX - mPrivateWidth * mScale;
            }
        } else {
            // Example: view width 1080, fitted width 1080 and zoom 2 give 2160; a left edge at 100
            // is pulled to 0, and a left edge at -1500 leaves the right edge at 660, so it is
            // pushed to -1080.
            if (mTransX + mCentreTranX > 0) {
                mTransX = -mCentreTranX;
            } else if (mTransX + mCentreTranX + mPrivateWidth * mScale < getWidth()) {
                mTransX = getWidth() - mCentreTranX - mPrivateWidth * mScale;
            }
        }

        // Same rule on the vertical axis.
        if (mPrivateHeight * mScale < getHeight()) {
            if (mTransY + mCentreTranY < 0) {
                mTransY = -mCentreTranY;
            } else if (mTransY + mCentreTranY + mPrivateHeight * mScale > getHeight()) {
                mTransY = getHeight() - mCentreTranY - mPrivateHeight * mScale;
            }
        } else {
            if (mTransY + mCentreTranY > 0) {
                mTransY = -mCentreTranY;
            } else if (mTransY + mCentreTranY + mPrivateHeight * mScale < getHeight()) {
                mTransY = getHeight() - mCentreTranY - mPrivateHeight * mScale;
            }
        }
    }

    /**
     * Straight-line distance between pointers 0 and 1.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public void setOnClickListener(MyOnClickListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return onTouchEvent(event);
    }

    /**
     * onClicked fires after a tap places or moves a mark, with its image position in
     * getClickedImageX/Y; onClickedCancel fires after cancelClick removes it.
     */
    public interface MyOnClickListener {

        public void onClicked(MyImageView view);

        void onClickedCancel(MyImageView view);
    }
}
