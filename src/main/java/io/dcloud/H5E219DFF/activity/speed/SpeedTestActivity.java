/*
 * Measures network speed against a server picked from a list. A background thread fetches and
 * parses the server list, then posts GET_SERVER, and the handler selects the first entry and
 * configures SpeedTestManager. Pressing start runs one ping on another thread, and its PING_FINISH
 * message starts the manager's transfer test. The manager then reports progress through handler
 * messages: download samples, download end, upload samples, upload end. Each sample moves a gauge
 * needle through getAnimator, and the end messages show the value getAdv gives for that phase's
 * per-interval list. Picking another server in SpeedTestServiceActivity reconfigures the manager
 * through onActivityResult.
 */
package io.dcloud.H5E219DFF.activity.speed;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.dcloud.H5E219DFF.activity.BaseActivity;
import io.dcloud.H5E219DFF.bean.SpeedTestServiceBean;
import io.dcloud.H5E219DFF.manager.SpeedTestManager;
import io.dcloud.H5E219DFF.utils.FileUtils;
import io.dcloud.H5E219DFF.utils.PingUtils;
import io.dcloud.H5E219DFF.view.SpeedTestBackgroundView;
import io.dcloud.dianxin.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity:  SpeedTestActivity
 * Des: 网速测试
 */
