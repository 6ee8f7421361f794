/*
 * Reads and changes a router's LAN address, DHCP address pool, DHCP service and rate limiting by
 * sending text command scripts over a Bluetooth link held by the base activity, then reading the
 * text replies. Each operation is a small state machine. Each command goes out with an operation
 * type and a step index, which come back through operationType and commandIndex.
 * notifyRecievedDatas routes each reply to the handler for that type, which checks it for error
 * strings and either sends the next step or posts a result code to mHandler. handleMessage turns
 * those codes into form updates, toasts, retry dialogs and switch states. The screen opens with a
 * four-step read whose results fill routerLanBean and then the form.
 */
package io.dcloud.H5E219DFF.activity.ble;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import io.dcloud.H5E219DFF.bean.RouterLanBean;
import io.dcloud.H5E219DFF.listener.IpAddressTestWatcher;
import io.dcloud.H5E219DFF.utils.LogUtils;
import io.dcloud.H5E219DFF.utils.StringUtils;
import io.dcloud.H5E219DFF.utils.ToastUtils;
import io.dcloud.H5E219DFF.view.SwitchView;
import io.dcloud.dianxin.R;

import java.util.Timer;
import java.util.TimerTask;

// 局域网设置页面
public class BleRouterLanActivity extends BleBaseCommunicationAvtivity {

    /**
     * Result codes posted to mHandler as message what values and matched in handleMessage; each
     * operation has its own success and failure pair so the UI can tell which step chain ended and
     * how.
     */
    private final int GET_CONFIG_SUCCESS = 100000;
    private final int GET_CONFIG_FAILURE = 100001;
    private final int CONFIG_UPDATA_FAILURE = 100002;
    private final int CONFIG_UPDATA_SUCCESS = 100003;

    /**
     * DHCP service codes; the failure code is also chosen by timerTaskRun, which picks on or off
     * from whether commandIndex is below 10.
     */
    private final int CONFIG_DHCP_ON_FAILURE = 100004;
    private final int CONFIG_DHCP_ON_SUCCESS = 100005;

    private final int CONFIG_DHCP_OFF_FAILURE = 100007;
    private final int CONFIG_DHCP_OFF_SUCCESS = 100008;

    /**
     * Rate-limit codes, split between on and off by the same below-10 commandIndex rule as the
     * DHCP service codes.
     */
    private final int CONFIG_RATE_LIMIT_ON_FAILURE = 100009;
    private final int CONFIG_RATE_LIMIT_ON_SUCCESS = 100010;
    private final int CONFIG_RATE_LIMIT_OFF_FAILURE = 100011;
    private final int CONFIG_RATE_LIMIT_OFF_SUCCESS = 100012;

    /**
     * Operation types sent with each command. All are positive because notifyRecievedDatas only
     * handles replies while operationType > 0, and -1 is written whenever no reply is expected.
     */
    private final int OPERATION_TYPE_DHCP_CONFIG = 1;
    private final int OPERATION_TYPE_DHCP_ENABLE_CONFIG = 2;
    private final int OPERATION_TYPE_RATE_LIMIT_CONFIG = 3;
    private final int OPERATION_TYPE_GET_DHCP_CONFIG = 4;


