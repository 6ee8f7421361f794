/*
 * Backs a ListView-style adapter with a DataList: count and items come straight from the list, and
 * each row's id is its position. Subclasses build rows from context and resource.
 */
package com.obrilio.nagrand.view.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.obrilio.nagrand.data.DataList;

/**
 * DataList适配器
 * <p>
 * Subclasses supply getView.
 */
public abstract class DataListAdapter<T> extends BaseAdapter {

    protected final Context context;

    protected final int resource;

    private final DataList<T> dataList;

    public DataListAdapter(Context context, int resource, DataList<T> dataList) {
        this.context = context;
        this.resource = resource;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.getSize();
    }

    @Override
    public T getItem(int position) {
        // Items are read by index through getPOI, so position must be below getCount.
        return dataList.getPOI(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable when the list changes.
        return position;
    }
}
