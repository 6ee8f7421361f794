/*
 * Runs a chain of Wi-Fi checks on one test point, each started when the one before it ends. RSSI
 * samples come from delayed handler messages, the ping and the HTTP check run on worker threads,
 * the AP count waits for a scan broadcast, the speed test posts to mHandler, and the
 * re-association is timed from network-state broadcasts. Worker threads write into the shared
 * mBean and then post a message, so every display and each next step run on the handler. The
 * receiver registered in onCreate, the speed test manager and pending messages are all released in
 * onDestroy.
 */
package io.dcloud.H5E219DFF.activity.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import io.dcloud.H5E219DFF.activity.BaseActivity;
import io.dcloud.H5E219DFF.bean.SpeedTestServiceBean;
import io.dcloud.H5E219DFF.bean.WifiTestBean;
import io.dcloud.H5E219DFF.manager.MyWifiManager;
import io.dcloud.H5E219DFF.manager.SpeedTestManager;
import io.dcloud.H5E219DFF.utils.PingUtils;
import io.dcloud.H5E219DFF.utils.SharedPreferencesUtils;
import io.dcloud.dianxin.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 单点测试: measures one point with the thresholds of "wifi_test_setting", one check after the
 * other (RSSI, ping to the gateway, same-channel APs, speed, HTTP, re-association), shows each as
 * it ends and returns the filled bean with result 111.
 */
public class WifiTestResultActivity extends BaseActivity {

    private static final String SETTING = "wifi_test_setting";
    private static final int RSSI_SAMPLE = 1;
    private static final int PING_FINISH = 2;
    private static final int HTTP_FINISH = 3;
    /**
     * The speed codes are never sent from this class; SpeedTestManager gets mHandler in
     * startSpeed.
     */
    private static final int DOWN_SPEED_TEST = 10086;
    private static final int UP_SPEED_TEST = 10010;

    /**
     * Arrives in the intent, is filled in by every check and goes back whole as the result.
     */
    private WifiTestBean mBean;
    private SpeedTestServiceBean mService;
    private MyWifiManager mWifiManager;
    private SpeedTestManager mSpeedTestManager;

    private TextView rssiView, pingView, apView, speedView, httpView, relationView;

    /**
     * One value per RSSI_SAMPLE message, averaged in onRssiFinish.
     */
    private List<Integer> rssis = new ArrayList<>();
    // Running totals as the speed test sends them, and the per-interval speeds taken from them
    private List<Long> downs = new ArrayList<>();
    private List<Long> ups = new ArrayList<>();
    private List<Long> downSpeeds = new ArrayList<>();
    private List<Long> upSpeeds = new ArrayList<>();