public class SpeedTestActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Posted from getService once the server list has been parsed (or has failed to parse), 300 ms
     * after the fetch returns.
     */
    private final int GET_SERVER = 101;

    private final int PING_FINISH = 10001;

    /**
     * The manager posts this code for each download sample and this code plus one when the
     * download phase ends; UP_SPEED_TEST works the same way for upload.
     */
    private final int DOWN_SPEED_TEST = 10086;

    private final int UP_SPEED_TEST = 10010;

    private TextView pingTextView;
    private TextView downTextView;
    private TextView upTextView;
    private ImageView speedPanView;
    private ImageView speedZhenView;
    private TextView serviceView;

    private ArrayList<SpeedTestServiceBean> serviceBeanList;

    private SpeedTestManager mSpeedTestManager;
    private SpeedTestServiceBean currServiceBean;

    private SpeedTestBackgroundView backgroundView;

    /**
     * Raw values reported by the manager, kept so each new report can be compared with the one
     * before it; cleared at the start of every test.
     */
    private List<Long> downs;
    private List<Long> ups;

    /**
     * Per-interval values worked out in handleMessage, handed to getAdv when the phase ends.
     */
    private List<Long> downSpeeds;

    private List<Long> upSpeeds;

    private TextView startTestView;

    private RelativeLayout speedLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_speed_test;
    }

    private void initView() {
        initTitle("网速测试");
        initLoadingView();
        pingTextView = (TextView) findViewById(R.id.ping_text);
        downTextView = (TextView) findViewById(R.id.down_text);
        upTextView = (TextView) findViewById(R.id.up_text);
        speedLayout = (RelativeLayout) findViewById(R.id.speed_layout);
        speedPanView = (ImageView) findViewById(R.id.speed_pan);
        speedZhenView = (ImageView) findViewById(R.id.speed_zhen);
        backgroundView = (SpeedTestBackgroundView) findViewById(R.id.speed_bg);
        serviceView = (TextView) findViewById(R.id.service);
        serviceView.setOnClickListener(this);
        showLoadingView("获取服务器");
        startTestView = (TextView) findViewById(R.id.start_spead_test);
        startTestView.setOnClickListener(this);
        // Runs after 200 ms so the views have been laid out; while the layout still reports zero
        // width, nothing is adjusted.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int speedLayoutWidth = speedLayout.getWidth();
                if (speedLayoutWidth != 0) {
                    int speedPanWidth = speedPanView.getWidth();
                    int speedZhenHeight = speedZhenView.getHeight();

                    RelativeLayout.LayoutParams panParams = (RelativeLayout.LayoutParams) speedPanView.getLayoutParams();
                    // Sets the dial to three quarters as tall as it is wide, using integer
                    // division first: a width of 402 gives 100 * 3 = 300.
                    panParams.height = (speedPanWidth / 4) * 3;

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backgroundView.getLayoutParams();
                    params.width = speedPanWidth;
                    params.height = (speedPanWidth / 4) * 3;

                    // Places the needle so its right end sits at the horizontal centre of the
                    // dial, allowing for the gap between the layout's width and the dial's width.
                    int left = speedLayout.getMeasuredWidth() / 2 - speedZhenView.getMeasuredWidth() - (speedLayoutWidth - speedPanWidth) / 2;
                    int top = speedPanView.getWidth() / 2 - speedZhenHeight / 2;
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) speedZhenView.getLayoutParams();
                    layoutParams.setMargins(left, top, 0 , 0 );
                    layoutParams.addRule(RelativeLayout.ALIGN_START , 1);
                    int[] local = new int[2];
                    speedZhenView.getLocationOnScreen(local);
                    // Doubling the default pivot, which is the view's centre, puts the pivot at
                    // the needle's right edge, so the needle swings about the dial's centre.
                    float pivotX = speedZhenView.getPivotX() * 2;
                    speedZhenView.setPivotX(pivotX );
                    Log.e("Log" , "" + speedZhenView.getPivotX() );
                    Log.e("Log" , "" + speedZhenView.getPivotY() );
                    // Starts the needle at preRotation, which is -30, the angle getAnimator uses
                    // for zero speed.
                    speedZhenView.setRotation(preRotation);
                    speedLayout.requestLayout();
                }
            }
        } , 200);
    }
    private void initData() {
        downs = new ArrayList<>();
        ups = new ArrayList<>();
        downSpeeds = new ArrayList<>();
        upSpeeds = new ArrayList<>();
        mSpeedTestManager = new SpeedTestManager();
        getService();
    }

    private void getService(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a worker thread because the fetch below is a blocking network call and
                // must not run on the main thread.
                FileUtils.moveUploadFile(getApplicationContext());
                String results = SpeedTestManager.getService();
                Gson gson = new Gson();
                // Gson gives null for empty input, and GET_SERVER treats that the same as an empty
                // list.
                serviceBeanList = gson.fromJson(results, new TypeToken<ArrayList<SpeedTestServiceBean>>() {
                }.getType());
                mHandler.sendEmptyMessageDelayed(GET_SERVER, 300);
            }
        }).start();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case GET_SERVER:
                hideLoadingView();
                // With no servers the start button stays disabled, so no test can begin.
                if (serviceBeanList != null && serviceBeanList.size() > 0) {
                    currServiceBean = serviceBeanList.get(0);
                    currServiceBean.setState(true);
                    serviceView.setText(currServiceBean.getName() + " " + currServiceBean.getSponsor());
                    findViewById(R.id.image_view).setVisibility(View.VISIBLE);
                    serviceView.setVisibility(View.VISIBLE);
                    startTestView.setEnabled(true);
                    // Download comes from a fixed image path on the server's host, upload goes to
                    // the server's own URL, and the upload file is read from the app's files
                    // directory.
                    mSpeedTestManager.setDatas(mHandler, "http://" + currServiceBean.getHost() + "/speedtest/random2000x2000.jpg", currServiceBean.getUrl(), new File(getFilesDir(), "upload.jpg").getAbsolutePath());
                } else {
                    serviceView.setVisibility(View.GONE);
                    startTestView.setEnabled(false);
                    findViewById(R.id.image_view).setVisibility(View.VISIBLE);
                }
                break;
            case PING_FINISH:
                // The ping result is either the average time or the timeout string, and the
                // transfer test starts in both cases.
                pingTextView.setText(msg.obj.toString() + "ms");
                mSpeedTestManager.startTestSpeed();
                break;
            case DOWN_SPEED_TEST:
                long speed = (Long) msg.obj;
                downs.add(speed);
                long realSpeed = 0;
                if (downs.size() > 1) {
                    // Each report is treated as a running total: the rise since the previous
                    // report, doubled, is the value shown. Reports of 1,000,000 then 1,600,000
                    // give (1,600,000 − 1,000,000) × 2 = 1,200,000.
                    realSpeed = (speed - downs.get(downs.size() - 2)) * 2 ;
                } else {
                    realSpeed = speed * 2;
                }
                downSpeeds.add(realSpeed);
                getAnimator(realSpeed).start();
                Log.e("curr" , "" + realSpeed);
                String speedStr = SpeedTestManager.calcSpeedNumberMbps(realSpeed);
                downTextView.setText(speedStr);
                break;
            case UP_SPEED_TEST:
                long speedUp = (Long) msg.obj;
                ups.add(speedUp);
                long realUpSpeed;
                if (ups.size() > 1) {
                    realUpSpeed = (speedUp - ups.get(ups.size() - 2)) * 2;
                } else {
                    realUpSpeed = speedUp * 2 ;
                }
                upSpeeds.add(realUpSpeed);
                getAnimator(realUpSpeed).start();
                String speedUpStr = SpeedTestManager.calcSpeedNumberMbps(realUpSpeed);
                upTextView.setText(speedUpStr);
                break;
            // Download finished: the needle returns to zero and the button label changes, but it
            // stays disabled until the upload phase ends.
            case DOWN_SPEED_TEST + 1:
                getAnimator(0).start();
                String downSpeed = SpeedTestManager.calcSpeedNumberMbps(SpeedTestManager.getAdv(downSpeeds));
                downTextView.setText(downSpeed);
                startTestView.setText("上传测试");
                break;
            case UP_SPEED_TEST + 1:
                Log.e("TAG", "测试结束");
                getAnimator(0).start();
                String upSpeed = SpeedTestManager.calcSpeedNumberMbps(SpeedTestManager.getAdv(upSpeeds));
                upTextView.setText(upSpeed);
                startTestView.setText("开始测试");
                // Only the end of the upload phase enables the start button again.
                startTestView.setEnabled(true);
                break;
        }
        // Returning false tells the caller this method did not fully handle the message.
        return false;
    }

    /**
     * 开始ping消息
     */
    public void startPingTest() {
        new Thread(new Runnable() {

            private double time;
            private double count;

            @Override
            public void run() {
                String address;
                // Removes a trailing ":8080" (five characters), because ping needs a bare host
                // name.
                if (currServiceBean.getHost().endsWith(":8080")) {
                    address = currServiceBean.getHost().substring(0, currServiceBean.getHost().length() - 5);
                } else {
                    address = currServiceBean.getHost();
                }
                // The loop runs at most once, and not at all if the host fails isHostAddress;
                // count then stays 0 and a timeout is reported.
                for (int i = 1; i <= 1 && isHostAddress(address); i++) {
                    try {
                        // "-c 1" sends a single packet and "-w 2" stops the ping after two
                        // seconds.
                        String instructions = "/system/bin/ping -c 1 -w 2 " + address;
                        String allContent = PingUtils.ping(instructions);
                        if (!TextUtils.isEmpty(allContent)) {
                            if (allContent.contains("1 received, 0% packet loss"))
                                if (allContent.contains("time=")) {
                                    // Reads the text between "time=" and " ms". Reply text with
                                    // "time=12.3 ms" adds 12.3 to time.
                                    String timeStr = allContent.substring(allContent.indexOf("time=") + "time=".length(), allContent.indexOf(" ms")).trim();
                                    time += Double.valueOf(timeStr);
                                    count++;
                                }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Message msg = new Message();
                DecimalFormat decimalFormat = new DecimalFormat(getString(R.string.format));
                if (count == 0) {
                    msg.obj = getString(R.string.timeout);
                } else {
                    // The average is rounded with the format string and parsed back to a Double,
                    // so the handler appends "ms" to a number.
                    msg.obj = Double.valueOf(decimalFormat.format(time / count));
                }

                msg.what = PING_FINISH;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Checks the host before it is put into the ping command line. A leading '-' is rejected so
     * the host cannot be read as a ping option, and only letters, digits and ". - : _" may appear.
     */
    private static boolean isHostAddress(String host) {
        if (TextUtils.isEmpty(host) || host.startsWith("-")) {
            return false;
        }
        for (int i = 0; i < host.length(); i++) {
            char c = host.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '.' && c != '-' && c != ':' && c != '_') {
                return false;
            }
        }
        return true;
    }

    /**
     * Needle angle after the last animation; each new animator starts from here so the needle
     * moves on smoothly.
     */
    private float preRotation = -30;

    /**
     * Turns a speed into a needle angle over a non-linear scale. Each band (0–1, 1–2, 2–5, 5–10,
     * 10–20, 20–50, 50–80) gets 30 degrees, starting from -30 at zero. A value of 3 after the two
     * divisions by 1024 gives 30 + (3 − 2) × 30 / 3 = 40 degrees. A negative value matches no
     * branch and leaves the angle at 0.
     */
    private ObjectAnimator getAnimator(long speed) {
        float mbitSpeed = speed / 1024f / 1024f;
        float currRotation = 0;
        if (0f == mbitSpeed) {
            currRotation = -30;
        } else if (0f < mbitSpeed && mbitSpeed <= 1f) {
            currRotation = -30 + 30 * mbitSpeed;
        } else if (1f < mbitSpeed && mbitSpeed <= 2f) {
            currRotation = 30 * (mbitSpeed - 1);
        } else if (2f < mbitSpeed && mbitSpeed <= 5f) {
            currRotation = 30 + (mbitSpeed - 2) * 30 / 3;
        } else if (5f < mbitSpeed && mbitSpeed <= 10f) {
            currRotation = 60 + (mbitSpeed - 5) * 30 / 5;
        } else if (10f < mbitSpeed && mbitSpeed <= 20f) {
            currRotation = 90 + (mbitSpeed - 10) * 30 / 10;
        } else if (20f < mbitSpeed && mbitSpeed <= 50f) {
            currRotation = 120 + (mbitSpeed - 20) * 30 / 30;
        } else if (50f < mbitSpeed && mbitSpeed <= 80f) {
            currRotation = 150 + (mbitSpeed - 50) * 30 / 30;
        } else if (80f < mbitSpeed) {
            // Above 80 the scale keeps going at 30 degrees per 20 units, with no upper limit.
            currRotation = 180 + (mbitSpeed - 80) * 30 / 20f;
        }
        Log.e("curr" , "" + currRotation);
        // The background gets the angle shifted by 30, so zero speed maps to 0: 40 degrees becomes
        // 70.
        backgroundView.setValue(currRotation + 30);
        ObjectAnimator animator = ObjectAnimator.ofFloat(speedZhenView , "rotation" , preRotation , currRotation);
        animator.setDuration(300);
        preRotation = currRotation;
        return animator;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_spead_test:
                // Ignored until a server has been chosen. Otherwise the display and all four
                // sample lists are reset, and the button is disabled until the upload phase ends.
                if (currServiceBean != null) {
                    pingTextView.setText("0ms");
                    downTextView.setText("0.00Mbps");
                    upTextView.setText("0.00Mbps");
                    startTestView.setText("下载测试");
                    startTestView.setEnabled(false);
                    downs.clear();
                    ups.clear();
                    downSpeeds.clear();
                    upSpeeds.clear();
                    startPingTest();
                }
                break;
            case R.id.service:
                if (serviceBeanList != null && serviceBeanList.size() > 0) {
                    Intent intent = new Intent(SpeedTestActivity.this, SpeedTestServiceActivity.class);
                    intent.putParcelableArrayListExtra("services", serviceBeanList);
                    // Request code 101 is matched in onActivityResult; the chooser returns 102
                    // when an item was picked.
                    startActivityForResult(intent, 101);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            if (resultCode == 102) {
                // Falling back to the current id means a result without an id changes nothing.
                int id = data.getIntExtra("id", currServiceBean.getId());
                if (id != currServiceBean.getId()) {
                    // Only one bean has its state set at a time, so the chooser's radio buttons
                    // show the current server.
                    currServiceBean.setState(false);
                    for (SpeedTestServiceBean bean : serviceBeanList) {
                        if (bean.getId() == id) {
                            bean.setState(true);
                            serviceView.setText(bean.getName() + " " + bean.getSponsor());
                            currServiceBean = bean;
                            mSpeedTestManager.setDatas(mHandler, "http://" + currServiceBean.getHost() + "/speedtest/random2000x2000.jpg", currServiceBean.getUrl(), new File(getFilesDir(), "upload.jpg").getAbsolutePath());
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the manager's resources when the screen is destroyed.
        mSpeedTestManager.close();
    }
}
