/*
 * Shows a floor picker: a ListView of floors stacked above a small text button that toggles the
 * list and shows the current floor's name. initData wraps a LocationList in an adapter, picks the
 * floor flagged as default, reports its id to the click listener, sizes the list and hands off to
 * renderList, which attaches the adapter and the row click handler. mCurrentPosition is the state
 * these callbacks share, and a row tap acts only when it differs from it. The listener must be set
 * before initData to receive the initial floor id, and setCurrent needs initData to have run.
 */
package com.obrilio.nagrand.view.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilio.nagrand.data.FloorModel;
import com.obrilio.nagrand.data.LocationList;
import com.obrilio.nagrand.data.LocationModel;
import com.obrilio.nagrand.tools.ViewUtils;
import com.obrilio.nagrand.view.adapter.DataListAdapter;

public class FloorLayout extends RelativeLayout {

    public TextView mBtnFloor;
    public ListView mFloorRecyclerView;
    private int mFloorWidth;
    private int mFloorHeight;
    private boolean isEnd = true;
    private int mVisibleItemCount, mTotalItemCount, mPastVisibleItemCount;
    private OnFloorItemClickListener mOnFloorItemClickListener;
    private DataListAdapter<LocationModel> mFloorAdapter;
    /**
     * List position of the selected floor. It is set by initData and by row taps, and read when
     * the list is rendered.
     */
    private int mCurrentPosition = 0;


    public interface OnFloorItemClickListener {
        /**
         * Receives the LocationModel id of the chosen floor, not its list position.
         */
        void onItemClick(long floorId);
    }

    public void hideList() {
        if (this.mFloorRecyclerView != null) {
            this.mFloorRecyclerView.setVisibility(GONE);
        }
    }

    public void showList() {
        if (this.mFloorRecyclerView != null) {
            this.mFloorRecyclerView.setVisibility(VISIBLE);
        }
    }

    public boolean isListVisible() {
        return this.mFloorRecyclerView != null && this.mFloorRecyclerView.getVisibility() == VISIBLE;
    }

    public void setOnFloorItemClickListener(OnFloorItemClickListener listener) {
        mOnFloorItemClickListener = listener;
    }

    public FloorLayout(Context context) {
        super(context);
        initView();
    }

