/*
 * A floor picker made of a collapsed label and an expandable list. The label shows the selected
 * floor's name. Clicking it shows or hides a RecyclerView holding every floor name from a
 * LocationList, with a scale animation. mList and mLocationList share indexes, so position i names
 * and identifies the same floor. Tapping a different list item updates mSelected, passes that
 * floor's id to FloorSelectListener, relabels the label and collapses the list through the label's
 * click handler. The constructor reads direction and background attributes. init must run before
 * setSelected or setOpenState, because it creates the label, the list and the adapter they use.
 */
package com.midaza.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.obrilio.nagrand.data.LocationList;
import com.obrilio.nagrand.data.LocationModel;
import com.obrilio.nagrand.view.MapView;

import java.util.ArrayList;

/**
 * 选层器
 * 一般和MapView放在一块
 * 用法：（1）实例化后调用init方法绑定地图视图和locationList （2）使用FloorSelectListener监听楼层变化
 */
public class FloorSelector extends LinearLayoutCompat {
    /**
     * 展开方向：向下展开
     */
    public static final int FloorSelector_Direction_UpToDown = 0;
    /**
     * 展开方向：像上展开
     */
    public static final int FloorSelector_Direction_DownToUp = 1;
    /**
     * 展开方向：向右展开
     */
    public static final int FloorSelector_Direction_LeftToRight = 2;
    /**
     * 展开方向：向左展开
     */
    public static final int FloorSelector_Direction_RightToLeft = 3;

    private Context mContext;
    //展开时RecyclerView的列表数据
    private ArrayList<String> mList = new ArrayList<>();

    private MapView mMapView;
    //RecyclerView负责展示展开项
    private RecyclerView mRecyclerView;
    //TextView负责展示收缩项
    private TextView mTextView;
    //当前选中项
    private int mSelected = 0;

    /**
     * Set by init. The adapter reads it lazily to turn a position into a floor id.
     */
    private LocationList mLocationList;
    private Handler mHandler;
    private FloorSelectorAdapter mAdapter;
    /**
     * Expected to be one of the four Direction constants. The switches on it in this class have no
     * default branch.
     */
    private int mDirection;
    //分割线
    private Drawable mDivider;
    //回调接口
    private FloorSelectListener mFloorSelectListener;
    private OpenListener mOpenListener;

    /**
     * Built once in the constructor for the chosen direction and reused by every open and close.
     */
    private ScaleAnimation mEnterAnimation;
    private ScaleAnimation mExitAnimation;

    /**
     * Drawable resource ids. An attribute value of 0 falls back to a drawable looked up by name in
     * the app package.
     */
    private int mSelectedBackground;
    private int mUnSelectedBackground;

    /**
     * 构造函数
     *
     * @param context  上下文
     * @param attrs    属性
     */
    public FloorSelector(Context context, @Nullable AttributeSet attrs) {
        // attrs is dereferenced without a null check, so this constructor needs the attribute set
        // supplied by inflation.
        super(context, attrs);
        //去掉默认背景
        super.setBackgroundDrawable(null);

        mContext = context;

        // Reads the integer "Direction" attribute from the app namespace. If it is absent, the
        // picker expands top-down.
        mDirection = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "Direction", FloorSelector_Direction_UpToDown);