    /**
     * Form fields; the DHCP update steps read their text again when each step's command is built,
     * not only when the button is pressed.
     */
    private TextView ipAddressView, maskAddressView, minIpAddressView, maxIpAddressView;
    private SwitchView dhcpSwitchView, intelligentLimitSwitchView;
    /**
     * Holds the configuration parsed from the device. Its IP address is also used by step 1 of the
     * DHCP update to remove the old gateway.
     */
    private RouterLanBean routerLanBean;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_ble_router_lan;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen cannot work without the "device" extra, so it closes at once when the extra
        // is missing.
        mConnectDevice = getIntent().getParcelableExtra("device");
        if (mConnectDevice == null) {
            finish();
        } else {
            // Created before initView because initView immediately starts the read whose replies
            // are written into this bean.
            routerLanBean = new RouterLanBean();
            initView();
        }
    }

    /**
     * Wires the form and switches and then starts reading the current configuration, so the fields
     * stay empty until GET_CONFIG_SUCCESS arrives.
     */
    private void initView() {
        initTitle("局域网设置");

        ipAddressView = (TextView) findViewById(R.id.ip_address);
        ipAddressView.addTextChangedListener(new IpAddressTestWatcher());
        maskAddressView = (TextView) findViewById(R.id.mask_address);
        maskAddressView.addTextChangedListener(new IpAddressTestWatcher());
        minIpAddressView = (TextView) findViewById(R.id.min_ip_address);
        minIpAddressView.addTextChangedListener(new IpAddressTestWatcher());
        maxIpAddressView = (TextView) findViewById(R.id.max_ip_address);
        maxIpAddressView.addTextChangedListener(new IpAddressTestWatcher());

        dhcpSwitchView = (SwitchView) findViewById(R.id.dhcp_switch);
        intelligentLimitSwitchView = (SwitchView) findViewById(R.id.intelligent_limit_switch);

        // Turning on starts the enable chain at step 1 and turning off starts it at step 11. Both
        // first steps send the same "return, sys" prefix; the index alone tells the handlers and
        // timerTaskRun which direction is running.
        dhcpSwitchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                startOperate(OPERATION_TYPE_DHCP_ENABLE_CONFIG);

            }

            @Override
            public void toggleToOff(SwitchView view) {
                sendCommand(OPERATION_TYPE_DHCP_ENABLE_CONFIG, 11, "\nreturn\nsys\n");
            }
        });

        intelligentLimitSwitchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                startOperate(OPERATION_TYPE_RATE_LIMIT_CONFIG);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                sendCommand(OPERATION_TYPE_RATE_LIMIT_CONFIG, 11, "\nreturn\nsys\n");
            }
        });

        // Validates before sending: IP and mask must be addresses, and the pool range must be both
        // set or both empty. For example, a start address with an empty end shows "请输入结束IP地址" and
        // sends nothing.
        findViewById(R.id.config_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String ipAddress = ipAddressView.getText().toString();
                if (!StringUtils.isIpAddress(ipAddress)) {
                    setDialog("请输入正确的IP地址", true, null);
                    mDialog.show();
                    return;
                }
                String maskAddress = maskAddressView.getText().toString();
                if (!StringUtils.isIpAddress(maskAddress)) {
                    setDialog("请输入正确的子网掩码地址", true, null);
                    mDialog.show();
                    return;
                }

                String minIpAddress = minIpAddressView.getText().toString();
                String maxIpAddress = maxIpAddressView.getText().toString();
                if (!TextUtils.isEmpty(minIpAddress)) {
                    if (!StringUtils.isIpAddress(minIpAddress)) {
                        setDialog("请输入正确的起始IP地址", true, null);
                        mDialog.show();
                        return;
                    } else if (TextUtils.isEmpty(maxIpAddress)) {
                        setDialog("请输入结束IP地址", true, null);
                        mDialog.show();
                        return;
                    } else if (!StringUtils.isIpAddress(maxIpAddress)) {
                        setDialog("请输入正确的结束IP地址", true, null);
                        mDialog.show();
                        return;
                    }
                } else if (!TextUtils.isEmpty(maxIpAddress)) {
                    setDialog("请输入起始IP地址", true, null);
                    mDialog.show();
                    return;
                }

                startOperate(OPERATION_TYPE_DHCP_CONFIG);
            }
        });

        // Step 1 of the four-step read, with its own loading text instead of the config_updating
        // string used by the update operations.
        sendCommand(OPERATION_TYPE_GET_DHCP_CONFIG, 1, "\nreturn\nsys\n", "获取设备局域\n网配置");
    }

    /**
     * Copies the parsed configuration into the form and switch states; it is called only when the
     * whole read succeeds.
     */
    private void initData() {
        setTextViewText(ipAddressView, routerLanBean.getIpAddress());
        setTextViewText(maskAddressView, routerLanBean.getMaskAddress());
        setTextViewText(minIpAddressView, routerLanBean.getMinIpAddress());
        setTextViewText(maxIpAddressView, routerLanBean.getMaxIpAddress());

        dhcpSwitchView.setOpened(routerLanBean.isDhcpState());
        intelligentLimitSwitchView.setOpened(routerLanBean.isRateLimitState());
    }

    private void setTextViewText(TextView textView, String value) {
        // Fields the read did not find stay null in the bean and are shown as empty text.
        textView.setText(value == null ? "" : value);
    }

    // 开始操作
    private void startOperate(int operationType) {
        // Every update operation begins at step 1 with the same "return, sys" prefix; the handler
        // for the operation type decides what step 2 sends.
        super.sendCommand(operationType, 1, "\nreturn\nsys\n", R.string.config_updating);
    }

    // 发送操作中的后续命令
    private void sendCommand(int operationType, int commandIndex, String command) {
        // Used for continuation steps and for the off chains that begin at step 11; it always
        // shows the config_updating loading text.
        super.sendCommand(operationType, commandIndex, command, R.string.config_updating);
    }


    /**
     * Maps the operation in flight to its failure code. For example, a DHCP disable stuck at step
     * 12 has commandIndex 12, which is not below 10, so CONFIG_DHCP_OFF_FAILURE is posted. When
     * operationType is -1 or any other unlisted value, nothing is posted.
     */
    @Override
    protected void timerTaskRun() {
        // 按当前操作类型发送对应的失败消息

        switch (operationType) {
            case OPERATION_TYPE_DHCP_CONFIG:
                mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
                break;
            case OPERATION_TYPE_DHCP_ENABLE_CONFIG:
                if (commandIndex < 10) {
                    // 开启服务
                    mHandler.sendEmptyMessage(CONFIG_DHCP_ON_FAILURE);
                } else {
                    // 关闭服务
                    mHandler.sendEmptyMessage(CONFIG_DHCP_OFF_FAILURE);
                }
                break;
            case OPERATION_TYPE_RATE_LIMIT_CONFIG:
                if (commandIndex < 10) {
                    // 开启限速
                    mHandler.sendEmptyMessage(CONFIG_RATE_LIMIT_ON_FAILURE);
                } else {
                    mHandler.sendEmptyMessage(CONFIG_RATE_LIMIT_OFF_FAILURE);
                }
                break;
            case OPERATION_TYPE_GET_DHCP_CONFIG:
                mHandler.sendEmptyMessage(GET_CONFIG_FAILURE);
                break;
        }
    }

    @Override
    protected void onGetNeedServices() {
        mBleToothManager.setConnectedDeviceType(3);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Clears the operation first so replies that arrive after a result has been handled are
        // ignored by notifyRecievedDatas.
        operationType = -1;
        hideLoadingView();
        dialogShowingAndDismiss();
        switch (msg.what) {
            case GET_CONFIG_SUCCESS:// 获取配置成功
                initData();
                break;
            case GET_CONFIG_FAILURE:// 获取配置失败
                // Retrying restarts the read from step 1 rather than from the step that failed.
                setDialog("获取设备局域网配置失败，是否重新获取？", true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendCommand(OPERATION_TYPE_GET_DHCP_CONFIG, 1, "\nreturn\nsys\n", "获取设备局域\n网配置");
                    }
                }, true, null);
                mDialog.show();
                break;
            case CONFIG_UPDATA_FAILURE:// 配置下发失败
                // Retrying repeats the whole update from step 1, reading the form fields again.
                setDialog("配置下发失败", true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startOperate(OPERATION_TYPE_DHCP_CONFIG);
                    }
                }, true, null);
                mDialog.show();
                LogUtils.e("CONGIG", "配置下发失败");
                break;
            case CONFIG_UPDATA_SUCCESS:// 配置下发成功
                LogUtils.e("CONGIG", "配置下发成功");
                break;
            case CONFIG_DHCP_ON_FAILURE:
                // The switch already showed on when the chain started, so failure turns it back
                // off; retrying turns it on again before restarting the enable chain.
                dhcpSwitchView.setOpened(false);
                setDialog("开启DHCP服务失败", true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dhcpSwitchView.setOpened(true);
                        startOperate(OPERATION_TYPE_DHCP_ENABLE_CONFIG);
                    }
                }, true, null);
                mDialog.show();
                LogUtils.e("CONGIG", "DHCP Server 开启失败");
                break;
            case CONFIG_DHCP_ON_SUCCESS:
                ToastUtils.showSystemToast(BleRouterLanActivity.this, "DHCP Server 开启成功");
                LogUtils.e("CONGIG", "DHCP Server 开启成功");
                break;
            case CONFIG_DHCP_OFF_FAILURE:
                // Mirror of the enable failure: the switch goes back on, and retrying turns it off
                // and restarts at step 11.
                dhcpSwitchView.setOpened(true);
                setDialog("关闭DHCP服务失败", true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dhcpSwitchView.setOpened(false);
                        sendCommand(OPERATION_TYPE_DHCP_ENABLE_CONFIG, 11, "\nreturn\nsys\n");
                    }
                }, true, null);
                mDialog.show();
                LogUtils.e("CONGIG", "DHCP Server 关闭失败");
                break;
            case CONFIG_DHCP_OFF_SUCCESS:
                ToastUtils.showSystemToast(BleRouterLanActivity.this, "DHCP Server 关闭成功");
                LogUtils.e("CONGIG", "DHCP Server 关闭成功");
                break;
            case CONFIG_RATE_LIMIT_ON_FAILURE:
                // Same revert-and-retry pattern as the DHCP switch, applied to the rate-limit
                // switch.
                intelligentLimitSwitchView.setOpened(false);
                setDialog("开启智能限速失败", true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intelligentLimitSwitchView.setOpened(true);
                        startOperate(OPERATION_TYPE_RATE_LIMIT_CONFIG);
                    }
                }, true, null);
                mDialog.show();
                LogUtils.e("CONGIG", "智能限速开启失败");
                break;
            case CONFIG_RATE_LIMIT_ON_SUCCESS:
                ToastUtils.showSystemToast(BleRouterLanActivity.this, "智能限速开启成功");
                LogUtils.e("CONGIG", "智能限速开启成功");
                break;
            case CONFIG_RATE_LIMIT_OFF_FAILURE:
                intelligentLimitSwitchView.setOpened(true);
                setDialog("关闭智能限速失败", true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intelligentLimitSwitchView.setOpened(false);
                        sendCommand(OPERATION_TYPE_RATE_LIMIT_CONFIG, 11, "\nreturn\nsys\n");
                    }
                }, true, null);
                mDialog.show();
                LogUtils.e("CONGIG", "智能限速关闭失败");
                break;
            case CONFIG_RATE_LIMIT_OFF_SUCCESS:
                ToastUtils.showSystemToast(BleRouterLanActivity.this, "智能限速关闭成功");
                LogUtils.e("CONGIG", "智能限速关闭成功");
                break;
        }
        return true;
    }

    @Override
    public void notifyRecievedDatas(String response) {
        // Replies are ignored unless an operation is active. A null reply is thrown into the catch
        // so that it, like any exception from a handler, ends the operation through timerTaskRun's
        // failure mapping.
        super.notifyRecievedDatas(response);
        if (operationType > 0) {
            try {
                if (response == null) {
                    throw new NullPointerException("没有获取到数据");
                } else {
                    switch (operationType) {
                        case OPERATION_TYPE_DHCP_CONFIG:
                            handleDhcpConfig(response);
                            break;
                        case OPERATION_TYPE_DHCP_ENABLE_CONFIG:
                            handleDhcpEnableConfig(response);
                            break;
                        case OPERATION_TYPE_RATE_LIMIT_CONFIG:
                            handleRateLimitConfig(response);
                            break;
                        case OPERATION_TYPE_GET_DHCP_CONFIG:
                            handleGetDhcpConfig(response);
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                timerTaskRun();
            }
        }
    }

    // 设置dhcp服务
    private void handleDhcpConfig(String response) {
        // Each handler clears the operation before acting, so only a reply to the command it sends
        // next is processed.
        operationType = -1;
        switch (commandIndex) {
            // When the earlier read found no gateway, the "undo gateway" line is left out and only
            // the old address range is removed from the pool.
            case 1:
                // 进入dhcp服务器设置命令
                if (TextUtils.isEmpty(routerLanBean.getIpAddress())) {
                    sendCommand(OPERATION_TYPE_DHCP_CONFIG,
                            2,
                            "dhcp server ip-pool h3c\n" +
                                    "undo address range\n");
                } else {
                    sendCommand(OPERATION_TYPE_DHCP_CONFIG,
                            2,
                            "dhcp server ip-pool h3c\n" +
                                    "undo gateway " + routerLanBean.getIpAddress() + "\n" +
                                    "undo address range\n");
                }
                break;
            // Builds the new pool settings from the current form text. The range line is added
            // only when a start address was given; validation has already ensured the end address
            // is then present too.
            case 2:
                // 清除原有地址池配置完成
                if (!response.contains("Unrecognized command")) {

                    String ipAddress = ipAddressView.getText().toString();
                    String maskAddress = maskAddressView.getText().toString();
                    String minIpAddress = minIpAddressView.getText().toString();
                    String maxIpAddress = maxIpAddressView.getText().toString();
                    if (TextUtils.isEmpty(minIpAddress)) {
                        // 进入dhcp服务器设置命令
                        sendCommand(OPERATION_TYPE_DHCP_CONFIG,
                                3,
                                "network " + ipAddress + " mask " + maskAddress + "\n" +
                                        "gateway-list " + ipAddress + " \n" +
                                        "dns-list " + ipAddress + "\n");
                    } else {
                        // 进入dhcp服务器设置命令
                        sendCommand(OPERATION_TYPE_DHCP_CONFIG,
                                3,
                                "network " + ipAddress + " mask " + maskAddress + "\n" +
                                        "gateway-list " + ipAddress + " \n" +
                                        "dns-list " + ipAddress + "\n" +
                                        "address range " + minIpAddress + " " + maxIpAddress + "\n");
                    }
                } else {
                    // 配置下发失败
                    mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
                }
                break;
            // Besides the generic error strings, a reply containing "The start IP" counts as a
            // rejected address range.
            case 3:
                // dhcp服务器设置完成
                String ipAddress = ipAddressView.getText().toString();
                String maskAddress = maskAddressView.getText().toString();
                if (response.contains("Invalid") || response.contains("The start IP") || response.contains("Unrecognized command")) {
                    mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
                } else {
                    // Applies the address to the interface and attaches the pool. The two qos
                    // lines use ids 1 and 2, the same numbers the rate-limit commands refer to as
                    // carl 1 and carl 2.
                    sendCommand(OPERATION_TYPE_DHCP_CONFIG,
                            4,
                            "interface Vlan-interface1\n" +
                                    "ip address " + ipAddress + " " + maskAddress + "\n" +
                                    "dhcp server apply ip-pool h3c\n" +
                                    "tcp mss 1280\n" +
                                    "qos ca 1 s s " + ipAddress + " 24 p s\n" +
                                    "qos ca 2 de s " + ipAddress + " 24 p s\n");
                }
                break;
            // Last step of the update; CONFIG_UPDATA_SUCCESS is only logged in handleMessage, with
            // no change to the form.
            case 4:
                // vlan设置完成
                if (response.contains("Invalid") || response.contains("Unrecognized command")) {
                    mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
                } else {
                    mHandler.sendEmptyMessage(CONFIG_UPDATA_SUCCESS);
                }
                break;
            default:
                break;
        }
    }

    // 设置dhcp是否开启
    private void handleDhcpEnableConfig(String response) {
        operationType = -1;
        switch (commandIndex) {
            case 1:
                sendCommand(OPERATION_TYPE_DHCP_ENABLE_CONFIG, 2, "dhcp enable\n");
                break;
            case 2:
                if (!response.contains("Unrecognized command")) {

                    mHandler.sendEmptyMessage(CONFIG_DHCP_ON_SUCCESS);
                } else {
                    // 开启失败
                    mHandler.sendEmptyMessage(CONFIG_DHCP_ON_FAILURE);
                }
                break;
            case 11:
                sendCommand(OPERATION_TYPE_DHCP_ENABLE_CONFIG, 12, "undo dhcp enable\n");
                break;
            case 12:
                if (!response.contains("Unrecognized command")) {
                    // 关闭成功
                    mHandler.sendEmptyMessage(CONFIG_DHCP_OFF_SUCCESS);
                } else {
                    // 关闭失败
                    mHandler.sendEmptyMessage(CONFIG_DHCP_OFF_FAILURE);
                }
                break;
            default:
                break;
        }
    }

    // 设置智能限速
    private void handleRateLimitConfig(String response) {
        operationType = -1;
        switch (commandIndex) {
            case 1:
                sendCommand(OPERATION_TYPE_RATE_LIMIT_CONFIG, 2,
                        "interface Vlan-interface1\n" +
                                "qos car inbound carl 1 cir 100000 cbs 6250000 ebs 0 green pass red discard yellow pass\n" +
                                "qos car outbound carl 2 cir 100000 cbs 6250000 ebs 0 green pass red discard yellow pass\n"

                );
                break;
            case 2:
                if (!response.contains("Unrecognized command")) {
                    mHandler.sendEmptyMessage(CONFIG_RATE_LIMIT_ON_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(CONFIG_RATE_LIMIT_ON_FAILURE);
                }
                break;
            case 11:
                sendCommand(OPERATION_TYPE_RATE_LIMIT_CONFIG, 12,
                        "interface Vlan-interface1\n" +
                                "undo qos car inbound carl 1\n" +
                                "undo qos car outbound carl 2\n");
                break;
            case 12:
                if (!response.contains("Unrecognized command")) {
                    mHandler.sendEmptyMessage(CONFIG_RATE_LIMIT_OFF_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(CONFIG_RATE_LIMIT_OFF_FAILURE);
                }
                break;
            default:
                break;

        }
    }

    // 获取配置
    private void handleGetDhcpConfig(String response) {
        // The read runs steps 1 to 4: prefix, query whether DHCP is enabled, show the pool, show
        // the interface. Any "Unrecognized command" in steps 3 or 4 fails the whole read.
        operationType = -1;
        switch (commandIndex) {
            case 1:
                // 查询dhcp是否开启
                sendCommand(OPERATION_TYPE_GET_DHCP_CONFIG, 2, "dis curr | in \"dhcp enable\"\n", "获取设备局域\n网配置");
                break;
            case 2:
                // 获取前一个命令的结果
                if (response.endsWith("]")) {
                    if (response.contains("dhcp enable")) {
                        routerLanBean.setDhcpState(true);
                    } else {
                        routerLanBean.setDhcpState(false);
                    }
                    sendCommand(OPERATION_TYPE_GET_DHCP_CONFIG, 3, "dhcp server ip-pool h3c\ndis this\n", "获取设备局域\n网配置");
                } else {
                    // 结果未接收完整，继续等待，超时则获取失败
                    operationType = OPERATION_TYPE_GET_DHCP_CONFIG;
                    commandIndex = 2;
                    // The existing timer is cancelled before mTimer is replaced; if no complete
                    // chunk comes within 5000 ms, the read is reported as failed.
                    cancelTimer();
                    mTimer = new Timer();
                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            mHandler.sendEmptyMessage(GET_CONFIG_FAILURE);
                        }
                    }, 5000);
                }
                break;
            case 3:
                if (response.contains("Unrecognized command")) {
                    mHandler.sendEmptyMessage(GET_CONFIG_FAILURE);
                    return;
                }
                // The pool display is parsed before the next command is sent, so a parse that
                // finds nothing just leaves those bean fields unchanged.
                initDhcpData(response);
                sendCommand(OPERATION_TYPE_GET_DHCP_CONFIG, 4, "interface Vlan-interface1\ndis this\n", "获取设备局域\n网配置");
                break;
            case 4:
                if (response.contains("Unrecognized command")) {
                    mHandler.sendEmptyMessage(GET_CONFIG_FAILURE);
                    return;
                }

                // The rate-limit switch state is inferred only from whether the interface display
                // contains any "qos car" line.
                if (response.contains("qos car")) {
                    routerLanBean.setRateLimitState(true);
                } else {
                    routerLanBean.setRateLimitState(false);
                }
                // 全部获取成功，发送获取配置成功消息
                mHandler.sendEmptyMessage(GET_CONFIG_SUCCESS);
                break;
            default:
                break;
        }
    }

    // 解析dhcp地址池配置
    private void initDhcpData(String response) {
        // 赋值主机ip地址
        String gatwayTemp = StringUtils.getNeedStr(response, "gateway-list ([0-9]+.){3}[0-9]+");
        if (gatwayTemp != null) {
            String gatway = gatwayTemp.substring("gateway-list ".length(), gatwayTemp.length()).trim();
            LogUtils.e("dhcp", gatway);
            routerLanBean.setIpAddress(gatway);
        }

        // The pattern matches the first "mask" followed by an address, such as the one in the
        // pool's network line.
        String maskAddressTemp = StringUtils.getNeedStr(response, "mask ([0-9]+.){3}[0-9]+");
        if (maskAddressTemp != null) {
            String maskAddress = maskAddressTemp.substring("mask ".length(), maskAddressTemp.length()).trim();
            LogUtils.e("dhcp", maskAddress);
            routerLanBean.setMaskAddress(maskAddress);
        }

        String minAndMaxIpAddressTemp = StringUtils.getNeedStr(response, "address range ([0-9]+.){3}[0-9]+ ([0-9]+.){3}[0-9]+");
        if (minAndMaxIpAddressTemp != null) {
            LogUtils.e("dhcp", minAndMaxIpAddressTemp);
            String[] strBuf = minAndMaxIpAddressTemp.substring("address range ".length(), minAndMaxIpAddressTemp.length()).trim().split(" ");
            if (strBuf != null && strBuf.length == 2) {

                String minIpAddress = strBuf[0].trim();
                LogUtils.e("dhcp", minIpAddress);
                String maxIpAddress = strBuf[1].trim();
                LogUtils.e("dhcp", maxIpAddress);

                routerLanBean.setMinIpAddress(minIpAddress);
                routerLanBean.setMaxIpAddress(maxIpAddress);
            }
        }
    }
}
