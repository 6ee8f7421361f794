/*
 * Drives a Bluetooth console session that rewrites the WAN setup of one router interface as PPPoE
 * dialing, DHCP or a static address, then adds security-policy rules. The page opens on the
 * interface's current mode, and the user picks a mode and presses update. configUpdate validates
 * the fields and starts a chain: delete old settings, apply the chosen mode, then apply the
 * policy. Each device reply arrives in notifyRecievedDatas, which routes it by operationType and
 * commandIndex to a step handler. That handler either sends the next command or posts a handler
 * message. handleMessage moves to the next stage, shows a retry dialog on failure, or returns the
 * edited bean once the policy succeeds.
 */
package io.dcloud.H5E219DFF.activity.ble;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import io.dcloud.H5E219DFF.bean.SafeInterfaceBean;
import io.dcloud.H5E219DFF.listener.AccountAndPasswordTextWatcher;
import io.dcloud.H5E219DFF.listener.IpAddressTestWatcher;
import io.dcloud.H5E219DFF.utils.LogUtils;
import io.dcloud.H5E219DFF.utils.StringUtils;
import io.dcloud.H5E219DFF.utils.ToastUtils;
import io.dcloud.dianxin.R;

public class BleSafeConfigAvtivity extends BleBaseCommunicationAvtivity implements View.OnClickListener {
    /**
     * Clone of currInterfaceBean that collects the chosen mode and addresses, and is returned in
     * the result intent once the whole chain succeeds.
     */
    private SafeInterfaceBean interfaceBeanCopy;
    private View pppoeTitleLayout, dynamicTitleLayout, staticTitleLayout;
    private View pppoeContentLayout, dynamicContentLayout, staticContentLayout;
    private ImageView pppoeStateView, dynamicStateView, staticStateView;
    private EditText pppoeAccountView, pppoePasswordView, ipAddressView, maskView, gatewayView, dnsView;
    /**
     * Handler message codes, kept in the 100001 range so they are apart from the small config and
     * operation type values below.
     */
    private final int TIME_OUT = 100001;
    private final int CONFIG_UPDATA_FAILURE = 100002;
    private final int CONFIG_UPDATA_SUCCESS = 100003;
    private final int CONFIG_DELETE_SUCCESS = 100004;
    private final int CONFIG_DELETE_FAILURE = 100005;
    private final int CONFIG_POLICY_SUCCESS = 100006;
    private final int CONFIG_POLICY_FAILURE = 100007;
    /**
     * Mode values compared with SafeInterfaceBean.getConfigType(); configType holds whichever mode
     * tab is selected now.
     */
    private final int CONFIG_TYPE_PPPOE = 1;
    private final int CONFIG_TYPE_DYNAMIC = 2;
    private final int CONFIG_TYPE_STATIC = 3;
    private int configType;
    private SafeInterfaceBean currInterfaceBean;
    /**
     * Stage codes stored in the inherited operationType; notifyRecievedDatas only routes replies
     * while that value is 1 or more, so every stage code must stay at or above 1.
     */
    private final int OPERATION_TYPE_DELETE_CONFIG = 1;
    private final int OPERATION_TYPE_PPPOE_CONFIG = 2;
    private final int OPERATION_TYPE_DYNAMIC_CONFIG = 3;
    private final int OPERATION_TYPE_STATIC_CONFIG = 4;
    private final int OPERATION_TYPE_POLICY_CONFIG = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //接收从上一界面传过来的数据
        currInterfaceBean = getIntent().getParcelableExtra("interface");
        mConnectDevice = getIntent().getParcelableExtra("device");
        if (currInterfaceBean != null && mConnectDevice != null) {
            // Edits go into the clone, while currInterfaceBean is only read, for its interface
            // name and the starting field values.
            interfaceBeanCopy = currInterfaceBean.clone();
            initTitle(currInterfaceBean.getInterfaceName());
            initView();
        } else {
            finish();
        }
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_ble_safe_config;
    }

    private void initView() {
        pppoeTitleLayout = findViewById(R.id.pppoe_title_layout);
        pppoeTitleLayout.setOnClickListener(this);
        pppoeStateView = (ImageView) findViewById(R.id.pppoe_state_image);
        pppoeContentLayout = findViewById(R.id.accout_info_layout);
        pppoeAccountView = (EditText) findViewById(R.id.pppoe_accout);
        // One watcher instance is shared by the account and password fields, and another by the
        // four address fields.
        TextWatcher accountAndPasswordTextWatcher = new AccountAndPasswordTextWatcher();
        pppoeAccountView.addTextChangedListener(accountAndPasswordTextWatcher);
        pppoePasswordView = (EditText) findViewById(R.id.pppoe_password);
        pppoePasswordView.addTextChangedListener(accountAndPasswordTextWatcher);
        dynamicTitleLayout = findViewById(R.id.dynamic_title_layout);
        dynamicTitleLayout.setOnClickListener(this);
        dynamicStateView = (ImageView) findViewById(R.id.dynamic_state_image);
        dynamicContentLayout = findViewById(R.id.dynamic_notice);
        staticTitleLayout = findViewById(R.id.static_title_layout);
        staticTitleLayout.setOnClickListener(this);
        staticStateView = (ImageView) findViewById(R.id.static_state_image);
        staticContentLayout = findViewById(R.id.static_info_layout);
        TextWatcher ipTestWatcher = new IpAddressTestWatcher();
        ipAddressView = (EditText) findViewById(R.id.ip_address);
        ipAddressView.addTextChangedListener(ipTestWatcher);
        maskView = (EditText) findViewById(R.id.mask);
        maskView.addTextChangedListener(ipTestWatcher);
        gatewayView = (EditText) findViewById(R.id.gateway);
        gatewayView.addTextChangedListener(ipTestWatcher);
        dnsView = (EditText) findViewById(R.id.dns);
        dnsView.addTextChangedListener(ipTestWatcher);
        //显示默认配置
        switch (currInterfaceBean.getConfigType()) {
            case CONFIG_TYPE_DYNAMIC:
                configType = CONFIG_TYPE_DYNAMIC;
                show(dynamicContentLayout, dynamicStateView);
                break;
            case CONFIG_TYPE_STATIC:
                configType = CONFIG_TYPE_STATIC;
                setTextView(ipAddressView, currInterfaceBean.getIpAddress());
                setTextView(maskView, currInterfaceBean.getMaskAddress());
                setTextView(gatewayView, currInterfaceBean.getGatewayAddress());
                setTextView(dnsView, currInterfaceBean.getDnsAddress());
                show(staticContentLayout, staticStateView);
                break;
            default:
                configType = CONFIG_TYPE_PPPOE;
                setTextView(pppoeAccountView, currInterfaceBean.getPppoeAccount());
                show(pppoeContentLayout, pppoeStateView);
                break;
        }
        findViewById(R.id.config_update).setOnClickListener(this);
    }

    /**
     * 显示相应布局并选中对应的状态图标
     */
    private void show(View contentLayout, ImageView stateView) {
        // Hides all three panels and clears all three icons first, so exactly one panel and one
        // icon are active after each call.
        pppoeContentLayout.setVisibility(View.GONE);
        dynamicContentLayout.setVisibility(View.GONE);
        staticContentLayout.setVisibility(View.GONE);
        pppoeStateView.setSelected(false);
        dynamicStateView.setSelected(false);
        staticStateView.setSelected(false);
        stateView.setSelected(true);
        contentLayout.setVisibility(View.VISIBLE);
    }

    public void setTextView(TextView view, String text) {
        // A null value becomes an empty string, so a bean with unset addresses still leaves the
        // field blank.
        view.setText(text == null ? "" : text);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.config_update:
                configUpdate();
                break;
            case R.id.pppoe_title_layout:
                // Switching tabs only changes configType and the visible panel; nothing is sent
                // until the update button is pressed.
                configType = CONFIG_TYPE_PPPOE;
                show(pppoeContentLayout, pppoeStateView);
                break;
            case R.id.dynamic_title_layout:
                configType = CONFIG_TYPE_DYNAMIC;
                // The dynamic mode has no input fields, so the keyboard is dismissed when its tab
                // is chosen.
                hideSoftKeyboard(getCurrentFocus());
                show(dynamicContentLayout, dynamicStateView);
                break;
            case R.id.static_title_layout:
                configType = CONFIG_TYPE_STATIC;
                show(staticContentLayout, staticStateView);
                break;
        }
    }

    /**
     * 开始更新配置
     */
    private void configUpdate() {
        // The copy is cleared and filled with the new values before validation runs, so on a
        // rejected input it already holds those values, yet nothing is sent and no result is
        // returned.
        interfaceBeanCopy.clear();
        switch (configType) {
            case CONFIG_TYPE_PPPOE:
                // Example: account "user1" passes if StringUtils.contaninsIllageChar returns
                // false; the account is then stored in the copy, while the password is only
                // checked here and later sent to the device from the field.
                String account = pppoeAccountView.getText().toString();
                String password = pppoePasswordView.getText().toString();
                interfaceBeanCopy.setConfigType(CONFIG_TYPE_PPPOE);
                interfaceBeanCopy.setPppoeAccount(account);
                if (StringUtils.contaninsIllageChar(account)) {
                    ToastUtils.showSystemToast(this, "请输入正确的账号");
                    return;
                } else if (StringUtils.contaninsIllageChar(password)) {
                    ToastUtils.showSystemToast(this, "请输入正确的密码");
                    return;
                }
                break;
            case CONFIG_TYPE_DYNAMIC:
                //不需要配置项
                interfaceBeanCopy.setConfigType(CONFIG_TYPE_DYNAMIC);
                break;
            case CONFIG_TYPE_STATIC:
                String ip = ipAddressView.getText().toString();
                String mask = maskView.getText().toString();
                String gateway = gatewayView.getText().toString();
                String dns = dnsView.getText().toString();
                interfaceBeanCopy.setConfigType(CONFIG_TYPE_STATIC);
                interfaceBeanCopy.setIpAddress(ip);
                interfaceBeanCopy.setMaskAddress(mask);
                interfaceBeanCopy.setGatewayAddress(gateway);
                interfaceBeanCopy.setDnsAddress(dns);
                // The four addresses are checked in order, and only the first invalid one is
                // reported, so a bad mask and a bad DNS produce only the mask message.
                if (!StringUtils.isIpAddress(ip)) {
                    ToastUtils.showSystemToast(this, "请输入正确的IP地址");
                    return;
                } else if (!StringUtils.isIpAddress(mask)) {
                    ToastUtils.showSystemToast(this, "请输入正确的子网掩码");
                    return;
                } else if (!StringUtils.isIpAddress(gateway)) {
                    ToastUtils.showSystemToast(this, "请输入正确的网关地址");
                    return;
                } else if (!StringUtils.isIpAddress(dns)) {
                    ToastUtils.showSystemToast(this, "请输入正确的DNS服务器地址");
                    return;
                }
                break;
        }
        //1.删除老配置
        startOperate(OPERATION_TYPE_DELETE_CONFIG, "return\nsys\n");
    }

    @Override
    public boolean handleMessage(Message msg) {
        //此处应该判断本次是否在等待对应页面返回的数据
        operationType = -1;
        hideLoadingView();
        switch (msg.what) {
            case TIME_OUT:
                // Timeouts, update failures, policy failures and delete failures all lead to the
                // same retry dialog and differ only in the log text.
                showConfigFailureDialog();
                LogUtils.e("CONGIG", "下发指令超时");
                break;
            case CONFIG_UPDATA_FAILURE:
                showConfigFailureDialog();
                LogUtils.e("CONGIG", "配置下发失败");
                break;
            case CONFIG_POLICY_FAILURE:
                showConfigFailureDialog();
                LogUtils.e("CONGIG", "安全策略下发失败");
                break;

            case CONFIG_DELETE_FAILURE:
                showConfigFailureDialog();
                LogUtils.e("CONGIG", "删除老配置失败");
                break;

            case CONFIG_UPDATA_SUCCESS:
                LogUtils.e("CONGIG", "配置下发成功，开始下发安全策略");
                //下发安全策略,把对应网络地址的放行
                startOperate(OPERATION_TYPE_POLICY_CONFIG, "cloud server domain cloud.example\n" +
                        "object-group ip address h3c_oasis\n" +
                        "network host name cloud.example\n" +
                        "network host name devcloud.example\n" +
                        "quit\n");
                break;
            case CONFIG_DELETE_SUCCESS:
                LogUtils.e("CONGIG", "配置删除成功，开始下发配置");
                // Dispatches on the mode checked when Update was pressed, whatever tab is shown
                // now.
                switch (interfaceBeanCopy.getConfigType()) {
                    case CONFIG_TYPE_PPPOE:
                        startOperate(OPERATION_TYPE_PPPOE_CONFIG, "dialer-group 1 rule ip permit\n");
                        break;
                    case CONFIG_TYPE_DYNAMIC:
                        // For dynamic mode the opening command enters the interface, and
                        // handleDynamicConfig sends the rest as the replies come back.
                        startOperate(OPERATION_TYPE_DYNAMIC_CONFIG, "interface " + currInterfaceBean.getInterfaceName() + "\n");
                        break;
                    case CONFIG_TYPE_STATIC:
                        startStaticConfig();
                        break;
                }
                break;
            case CONFIG_POLICY_SUCCESS:
                LogUtils.e("CONGIG", "安全策略下发成功，配置完成");
                //配置完成
                Intent intent = new Intent();
                intent.putExtra("interface", interfaceBeanCopy);
                setResult(RESULT_CODE_SUCESS, intent);
                finish();
                break;
        }
        return true;
    }

    /**
     * 配置下发失败
     */
    private void showConfigFailureDialog() {
        // The retry button re-runs configUpdate, which restarts from the delete stage with the
        // fields and tab selected at that moment, not the ones from the failed attempt.
        dialogShowingAndDismiss();
        setDialog(this.getString(R.string.update_config_failure), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                configUpdate();
            }
        }, true, null);
        mDialog.show();
    }


    /**
     * 连接上需要的设备
     *
     * @see BleBaseCommunicationAvtivity
     */
    @Override
    protected void onGetNeedServices() {
        LogUtils.e("TAG", "连接上需要的设备");
        // Called by the base class once the needed services are found; the value passed is used as
        // given.
        mBleToothManager.setConnectedDeviceType(2);
    }

    /**
     * 开始配置静态的地址
     */
    private void startStaticConfig() {
        String gateway = gatewayView.getText().toString();
        startOperate(OPERATION_TYPE_STATIC_CONFIG, "ip route-static 0.0.0.0 0 " + gateway + "\n");
    }

    /**
     * 从第一条指令开始执行某一类操作
     */
    private void startOperate(int type, String cmd) {
        // Every stage starts at command index 1, so each step handler's case 1 is the reply to the
        // stage's opening command.
        super.sendCommand(type, 1, cmd, R.string.config_updating);
    }

    private void sendCommand(int type, int index, String cmd) {
        // Sends a later command in a stage with an explicit index, which commandIndex reports on
        // the next reply and which picks the next case in the handlers below; the loading text is
        // always config_updating.
        super.sendCommand(type, index, cmd, R.string.config_updating);
    }

    @Override
    protected void timerTaskRun() {
        // Called by the inherited timer; a TIME_OUT message leads to the failure dialog just as a
        // rejected command does.
        mHandler.sendEmptyMessage(TIME_OUT);
    }

    /**
     * 数据返回
     */
    @Override
    public void notifyRecievedDatas(String result) {
        super.notifyRecievedDatas(result);
        // Replies that arrive while operationType is below 1, for example after handleMessage
        // reset it to -1, are ignored here.
        if (operationType >= OPERATION_TYPE_DELETE_CONFIG) {
            try {
                // A null reply is thrown as an exception on purpose, so it is handled by the same
                // catch and becomes a TIME_OUT message.
                if (result == null) {
                    throw new NullPointerException("没有获取到数据");
                }
                switch (operationType) {
                    case OPERATION_TYPE_DELETE_CONFIG:
                        handleDeleteConfig(result);
                        break;

                    case OPERATION_TYPE_PPPOE_CONFIG:
                        handlePPPOEConfig(result);
                        break;
                    case OPERATION_TYPE_DYNAMIC_CONFIG:
                        handleDynamicConfig(result);
                        break;
                    case OPERATION_TYPE_STATIC_CONFIG:
                        handleStaticConfig(result);
                        break;
                    case OPERATION_TYPE_POLICY_CONFIG:
                        handleSecurityPolicyConfig(result);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(TIME_OUT);
            }
        }
    }

    /**
     * 删除老配置
     */
    public void handleDeleteConfig(String data) {
        // Three-step delete: case 1 answers the opening command and sends the DNS removal without
        // looking at the reply; case 2 checks it and removes the default route; case 3 checks that
        // and reports success.
        switch (commandIndex) {
            case 1:
                sendCommand(OPERATION_TYPE_DELETE_CONFIG, 2, "undo dns server\n");
                break;
            case 2:
                // Device errors are found only by the substring "Unrecognized command"; any other
                // reply text counts as accepted.
                if (!data.contains("Unrecognized command")) {
                    sendCommand(OPERATION_TYPE_DELETE_CONFIG, 3, "undo ip route-static 0.0.0.0 0\n");
                } else {
                    mHandler.sendEmptyMessage(CONFIG_DELETE_FAILURE);
                }
                break;
            case 3:
                if (!data.contains("Unrecognized command")) {
                    mHandler.sendEmptyMessage(CONFIG_DELETE_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(CONFIG_DELETE_FAILURE);
                }
                break;
        }
    }

    /**
     * pppoe拨号类型配置
     */
    public void handlePPPOEConfig(String data) {
        // PPPoE runs through twelve indexes: set up Dialer 0 and its dialer options, then CHAP and
        // PAP credentials, address negotiation, a default route through Dialer 0, and finally bind
        // the physical interface to dial bundle 0.
        String account;
        String password;
        switch (commandIndex) {
            case 1:
                if (!data.contains("Unrecognized command")) {
                    sendCommand(OPERATION_TYPE_PPPOE_CONFIG, 2, "undo inter Dialer 0\n" +
                            "inter Dialer 0\n");
                } else {
                    mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
                }
                break;
            case 2:
                // The reply to the Dialer 0 rebuild in case 2 is not checked; the dialer options
                // are sent whatever it says.
                sendCommand(OPERATION_TYPE_PPPOE_CONFIG, 3, "dialer bundle enable\n" +
                        "dialer-group 1\n" +
                        "dialer timer autodial 1\n" +
                        "dialer timer idle 0\n" +
                        "ppp ipcp dns request\n" +
                        "mtu 1492\n");
                break;
            case 3:
                if (!data.contains("Unrecognized command")) {
                    sendCommand(OPERATION_TYPE_PPPOE_CONFIG, 4, "ppp ipcp dns admit-any\n");
                } else {
                    mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
                }
                break;
            case 4:
                if (!data.contains("Unrecognized command")) {
                    // The account and password are read from the fields at each of these steps,
                    // not from the values validated in configUpdate.
                    account = pppoeAccountView.getText().toString();
                    sendCommand(OPERATION_TYPE_PPPOE_CONFIG, 5, "ppp chap user " + account + "\n");
                } else {
                    mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
                }
                break;
            case 5:
                if (!data.contains("Unrecognized command")) {
                    password = pppoePasswordView.getText().toString();
                    sendCommand(OPERATION_TYPE_PPPOE_CONFIG, 6, "ppp chap password simple " + password + "\n");
                } else {
                    mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
                }
                break;

            case 6:
                if (!data.contains("Unrecognized command")) {
                    account = pppoeAccountView.getText().toString();
                    password = pppoePasswordView.getText().toString();
                    // The same credentials are set for both CHAP and PAP, in one command each.
                    sendCommand(OPERATION_TYPE_PPPOE_CONFIG, 7,
                            "ppp pap local-user " + account + " password simple " + password + "\n");
                } else {
                    mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
                }
                break;
            case 7:
                if (!data.contains("Unrecognized command")) {
                    sendCommand(OPERATION_TYPE_PPPOE_CONFIG, 8, "ip address ppp-negotiate\n");
                } else {
                    mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
                }
                break;
            case 8:
                if (!data.contains("Unrecognized command")) {
                    sendCommand(OPERATION_TYPE_PPPOE_CONFIG, 9, "quit\n");
                } else {
                    mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
                }
                break;
            case 9:
                if (!data.contains("Unrecognized command")) {
                    sendCommand(OPERATION_TYPE_PPPOE_CONFIG, 10, "ip route-static 0.0.0.0 0 Dialer 0\n");
                } else {
                    mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
                }
                break;
            case 10:
                if (!data.contains("Unrecognized command")) {
                    // After the default route through Dialer 0 is set, this command enters the
                    // physical interface being configured so that step 11 can attach it to the
                    // dial bundle.
                    sendCommand(OPERATION_TYPE_PPPOE_CONFIG, 11, "interface " + currInterfaceBean.getInterfaceName() + "\n");
                } else {
                    mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
                }
                break;
            case 11:
                if (!data.contains("Unrecognized command")) {
                    sendCommand(OPERATION_TYPE_PPPOE_CONFIG, 12, "port link-mode route\n" +
                            "undo ip address\n" +
                            "pppoe-client dial-bundle-number 0\n");
                } else {
                    mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
                }
                break;
            case 12:
                if (!data.contains("Unrecognized command")) {
                    // Reaching index 12 without an error string posts CONFIG_UPDATA_SUCCESS, and
                    // handleMessage then starts the policy stage.
                    mHandler.sendEmptyMessage(CONFIG_UPDATA_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 开始动态配置
     */
    public void handleDynamicConfig(String data) {
        // Dynamic mode in four indexes: case 1 answers the interface command from handleMessage,
        // then route mode is set, the PPPoE binding is removed and DHCP addressing is turned on.
        switch (commandIndex) {
            case 1:
                if (!data.contains("Unrecognized command")) {
                    sendCommand(OPERATION_TYPE_DYNAMIC_CONFIG, 2, "port link-mode route\n");
                } else {
                    mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
                }
                break;
            case 2:
                if (!data.contains("Unrecognized command")) {
                    // The PPPoE dial binding is removed so the interface does not stay attached to
                    // Dialer 0 from an earlier PPPoE setup.
                    sendCommand(OPERATION_TYPE_DYNAMIC_CONFIG, 3, "undo pppoe-client dial-bundle-number 0\n");
                } else {
                    mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
                }
                break;
            case 3:
                if (!data.contains("Unrecognized command")) {
                    sendCommand(OPERATION_TYPE_DYNAMIC_CONFIG, 4, "ip address dhcp-alloc\n");
                } else {
                    mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
                }
                break;
            case 4:
                if (!data.contains("Unrecognized command")) {
                    mHandler.sendEmptyMessage(CONFIG_UPDATA_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
                }
                break;
            default:
                break;
        }
    }


    /**
     * 开始动态配置
     */
    public void handleDynamicConfig2(String data) {
        // Eight-index variant of the dynamic setup that first adds an ACL rule for the DHCP client
        // port and packet filters between the local and untrust zones. It then applies the same
        // interface commands as handleDynamicConfig.
        switch (commandIndex) {
            case 1:
                if (!data.contains("Unrecognized command")) {
                    sendCommand(OPERATION_TYPE_DYNAMIC_CONFIG, 2, "acl advanced 3002\n" +
                            "rule 0 permit udp destination-port eq bootpc\n");
                } else {
                    mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
                }
                break;
            case 2:
                if (!data.contains("Unrecognized command")) {
                    sendCommand(OPERATION_TYPE_DYNAMIC_CONFIG, 3, "zone-pair security source local destination untrust\n" +
                            "packet-filter 3001\n");
                } else {
                    mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
                }
                break;
            case 3:
                if (!data.contains("Unrecognized command")) {
                    sendCommand(OPERATION_TYPE_DYNAMIC_CONFIG, 4, "zone-pair security source untrust destination local\n" +
                            "packet-filter 3002\n");
                } else {
                    mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
                }
                break;
            case 4:
                if (!data.contains("Unrecognized command")) {
                    sendCommand(OPERATION_TYPE_DYNAMIC_CONFIG, 5, "interface " + currInterfaceBean.getInterfaceName() + "\n");
                } else {
                    mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
                }
                break;
            case 5:
                if (!data.contains("Unrecognized command")) {
                    sendCommand(OPERATION_TYPE_DYNAMIC_CONFIG, 6, "port link-mode route\n");
                } else {
                    mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
                }
                break;
            case 6:
                if (!data.contains("Unrecognized command")) {
                    sendCommand(OPERATION_TYPE_DYNAMIC_CONFIG, 7, "undo pppoe-client dial-bundle-number 0\n");
                } else {
                    mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
                }
                break;
            case 7:
                if (!data.contains("Unrecognized command")) {
                    sendCommand(OPERATION_TYPE_DYNAMIC_CONFIG, 8, "ip address dhcp-alloc\n");
                } else {
                    mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
                }
                break;
            case 8:
                if (!data.contains("Unrecognized command")) {
                    mHandler.sendEmptyMessage(CONFIG_UPDATA_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 开始静态配置,注意：静态路由的ip例如：static： 1.1.1.1  255.255.255.0
     */
    public void handleStaticConfig2(String data) {
        // Two-index static variant that sends the interface, route mode, PPPoE removal and address
        // as one batch; a rejected reply posts TIME_OUT instead of CONFIG_UPDATA_FAILURE, which
        // only changes the log text.
        switch (commandIndex) {
            case 1:
                if (!data.contains("Unrecognized command")) {
                    String ip = ipAddressView.getText().toString();
                    String mask = maskView.getText().toString();
                    sendCommand(OPERATION_TYPE_STATIC_CONFIG, 2, "interface " + currInterfaceBean.getInterfaceName() + "\n" +
                            "port link-mode route\n" +
                            "undo pppoe-client dial-bundle-number 0\n" +
                            "ip address " + ip + " " + mask + "\n");
                } else {
                    mHandler.sendEmptyMessage(TIME_OUT);
                }
                break;
            case 2:
                if (!data.contains("Unrecognized command")) {
                    mHandler.sendEmptyMessage(CONFIG_UPDATA_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(TIME_OUT);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 开始静态配置,注意：静态路由的ip例如：static： 1.1.1.1  255.255.255.0
     */
    public void handleStaticConfig(String data) {
        // Static mode in six indexes: case 1 answers the default route from startStaticConfig,
        // then the DNS server, the interface, route mode, PPPoE removal and the address are sent
        // in turn.
        switch (commandIndex) {
            case 1:
                if (!data.contains("Unrecognized command")) {

                    String dns = dnsView.getText().toString();
                    sendCommand(OPERATION_TYPE_STATIC_CONFIG, 2, "dns server " + dns + "\n");
                } else {
                    mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
                }
                break;
            case 2:
                if (!data.contains("Unrecognized command")) {
                    sendCommand(OPERATION_TYPE_STATIC_CONFIG, 3, "interface " + currInterfaceBean.getInterfaceName() + "\n");
                } else {
                    mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
                }
                break;
            case 3:
                if (!data.contains("Unrecognized command")) {
                    sendCommand(OPERATION_TYPE_STATIC_CONFIG, 4, "port link-mode route\n");
                } else {
                    mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
                }
                break;
            case 4:
                if (!data.contains("Unrecognized command")) {
                    sendCommand(OPERATION_TYPE_STATIC_CONFIG, 5, "undo pppoe-client dial-bundle-number 0\n");
                } else {
                    mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
                }
                break;
            case 5:
                if (!data.contains("Unrecognized command")) {
                    String ip = ipAddressView.getText().toString();
                    String mask = maskView.getText().toString();
                    sendCommand(OPERATION_TYPE_STATIC_CONFIG, 6, "ip address " + ip + " " + mask + "\n");
                } else {
                    mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
                }
                break;
            case 6:
                // The address reply is judged by other substrings: it fails if it contains
                // "Invalid IP" or "another interface", which covers a bad address and one already
                // used on another port.
                if (!data.contains("Invalid IP") && !data.contains("another interface")) {
                    mHandler.sendEmptyMessage(CONFIG_UPDATA_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 配置安全策略
     */
    private void handleSecurityPolicyConfig(String result) {
        // Policy stage in seven indexes: remove the four default rules, add pass rules 0 to 3 for
        // traffic to and from the address group created in the first batch and for DNS and DHCP,
        // then import the interface and Dialer 0 into the untrust zone.
        switch (commandIndex) {
            case 1:
                if (!result.contains("Unrecognized command")) {
                    //配置security-policy ip,
                    //undo rule ，需要删除默认的四条规则
                    sendCommand(OPERATION_TYPE_POLICY_CONFIG, 2,
                            "security-policy ip\n" +
                                    "undo rule 0\n" +
                                    "undo rule 1\n" +
                                    "undo rule 2\n" +
                                    "undo rule 3\n" +
                                    "rule 0 name local-untrust-0\n" +
                                    "action pass\n");
                } else {
                    mHandler.sendEmptyMessage(CONFIG_POLICY_FAILURE);
                }
                break;
            case 2:
                if (!result.contains("Unrecognized command")) {
                    // Continues rule 0 from the previous batch; the destination group and quit are
                    // sent as a separate command, so the rule is finished only after this reply.
                    sendCommand(OPERATION_TYPE_POLICY_CONFIG, 3,
                            "destination-ip h3c_oasis\n" +
                                    "quit\n");
                } else {
                    mHandler.sendEmptyMessage(CONFIG_POLICY_FAILURE);
                }
                break;
            case 3:
                if (!result.contains("Unrecognized command")) {
                    sendCommand(OPERATION_TYPE_POLICY_CONFIG, 4,
                            "rule 1 name untrust-local-0\n" +
                                    "action pass\n" +
                                    "source-ip h3c_oasis\n");
                } else {
                    mHandler.sendEmptyMessage(CONFIG_POLICY_FAILURE);
                }
                break;
            case 4:
                if (!result.contains("Unrecognized command")) {
                    sendCommand(OPERATION_TYPE_POLICY_CONFIG, 5,
                            "rule 2 name dns\n" +
                                    "action pass\n" +
                                    "service dns-tcp\n" +
                                    "service dns-udp\n");
                } else {
                    mHandler.sendEmptyMessage(CONFIG_POLICY_FAILURE);
                }
                break;
            case 5:
                if (!result.contains("Unrecognized command")) {
                    sendCommand(OPERATION_TYPE_POLICY_CONFIG, 6,
                            "rule 3 name dhcp\n" +
                                    "action pass\n" +
                                    "service dhcp-client\n" +
                                    "service dhcp-server\n" +
                                    "service dhcp-relay\n");
                } else {
                    mHandler.sendEmptyMessage(CONFIG_POLICY_FAILURE);
                }
                break;
            case 6:
                if (!result.contains("Unrecognized command")) {
                    // Dialer 0 is imported in every mode, not only PPPoE, so the zone always holds
                    // both the physical interface and the dialer.
                    sendCommand(OPERATION_TYPE_POLICY_CONFIG, 7,
                            "security-zone name untrust\n" +
                                    "import interface " + currInterfaceBean.getInterfaceName() + "\n" +
                                    "import interface Dialer 0\n");
                } else {
                    mHandler.sendEmptyMessage(CONFIG_POLICY_FAILURE);
                }
                break;
            case 7:
                if (!result.contains("Unrecognized command")) {
                    // CONFIG_POLICY_SUCCESS is the only path that sets a result and closes the
                    // page.
                    mHandler.sendEmptyMessage(CONFIG_POLICY_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(CONFIG_POLICY_FAILURE);
                }
                break;
            default:
                break;
        }
    }
}
