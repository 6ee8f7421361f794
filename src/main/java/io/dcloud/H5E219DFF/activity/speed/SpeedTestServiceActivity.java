/*
 * Shows a list of speed-test servers and returns the tapped one's id to the caller. The list comes
 * from the "services" extra, and the screen closes at once if that extra is missing or empty. Each
 * row shows the server's name and sponsor, its distance, and a radio button checked from the
 * server's state flag. A tap sends back result code 102 with the id, which SpeedTestActivity
 * matches to reconfigure its test.
 */
package io.dcloud.H5E219DFF.activity.speed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import io.dcloud.H5E219DFF.activity.BaseActivity;
import io.dcloud.H5E219DFF.adapter.BaseListAdapter;
import io.dcloud.H5E219DFF.bean.SpeedTestServiceBean;
import io.dcloud.dianxin.R;

import java.util.List;

/**
 * Activity:  SpeedTestServiceActivity
 * Des: 服务器选择
 */

public class SpeedTestServiceActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView servicesView;

    private List<SpeedTestServiceBean> serviceBeans;

    private ServiceAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serviceBeans = getIntent().getParcelableArrayListExtra("services");
        if (serviceBeans == null || serviceBeans.isEmpty()) {
            // finish here leaves initView uncalled, so no list is built.
            finish();
        } else {
            initView();
        }
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_speed_test_service;
    }


    private void initView() {
        initTitle("选择服务器");
        servicesView = (ListView) findViewById(R.id.service_list);
        servicesView.setOnItemClickListener(this);
        adapter = new ServiceAdapter(this, serviceBeans);
        servicesView.setAdapter(adapter);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes serviceBeans directly, since the adapter wraps this same list.
        SpeedTestServiceBean serviceBean = serviceBeans.get(position);
        Intent intent = new Intent();
        // Only the id goes back; the caller looks the bean up in its own list.
        intent.putExtra("id", serviceBean.getId());
        setResult(102, intent);
        finish();
    }

    /**
     * Caches a row's child views. It is stored as the row's tag so a recycled row skips
     * findViewById.
     */
    class ViewHolder {
        public RadioButton stateView;
        public TextView nameView;
        public TextView juliView;
    }

    class ServiceAdapter extends BaseListAdapter<SpeedTestServiceBean> {

        public ServiceAdapter(Context context, List<SpeedTestServiceBean> dataLists) {
            super(context, dataLists);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflates a new row only when the list has none to reuse.
                convertView = View.inflate(mContext, R.layout.list_speed_test_service, null);
                holder.stateView = (RadioButton) convertView.findViewById(R.id.state);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.juliView = (TextView) convertView.findViewById(R.id.juli);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SpeedTestServiceBean serviceBean = mDataLists.get(position);
            holder.stateView.setChecked(serviceBean.isState());
            holder.nameView.setText(serviceBean.getName() + serviceBean.getSponsor());
            holder.juliView.setText(serviceBean.getDistance() + "Km");
            // The tag is set on every call, which keeps a reused row's holder attached.
            convertView.setTag(holder);
            return convertView;
        }
    }
}
