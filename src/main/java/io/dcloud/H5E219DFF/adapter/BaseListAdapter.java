/*
 * Generic list adapter that holds a caller-owned List and reports its size; subclasses supply row
 * views by overriding getView, and setDataList or setData change the data and trigger a refresh.
 */
package io.dcloud.H5E219DFF.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class BaseListAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDataLists;

    public BaseListAdapter(Context context, List<T> dataLists) {
        mContext = context;
        mDataLists = dataLists;
    }

    public void setDataList(List<T> dataList) {

        mDataLists = dataList;
        notifyDataSetChanged();
    }

    /**
     * Appends to the held list itself, so that list must be mutable, and a null list throws.
     */
    public void setData(T data) {
        if (mDataLists == null) {
            throw new NullPointerException("mDataLists == NULL");
        }
        mDataLists.add(data);
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return mDataLists != null ? mDataLists.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, boxed, not the element stored at it.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        return view;
    }

    /**
     * A null value shows as empty text.
     */
    protected void setTextView(TextView textView, String value) {
        if (value == null) {
            textView.setText("");
        } else {
            textView.setText(value);
        }
    }
}
