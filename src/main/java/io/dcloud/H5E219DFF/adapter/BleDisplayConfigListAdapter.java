/*
 * Binds BleDisplayConfigBean entries, a title and a value each, to list_display_config rows,
 * reusing any row the list hands back.
 */
package io.dcloud.H5E219DFF.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.dcloud.H5E219DFF.bean.BleDisplayConfigBean;
import io.dcloud.dianxin.R;

import java.util.List;

/**
 * A device's configuration as "title value" rows.
 */
public class BleDisplayConfigListAdapter extends BaseListAdapter<BleDisplayConfigBean> {

    public BleDisplayConfigListAdapter(Context context, List<BleDisplayConfigBean> dataLists) {
        super(context, dataLists);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A recycled row is refilled from the bean at this position, so no old title or value
        // stays on it.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_display_config, viewGroup, false);
        }
        BleDisplayConfigBean bean = mDataLists.get(position);
        setTextView((TextView) view.findViewById(R.id.config_title), bean.getTitle());
        setTextView((TextView) view.findViewById(R.id.config_value), bean.getValue());
        return view;
    }
}
