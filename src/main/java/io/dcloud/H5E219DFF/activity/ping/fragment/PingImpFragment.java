/*
 * Runs repeated single-packet pings to one address and shows each round's time, the totals, the
 * loss percentage and a running average. initView loads the ping settings, marks the run as
 * started and posts message 1. handleMessage then starts a worker thread in startPing and starts
 * the moving-image animation. Each worker round builds a ping command, parses its output into a
 * PingResultBean and posts it as message 10, which the main thread puts at the top of the list
 * before refreshing the totals. The flag startOrStop, shared by both threads, is cleared by
 * stopPing, by onStop or when a finite run ends, and the worker leaves its loop the next time it
 * checks the flag.
 */
package io.dcloud.H5E219DFF.activity.ping.fragment;

import android.animation.ObjectAnimator;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import io.dcloud.H5E219DFF.activity.BaseFragment;
import io.dcloud.H5E219DFF.adapter.PingResultAdapter;
import io.dcloud.H5E219DFF.bean.PingResultBean;
import io.dcloud.H5E219DFF.manager.MyWifiManager;
import io.dcloud.H5E219DFF.utils.PingUtils;
import io.dcloud.H5E219DFF.utils.SharedPreferencesUtils;
import io.dcloud.H5E219DFF.utils.ToastUtils;
import io.dcloud.dianxin.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class PingImpFragment extends BaseFragment implements OnItemClickListener, OnClickListener{

    private static final Pattern HOST_PATTERN = Pattern.compile("[A-Za-z0-9._:%]+(?:-[A-Za-z0-9._:%]*)*");

    private TextView sendPackageView;
    private TextView receivePackageView;
    private TextView losePackageView;
    private TextView averageDurationView;
    private ListView pingHistoryView;
    private List<PingResultBean> pingResultBeanList;
    private PingResultAdapter adapter;
    //记录发送数据包个数
    private int allCount = 0;
    //记录丢失数据包个数
    private int loseCount = 0;

    /**
     * 记录平均时间
     */
    private double averageDuration = 0;

    private ObjectAnimator animator;

    private String address;

    private TextView serverAddressView;
    private TextView clientAddressView;
    private TextView startOrStopView;
    private ImageView imageView;

    /**
     * Set on the main thread and read by the worker loop; while true, the loop keeps running
     * rounds.
     */
    private boolean startOrStop = false;
    private MyWifiManager mWifiManager;


    /**
     * Filled from the ping_setting preferences in initData; the interval is in seconds.
     */
    float timeInterval;
    boolean infinitePingSwitch;
    int packetCount;
    int packetSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWifiManager = MyWifiManager.getInstance(mActivity);
        Bundle bundle = getArguments();
        // Uses the same key that PingFragment.nextFragment writes; the arguments are expected to
        // be present.
        address = bundle.getString(getString(R.string.address));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    protected int getContentView() {
        return R.layout.fragment_ping_imp;
    }

    @Override
    protected void initView() {
        initTitle(address , new OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onFinish(null);
            }
        });
        clientAddressView = (TextView) findViewById(R.id.client_address);
        serverAddressView = (TextView) findViewById(R.id.server_address);
        clientAddressView.setText(Build.MODEL);
        serverAddressView.setText(address);
        startOrStopView = (TextView) findViewById(R.id.start_stop_ping);
        startOrStopView.setOnClickListener(this);
        imageView = (ImageView) findViewById(R.id.image_view);

        sendPackageView = (TextView) findViewById(R.id.send_package);
        receivePackageView = (TextView) findViewById(R.id.receive_package);
        losePackageView = (TextView) findViewById(R.id.lose_package);
        averageDurationView = (TextView) findViewById(R.id.average_duration);
        // Shows the zero totals before any round runs.
        updateCounts();

        pingHistoryView = (ListView) findViewById(R.id.ping_history);
        pingResultBeanList = new ArrayList<>();
        adapter = new PingResultAdapter(mActivity, pingResultBeanList);
        pingHistoryView.setAdapter(adapter);
        pingHistoryView.setOnItemClickListener(this);
        // Set before message 1 is posted, so the worker's loop condition already holds when it
        // starts.
        startOrStop = true;

        // Settings are loaded before the worker exists, because it reads them in every round.
        initData();

        // Handled after initView returns; this starts the worker and the animation.
        mHandler.sendEmptyMessage(1);
    }

    /**
     * The defaults match the ones PingSettingFragment shows when nothing is saved: 1.0 s, infinite
     * on, 1 packet, 64 bytes.
     */
    private void initData() {
        timeInterval = SharedPreferencesUtils.getValue(mActivity, "ping_setting" , "time_interval" , 1.0f);
        infinitePingSwitch = SharedPreferencesUtils.getValue(mActivity,"ping_setting" ,"infinite_ping_switch" , true);
        packetCount = SharedPreferencesUtils.getValue(mActivity,"ping_setting" , "packet_count" , 1);
        packetSize = SharedPreferencesUtils.getValue(mActivity, "ping_setting", "packet_size", 64);
    }

    /**
     * Received is sent minus lost, and loss is lost over sent. For example, 1 lost of 4 sent gives
     * 25, written in the format resource and followed by the percentage suffix. With nothing sent,
     * the fixed zero string is shown instead, which also avoids dividing by zero.
     */
    private void updateCounts() {

        sendPackageView.setText(allCount + "");
        receivePackageView.setText((allCount - loseCount) + "");
        if (allCount == 0) {
            losePackageView.setText(getString(R.string.zero_percentage));
        } else {
            double losePercentage = ((double) loseCount / allCount) * 100;
            DecimalFormat decimalFormat = new DecimalFormat(getString(R.string.format));
            losePackageView.setText(decimalFormat.format(losePercentage) + getString(R.string.percentage));
        }

        // Shows the average as stored, already rounded in parseContent.
        averageDurationView.setText(averageDuration + getString(R.string.ms));
    }

    @Override
    public void onClick(View v){
        switch (v.getId()) {
            case R.id.start_stop_ping:
                // The button toggles only while rounds remain, and in infinite mode rounds always
                // remain. Once a finite run has sent every packet, it only shows a toast. Resuming
                // posts message 1 again, which starts a new worker thread.
                if(infinitePingSwitch || allCount < packetCount) {
                    if (startOrStop) {
                        stopPing();
                    } else {
                        startOrStop = true;
                        startOrStopView.setText(getString(R.string.ping_stop));
                        mHandler.sendEmptyMessage(1);

                    }
                }else{
                    ToastUtils.showSystemToast(getActivity() , "PING已经结束！");
                }
                break;
        }
    }

    /**
     * Loops on the worker thread until startOrStop is cleared or a finite run has sent packetCount
     * rounds. Each round sends one packet of the set size with a two-second deadline, then sleeps
     * timeInterval seconds, so 0.5 becomes 500 ms. The method is synchronized on the fragment, so
     * a worker started by a resume waits here until any earlier loop has returned.
     */
    public synchronized void startPing() {
        while (startOrStop) {
            if(infinitePingSwitch || allCount < packetCount) {
                try {
                    String instructions = "/system/bin/ping -c 1 -s " + packetSize + " -w 2 " + address;

                    // An address that fails HOST_PATTERN is never put into the command. Its empty
                    // output is counted as a lost packet in parseContent.
                    String allContent = isValidHost(address) ? PingUtils.ping(instructions) : "";
                    // Counted before parsing, so parseContent's received total includes this
                    // round.
                    allCount++;
                    PingResultBean pingResultBean = parseContent(allContent);
                    Message msg = new Message();
                    msg.what = 10;
                    // The round's row is put into the list on the main thread, where the list is
                    // told of it.
                    msg.obj = pingResultBean;
                    mHandler.sendMessage(msg);
                    Thread.sleep((long)(timeInterval*1000));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }else{
                break;
            }
        }
    }

    private static boolean isValidHost(String host) {
        // Null never matches.
        return host != null && HOST_PATTERN.matcher(host).matches();
    }

    /**
     * Runs on the worker thread, which may outlive the screen: resources are read through the
     * activity, not the possibly detached fragment.
     */
    private PingResultBean parseContent(String allContent) {
        PingResultBean pingResultBean = new PingResultBean();
        // A round counts as received only if the output reports one packet received with 0% loss
        // and contains a time field. Anything else, including empty output, counts as lost and
        // shows the timeout string.
        if (TextUtils.isEmpty(allContent) || !allContent.contains("1 received, 0% packet loss") || !allContent.contains("time=")) {
            loseCount++;
            pingResultBean.setTime(mActivity.getString(R.string.timeout));
        } else {
            // Takes the text between the first 'time=' and the first ' ms', so 'time=23.4 ms'
            // gives 23.4.
            String content = allContent.substring(allContent.indexOf("time=") + "time=".length(), allContent.indexOf(" ms")).trim();
            double duration = Double.valueOf(content);
            // Incremental mean over received rounds, with allCount already including this one.
            // After a first reply of 20 ms the average is 20; a second reply of 30 ms gives (20 ×
            // 1 + 30) / 2 = 25.
            averageDuration = (averageDuration * (allCount - loseCount - 1.0) + duration) / (allCount - loseCount);

            pingResultBean.setTime(duration + "");
        }
        DecimalFormat decimalFormat = new DecimalFormat(mActivity.getString(R.string.format), DecimalFormatSymbols.getInstance(Locale.US));
        // Rounds the stored average through the resource format on every round, so later rounds
        // build on the rounded value. The decimal point is fixed so the text parses back whatever
        // the device's locale.
        averageDuration = Double.valueOf(decimalFormat.format(averageDuration));

        // The row shows the round number, and lost rounds are counted too.
        pingResultBean.setIndex(allCount);
        return pingResultBean;
    }

    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case 1:

                // Each message 1 starts a new worker; startPing's lock keeps two of them from
                // looping at once.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        startPing();

                    }
                }).start();

                // Built once and restarted on later resumes. It slides imageView between two
                // offsets taken from its measured width. For a width of 1125 it runs from -880 to
                // -265, 5 s per cycle, repeated 10000 times.
                if (animator == null) {
                    int width = imageView.getMeasuredWidth();
                    animator = ObjectAnimator.ofFloat(imageView, "translationX", -(width - width * 245 / 1125), -(width - width * 860 / 1125));
                    animator.setRepeatCount(10000);
                    animator.setDuration(5000);
                }
                animator.start();
                break;
            case 10:
                // The newest round goes to the top.
                pingResultBeanList.add(0, (PingResultBean) msg.obj);
                updateCounts();
                adapter.notifyDataSetChanged();
                // Ends a finite run on the main thread once the last round's row is shown. The
                // worker also leaves its loop because allCount has reached packetCount.
                if(!infinitePingSwitch && allCount == packetCount) {
                    startOrStop = false;
                    startOrStopView.setText(getString(R.string.ping_end));
                    animator.cancel();
                }
                break;
        }
        return true;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    private void stopPing(){
        // Clearing the flag lets the worker finish its current round and sleep before it leaves
        // the loop; the button then offers to continue.
        startOrStop = false;
        startOrStopView.setText(getString(R.string.ping_continue));
        animator.cancel();
    }

    @Override
    public void onStop(){
        super.onStop();
        // Leaving the screen stops the worker loop and the animation.
        stopPing();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        allCount = 0;
        loseCount = 0;
        averageDuration = 0.0;
    }
}
