/*
 * Pager adapter over a list of page views: setPager appends a page, and the pages show in the
 * order they were added.
 */
package io.dcloud.H5E219DFF.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class BasePagerAdapter extends PagerAdapter {
    protected Context mContext;
    protected List<View> mPagers = new ArrayList<View>();

    public BasePagerAdapter(Context context) {
        mContext = context;
    }

    public void setPager(View pager) {
        mPagers.add(pager);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mPagers.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View pager = mPagers.get(position);
        container.addView(pager);
        return pager;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
