/*
 * Reads a device's current network configuration over an established Bluetooth LE link and shows
 * it as label/value rows in a list. sendInstruction arms a timeout timer on the executor and
 * writes a JSON GetDevCfg command. notifyRecievedDatas parses the reply, cancels the timer and
 * lets analyzeDatas fill mMsgDeviceConfigBean and pick a message code; handleMessage then redraws
 * the list, offers a retry, or opens the configure screen. The configure screen is started for a
 * result and gets the device and the current bean; a successful result is copied back into the
 * held bean and redrawn. Disconnect reasons turn into dialogs that offer a reconnect or close the
 * screen with a result code.
 */
package io.dcloud.H5E219DFF.activity.ble;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import io.dcloud.H5E219DFF.adapter.BleDisplayConfigListAdapter;
import io.dcloud.H5E219DFF.bean.BleDeviceBean;
import io.dcloud.H5E219DFF.bean.BleDisplayConfigBean;
import io.dcloud.H5E219DFF.bean.MsgDeviceConfigBean;
import io.dcloud.H5E219DFF.utils.LogUtils;
import io.dcloud.common.util.JSONUtil;
import io.dcloud.dianxin.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class BleMsgConfigInfoActivity extends BleBaseActivity implements View.OnClickListener {

    /**
     * Codes carried in msg.what to handleMessage: the timeout task posts RECIEVED_DATA_ERROR, and
     * analyzeDatas sets the other three from the reply's contents.
     */
    private final int CMD_EX_SUCCESS = 2001;
    private final int RECIEVED_DATA_ERROR = 2010;
    private final int CMD_EX_ERROR = 2100;
    private final int DEFAULT_CONFIG = 3001;

    /**
     * onActivityResult copies back a returned bean only for this request code.
     */
    public final int REQUEST_CODE = 4001;
    /**
     * The adapter is built on this same list object, so initData clears and refills it in place
     * rather than assigning a new list.
     */
    private List<BleDisplayConfigBean> configBeanList;
    private BleDisplayConfigListAdapter adapter;
    private ListView displayConfigView;
    /**
     * Null until a GetDevCfg reply has been parsed, and reset to null when parsing throws;
     * onGetNeedServices re-requests only while it is null.
     */
    private MsgDeviceConfigBean mMsgDeviceConfigBean;

    /**
     * When true, the next sendInstruction waits one second before writing; that run clears it, and
     * onGetNeedServices sets it again.
     */
    private boolean justConnect = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching screen passes the device under "device"; without it there is nothing to
        // query, so the activity closes at once.
        mConnectDevice = getIntent().getParcelableExtra("device");
        if (mConnectDevice == null) {
            finish();
        } else {
            // The first title listener closes the screen and the second one re-requests the
            // configuration.
            initTitle(mConnectDevice.getDevice().getName(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendInstruction();
                }
            });

            configBeanList = new ArrayList<BleDisplayConfigBean>();
            displayConfigView = (ListView) findViewById(R.id.display_config_list);
            adapter = new BleDisplayConfigListAdapter(this, configBeanList);
            displayConfigView.setAdapter(adapter);
            findViewById(R.id.config_update).setOnClickListener(this);
            // The first request goes out during creation; onGetNeedServices may send another if no
            // configuration has been parsed by then.
            sendInstruction();
        }
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_bluetooth_connect;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.config_update:
                // This button opens the configure screen directly, even before any reply has
                // filled the bean.
                nextActivity(REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    private void nextActivity(int requestCode) {
        Intent intent = new Intent(this, BleMsgConfigureActivity.class);
        intent.putExtra("device", mConnectDevice);
        // The bean is passed as is, so it is null if no reply has been parsed yet.
        intent.putExtra("bean", mMsgDeviceConfigBean);
        startActivityForResult(intent, requestCode);
    }


    @Override
    public boolean handleMessage(Message msg) {
        // The loading view is hidden for every message, including a code of 0 from a reply that
        // was not GetDevCfg.
        hideLoadingView();
        switch (msg.what) {
            case CMD_EX_SUCCESS:
                // analyzeDatas assigns the bean before the message is sent, so initData sees the
                // freshly parsed values.
                initData(mMsgDeviceConfigBean);
                adapter.notifyDataSetChanged();
                break;
            case RECIEVED_DATA_ERROR:
            case CMD_EX_ERROR:
                // Any open dialog is dismissed before it is replaced; the retry button runs
                // sendInstruction again through getCfgCmdListener.
                dialogShowingAndDismiss();
                setDialog(getString(R.string.get_device_info_failure), true,getCfgCmdListener, true, null);
                mDialog.show();
                break;
            // A device still on its default settings has nothing to display, so the configure
            // screen opens straight away.
            case DEFAULT_CONFIG:
                nextActivity(REQUEST_CODE);
                break;
            default:
                break;
        }
        return false;
    }


    /**
     * Retry action for the failure dialog: sends the same GetDevCfg request again.
     */
    private View.OnClickListener getCfgCmdListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendInstruction();
        }
    };

    /**
     * The write happens on mExecutorService, off the caller's thread. The timeout task and a
     * parsed reply both end in handleMessage, and a reply that parses as JSON cancels the timer
     * first.
     */
    private void sendInstruction() {
        showLoadingView(getString(R.string.get_device_info));
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // Only the first request after creation or after onGetNeedServices waits 1000 ms;
                // later retries write at once.
                if(justConnect){
                    justConnect = false;
                    try {
                        Thread.sleep(1000);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // Report a failure if no answer arrives within 30 seconds; a request still waiting
                // gives up its timer to this one.
                cancelTimer();
                mTimer = new Timer();
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = RECIEVED_DATA_ERROR;
                        mHandler.sendMessage(message);
                    }
                }, RECIECE_DATA_TIMEOUT);
                // The reply comes back through notifyRecievedDatas, which matches it by its ReqCmd
                // field.
                mBleToothManager.writeCharacteristic("{\"Cmd\":\"GetDevCfg\"}");
            }
        });
    }

    @Override
    public void onDisconnect(int reason) {
        super.onDisconnect(reason);
        dialogShowingAndDismiss();
        String remindStr = null;
        switch (reason) {
            case 1:
            {
                setDialog(getString(R.string.ble_closed), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResult(RESULT_CODE_BLE_CLOSED);
                        finish();
                    }
                });
                mDialog.show();
                // Returning here keeps the reconnect dialog below from replacing the
                // closed-Bluetooth one.
                return;
            }
            case 2:
                remindStr = getString(R.string.far_from_device);
                break;
            case 3:
                remindStr = getString(R.string.connected_failure);
                break;
            case 4:
                remindStr = getString(R.string.connected_break);
                break;
        }
        setDialog(remindStr, true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        connectDevice();
                    }
                }, true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResult(RESULT_CODE_DISCONNECT);
                        finish();
                    }
                });
        mDialog.show();
    }

    @Override
    protected void onGetNeedServices() {
        mBleToothManager.setConnectedDeviceType(1);
        // Once a configuration has been read, services found again after a reconnect send no new
        // request; otherwise the request waits one second first.
        if (mMsgDeviceConfigBean == null) {
            justConnect = true;
            sendInstruction();
        }
    }

    @Override
    public void notifyRecievedDatas(String datas) {
        // If no JSON object is obtained, no message is sent and the timer keeps running, so the
        // timeout can still report a failure.
        JSONObject jsonObject = JSONUtil.createJSONObject(datas);
        if (jsonObject != null) {
            LogUtils.e("DATA", "received " + datas.length() + " chars");
            // The timer is cancelled before the message is posted, so a timeout error does not
            // follow a reply that was handled.
            cancelTimer();
            Message message = new Message();
            analyzeDatas(jsonObject, message);
            mHandler.sendMessage(message);
        }
        // The buffer is cleared on every call, whether or not the data parsed.
        mBleToothManager.clearDatasBuffer();
    }

    /**
     * Sets msg.what from the reply. A ReqCmd other than GetDevCfg leaves it at 0, which
     * handleMessage ignores apart from hiding the loading view. A missing ReqCmd throws and ends
     * in CMD_EX_ERROR.
     */
    private void analyzeDatas(JSONObject jsonObject, Message msg) {
        try {
            String retCmd = jsonObject.getString("ReqCmd");

            if ("GetDevCfg".equals(retCmd)) {
                // Each GetDevCfg reply replaces the held bean. On a nonzero ErrNo the new bean
                // holds only RetCmd.
                mMsgDeviceConfigBean = new MsgDeviceConfigBean();
                mMsgDeviceConfigBean.setRetCmd(retCmd);
                int errNo = jsonObject.getInt("ErrNo");
                if (errNo != 0) {
                    msg.what = CMD_EX_ERROR;
                } else {
                    JSONObject devInfoJSONObj = jsonObject.getJSONObject("DevInfo");
                    String devName = devInfoJSONObj.getString("DevName");
                    mMsgDeviceConfigBean.setDevName(devName);
                    int lanNum = devInfoJSONObj.getInt("LanNum");
                    mMsgDeviceConfigBean.setLanNum(lanNum);
                    int wanNum = devInfoJSONObj.getInt("WanNum");
                    mMsgDeviceConfigBean.setWanNum(wanNum);
                    // The device is taken as default only when IsDefault reads as "true".
                    // DefaultCfg is then 1, and onActivityResult tests for that value; any other
                    // value stores 2.
                    String isDefault = jsonObject.getString("IsDefault");

                    if ("true".equals(isDefault)) {
                        mMsgDeviceConfigBean.setDefaultCfg(1);
                        msg.what = DEFAULT_CONFIG;
                    } else {
                        mMsgDeviceConfigBean.setDefaultCfg(2);
                        String workMode = jsonObject.getString("WorkMode");
                        mMsgDeviceConfigBean.setWorkMode(workMode);
                        // RunCfg is required once the device is not on its defaults; if it is
                        // missing, the outer catch discards the bean.
                        JSONObject runCfgJSONObj = jsonObject.getJSONObject("RunCfg");
                        if (getString(R.string.route).equals(workMode)) {
                            // In route mode PortType is required, and Account and Passwd are
                            // required for PPPoE. IP, Mask, Gateway, Dns and Port are each
                            // optional: a missing one is logged and the rest are still read.
                            String portType = runCfgJSONObj.getString("PortType");
                            mMsgDeviceConfigBean.setProtType(portType);
                            if (getString(R.string.pppoe).equals(portType)) {
                                String account = runCfgJSONObj.getString("Account");
                                mMsgDeviceConfigBean.setAccount(account);
                                String passwd = runCfgJSONObj.getString("Passwd");
                                if(passwd == null)
                                    passwd = "";
                                mMsgDeviceConfigBean.setPasswd(passwd);
                            }
                            try {
                                String ip = runCfgJSONObj.getString("IP");
                                mMsgDeviceConfigBean.setIp(ip);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                String mask = runCfgJSONObj.getString("Mask");
                                mMsgDeviceConfigBean.setMask(mask);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                String gateway = runCfgJSONObj.getString("Gateway");
                                mMsgDeviceConfigBean.setGateway(gateway);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                String dns = runCfgJSONObj.getString("Dns");
                                mMsgDeviceConfigBean.setDns(dns);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                int port = runCfgJSONObj.getInt("Port");
                                mMsgDeviceConfigBean.setPort(port);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (getString(R.string.birdge).equals(workMode)) {
                            // In bridge mode Type is required. For Wan or Lan all five fields are
                            // required, and any missing one sends control to the outer catch.
                            String type = runCfgJSONObj.getString("Type");
                            mMsgDeviceConfigBean.setType(type);
                            if ("Wan".equals(type) || "Lan".equals(type)) {
                                int port = runCfgJSONObj.getInt("Port");
                                mMsgDeviceConfigBean.setPort(port);
                                String ip = runCfgJSONObj.getString("IP");
                                mMsgDeviceConfigBean.setIp(ip);
                                String mask = runCfgJSONObj.getString("Mask");
                                mMsgDeviceConfigBean.setMask(mask);
                                String gateway = runCfgJSONObj.getString("Gateway");
                                mMsgDeviceConfigBean.setGateway(gateway);
                                String dns = runCfgJSONObj.getString("Dns");
                                mMsgDeviceConfigBean.setDns(dns);
                            }
                        }
                        // The list is rebuilt and redrawn when the handler gets CMD_EX_SUCCESS, so
                        // the adapter learns of the change together with it.
                        msg.what = CMD_EX_SUCCESS;
                    }
                }
            }

        } catch (Exception e) {
            // Any missing required key or wrong type discards the half-filled bean and reports
            // CMD_EX_ERROR, which shows the retry dialog.
            e.printStackTrace();
            mMsgDeviceConfigBean = null;
            msg.what = CMD_EX_ERROR;
        }
    }

    /**
     * Rebuilds the rows from the bean. In route mode with PortType "None", only the work mode row
     * appears. For PPPoE with Port 1 there are nine rows: work mode, port type, account, password,
     * the WAN label followed by 1, then IP, mask, gateway and DNS.
     */
    private void initData(MsgDeviceConfigBean msgDeviceConfigBean) {
        Log.e("MODE", msgDeviceConfigBean.getWorkMode());
        configBeanList.clear();
        if (getString(R.string.route).equals(msgDeviceConfigBean.getWorkMode())) {
            configBeanList.add(new BleDisplayConfigBean(getString(R.string.workmode), getString(R.string.route_mode)));

            if (!"None".equals(msgDeviceConfigBean.getProtType())) {
                if (getString(R.string.pppoe).equals(msgDeviceConfigBean.getProtType())) {
                    configBeanList.add(new BleDisplayConfigBean(getString(R.string.port_type), getString(R.string.pppoe_mode)));
                    // Account and password are read from the held field rather than the parameter;
                    // every caller passes that field.
                    configBeanList.add(new BleDisplayConfigBean(getString(R.string.account) + "：", mMsgDeviceConfigBean.getAccount()));
                    configBeanList.add(new BleDisplayConfigBean(getString(R.string.password) + "：", mMsgDeviceConfigBean.getPasswd()));
                } else if (getString(R.string.static_ip).equals(msgDeviceConfigBean.getProtType())) {
                    configBeanList.add(new BleDisplayConfigBean(getString(R.string.port_type), getString(R.string.static_ip_mode)));
                } else if (getString(R.string.dynamic).equals(msgDeviceConfigBean.getProtType())) {
                    configBeanList.add(new BleDisplayConfigBean(getString(R.string.port_type), getString(R.string.dynamic_mode)));
                }
                // The port number is appended directly to the WAN label, with no separator.
                configBeanList.add(new BleDisplayConfigBean(getString(R.string.wan_interface), getString(R.string.wan) + mMsgDeviceConfigBean.getPort()));
                configBeanList.add(new BleDisplayConfigBean(getString(R.string.ip) + "：", msgDeviceConfigBean.getIp()));
                configBeanList.add(new BleDisplayConfigBean(getString(R.string.mask) + "：", msgDeviceConfigBean.getMask()));
                configBeanList.add(new BleDisplayConfigBean(getString(R.string.gateway) + "：", msgDeviceConfigBean.getGateway()));
                configBeanList.add(new BleDisplayConfigBean(getString(R.string.dns) + "：", msgDeviceConfigBean.getDns()));
            }
        } else if ("Bridge".equals(msgDeviceConfigBean.getWorkMode())) {
            configBeanList.add(new BleDisplayConfigBean(getString(R.string.workmode), getString(R.string.bridge_mode)));

            // Any other bridge Type leaves only the work mode row.
            if ("Wan".equals(mMsgDeviceConfigBean.getType()) || "Lan".equals(mMsgDeviceConfigBean.getType())) {
                // The type is upper-cased and the port appended: Type "Lan" with Port 3 shows as
                // "LAN3".
                configBeanList.add(new BleDisplayConfigBean("上行口：", mMsgDeviceConfigBean.getType().toUpperCase() + mMsgDeviceConfigBean.getPort()));
                configBeanList.add(new BleDisplayConfigBean(getString(R.string.ip) + "：", msgDeviceConfigBean.getIp()));
                configBeanList.add(new BleDisplayConfigBean(getString(R.string.mask) + "：", msgDeviceConfigBean.getMask()));
                configBeanList.add(new BleDisplayConfigBean(getString(R.string.gateway) + "：", msgDeviceConfigBean.getGateway()));
                configBeanList.add(new BleDisplayConfigBean(getString(R.string.dns) + "：", msgDeviceConfigBean.getDns()));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The returned values are copied into the existing bean, so later screens keep using the
        // same object. The list then shows what was sent, and the dialog asks the user to refresh
        // to read the device's actual configuration.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE_SUCESS) {
            dialogShowingAndDismiss();
            MsgDeviceConfigBean changedMsgDeviceConfigBean = data.getParcelableExtra("bean");
            changedMsgDeviceConfigBean.copyTo(mMsgDeviceConfigBean);
            initData(mMsgDeviceConfigBean);
            adapter.notifyDataSetChanged();
             setDialog("请刷新获取最新配置",true,null);
            mDialog.show();
        } else if (resultCode == RESULT_CODE_BLE_CLOSED || resultCode == RESULT_CODE_DISCONNECT || resultCode == RESULT_CODE_REBOOT_SUCSESS) {
            setResult(RESULT_CODE_CLEAR_DEVICES);
            finish();
        } else {
            // For any other result, such as a cancelled edit, a device on its default
            // configuration closes this screen, because its list was never filled.
            if (mMsgDeviceConfigBean != null && 1 == mMsgDeviceConfigBean.getDefaultCfg()) {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
