/*
 * Lists past ping addresses, one string per row, and caches a ViewHolder in each row's tag.
 */
package io.dcloud.H5E219DFF.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.dcloud.dianxin.R;

import java.util.List;

public class PingAddressHistoryAdapter extends BaseListAdapter<String> {

    public PingAddressHistoryAdapter(Context context, List<String> dataLists) {
        super(context, dataLists);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // On a row's first use it is inflated and its TextView found once; later calls reach the
        // same TextView through the tag.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_ping_address, viewGroup, false);
            holder = new ViewHolder();
            holder.addressView = (TextView) view.findViewById(R.id.address);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // holder.address follows the row's current address, so code that holds the row view can
        // read the address from its tag.
        holder.address = mDataLists.get(position);
        holder.addressView.setText(holder.address);
        return view;
    }

    /**
     * The class is public and static so that other classes can read address from a row's tag.
     */
    public static class ViewHolder {
        public String address;
        TextView addressView;
    }
}
