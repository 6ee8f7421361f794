/*
 * Rows of a shop's vector maps in the indoor-map page's picker: the name, checked when it is the
 * marked one.
 */
package io.dcloud.H5E219DFF.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import io.dcloud.H5E219DFF.bean.OasisMapsBean;
import io.dcloud.dianxin.R;

import java.util.List;

public class MapAdapter extends BaseListAdapter<OasisMapsBean.VectorMaps> {

    public MapAdapter(Context context, List<OasisMapsBean.VectorMaps> dataLists) {
        super(context, dataLists);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(mContext, R.layout.list_shop_map, null);
        }
        OasisMapsBean.VectorMaps item = mDataLists.get(position);
        ((RadioButton) view.findViewById(R.id.state)).setChecked(item.isState());
        setTextView((TextView) view.findViewById(R.id.name), item.getMapName());
        return view;
    }
}
