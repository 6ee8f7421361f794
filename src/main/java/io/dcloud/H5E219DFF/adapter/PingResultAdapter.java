/*
 * Shows ping rounds as rows of an index and a time, adding the ms unit to numeric times.
 */
package io.dcloud.H5E219DFF.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.dcloud.H5E219DFF.bean.PingResultBean;
import io.dcloud.dianxin.R;

import java.util.List;

public class PingResultAdapter extends BaseListAdapter<PingResultBean> {

    public PingResultAdapter(Context context, List<PingResultBean> dataLists) {
        super(context, dataLists);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_ping_result, viewGroup, false);
        }
        // The index goes through String.valueOf because TextView.setText(int) would treat the
        // number as a resource id.
        PingResultBean bean = mDataLists.get(position);
        ((TextView) view.findViewById(R.id.index)).setText(String.valueOf(bean.getIndex()));
        String time = bean.getTime();
        // The timeout text is shown as it is; any other time gets the unit, so "12" becomes "12"
        // followed by the ms string.
        if (!time.equals(mContext.getString(R.string.timeout))) {
            time = time + mContext.getString(R.string.ms);
        }
        setTextView((TextView) view.findViewById(R.id.time), time);
        return view;
    }
}