    /**
     * True only while waiting for this activity's own scan, so scan broadcasts at any other time
     * do not start the AP count or the speed test again.
     */
    private boolean scanning;
    /** Start of the re-association; 0 while none runs. */
    private long relationStart;
    /**
     * Becomes true once the network reports disconnected during the re-association; only a
     * connected report after that ends it.
     */
    private boolean relationLeft;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                if (scanning) {
                    onScanResults();
                }
            } else if (relationStart > 0) {
                // The activity must have been started with a WifiManager network-state intent
                // here; info is read from that extra.
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (!info.isConnected()) {
                    relationLeft = true;
                } else if (relationLeft) {
                    onRelationFinish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle("单点测试");
        rssiView = (TextView) findViewById(R.id.rssi);
        pingView = (TextView) findViewById(R.id.ping);
        apView = (TextView) findViewById(R.id.ap_frequency);
        speedView = (TextView) findViewById(R.id.speed);
        httpView = (TextView) findViewById(R.id.http);
        relationView = (TextView) findViewById(R.id.relation);

        // The caller must put "bean" and "service" in the intent; mBean is written straight away.
        mBean = getIntent().getParcelableExtra("bean");
        mService = getIntent().getParcelableExtra("service");
        mWifiManager = MyWifiManager.getInstance(this);
        WifiInfo info = mWifiManager.getConnectionInfo();
        mBean.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        mBean.client_ip = mWifiManager.getIpAddress();
        mBean.client_mac = info.getMacAddress();
        mBean.ap = info.getBSSID();

        // Both actions share one receiver, which tells them apart by action.
        IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(mReceiver, filter);
        // Takes the first RSSI sample at once; the remaining checks follow from it one by one.
        mHandler.sendEmptyMessage(RSSI_SAMPLE);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_wifi_test_result;
    }

    private int getInt(String key, int def) {
        // Returns def when the setting has never been saved.
        return SharedPreferencesUtils.getValue(this, SETTING, key, def);
    }

    private float getFloat(String key, float def) {
        return SharedPreferencesUtils.getValue(this, SETTING, key, def);
    }

    /** Shows a finished check with its verdict: green when it passed, red when not. */
    private void show(TextView view, String text, int state) {
        // Any state other than 1 is shown as a fail.
        view.setText(text + "\n" + (state == 1 ? "测试结论：合格" : "测试结论：不合格"));
        view.setTextColor(state == 1 ? Color.rgb(0x2E, 0x9E, 0x44) : Color.rgb(0xD9, 0x30, 0x25));
    }

    @Override
    public boolean handleMessage(Message msg) {
        // A worker thread can post after onDestroy; this keeps such a message from touching the
        // views.
        if (isDestroyed()) {
            return false;
        }
        switch (msg.what) {
            case RSSI_SAMPLE:
                rssis.add(mWifiManager.getConnectionInfo().getRssi());
                // With defaults of 3 samples and 2.0 seconds, the samples fall at about 0, 2 and 4
                // seconds.
                if (rssis.size() < getInt("rssi_test_count", 3)) {
                    mHandler.sendEmptyMessageDelayed(RSSI_SAMPLE, (long) (getFloat("rssi_test_interval", 2.0f) * 1000));
                } else {
                    onRssiFinish();
                }
                break;
            case PING_FINISH:
                show(pingView, "Ping包延时与丢包率测试\n网关地址：" + mBean.ping_address + "\n已接收：" + mBean.ping_receive + "/"
                        + mBean.ping_time + "\n最短/最长/平均时延：" + mBean.ping_min + "/" + mBean.ping_max + "/"
                        + mBean.ping_adv + "ms\n丢失率：" + mBean.ping_lose_rate + "%", mBean.ping_state);
                // The AP count starts only after the ping result is shown.
                startScan();
                break;
            case DOWN_SPEED_TEST:
                // msg.obj must be a Long, or this cast throws.
                addSpeed(downs, downSpeeds, (Long) msg.obj);
                break;
            case UP_SPEED_TEST:
                addSpeed(ups, upSpeeds, (Long) msg.obj);
                break;
            // Code 10011, one above UP_SPEED_TEST, ends the speed test.
            case UP_SPEED_TEST + 1:
                onSpeedFinish();
                break;
            case HTTP_FINISH:
                show(httpView, "HTTP浏览测试\n访问地址：" + mBean.http_address + "\n加载时间：" + mBean.http_time + "ms",
                        mBean.http_state);
                // The re-association waits for the HTTP result.
                startRelation();
                break;
            default:
                break;
        }
        return false;
    }

    private void onRssiFinish() {
        int sum = 0;
        for (int rssi : rssis) {
            sum += rssi;
        }
        // Integer division: samples -65, -70 and -72 sum to -207 and average -69, which lies in
        // the default range -70 to -20 and passes.
        mBean.rssi_adv = sum / rssis.size();
        mBean.rssi_state = mBean.rssi_adv >= getInt("rssi_test_min", -70) && mBean.rssi_adv <= getInt("rssi_test_max", -20) ? 1 : 0;
        show(rssiView, "信号强度测试\n平均信号强度(RSSI)：" + mBean.rssi_adv + "dbm", mBean.rssi_state);
        startPing();
    }

    /** Pings the gateway one packet at a time, as the ping tool does, then sends PING_FINISH. */
    private void startPing() {
        final int count = getInt("ping_test_count", 50);
        final float interval = getFloat("ping_test_interval", 1.0f);
        final float qualify = getFloat("ping_test_qualify", 1.0f);
        // The gateway is the ping target.
        mBean.ping_address = mWifiManager.getGatway();
        new Thread(new Runnable() {
            @Override
            public void run() {
                float min = 0, max = 0, sum = 0;
                int received = 0;
                // Stops early once the activity is destroyed.
                for (int i = 0; i < count && !isDestroyed(); i++) {
                    try {
                        // Sends one packet and gives ping a two-second deadline.
                        String content = PingUtils.ping("/system/bin/ping -c 1 -w 2 " + mBean.ping_address);
                        // Only a reply with no loss is counted; any other output counts the packet
                        // as lost.
                        if (content.contains("1 received, 0% packet loss") && content.contains("time=")) {
                            // Takes the number between "time=" and " ms", such as 12.3 from
                            // "time=12.3 ms".
                            float time = Float.valueOf(content.substring(content.indexOf("time=") + "time=".length(), content.indexOf(" ms")).trim());
                            // The first reply sets min, since min starts at 0.
                            min = received == 0 ? time : Math.min(min, time);
                            max = Math.max(max, time);
                            sum += time;
                            received++;
                        }
                        // The pause comes on top of the time the ping itself took.
                        Thread.sleep((long) (interval * 1000));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                mBean.ping_time = count;
                mBean.ping_receive = received;
                // For 50 sent and 49 received, the loss is 2%, which fails the default limit of
                // 1.0.
                mBean.ping_lose_rate = (count - received) * 100f / count;
                mBean.ping_min = min;
                mBean.ping_max = max;
                // With no replies the average is 0 rather than a division by zero.
                mBean.ping_adv = received == 0 ? 0 : sum / received;
                mBean.ping_state = mBean.ping_lose_rate <= qualify ? 1 : 0;
                mHandler.sendEmptyMessage(PING_FINISH);
            }
        }).start();
    }

    private void startScan() {
        scanning = true;
        // If no new scan starts, the last results are counted at once.
        if (!mWifiManager.startScan()) {
            // No new scan now (e.g. throttled): the last results are used.
            onScanResults();
        }
    }

    /** Counts the other APs on the connected AP's frequency. */
    private void onScanResults() {
        // Cleared first, so later scan broadcasts are ignored.
        scanning = false;
        WifiInfo info = mWifiManager.getConnectionInfo();
        int count = 0;
        for (ScanResult result : mWifiManager.getScanResults()) {
            // The connected AP itself is left out by BSSID.
            if (result.frequency == info.getFrequency() && !result.BSSID.equals(info.getBSSID())) {
                count++;
            }
        }
        mBean.ap_frequency = count;
        // With the default of 1, at most one other AP on the same frequency passes.
        mBean.ap_state = count <= getInt("frequency_test_qualify", 1) ? 1 : 0;
        show(apView, "同频AP数量测试\n同频AP数量：" + count, mBean.ap_state);
        startSpeed();
    }

    private void startSpeed() {
        speedView.setText("网速测试\n测试中..");
        mSpeedTestManager = new SpeedTestManager();
        // Downloads an image from the service host and uploads to the service URL from a file in
        // the app's files directory.
        mSpeedTestManager.setDatas(mHandler, "http://" + mService.getHost() + "/speedtest/random2000x2000.jpg",
                mService.getUrl(), new File(getFilesDir(), "upload.jpg").getAbsolutePath());
        mSpeedTestManager.startTestSpeed();
    }

    /** The totals are cumulative and come every half second: twice the increase is the speed. */
    private static void addSpeed(List<Long> totals, List<Long> speeds, long total) {
        totals.add(total);
        // Totals 100 and then 250 give speeds 200 and 300; the first speed is taken from the total
        // alone.
        speeds.add((totals.size() > 1 ? total - totals.get(totals.size() - 2) : total) * 2);
    }

    private void onSpeedFinish() {
        long down = SpeedTestManager.getAdv(downSpeeds);
        long up = SpeedTestManager.getAdv(upSpeeds);
        mBean.download_adv = SpeedTestManager.calcSpeedNumber(down);
        mBean.upload_adv = SpeedTestManager.calcSpeedNumber(up);
        // The limit is qualify × 1024^unit: 1.0 with unit 1 is 1024, with unit 2 it is 1048576.
        boolean downPass = down >= getFloat("down_speed_qualify", 1.0f) * Math.pow(1024, getInt("down_speed_unit", 1));
        boolean upPass = up >= getFloat("up_speed_qualify", 1.0f) * Math.pow(1024, getInt("up_speed_unit", 1));
        // Speed passes only when both directions pass.
        mBean.upload_download_state = downPass && upPass ? 1 : 0;
        show(speedView, "网速测试\n平均上传速率：" + mBean.upload_adv + "\n平均下载速率：" + mBean.download_adv,
                mBean.upload_download_state);
        startHttp();
    }

    /** Loads http_test_address and times it until the whole page has arrived. */
    private void startHttp() {
        // Defaults to Baidu's home page.
        mBean.http_address = SharedPreferencesUtils.getValue(this, SETTING, "http_test_address", "https://www.baidu.com");
        final int qualify = getInt("http_test_qualify", 5000);
        new Thread(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                boolean loaded = false;
                try {
                    Response response = new OkHttpClient().newCall(new Request.Builder().url(mBean.http_address).build()).execute();
                    // OkHttp counts only status codes 200 to 299 as successful.
                    loaded = response.isSuccessful();
                    // Reading the whole body makes the timing cover the full page, not just the
                    // headers.
                    response.body().string();
                } catch (Exception e) {
                    // On failure loaded stays false, and the time counts up to the failure.
                    e.printStackTrace();
                }
                mBean.http_time = (int) (System.currentTimeMillis() - start);
                // Fails when the load failed or took longer than the limit, 5000 ms by default.
                mBean.http_state = loaded && mBean.http_time <= qualify ? 1 : 0;
                mHandler.sendEmptyMessage(HTTP_FINISH);
            }
        }).start();
    }

    /** Re-associates with the AP and times it until the network reports connected again. */
    private void startRelation() {
        relationView.setText("SSID关联测试\n测试中..");
        // Both are reset before the request, so the receiver measures only this re-association.
        relationLeft = false;
        relationStart = System.currentTimeMillis();
        if (!mWifiManager.reassociate()) {
            // Zeroed so that later network broadcasts do not end a test that never started.
            relationStart = 0;
            mBean.relation_state = 0;
            show(relationView, "SSID关联测试\n无法重新关联", 0);
            onTestFinish();
        }
    }

    private void onRelationFinish() {
        // Milliseconds from the request until connected again after the drop.
        mBean.relation_adv = (int) (System.currentTimeMillis() - relationStart);
        // Zeroed so that later network broadcasts are ignored.
        relationStart = 0;
        mBean.relation_state = mBean.relation_adv <= getInt("relation_test_qualify", 2000) ? 1 : 0;
        show(relationView, "SSID关联测试\n关联时间：" + mBean.relation_adv + "ms", mBean.relation_state);
        onTestFinish();
    }

    private void onTestFinish() {
        // Result code 111 carries the filled bean under "result".
        setResult(111, new Intent().putExtra("result", mBean));
        initTitle("测试完成");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver was registered in onCreate, so it is always registered by this point.
        unregisterReceiver(mReceiver);
        if (mSpeedTestManager != null) {
            mSpeedTestManager.close();
        }
        // Drops pending RSSI samples and any queued result messages.
        mHandler.removeCallbacksAndMessages(null);
    }
}
