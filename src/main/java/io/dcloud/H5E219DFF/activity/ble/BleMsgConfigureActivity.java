/*
 * Lets the user review and change a device's work mode over BLE on two pages: a router page at
 * index 0 and a bridge page at index 1, both built from the configuration bean passed in the
 * intent. Tab clicks and swipes keep the tab highlight, the ViewPager position, mCurrPager and
 * current_show_layout in step. A page's command arrives as a CMD_EX message, and handleMessage
 * records the command name and the bean it would produce. writeCharacteristic then sends the
 * payload with a timeout armed, and notifyRecievedDatas turns the JSON reply into a success or
 * error code. Success ends the activity with a result, and errors and timeouts show a dialog that
 * offers a retry.
 */
package io.dcloud.H5E219DFF.activity.ble;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import io.dcloud.H5E219DFF.activity.BasePager;
import io.dcloud.H5E219DFF.activity.ble.pager.BleBasePager;
import io.dcloud.H5E219DFF.activity.ble.pager.MsgBridgePager;
import io.dcloud.H5E219DFF.activity.ble.pager.MsgRouterPager;
import io.dcloud.H5E219DFF.adapter.BleConfigPagerAdapter;
import io.dcloud.H5E219DFF.bean.MsgDeviceConfigBean;
import io.dcloud.H5E219DFF.utils.LogUtils;
import io.dcloud.common.util.JSONUtil;
import io.dcloud.dianxin.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class BleMsgConfigureActivity extends BleBaseActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener {
    /**
     * Posted by onPageSelected so that handleMessage can offer to restore the configuration when
     * the page shown differs from the device's stored mode.
     */
    private static final int PAGER_CHANGED = 500001;
    /**
     * Public, unlike the other codes; its msg.obj must be a Bundle with "cmd", "changed_bean" and
     * "config" entries, which handleMessage reads.
     */
    public static final int CMD_EX = 60001;

    /**
     * Markers for the page that is showing. current_show_layout starts at 0, which matches neither
     * marker, so the first onClick made from onCreate always switches.
     */
    private final int LAYOUT_SHOW_ROUTER = 3001;
    private final int LAYOUT_SHOW_BRIDGE = 3010;

    private int current_show_layout;

    private ViewPager configViewPager;

    /**
     * mMsgDeviceConfigBean is the configuration read from the intent and is never replaced here.
     * changedMsgDeviceConfigBean holds the bean a pending command would produce; it is returned on
     * success and set to null on every error dialog path.
     */
    private MsgDeviceConfigBean mMsgDeviceConfigBean, changedMsgDeviceConfigBean;

    private BleConfigPagerAdapter pagerAdapter;

    private List<TextView> modeViewList;
    /**
     * Name of the last command taken from a CMD_EX bundle; replies are matched against it, and the
     * retry listener sends it again.
     */
    private String reqCmd;

    private final int CMD_EX_SUCCESS = 2001;
    private final int RECIEVED_DATA_ERROR = 2010;
    /**
     * A device error is reported as CMD_EX_ERROR plus its ErrNo, so ErrNo 103 gives 2203, which
     * shows the IP error dialog. A reply that cannot be read gives 2100 itself.
     */
    private final int CMD_EX_ERROR = 2100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mConnectDevice = intent
                .getParcelableExtra("device");
        mMsgDeviceConfigBean = intent
                .getParcelableExtra("bean");
        // Both extras are required; if either is missing, the activity closes before any view is
        // wired.
        if (mConnectDevice == null || mMsgDeviceConfigBean == null) {
            finish();
        } else {
            initTitle(mConnectDevice.getDevice().getName());
            modeViewList = new ArrayList<TextView>();
            TextView modeRouter = (TextView) findViewById(R.id.router_mode);
            TextView modeBridge = (TextView) findViewById(R.id.bridge_mode);
            modeViewList.add(modeRouter);
            modeViewList.add(modeBridge);
            modeRouter.setOnClickListener(this);
            modeBridge.setOnClickListener(this);
            configViewPager = (ViewPager) findViewById(R.id.config_view_pager);
            pagerAdapter = new BleConfigPagerAdapter(this);
            // The pages are created and handed to the adapter before it is attached, so the pager
            // sees both pages from the start.
            initPager();
            configViewPager.setAdapter(pagerAdapter);
            configViewPager.setOnPageChangeListener(this);
            // Opens on the page that matches the stored work mode; any value other than "Bridge"
            // selects the router page.
            if ("Bridge".equals(mMsgDeviceConfigBean.getWorkMode())) {
                onClick(modeBridge);
            } else {
                onClick(modeRouter);
            }
            findViewById(R.id.root).setOnClickListener(this);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_bluetooth_configure;
    }

    /**
     * Order matters: the router page is added first and the bridge page second, so list indexes 0
     * and 1 match the ViewPager positions and the tab list built in onCreate.
     */
    @Override
    protected void initPager() {
        BasePager pager;
        View pagerView;
        pager = new MsgRouterPager(this, mMsgDeviceConfigBean);
        pagerView = pager.onCreateView();
        mPagerList.add(pager);
        pagerAdapter.setPager(pagerView);
        pager = new MsgBridgePager(this, mMsgDeviceConfigBean);
        pagerView = pager.onCreateView();
        mPagerList.add(pager);
        pagerAdapter.setPager(pagerView);
    }

    /**
     * Exposes mHandler, the handler that the timeout task and the reply path post their result
     * codes to.
     */
    public Handler getHandler() {
        return mHandler;
    }


    /**
     * Clears every tab first, so exactly one ends up selected; it is drawn in white while the
     * others use the title background color.
     */
    private void setSelected(TextView textView) {

        for (TextView view : modeViewList) {
            view.setSelected(false);
            view.setTextColor(getResources().getColor(R.color.title_background));
        }
        textView.setSelected(true);
        textView.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Clicking the tab that is already shown returns early and does nothing, not even hiding the
     * keyboard. Otherwise the tab, mCurrPager and current_show_layout are updated before the
     * ViewPager moves. If the position changes, the ViewPager then calls onPageSelected.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.router_mode:
                if (LAYOUT_SHOW_ROUTER != current_show_layout) {
                    current_show_layout = LAYOUT_SHOW_ROUTER;
                    mCurrPager = mPagerList.get(0);
                    setSelected(modeViewList.get(0));
                    configViewPager.setCurrentItem(0);
                } else {
                    return;
                }
                break;
            case R.id.bridge_mode:
                if (LAYOUT_SHOW_BRIDGE != current_show_layout) {
                    current_show_layout = LAYOUT_SHOW_BRIDGE;
                    mCurrPager = mPagerList.get(1);
                    setSelected(modeViewList.get(1));
                    configViewPager.setCurrentItem(1);
                } else {
                    return;
                }
            default:
                break;
        }
        hideSoftKeyboard(getCurrentFocus());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Positions are taken modulo the list sizes. With two pages, position 0 maps to the router
        // tab and page, and position 1 to the bridge ones.
        setSelected(modeViewList.get(position % modeViewList.size()));
        // changePager receives the previous mCurrPager. When the change came from onClick, that
        // field already holds the new page.
        changePager(mCurrPager, mPagerList.get(position % mPagerList.size()));
        mCurrPager = mPagerList.get(position % mPagerList.size());
        // Any position other than 0 counts as the bridge layout.
        if (0 == position) {
            current_show_layout = LAYOUT_SHOW_ROUTER;
            mCurrPager = mPagerList.get(0);
        } else {
            current_show_layout = LAYOUT_SHOW_BRIDGE;
            mCurrPager = mPagerList.get(1);
        }
        // handleMessage may then offer to restore the configuration if this page is not the stored
        // mode.
        mHandler.sendEmptyMessage(PAGER_CHANGED);
        hideSoftKeyboard(getCurrentFocus());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Returns at once, because the timer and the write run on mExecutorService. The loading view
     * stays up until handleMessage hides it.
     */
    public void writeCharacteristic(final String cmd) {
        showLoadingView(getString(R.string.config_updating));
        mExecutorService.execute(new Runnable() {

            @Override
            public void run() {
                // Timeout is armed before the write. If no parseable reply cancels it within 30 s,
                // RECIEVED_DATA_ERROR reaches the handler. A command still waiting gives up its
                // timer to this one.
                cancelTimer();
                mTimer = new Timer();
                mTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = RECIEVED_DATA_ERROR;
                        mHandler.sendMessage(msg);
                    }
                }, RECIECE_DATA_TIMEOUT);
                mBleToothManager.writeCharacteristic(cmd);
            }
        });
    }

    /**
     * Reason 1 (the ble_closed string) offers only to leave, with RESULT_CODE_BLE_CLOSED. Reasons
     * 2 to 4 each pick a message for a dialog whose listeners either reconnect or leave with
     * RESULT_CODE_DISCONNECT. Any other reason shows that same dialog with an empty message.
     */
    @Override
    public void onDisconnect(int reason) {
        super.onDisconnect(reason);
        String msgStr = "";
        // Closes any dialog already showing before a new one is built into mDialog.
        dialogShowingAndDismiss();
        switch (reason) {
            case 1:
                setDialog(getString(R.string.ble_closed), true, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        BleMsgConfigureActivity.this.setResult(RESULT_CODE_BLE_CLOSED);
                        finish();
                    }
                });
                mDialog.show();
                return;
            case 2:
                msgStr = getString(R.string.far_from_device);
                break;
            case 3:
                msgStr = getString(R.string.connected_failure);
                break;

            case 4:
                msgStr = getString(R.string.connected_break);
                break;
        }
        setDialog(msgStr, true, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                connectDevice();
            }
        }, true, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BleMsgConfigureActivity.this.setResult(RESULT_CODE_DISCONNECT);
                finish();
            }
        });
        mDialog.show();
    }

    @Override
    protected void onGetNeedServices() {
        mBleToothManager.setConnectedDeviceType(1);
    }

    /**
     * Leaves msg.what at 0 when ErrNo is 0 but ReqCmd differs from the command last sent. Such a
     * reply is not the answer to the pending command, which keeps waiting for its own.
     */
    private void analyzeDatas(JSONObject jsonObject, Message msg) {
        try {
            // A missing or non-numeric ErrNo, or a missing ReqCmd, throws into the catch and
            // reports 2100.
            int err = jsonObject.getInt("ErrNo");
            if (err == 0) {

                final String req = jsonObject.getString("ReqCmd");
                if (req != null && req.equals(reqCmd)) {
                    msg.what = CMD_EX_SUCCESS;
                }
            } else {
                // Example: ErrNo 104 gives 2204, which shows the parameter error dialog. An ErrNo
                // with no case in handleMessage only hides the loading view.
                msg.what = CMD_EX_ERROR + err;
            }

        } catch (Exception e) {
            e.printStackTrace();
            msg.what = CMD_EX_ERROR;
        }
    }

    @Override
    public void notifyRecievedDatas(String datas) {
        // Input that is not JSON only clears the buffer, so the timeout keeps running.
        JSONObject jsonObjet = JSONUtil.createJSONObject(datas);
        if (jsonObjet != null) {
            LogUtils.e("DATA", datas);
            // Any reply that parses as JSON and answers the pending command stops the 30 s
            // timeout, even if it turns out to be an error.
            Message msg = new Message();
            analyzeDatas(jsonObjet, msg);
            if (msg.what != 0) {
                cancelTimer();
                mHandler.sendMessage(msg);
            }
        }
        // The buffer is cleared whether or not the data parsed or matched the pending command.
        mBleToothManager.clearDatasBuffer();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every message hides the loading view first; for CMD_EX, writeCharacteristic shows it
        // again.
        hideLoadingView();
        // Retry sends the remembered command again through the page now shown.
        final View.OnClickListener reQuestCmdListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((BleBasePager) mCurrPager).reQuestCmd(reqCmd);
            }
        };
        switch (msg.what) {
            // A timeout, an unreadable reply and ErrNo 101, 102 or 106 share one dialog. It offers
            // a retry, or moves the ViewPager back to the page of the stored work mode; a mode
            // matching neither string leaves the page as it is.
            case RECIEVED_DATA_ERROR:
            case CMD_EX_ERROR:
            case CMD_EX_ERROR + 101:
            case CMD_EX_ERROR + 102:
            case CMD_EX_ERROR + 106:
                changedMsgDeviceConfigBean = null;
                dialogShowingAndDismiss();
                setDialog(getString(R.string.update_config_failure), true,
                        reQuestCmdListener, true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (getString(R.string.birdge).equals(
                                        mMsgDeviceConfigBean.getWorkMode())) {
                                    configViewPager.setCurrentItem(1);
                                } else if (getString(R.string.route).equals(
                                        mMsgDeviceConfigBean.getWorkMode())) {
                                    configViewPager.setCurrentItem(0);
                                }
                            }
                        });
                mDialog.show();
                break;
            // ErrNo 103, 104 and 105 each show a message-only dialog with no retry listener, and
            // the pending bean is dropped.
            case CMD_EX_ERROR + 103:
                changedMsgDeviceConfigBean = null;
                dialogShowingAndDismiss();
                setDialog(getString(R.string.update_config_ip_error), true, null,
                        false, null);
                mDialog.show();
                break;
            case CMD_EX_ERROR + 104:
                changedMsgDeviceConfigBean = null;
                dialogShowingAndDismiss();
                setDialog(getString(R.string.update_config_params_error), true, null,
                        false, null);
                mDialog.show();
                break;
            case CMD_EX_ERROR + 105:
                changedMsgDeviceConfigBean = null;
                dialogShowingAndDismiss();
                setDialog(getString(R.string.update_config_ip_or_mask_error), true, null,
                        false, null);
                mDialog.show();
                break;
            // A successful "RecoverCfg" returns only a reboot result code; any other command
            // returns the changed bean under "bean".
            case CMD_EX_SUCCESS:
                if ("RecoverCfg".equals(reqCmd)) {
                    setResult(RESULT_CODE_REBOOT_SUCSESS);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("bean", changedMsgDeviceConfigBean);
                    setResult(RESULT_CODE_SUCESS, intent);
                }
                finish();
                break;

            // The command name and the bean are stored before the write, so the reply check and
            // the success result refer to this command. The payload sent is the "config" entry.
            case CMD_EX:
                hideSoftKeyboard(getCurrentFocus());
                Bundle bundle = (Bundle) msg.obj;
                reqCmd = bundle.getString("cmd");
                changedMsgDeviceConfigBean = bundle.getParcelable("changed_bean");
                String config = bundle.getString("config");
                writeCharacteristic(config);
                break;

            // Prompts only when the stored configuration is not the default (getDefaultCfg() is
            // not 1) and the page shown differs from the stored work mode, for example when the
            // stored mode is bridge and the router page shows. Confirming asks the current page to
            // send "RecoverCfg", and cancelling returns to the stored mode's page.
            case PAGER_CHANGED:
                if (1 != mMsgDeviceConfigBean.getDefaultCfg()
                        && ((getString(R.string.birdge).equals(mMsgDeviceConfigBean.getWorkMode())
                        && current_show_layout != LAYOUT_SHOW_BRIDGE) ||
                        ((getString(R.string.route).equals(mMsgDeviceConfigBean.getWorkMode())
                                && current_show_layout != LAYOUT_SHOW_ROUTER)))) {
                    dialogShowingAndDismiss();
                    setDialog(getString(R.string.reboot_device_or_not), true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((BleBasePager) mCurrPager).reQuestCmd("RecoverCfg");
                        }
                    }, true, new View.OnClickListener() {


                        @Override
                        public void onClick(View v) {
                            if (getString(R.string.birdge).equals(
                                    mMsgDeviceConfigBean.getWorkMode())) {
                                configViewPager.setCurrentItem(1);
                            } else {
                                configViewPager.setCurrentItem(0);
                            }
                        }
                    });
                    mDialog.show();
                }
                break;
        }
        return true;
    }
}
