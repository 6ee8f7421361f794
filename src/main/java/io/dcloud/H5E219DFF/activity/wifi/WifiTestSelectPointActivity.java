/*
 * Lets the user tap test points on a floor image or a map, runs a WiFi test for each point in
 * another screen, then stores the results under one test id. onCreate reads the intent extras,
 * fills a template bean with device model, SSID and test id, and initView attaches the local-image
 * or map fragment. A tap stores coordinates in the template bean, confirm sends it to
 * WifiTestResultActivity, and onActivityResult counts the finished point, marks it on the fragment
 * and collects the returned bean. Finish asks for a name, then message 1111 saves on a background
 * thread and replies with 1112 or 1113. Which button row shows depends on comparing
 * finishPointCount with the clicked count the fragment reports.
 */
package io.dcloud.H5E219DFF.activity.wifi;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import io.dcloud.H5E219DFF.activity.BaseFragmentActivity;
import io.dcloud.H5E219DFF.activity.wifi.fragment.BaseWifiTestFragment;
import io.dcloud.H5E219DFF.activity.wifi.fragment.SelectPointIpalmapFragment;
import io.dcloud.H5E219DFF.activity.wifi.fragment.SelectPointLocalFragment;
import io.dcloud.H5E219DFF.app.DatabaseHelper;
import io.dcloud.H5E219DFF.bean.SpeedTestServiceBean;
import io.dcloud.H5E219DFF.bean.WifiTestBean;
import io.dcloud.H5E219DFF.manager.DatabaseManager;
import io.dcloud.H5E219DFF.utils.ToastUtils;
import io.dcloud.dianxin.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one fragment and the state of the current test session; the fragment owns the clicked
 * points, while this class owns the finished count and the collected results.
 */
public class WifiTestSelectPointActivity extends BaseFragmentActivity implements OnClickListener {
    private Intent argusIntent;
    private String mSSID;

    /**
     * Points saved in an earlier session of the same test, or null when the intent has no
     * "history" extra.
     */
    private ArrayList<WifiTestBean> historyList;
    /**
     * Template bean with device model, SSID, the shared test_id and the last tapped coordinates;
     * it is passed to the result screen for each new point.
     */
    private WifiTestBean mBean;
    private SpeedTestServiceBean serviceBean;
    /**
     * Beans returned by the result screen for points tested in this session only; save writes
     * these, and history beans are not inserted again.
     */
    private List<WifiTestBean> beanList;
    private BaseWifiTestFragment currFragment;
    /**
     * Points with a result so far, history included; after each new result it also becomes that
     * point's number.
     */
    private int finishPointCount;
    // 一次结束测试 可能有多个测量点结果 保存图像时使用同一图像
    private View sureCancelLayout;
    private View finishView;
    private View detailView;

    /**
     * True selects the map fragment driven by mapId, false the image fragment driven by
     * mImagePath; only the matching one of the two fields below is read from the intent.
     */
    private boolean ipalmapOrLocal;
    // 本地
    private String mImagePath;
    // 园区
    private int mapId = -1;

    private DatabaseManager mDatabaseManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDatabaseManager = DatabaseManager.getInstance(getApplicationContext());

        argusIntent = getIntent();
        ipalmapOrLocal = argusIntent.getBooleanExtra("ipalmap", false);
        mSSID = argusIntent.getStringExtra("ssid");
        historyList = argusIntent.getParcelableArrayListExtra("history");
        if (historyList != null && !historyList.isEmpty()) {
            // For example, three history entries give 3, so the next tested point becomes number
            // 4.
            finishPointCount = historyList.size();
        } else {
            finishPointCount = 0;
        }
        serviceBean = argusIntent.getParcelableExtra("service");

