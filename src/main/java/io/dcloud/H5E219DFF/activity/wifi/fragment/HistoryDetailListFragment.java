/*
 * Lists every test point of one saved history and lets the user open any one of them. onCreate
 * reads the list from the "history" argument. The title, the adapter and the click handler all use
 * that same list. Each row shows the point number and a green or red pin. A tap puts that row's
 * bean under "bean" and asks mActivity.nextFragment to show HistoryDetailFragment in
 * R.id.history_content.
 */
package io.dcloud.H5E219DFF.activity.wifi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import io.dcloud.H5E219DFF.activity.BaseFragment;
import io.dcloud.H5E219DFF.adapter.BaseListAdapter;
import io.dcloud.H5E219DFF.bean.WifiTestBean;
import io.dcloud.dianxin.R;

import java.util.List;

/**
 * WIFI质量检测历史记录详情
 */
public class HistoryDetailListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * The adapter gets this same list instance, so a row position in onItemClick indexes the same
     * entry the row displays.
     */
    private List<WifiTestBean> historyList;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        historyList = getArguments().getParcelableArrayList("history");
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_wifi_test_history_detail_list;
    }

    @Override
    protected void initView() {
        // The list must hold at least one entry: the title comes from the first entry's name, and
        // get(0) throws on an empty list.
        initTitle(historyList.get(0).name);
        listView = (ListView) mView.findViewById(R.id.list_view);
        listView.setAdapter(new HistoryAdapter(getActivity(), historyList));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions outside the list are ignored, so the click never indexes past either end.
        if (position < 0 || position >= historyList.size()) {
            return;
        }
        Bundle args = new Bundle();
        // HistoryDetailFragment.onCreate reads the bean under this key.
        args.putParcelable("bean", historyList.get(position));

        mActivity.nextFragment(R.id.history_content, HistoryDetailFragment.class, args);
    }

    /**
     * Binds the history list to rows; mContext and mDataLists come from BaseListAdapter.
     */
    class HistoryAdapter extends BaseListAdapter<WifiTestBean> {

        public HistoryAdapter(Context context, List<WifiTestBean> dataLists) {
            super(context, dataLists);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates a row and caches its child views in the tag only on first use; recycled
            // rows reuse the cached holder and skip the lookups.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(mContext,R.layout.list_wifi_test_detail,null);
                viewHolder.stateView = (ImageView) convertView.findViewById(R.id.state);
                viewHolder.pointView = (TextView) convertView.findViewById(R.id.point);
                viewHolder.conclusionView = (TextView) convertView.findViewById(R.id.conclusion);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            WifiTestBean wifiTestBean = mDataLists.get(position);

            // Appending "" turns the int into text; passing an int to setText would be read as a
            // string resource id.
            viewHolder.pointView.setText(wifiTestBean.point + "");
            // Both branches set the image and the text, so a recycled row never keeps the previous
            // row's pass or fail display.
            if (wifiTestBean.getState()) {
                viewHolder.stateView.setImageResource(R.drawable.ic_pin_green);
                viewHolder.conclusionView.setText("合格");
            } else{
                viewHolder.stateView.setImageResource(R.drawable.ic_pin_red);
                viewHolder.conclusionView.setText("不合格");
            }
            return convertView;
        }
    }

    class ViewHolder {
        public ImageView stateView;
        public TextView pointView;
        public TextView conclusionView;
    }
}
