/*
 * Lists stored Wi-Fi test records grouped into runs, and lets the user open a run or delete it. A
 * worker thread reads the records, builds beans by matching column names to public fields, sorts
 * them and groups them by test_id. Handler message 101 then carries the groups to the main thread,
 * where they replace the adapter's list. Message 102 starts a load; it is sent at startup and
 * after a successful delete, and a result with code 1112 reloads directly. Opening a run needs a
 * speed test server, taken from the launching intent or fetched on the first tap.
 */
package io.dcloud.H5E219DFF.activity.wifi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.dcloud.H5E219DFF.activity.BaseActivity;
import io.dcloud.H5E219DFF.adapter.BaseListAdapter;
import io.dcloud.H5E219DFF.app.DatabaseHelper;
import io.dcloud.H5E219DFF.bean.SpeedTestServiceBean;
import io.dcloud.H5E219DFF.bean.WifiTestBean;
import io.dcloud.H5E219DFF.manager.DatabaseManager;
import io.dcloud.H5E219DFF.manager.SpeedTestManager;
import io.dcloud.H5E219DFF.utils.ToastUtils;
import io.dcloud.dianxin.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class WifiTestHistoryActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private DatabaseManager mDatabaseManager;
    /**
     * One entry per test run, and each inner list holds that run's records. The adapter and both
     * click handlers read only the first record of an entry for the run's name, time, map and
     * ssid.
     */
    private List<ArrayList<WifiTestBean>> mBeanLists;
    private HistoryAdapter historyAdapter;
    /**
     * Taken from the "service" intent extra; it stays null until a tap fetches one.
     */
    SpeedTestServiceBean serviceBean;
    private final int GET_SERVER_SUCCESS = 1001;
    private final int GET_SERVER_FAILURE = 1002;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDatabaseManager = DatabaseManager.getInstance(getApplicationContext());
        serviceBean = getIntent().getParcelableExtra("service");
        initLoadingView();
        initView();
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_wifi_test_history;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mDatabaseManager == null) {
            mDatabaseManager = DatabaseManager.getInstance(getApplicationContext());
        }
    }

    private ListView historyListView;

    private void initView() {
        initTitle("历史测试");
        mBeanLists = new ArrayList<>();
        historyListView = (ListView) findViewById(R.id.wifi_test_history);
        historyAdapter = new HistoryAdapter(this, mBeanLists);
        historyListView.setAdapter(historyAdapter);
        historyListView.setOnItemClickListener(this);
        historyListView.setOnItemLongClickListener(this);
        showLoadingView("数据加载中..");
        // The first load goes through the handler, the same path a successful delete takes.
        mHandler.sendEmptyMessage(102);
    }

    private void initData() {
        new Thread() {
            @Override
            public void run() {
                List<Map<String, Object>> mapList = mDatabaseManager.queryAll(DatabaseHelper.getWifiTestTableName());
                // The groups are built apart and handed over through message 101: the list the
                // adapter holds is replaced whole on the main thread, where the adapter is told, so
                // overlapping reloads cannot add a group twice.
                List<ArrayList<WifiTestBean>> groups = new ArrayList<>();
                List<WifiTestBean> beans = new ArrayList<WifiTestBean>();
                for (Map<String, Object> map : mapList) {
                    WifiTestBean bean = getWifiTestBean(map);
                    beans.add(bean);
                }
                Collections.sort(beans);
                // Group records by test_id; each group is removed from the list, so index 0 is always the next ungrouped record
                int i = 0;
                // The beans are sorted before grouping, so each group appears in the order of its
                // first record. Every record lands in exactly one group, and an empty table leaves
                // no group.
                while (i < beans.size()) {
                    WifiTestBean bean = beans.get(i);
                    ArrayList<WifiTestBean> list = new ArrayList<>();
                    list.add(bean);
                    // Example: sorted test_ids A, B, A give the group [A, A], and then [B] once
                    // those are removed.
                    for (int j = 1; j < beans.size(); j++) {
                        WifiTestBean other = beans.get(j);
                        if (bean.test_id.equals(other.test_id)){
                            list.add(other);
                        }
                    }
                    groups.add(list);
                    beans.removeAll(list);
                }
                // The groups are attached as the message object and read back in handleMessage
                // case 101.
                mHandler.obtainMessage(101, groups).sendToTarget();
            }
        }.start();
    }

    /**
     * Builds a bean from one row by matching each map key to a public field of the same name. Keys
     * with no matching field are ignored, and each value is stored as it is, so the column's Java
     * type must match the field's type. If a field cannot be set, the method returns null instead
     * of a partly filled bean.
     */
    public WifiTestBean getWifiTestBean(Map<String, Object> map) {
        WifiTestBean wifiTestBean = new WifiTestBean();
        Class clazz = wifiTestBean.getClass();
        Field[] fields = clazz.getFields();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            for (int i = 0; i < fields.length; i++) {
                String fieldName = fields[i].getName();
                if (key.equals(fieldName)) {
                    try {
                        fields[i].set(wifiTestBean, entry.getValue());
                        break;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
        }
        Log.e("bean", wifiTestBean.toString());
        return wifiTestBean;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a server, a tap only fetches one and shows a toast. The user must tap again to
        // open the run.
        if (serviceBean == null){
            showLoadingView("获取服务器..");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String results = SpeedTestManager.getService();
                        Gson gson = new Gson();
                        List<SpeedTestServiceBean> serviceBeanList = gson.fromJson(results, new TypeToken<List<SpeedTestServiceBean>>() {
                        }.getType());
                        // The first server in the returned list is used. An empty list or
                        // malformed JSON throws inside the try and is reported as
                        // GET_SERVER_FAILURE.
                        serviceBean = serviceBeanList.get(0);
                        mHandler.sendEmptyMessage(GET_SERVER_SUCCESS);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(GET_SERVER_FAILURE);
                    }
                }
            }).start();
        }else{
            // The position indexes the grouped list, so the first record stands for the whole run.
            WifiTestBean bean = mBeanLists.get(position).get(0);
            Intent intent = new Intent(this, WifiTestSelectPointActivity.class);
            // A map_id of -1 sends the stored image path; any other value sends the map id
            // instead.
            if (bean.map_id == -1) {
                intent.putExtra("ipalmap", false);
                intent.putExtra("imagePath", bean.image_path);
            } else {
                intent.putExtra("ipalmap", true);
                intent.putExtra("mapId", bean.map_id);
            }
            intent.putExtra("ssid", bean.ssid);
            // The whole group is passed so the next screen can show every record of the run.
            intent.putParcelableArrayListExtra("history", mBeanLists.get(position));
            intent.putExtra("service",serviceBean);
            // A result code of 1112 from this request makes onActivityResult reload the list.
            startActivityForResult(intent, 1112);
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Read before the dialog opens, so the click later deletes the run that was long-pressed.
        // Deleting by test_id removes every record of the run.
        final String test_id = mBeanLists.get(position).get(0).test_id;
        setDialog("是否删除该测试记录？", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingView("删除中..");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean deleted = mDatabaseManager.deleteById(DatabaseHelper.getWifiTestTableName(), "test_id", test_id);
                        if (deleted) {
                            // On success the list is rebuilt from the database, not edited in
                            // place.
                            mHandler.sendEmptyMessage(102);
                        } else {
                            mHandler.sendEmptyMessage(103);
                        }
                    }
                }).start();
            }
        }, true, null);
        // Returning true consumes the long press, so no item click follows it.
        mDialog.show();
        return true;
    }

    class HistoryAdapter extends BaseListAdapter<ArrayList<WifiTestBean>> {

        public HistoryAdapter(Context context, List<ArrayList<WifiTestBean>> dataLists) {
            super(context, dataLists);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is offered; a recycled view brings
            // its holder back through its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.list_wifi_test_history, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.timeView = (TextView) convertView.findViewById(R.id.time);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            WifiTestBean bean = mDataLists.get(position).get(0);
            holder.nameView.setText(bean.name);
            holder.timeView.setText(bean.time);
            // The tag is set again on every bind, which also covers the newly inflated row.
            convertView.setTag(holder);
            return convertView;
        }
    }

    class ViewHolder {
        TextView nameView;
        TextView timeView;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 101:
                // Clearing and refilling the same list object keeps the adapter's reference valid
                // before it is notified.
                mBeanLists.clear();
                mBeanLists.addAll((List<ArrayList<WifiTestBean>>) msg.obj);
                hideLoadingView();
                historyAdapter.notifyDataSetChanged();
                break;
            case 102:
                initData();
                break;
            case 103:
                hideLoadingView();
                ToastUtils.showSystemToast(this, "删除失败！！！");
                break;
            case GET_SERVER_SUCCESS:
                hideLoadingView();
                ToastUtils.showSystemToast(this, "获取服务器成功！！！");
                break;
            case GET_SERVER_FAILURE:
                hideLoadingView();
                ToastUtils.showSystemToast(this, "获取服务器失败！！！");
                break;
            default:
                break;
        }
        // Every message counts as handled, including unknown codes.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must be 1112; any other result leaves the list
        // unchanged.
        if (requestCode == 1112 && resultCode == 1112) {
            initData();
        }
    }
}