    public FloorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();

    }

    private void initView() {

        //楼层
        this.mFloorRecyclerView = new ListView(this.getContext());
        this.mFloorRecyclerView.setScrollbarFadingEnabled(true);
        // RelativeLayout.BELOW finds its anchor by id, so the list needs an id before the button's
        // rule refers to it.
        this.mFloorRecyclerView.setId(1);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // The 10 dp bottom margin keeps a gap between the list and the button placed below it.
        layoutParams.setMargins(0, 0, 0, ViewUtils.dip2px(this.getContext(), 10));
        this.addView(this.mFloorRecyclerView, layoutParams);

        RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        buttonLayoutParams.addRule(RelativeLayout.BELOW, this.mFloorRecyclerView.getId());
        this.mBtnFloor = new TextView(this.getContext());
        this.mBtnFloor.setTextSize(8);
        this.mBtnFloor.setPadding(ViewUtils.dip2px(this.getContext(), 5), 0, ViewUtils.dip2px(this.getContext(), 5), 0);
        this.mBtnFloor.setText("F1");
        this.mBtnFloor.setBackgroundColor(Color.parseColor("#AAAAAAAA"));
        this.mBtnFloor.setTextColor(Color.BLACK);
        this.mBtnFloor.setGravity(Gravity.CENTER);

        this.addView(this.mBtnFloor, buttonLayoutParams);

        // Base size in pixels. It is the list width and the unit from which initData derives the
        // list height.
        mFloorWidth = ViewUtils.dip2px(this.getContext(), 36);

        mBtnFloor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FloorLayout.this.isListVisible()) {
                    FloorLayout.this.mFloorRecyclerView.setVisibility(GONE);
                } else {
                    FloorLayout.this.mFloorRecyclerView.setVisibility(VISIBLE);
                    // mFloorAdapter is only set by initData; before it the list is shown empty.
                    if (FloorLayout.this.mFloorAdapter != null)
                        FloorLayout.this.mFloorAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    public void initData(LocationList arrayLocation) {
        mFloorAdapter = new DataListAdapter<LocationModel>(getContext(), 0, arrayLocation) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view;
                // Styling is applied only to newly created rows; recycled rows keep it and just
                // get new text.
                if (convertView == null) {
                    view = new TextView(getContext());
                    view.setBackgroundColor(Color.parseColor("#AAAAAAAA"));
                    view.setTextColor(Color.BLACK);
                    view.setGravity(Gravity.CENTER);
                } else {
                    view = (TextView) convertView;
                }
                LocationModel location = getItem(position);
                view.setText(LocationModel.address.get(location));
                return view;
            }
        };

        // Scans every floor, so if several are flagged default the last one wins. mCurrentPosition
        // is not reset here, so with none flagged it keeps its previous value, which is 0 on the
        // first call.
        for (int position = 0; position < mFloorAdapter.getCount(); position++) {
            LocationModel floor = mFloorAdapter.getItem(position);
            if (FloorModel.default_.get(floor)) {
                mCurrentPosition = position;
            }
        }

        // The default floor is reported at once, so a listener set after this call misses it.
        if (mOnFloorItemClickListener != null) {
            long floorId = LocationModel.id.get(mFloorAdapter.getItem(mCurrentPosition));
            mOnFloorItemClickListener.onItemClick(floorId);
        }


        // With three or more floors the list is three and a half widths tall, leaving a partly
        // visible row. For example, a 72 px width gives 3 × 72 + 36 = 252 px. Two floors give 144
        // px, and no floors give 0.
        if (mFloorAdapter.getCount() >= 3) {
            mFloorHeight = mFloorWidth * 3 + mFloorWidth / 2;
        } else {
            mFloorHeight = mFloorWidth * mFloorAdapter.getCount();
        }

        mBtnFloor.setText(LocationModel.address.get(mFloorAdapter.getItem(mCurrentPosition)));

        this.renderList();
    }


    private void renderList() {

        // Resizes the params that initView attached rather than creating new ones, so the centring
        // rule and margin stay.
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) this.mFloorRecyclerView.getLayoutParams();
        layoutParams.width = mFloorWidth;
        layoutParams.height = mFloorHeight;
        mFloorRecyclerView.setLayoutParams(layoutParams);
        // ListView ignores a selection made while it has no adapter, so the adapter comes first.
        mFloorRecyclerView.setAdapter(this.mFloorAdapter);
        mFloorRecyclerView.setSelection(mCurrentPosition);

        this.mFloorRecyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the floor already selected does nothing: there is no callback and no
                // text change.
                if (mCurrentPosition != position) {
                    mCurrentPosition = position;
                    if (mOnFloorItemClickListener != null) {
                        long floorId = LocationModel.id.get(mFloorAdapter.getItem(position));
                        mOnFloorItemClickListener.onItemClick(floorId);
                    }
                    String floorName = LocationModel.address.get(mFloorAdapter.getItem(position));
                    mBtnFloor.setText(floorName);
                }
            }
        });

        mFloorAdapter.notifyDataSetChanged();
    }

    public void setFloorText(String text) {
        if (this.mBtnFloor != null) {
            this.mBtnFloor.setText(text);
        }
    }

    /**
     * position is a list position, not a floor id, and it does not update mCurrentPosition
     * or the button text.
     */
    public void setCurrent(int position) {
        // Relies on initData having set the adapter.
        mFloorRecyclerView.setSelection(position);
        mFloorAdapter.notifyDataSetChanged();
    }

    public DataListAdapter<LocationModel> getFloorAdapter() {
        return mFloorAdapter;
    }

    public String getFloorText() {
        if (this.mBtnFloor != null) {
            return this.mBtnFloor.getText().toString();
        }
        return "";
    }

}