        mSelectedBackground = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "SelectedBackground", 0);
        if (mSelectedBackground == 0){
            // getIdentifier returns 0 when no drawable with that name exists.
            mSelectedBackground = getResources().getIdentifier("selected_bg", "drawable", context.getPackageName());
        }
        mUnSelectedBackground = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "UnSelectedBackground", 0);
        if (mUnSelectedBackground == 0){
            mUnSelectedBackground = getResources().getIdentifier("simple_bg", "drawable", context.getPackageName());
        }
        mHandler = new Handler(context.getMainLooper());
        //分割线
        mDivider = mContext.getResources()
                .getDrawable(getResources().getIdentifier("list_divider", "drawable", mContext.getPackageName()));
        // With SHOW_DIVIDER_MIDDLE the divider appears only between the two children, that is,
        // between the label and the list.
        setDividerDrawable(mDivider);
        setShowDividers(SHOW_DIVIDER_MIDDLE);
        //根据展开方向设置收缩展开动画
        switch (mDirection) {
            case FloorSelector_Direction_DownToUp:
                // The list scales vertically from 0 to 1 around a pivot on its bottom edge (pivotY
                // 1), so it grows upward out of the label below it. Both animations take 500 ms.
                mEnterAnimation = new ScaleAnimation(1, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0, ScaleAnimation.RELATIVE_TO_SELF, 1);
                mEnterAnimation.setDuration(500);
                mExitAnimation = new ScaleAnimation(1, 1, 1, 0, ScaleAnimation.RELATIVE_TO_SELF, 0, ScaleAnimation.RELATIVE_TO_SELF, 1);
                mExitAnimation.setDuration(500);
                setOrientation(VERTICAL);
                break;
            case FloorSelector_Direction_UpToDown:
                // Here the pivot is the top edge (pivotY 0), so the list grows downward from the
                // label above it.
                mEnterAnimation = new ScaleAnimation(1, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0, ScaleAnimation.RELATIVE_TO_SELF, 0);
                mEnterAnimation.setDuration(500);
                mExitAnimation = new ScaleAnimation(1, 1, 1, 0, ScaleAnimation.RELATIVE_TO_SELF, 0, ScaleAnimation.RELATIVE_TO_SELF, 0);
                mExitAnimation.setDuration(500);
                setOrientation(VERTICAL);
                break;
            case FloorSelector_Direction_RightToLeft:
                setOrientation(HORIZONTAL);
                // The list scales horizontally around its right edge (pivotX 1), so it grows
                // leftward toward the label's side.
                mEnterAnimation = new ScaleAnimation(0, 1, 1, 1, ScaleAnimation.RELATIVE_TO_SELF, 1, ScaleAnimation.RELATIVE_TO_SELF, 0);
                mEnterAnimation.setDuration(500);
                mExitAnimation = new ScaleAnimation(1, 0, 1, 1, ScaleAnimation.RELATIVE_TO_SELF, 1, ScaleAnimation.RELATIVE_TO_SELF, 0);
                mExitAnimation.setDuration(500);
                break;
            case FloorSelector_Direction_LeftToRight:
                setOrientation(HORIZONTAL);
                // With pivotX 0 the list grows rightward from its left edge.
                mEnterAnimation = new ScaleAnimation(0, 1, 1, 1, ScaleAnimation.RELATIVE_TO_SELF, 0, ScaleAnimation.RELATIVE_TO_SELF, 0);
                mEnterAnimation.setDuration(500);
                mExitAnimation = new ScaleAnimation(1, 0, 1, 1, ScaleAnimation.RELATIVE_TO_SELF, 0, ScaleAnimation.RELATIVE_TO_SELF, 0);
                mExitAnimation.setDuration(500);
                break;
        }
        //默认的简单回调
        setFloorSelectListener(new FloorSelectListener() {
            @Override
            public void onSelect(long id) {
                Log.w("test", "select"+id);
            }
        });
    }


    /**
     * 初始化绑定地图视图和locationList
     * @param mapView 地图视图
     * @param locationList locationList
     */
    public void init(MapView mapView, LocationList locationList) {
        // Call this once. mList is appended to and never cleared, and each call adds two more
        // child views.
        this.mMapView = mapView;
        initView(locationList);
    }

    /**
     * 初始化视图
     * @param locationList locationList
     */
    private void initView(LocationList locationList) {
        // The first entry's name is the initial label, matching mSelected's starting value of 0.
        initTextView(LocationModel.address.get(locationList.getPOI(0)));
        initRecyclerView(locationList);
        //将locationList保存
        this.mLocationList = locationList;
        //根据方向布局
        switch (mDirection) {
            // Child order sets the layout. For top-down and left-to-right the label comes first,
            // so the list opens after it. For the other two directions the list comes first and
            // opens before the label.
            case FloorSelector_Direction_UpToDown:
                setGravity(Gravity.TOP);
                addView(mTextView);
                addView(mRecyclerView);
                break;
            case FloorSelector_Direction_DownToUp:
                setGravity(Gravity.BOTTOM);
                addView(mRecyclerView);
                addView(mTextView);
                break;
            case FloorSelector_Direction_LeftToRight:
                setGravity(Gravity.LEFT);
                addView(mTextView);
                addView(mRecyclerView);
                break;
            case FloorSelector_Direction_RightToLeft:
                setGravity(Gravity.RIGHT);
                addView(mRecyclerView);
                addView(mTextView);
                break;
        }

        invalidate();
    }

    /**
     * 初始化textView
     *
     * @param text 初始化显示的文字
     */
    private void initTextView(String text) {
        // getWidth and getHeight return 0 until this view has been laid out, so calling init
        // earlier gives a zero-sized label. A laid-out width of 70 gives a 70x70 label with 20 px
        // text.
        mTextView = new TextView(this.mContext);
        if (mDirection == FloorSelector_Direction_DownToUp || mDirection == FloorSelector_Direction_UpToDown) {
            mTextView.setHeight(this.getWidth());
            mTextView.setWidth(this.getWidth());
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getWidth() / 3.5f);
        } else {
            mTextView.setHeight(this.getHeight());
            mTextView.setWidth(this.getHeight());
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getHeight() / 3.5f);
        }
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setTextColor(Color.parseColor("#ff555555"));
        mTextView.setText(text);
        mTextView.setBackgroundResource(mUnSelectedBackground);
        // Each click flips the list between VISIBLE and INVISIBLE and starts the matching
        // animation. It then tells OpenListener the new state, if one is set.
        mTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecyclerView.getVisibility() == VISIBLE) {
                    mRecyclerView.setVisibility(INVISIBLE);
                    mRecyclerView.startAnimation(mExitAnimation);
                    if (mOpenListener != null) {
                        mOpenListener.onChangeState(false);
                    }
                } else {
                    mRecyclerView.setVisibility(VISIBLE);
                    mRecyclerView.startAnimation(mEnterAnimation);
                    if (mOpenListener != null) {
                        mOpenListener.onChangeState(true);
                    }
                }
            }
        });
    }

    /**
     * 初始化recycleView
     *
     * @param locationList locationList
     */
    private void initRecyclerView(LocationList locationList) {
        // Names are taken in LocationList order, so list position i matches getPOI(i).
        for (int i = 0; i < locationList.getSize(); ++i) {
            mList.add(LocationModel.address.get(locationList.getPOI(i)));
        }
        mRecyclerView = new RecyclerView(mContext);
        switch (mDirection) {
            case FloorSelector_Direction_UpToDown:
                // Reverse layout is used for the bottom-up and right-to-left directions, so item 0
                // sits next to the label in every direction.
                mRecyclerView.setLayoutManager(new MyLayoutManager(mContext, MyLayoutManager.VERTICAL, false));
                break;
            case FloorSelector_Direction_DownToUp:
                mRecyclerView.setLayoutManager(new MyLayoutManager(mContext, MyLayoutManager.VERTICAL, true));
                break;
            case FloorSelector_Direction_LeftToRight:
                mRecyclerView.setLayoutManager(new MyLayoutManager(mContext, MyLayoutManager.HORIZONTAL, false));
                break;
            case FloorSelector_Direction_RightToLeft:
                mRecyclerView.setLayoutManager(new MyLayoutManager(mContext, MyLayoutManager.HORIZONTAL, true));
                break;
        }

        mAdapter = new FloorSelectorAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // The list starts collapsed, so the first label click opens it.
        mRecyclerView.setVisibility(INVISIBLE);
    }

    /**
     * 设置选中项
     *
     * @param position 位置
     */
    public void setSelected(int position) {
        // Selects by list index without notifying FloorSelectListener. The position must lie
        // within mList, or mList.get throws.
        mSelected = position;
        mAdapter.notifyDataSetChanged();
        mTextView.setText(mList.get(position));
        mTextView.invalidate();
    }

    /**
     * 设置选中项
     *
     * @param id id
     */
    public void setSelected(long id) {
        // Searches linearly for the floor id. If several entries share the id, the last match
        // wins; if none matches, the selection stays as it was. FloorSelectListener is not called.
        for (int i = 0; i < mLocationList.getSize(); ++i) {
            if (LocationModel.id.get(mLocationList.getPOI(i)) == id) {
                mSelected = i;
                mAdapter.notifyDataSetChanged();
                mTextView.setText(mList.get(i));
                mTextView.invalidate();
            }
        }
    }

    public int getSelected(){
        return mSelected;
    }
    /**
     * 设置楼层选中监听
     *
     * @param floorSelectListener 楼层选中监听
     */
    public void setFloorSelectListener(FloorSelectListener floorSelectListener) {
        this.mFloorSelectListener = floorSelectListener;
    }

    /**
     * 设置展开状态监听
     *
     * @param openListener 展开状态监听
     */
    public void setOpenListener(OpenListener openListener) {
        this.mOpenListener = openListener;
    }

    /**
     * 设置展开状态
     * @param open true为展开，否则相反
     */
    public void setOpenState(boolean open){
        // Unlike a label click, this never calls OpenListener, and it does nothing when the list
        // is already in the requested state.
        if (open) {
            if (mRecyclerView.getVisibility() == INVISIBLE) {
                mRecyclerView.setVisibility(VISIBLE);
                mRecyclerView.startAnimation(mEnterAnimation);
            }
        } else {
            if (mRecyclerView.getVisibility() == VISIBLE) {
                mRecyclerView.setVisibility(INVISIBLE);
                mRecyclerView.startAnimation(mExitAnimation);
            }
        }
    }

    /**
     * Binds mList names to square text items, highlights mSelected and handles taps. It reads the
     * outer class's fields directly.
     */
    private class FloorSelectorAdapter extends RecyclerView.Adapter<FloorSelectorAdapter.MyHolder> {

        @Override
        public int getItemCount() {
            return mList.size();
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each holder wraps a bare TextView. Its size is set in onBindViewHolder, not through
            // layout params.
            return new MyHolder(new TextView(mContext));
        }

        @Override
        public long getItemId(int position) {
            // Maps a position to the floor id stored in LocationModel for that POI. This id is
            // what the listener receives.
            return LocationModel.id.get(mLocationList.getPOI(position));
        }

        @Override
        public void onBindViewHolder(final MyHolder holder, int position) {
            switch (mDirection) {
                case FloorSelector_Direction_UpToDown:
                    // Items are squares whose side equals the picker's width (its height in
                    // horizontal directions). For example, a width of 70 gives 70x70 items with 28
                    // px bold text.
                    holder.tv.setWidth(FloorSelector.this.getWidth());
                    holder.tv.setHeight(FloorSelector.this.getWidth());
                    holder.tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, FloorSelector.this.getWidth() / 2.5f);
                    break;
                case FloorSelector_Direction_DownToUp:
                    holder.tv.setWidth(FloorSelector.this.getWidth());
                    holder.tv.setHeight(FloorSelector.this.getWidth());
                    holder.tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, FloorSelector.this.getWidth() / 2.5f);
                    break;
                case FloorSelector_Direction_LeftToRight:
                    holder.tv.setWidth(FloorSelector.this.getHeight());
                    holder.tv.setHeight(FloorSelector.this.getHeight());
                    holder.tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, FloorSelector.this.getHeight() / 2.5f);
                    break;
                case FloorSelector_Direction_RightToLeft:
                    holder.tv.setWidth(FloorSelector.this.getHeight());
                    holder.tv.setHeight(FloorSelector.this.getHeight());
                    holder.tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, FloorSelector.this.getHeight() / 2.5f);
                    break;
            }
            holder.tv.setTextColor(Color.BLACK);
            holder.tv.getPaint().setFakeBoldText(true);
            holder.tv.setGravity(Gravity.CENTER);
            holder.tv.setText(mList.get(position));
            // The background is set on every bind, because recycled views may carry the previous
            // highlight.
            if (position == mSelected) {
                holder.tv.setBackgroundResource(mSelectedBackground);
            } else {
                holder.tv.setBackgroundResource(mUnSelectedBackground);
            }
            // The position is stored on the holder, so the click handler uses the latest bind's
            // position rather than the one captured when the listener was created.
            holder.position = position;
            holder.tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the item that is already selected does nothing, and the list stays
                    // open.
                    if (mSelected != holder.position) {
                        mSelected = holder.position;
                        mAdapter.notifyDataSetChanged();
                        //回调事件
                        if (mFloorSelectListener != null) {
                            // The listener receives the floor id from getItemId, not the list
                            // index.
                            mFloorSelectListener.onSelect(mAdapter.getItemId(mSelected));
                        }
                        mTextView.setText(mList.get(holder.position));
                        mTextView.invalidate();
                        // Clicking the label programmatically runs its toggle. The list is visible
                        // at this point, so it collapses and OpenListener receives false.
                        mTextView.performClick();
                    }
                }
            });
        }

        class MyHolder extends RecyclerView.ViewHolder {
            TextView tv;
            int position;

            MyHolder(View v) {
                super(v);
                tv = (TextView) v;
            }
        }

    }

    /**
     * Sizes the list to a whole number of square items, leaving room for the label and the
     * divider.
     */
    private class MyLayoutManager extends LinearLayoutManager {


        public MyLayoutManager(Context context) {
            super(context);

        }

        public MyLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
            // 列表尺寸取去掉收缩项与分割线后可容纳的整数个方格
            if (mDirection == FloorSelector_Direction_DownToUp || mDirection == FloorSelector_Direction_UpToDown) {
                // All operands are ints, so the division truncates. For example, a measured height
                // of 500, width of 70 and a 2 px divider give (500 - 70 - 2) / 70 = 6, and a list
                // height of 420. A measured width of 0 makes this division throw
                // ArithmeticException.
                setMeasuredDimension(getMeasuredWidth(), (int) Math.floor((getMeasuredHeight() - getMeasuredWidth() - mDivider.getIntrinsicHeight()) / getMeasuredWidth()) * getMeasuredWidth());
            } else {
                // This is the horizontal version of the same calculation. It uses the height as
                // the square side and the divider's intrinsic width.
                setMeasuredDimension((int) Math.floor((getMeasuredWidth() - getMeasuredHeight() - mDivider.getIntrinsicWidth()) / getMeasuredHeight()) * getMeasuredHeight(), getMeasuredHeight());
            }
        }
    }

    /**
     * 楼层选中监听器接口
     */
    public interface FloorSelectListener {
        /**
         * 某楼层被点击视执行的操作
         *
         * @param id 楼层id
         */
        void onSelect(long id);
    }

    /**
     * 展开状态监听器接口
     */
    public interface OpenListener {
        /**
         * 展开状态变化时执行的操作
         *
         * @param isOpen 是否展开
         */
        void onChangeState(boolean isOpen);
    }
}