        mBean = new WifiTestBean();
        beanList = new ArrayList<WifiTestBean>();
        mBean.client = Build.MODEL;
        mBean.ssid = mSSID;
        if (historyList != null && !historyList.isEmpty()) {
            // Reusing the first history entry's test_id adds new points to the earlier test; a
            // fresh test uses the current time in milliseconds as a decimal string.
            mBean.test_id = historyList.get(0).test_id;
        } else {
            mBean.test_id = System.currentTimeMillis() + "";
        }
        if (ipalmapOrLocal) {
            mapId = argusIntent.getIntExtra("mapId", -1);
        } else {
            mImagePath = argusIntent.getStringExtra("imagePath");
        }
        initView();
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_wifi_test_select_point;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetches the manager again only if the field is null; onCreate normally sets it before
        // onStart runs.
        if (mDatabaseManager == null) {
            mDatabaseManager = DatabaseManager.getInstance(getApplicationContext());
        }
    }

    private void initView() {
        initTitle("轨迹测试");

        findViewById(R.id.sure).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        sureCancelLayout = findViewById(R.id.sure_cancel_layout);
        finishView = findViewById(R.id.finish);
        finishView.setOnClickListener(this);
        // Finish stays hidden until a result arrives in onActivityResult.
        finishView.setVisibility(View.GONE);

        detailView = findViewById(R.id.detail);
        detailView.setOnClickListener(this);

        // With no finished points the confirm/cancel row shows at once; when history exists only
        // the detail button shows until a new point is tapped.
        if (finishPointCount == 0) {
            sureCancelLayout.setVisibility(View.VISIBLE);
            detailView.setVisibility(View.GONE);
        } else {
            sureCancelLayout.setVisibility(View.GONE);
            detailView.setVisibility(View.VISIBLE);
        }

        if (ipalmapOrLocal) {
            initIpalmapView();
        } else {
            initLocalView();
        }
    }

    private void initLocalView() {
        currFragment = new SelectPointLocalFragment();
        Bundle bundle = new Bundle();
        bundle.putString("imagePath", mImagePath);
        bundle.putInt("finishPointCount", finishPointCount);
        bundle.putParcelableArrayList("history", historyList);
        currFragment.setArguments(bundle);
        replaceFragment(R.id.image_content, currFragment);
    }

    private void initIpalmapView() {
        // Only the map variant shows a loading view while its fragment starts.
        initLoadingView();
        showLoadingView("地图加载中..");

        currFragment = new SelectPointIpalmapFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("mapId", mapId);
        bundle.putInt("finishPointCount", finishPointCount);
        bundle.putParcelableArrayList("history", historyList);
        currFragment.setArguments(bundle);
        replaceFragment(R.id.image_content, currFragment);
    }

    /**
     * ImageView 中 点击 时触发
     * 
     */
    public void onClicked(float x, float y) {
        // Each tap overwrites the coordinates in mBean, so only the last tap before confirm
        // reaches the result screen; the views switch to the confirm/cancel row.
        sureCancelLayout.setVisibility(View.VISIBLE);
        finishView.setVisibility(View.GONE);
        detailView.setVisibility(View.GONE);
        mBean.point_x = x;
        mBean.point_y = y;
    }

    public void onClickedCancel() {
        // Restores the button row after a tap is withdrawn: no finished points gives
        // confirm/cancel, history only with nothing new gives detail, and at least one new point
        // gives finish.
        if (finishPointCount == 0) {
            sureCancelLayout.setVisibility(View.VISIBLE);
            finishView.setVisibility(View.GONE);
            detailView.setVisibility(View.GONE);
        } else if (historyList != null && finishPointCount == historyList.size()) {
            sureCancelLayout.setVisibility(View.GONE);
            finishView.setVisibility(View.GONE);
            detailView.setVisibility(View.VISIBLE);
        } else {
            sureCancelLayout.setVisibility(View.GONE);
            finishView.setVisibility(View.VISIBLE);
            detailView.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case 1111:
            // msg.obj carries the test name passed to sendMsg, either the first history name or
            // the typed mark.
            String name = msg.obj.toString();
            // Saving writes a file and a database row for every point, so it runs off the main
            // thread. The result comes back as message 1112 (success) or 1113 (failure), which
            // handleMessage then handles on the handler's thread. Finish stays off until a save
            // fails, so a second tap cannot insert the same points again.
            finishView.setEnabled(false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (save(name)) {
                        mHandler.sendEmptyMessage(1112);
                    } else {
                        mHandler.sendEmptyMessage(1113);
                    }
                }
            }).start();
            break;
        case 1112:
            // The result code 1112 is set only when the screen was opened with history, so only a
            // continued test reports a result.
            if (historyList != null) {
                setResult(1112);
            }
            finish();
            ToastUtils.showSystemToast(this, "保存成功");
            break;
        case 1113:
            finishView.setEnabled(true);
            ToastUtils.showSystemToast(this, "保存失败");
            break;
        default:
            break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.sure:
            // Confirm proceeds only when the fragment holds more clicked points than finished
            // ones, meaning a new point is waiting; with 3 finished and 3 clicked it shows the
            // prompt instead.
            if (finishPointCount < currFragment.getCurrClickedPointCount()) {
                Intent intent = new Intent(this, WifiTestResultActivity.class);
                intent.putExtra("ssid", mSSID);
                intent.putExtra("bean", mBean);
                // The service extra is read from the intent again here rather than from
                // serviceBean; both come from the same "service" key.
                intent.putExtra("service", (Parcelable) getIntent().getParcelableExtra("service"));
                startActivityForResult(intent, 1);
            } else {
                ToastUtils.showSystemToast(this, "请先选择测试点");
            }
            break;
        case R.id.cancel:
            int currClickedPoint = currFragment.getCurrClickedPointCount();
            // Cancel has three outcomes: nothing clicked leaves the screen, every clicked point
            // already tested asks whether to save, otherwise the pending untested tap is withdrawn
            // through the fragment.
            if (currClickedPoint == 0) {
                finish();
            } else if (currClickedPoint > 0 && currClickedPoint == finishPointCount) {
                setDialog("是否保存当前测试？", true, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // One dialog button reuses the finish branch of this method, so saving
                        // from here takes the same naming path; the other leaves without saving.
                        WifiTestSelectPointActivity.this.onClick(finishView);
                    }
                }, true, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                mDialog.show();
            } else {
                currFragment.cancelClick();
            }
            break;
        case R.id.finish:
            // 如果有历史记录 则使用历史记录的名字
            if (historyList != null && historyList.size() > 0) {
                sendMsg(1111, historyList.get(0).name);
                break;
            }
            View view = View.inflate(this, R.layout.view_alertdialog_edittext, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final AlertDialog dialog = builder.create();
            dialog.setView(view, 0, 0, 0, 0);
            ((TextView) view.findViewById(R.id.txt_title)).setText("请为本次测试做个标记");
            final EditText editText = (EditText) view.findViewById(R.id.txt_edit);
            view.findViewById(R.id.btn_neg).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A blank or whitespace-only mark is refused with a toast and the dialog stays
                    // open.
                    String name = editText.getText().toString().trim();
                    if (!TextUtils.isEmpty(name)) {
                        sendMsg(1111, name);
                        dialog.dismiss();
                    } else {
                        ToastUtils.showSystemToast(getApplicationContext(), "请为本次测试做个标记");
                    }
                }
            });
            view.findViewById(R.id.btn_pos).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            break;
        case R.id.detail:
            Intent intent = new Intent(this, WifiTestDetailActivity.class);
            intent.putParcelableArrayListExtra("history", historyList);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 returning result code 111 with data counts as a finished point; any other
        // result, such as backing out, leaves the count unchanged.
        if (requestCode == 1 && resultCode == 111 && data != null) {
            WifiTestBean bean = data.getParcelableExtra("result");
            finishPointCount++;
            // A point counts as successful only when all six states equal 1. Any other value in
            // any of them marks the point as failed on the map.
            if (bean.getState()) {
                currFragment.onTestSuccessed(finishPointCount);
            } else {
                currFragment.onTestFailure(finishPointCount);
            }
            sureCancelLayout.setVisibility(View.GONE);
            finishView.setVisibility(View.VISIBLE);
            // Numbering continues after history: with 3 history points the first new result is
            // stored as point 4.
            bean.point = finishPointCount;
            beanList.add(bean);
            Log.e("BEAN", bean.toString());
        }
    }

    public boolean save(String name) {
        boolean result;
        // Image tests save one PNG snapshot of the fragment's image and attach that single path to
        // every new row; map tests write no file and store mapId instead.
        if (currFragment instanceof SelectPointLocalFragment) {
            Bitmap bitmap = ((SelectPointLocalFragment) currFragment).getBitmap();
            // The file name is the test name followed by test_id, e.g. name "lobby" with test_id
            // "12345" gives "lobby12345", with no extension.
            String imagePath = saveBitmap(bitmap, name + mBean.test_id);
            if (imagePath != null) {
                for (int i = 0; i < beanList.size(); i++) {
                    WifiTestBean bean = beanList.get(i);
                    bean.name = name;
                    bean.image_path = imagePath;
                    bean.map_id = -1;
                }
                List<ContentValues> list = initContentValues(beanList);
                // All new rows go to insert in one call, and its return value alone decides
                // success.
                result = mDatabaseManager.insert(DatabaseHelper.getWifiTestTableName(), list);
            } else {
                // A null bitmap or a failed write skips the insert, and false leads to message
                // 1113.
                result = false;
            }
        } else {
            for (int i = 0; i < beanList.size(); i++) {
                WifiTestBean bean = beanList.get(i);
                bean.name = name;
                bean.map_id = mapId;
            }
            List<ContentValues> list = initContentValues(beanList);
            result = mDatabaseManager.insert(DatabaseHelper.getWifiTestTableName(), list);
        }
        return result;
    }

    /**
     * Builds one row per bean, with each column named after the bean field it holds.
     */
    private List<ContentValues> initContentValues(List<WifiTestBean> beans) {
        List<ContentValues> list = new ArrayList<>();
        for (WifiTestBean bean : beans) {
            ContentValues values = new ContentValues();
            values.put("test_id", bean.test_id);
            values.put("name", bean.name);
            values.put("time", bean.time);
            values.put("ssid", bean.ssid);
            values.put("client", bean.client);
            values.put("client_ip", bean.client_ip);
            values.put("client_mac", bean.client_mac);
            values.put("ap", bean.ap);
            values.put("point", bean.point);
            values.put("rssi_adv", bean.rssi_adv);
            values.put("rssi_state", bean.rssi_state);
            values.put("ping_address", bean.ping_address);
            values.put("ping_time", bean.ping_time);
            values.put("ping_receive", bean.ping_receive);
            values.put("ping_lose_rate", bean.ping_lose_rate);
            values.put("ping_max", bean.ping_max);
            values.put("ping_min", bean.ping_min);
            values.put("ping_adv", bean.ping_adv);
            values.put("ping_state", bean.ping_state);
            values.put("ap_frequency", bean.ap_frequency);
            values.put("ap_state", bean.ap_state);
            values.put("http_address", bean.http_address);
            values.put("http_time", bean.http_time);
            values.put("http_state", bean.http_state);
            values.put("relation_adv", bean.relation_adv);
            values.put("relation_state", bean.relation_state);
            values.put("upload_adv", bean.upload_adv);
            values.put("download_adv", bean.download_adv);
            values.put("upload_download_state", bean.upload_download_state);
            values.put("image_path", bean.image_path);
            values.put("point_x", bean.point_x);
            values.put("point_y", bean.point_y);
            values.put("map_id", bean.map_id);
            list.add(values);
        }
        return list;
    }

    private String saveBitmap(Bitmap bitmap, String fileName) {
        String result = null;
        if (bitmap != null) {
            // Images go into a wifi_test folder under the app's internal files directory; mkdir
            // creates only this one level, and getFilesDir creates its parent if needed.
            File fileDir = new File(getFilesDir(), "wifi_test");
            Log.e("FilePath", fileDir.getAbsolutePath());
            if (!fileDir.exists()) {
                fileDir.mkdir();
            }
            File file = new File(fileDir, fileName);
            // try-with-resources closes the stream even when writing throws; any exception leaves
            // result null, which save treats as failure.
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so compress ignores the quality value 90.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                result = file.getAbsolutePath();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Both lifecycle overrides below only call through to the base class.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
