/*
 * Shows a router WAN setup page inside the Bluetooth configure activity and sends the chosen setup
 * to that activity's handler as a JSON command. initView builds the page from the device's config
 * bean: one selectable row per WAN port, and three mode panels (PPPoE dial-up, dynamic IP, static
 * IP). Clicks on the panel titles change currConfigMode and which panel is shown. A click on the
 * update button, or reQuestCmd, calls routerConfigUpdate, which reads the selected port and the
 * current mode, checks the inputs and builds the JSON. It also stores an edited clone of the bean
 * and posts both in a Bundle. initView must run before any update, because it fills
 * routerInterList and every view field.
 */
package io.dcloud.H5E219DFF.activity.ble.pager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.dcloud.H5E219DFF.activity.ble.BleMsgConfigureActivity;
import io.dcloud.H5E219DFF.bean.MsgDeviceConfigBean;
import io.dcloud.H5E219DFF.bean.MsgDeviceInterfaceBean;
import io.dcloud.dianxin.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MsgRouterPager extends BleBasePager implements View.OnClickListener {

    /**
     * Set only when the context is a BleMsgConfigureActivity; otherwise it stays null, keyboard
     * hiding is skipped and, with activityHandler also null, sendMessage drops every message.
     */
    private BleMsgConfigureActivity bluetoothConfigureActivity;

    private Handler activityHandler;
    /**
     * Null until a config builder succeeds; each successful pppoe, dynamic or static build
     * replaces it with a fresh clone of msgDeviceConfigBean plus the edits, and routerConfigUpdate
     * sends it as "changed_bean".
     */
    private MsgDeviceConfigBean msgDeviceConfigBeanChanged;
    /**
     * The device's current settings; in this class it is only read or cloned, never edited.
     */
    private MsgDeviceConfigBean msgDeviceConfigBean;
    private View dynamicNoticeView;
    private EditText gatewayView;
    private EditText maskView;
    private EditText ipAddressView;
    private ImageView staticStateImageView;
    private EditText passwordView;
    private EditText accountView;
    private ImageView dynamicStateImageView;
    private ImageView pppoeStateImageView;
    private TextWatcher accountAndPassWordTextWatcher;
    private TextWatcher ipAddressTextWatcher;

    private View staticInfoLayout;
    private View accoutInfoLayout;

    private LinearLayout pppoeTitleLayout;
    private LinearLayout dynamicTitleLayout;
    private LinearLayout staticTitleLayout;

    private EditText dnsView;
    /**
     * Holds PPPOE, DYNAMIC or STATIC, or 0 when initView matched no mode; with 0,
     * routerConfigUpdate builds no config and sends nothing.
     */
    private int currConfigMode;
    private final int PPPOE = 10001;
    private final int DYNAMIC = 10010;
    private final int STATIC = 10100;
    private LinearLayout routerinterContainerLayout;
    /**
     * One bean per WAN row, in the same order as the children of routerinterContainerLayout; its
     * selected flags say which port routerConfigUpdate sends.
     */
    private List<MsgDeviceInterfaceBean> routerInterList;

    public MsgRouterPager(Context context, MsgDeviceConfigBean msgDeviceConfigBean) {
        super(context);
        if (context instanceof BleMsgConfigureActivity) {
            bluetoothConfigureActivity = (BleMsgConfigureActivity) context;
            activityHandler = bluetoothConfigureActivity.getHandler();
        }
        this.msgDeviceConfigBean = msgDeviceConfigBean;
    }

    public View onCreateView() {
        return super.onCreateView();
    }

    @Override
    protected int getContentLayout() {
        return R.layout.pager_router_config;
    }

    @Override
    protected void initView() {

        // 接口列表

        routerinterContainerLayout = (LinearLayout) mView.findViewById(R.id.router_inter_lsit_container);
        routerInterList = new ArrayList<MsgDeviceInterfaceBean>();
        // WAN numbering starts at 1, so a device with getWanNum() of 3 gets rows Wan1, Wan2 and
        // Wan3; with 0 the list stays empty.
        for (int i = 1; i <= msgDeviceConfigBean.getWanNum(); i++) {
            final MsgDeviceInterfaceBean interfaceBean = new MsgDeviceInterfaceBean(mContext.getString(R.string.wan) + i, false, i, 1);
            routerInterList.add(interfaceBean);
            View deviceInterView = View.inflate(mContext, R.layout.list_device_interface, null);
            // The view id encodes the row: Wan1 gets 101, and the click handler subtracts 101 to
            // get the zero-based list index.
            deviceInterView.setId(i + 100);
            // 添加状态图标
            final ImageView stateView = (ImageView) deviceInterView.findViewById(R.id.state_image);
            // A default config or a "None" protocol preselects Wan1; otherwise the row whose
            // number equals the device's saved port is preselected.
            if (((1 == msgDeviceConfigBean.getDefaultCfg()) || "None".equals(msgDeviceConfigBean.getProtType())) && msgDeviceConfigBean.getWanNum() >= 1 && i == 1) {
                stateView.setSelected(true);
                interfaceBean.setSelected(true);

            } else if (i == msgDeviceConfigBean.getPort()) {
                stateView.setSelected(true);
                interfaceBean.setSelected(true);
            }

            final TextView interNameView = (TextView) deviceInterView.findViewById(R.id.interface_name);
            interNameView.setText("Wan" + i);
            routerinterContainerLayout.addView(deviceInterView);
            // 设置监听
            deviceInterView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // For example, a click on Wan3 (id 103) gives position 2, the third entry of
                    // routerInterList.
                    int position = v.getId() - 101;
                    // Clears every row first so that, after a click, only the clicked row is
                    // selected, like a radio group.
                    for (int j = 0; j < routerInterList.size(); j++) {
                        MsgDeviceInterfaceBean interBeen = routerInterList.get(j);
                        interBeen.setSelected(false);
                        View childLayout = routerinterContainerLayout.getChildAt(j);
                        childLayout.findViewById(R.id.state_image).setSelected(false);
                    }
                    stateView.setSelected(true);
                    routerInterList.get(position).setSelected(true);
                    Log.e("Selected", routerInterList.get(position).getInterName());
                }
            });
        }

        // PPPoE拨号
        pppoeTitleLayout = (LinearLayout) mView.findViewById(R.id.pppoe_title_layout);
        pppoeStateImageView = (ImageView) pppoeTitleLayout.findViewById(R.id.pppoe_state_image);
        accoutInfoLayout = mView.findViewById(R.id.accout_info_layout);

        accountAndPassWordTextWatcher = new AccountAndPasswordTextWatcher();

        accountView = (EditText) mView.findViewById(R.id.pppoe_accout);
        accountView.addTextChangedListener(accountAndPassWordTextWatcher);

        passwordView = (EditText) mView.findViewById(R.id.pppoe_password);
        passwordView.addTextChangedListener(accountAndPassWordTextWatcher);

        // 设置相关设备路由装数据
        if ((1 == msgDeviceConfigBean.getDefaultCfg()) || "PPPoE".equals(msgDeviceConfigBean.getProtType()) || "None".equals(msgDeviceConfigBean.getProtType())) {
            pppoeStateImageView.setSelected(true);
            accoutInfoLayout.setVisibility(View.VISIBLE);

            setDataToEdit(msgDeviceConfigBean.getAccount(), accountView);
            setDataToEdit(msgDeviceConfigBean.getPasswd(), passwordView);
            currConfigMode = PPPOE;

        } else {
            pppoeStateImageView.setSelected(false);
            accoutInfoLayout.setVisibility(View.GONE);
        }

        // 动态IP
        dynamicTitleLayout = (LinearLayout) mView.findViewById(R.id.dynamic_title_layout);
        dynamicStateImageView = (ImageView) dynamicTitleLayout.findViewById(R.id.dynamic_state_image);
        dynamicNoticeView = mView.findViewById(R.id.dynamic_notice);

        if ("Dynamic".equals(msgDeviceConfigBean.getProtType())) {
            dynamicStateImageView.setSelected(true);
            dynamicNoticeView.setVisibility(View.VISIBLE);
            currConfigMode = DYNAMIC;
        } else {
            dynamicStateImageView.setSelected(false);
            dynamicNoticeView.setVisibility(View.GONE);
        }

        // 静态IP
        staticTitleLayout = (LinearLayout) mView.findViewById(R.id.static_title_layout);
        staticStateImageView = (ImageView) staticTitleLayout.findViewById(R.id.static_state_image);
        staticInfoLayout = mView.findViewById(R.id.static_info_layout);

        ipAddressTextWatcher = new IpAddressTestWatcher();
        ipAddressView = (EditText) mView.findViewById(R.id.ip_address);
        ipAddressView.addTextChangedListener(ipAddressTextWatcher);

        maskView = (EditText) mView.findViewById(R.id.mask);
        maskView.addTextChangedListener(ipAddressTextWatcher);

        gatewayView = (EditText) mView.findViewById(R.id.gateway);
        gatewayView.addTextChangedListener(ipAddressTextWatcher);

        dnsView = (EditText) mView.findViewById(R.id.dns);
        dnsView.addTextChangedListener(ipAddressTextWatcher);

        if ("Static".equals(msgDeviceConfigBean.getProtType())) {
            staticStateImageView.setSelected(true);
            staticInfoLayout.setVisibility(View.VISIBLE);

            setDataToEdit(msgDeviceConfigBean.getIp(), ipAddressView);
            setDataToEdit(msgDeviceConfigBean.getMask(), maskView);
            setDataToEdit(msgDeviceConfigBean.getGateway(), gatewayView);
            setDataToEdit(msgDeviceConfigBean.getDns(), dnsView);

            currConfigMode = STATIC;

        } else {
            staticStateImageView.setSelected(false);
            staticInfoLayout.setVisibility(View.GONE);
        }

        pppoeTitleLayout.setOnClickListener(this);
        dynamicTitleLayout.setOnClickListener(this);
        staticTitleLayout.setOnClickListener(this);
        // The update button and the three mode titles share this class's onClick, which tells them
        // apart by view id.
        mView.findViewById(R.id.router_config_update).setOnClickListener(this);


        // 获取焦点
        mView.requestFocus();
    }

    // 恢复初始值请求命令
    @Override
    public void reQuestCmd(String requestCmd) {
		// Only the exact string "RecoverCfg" sends the restore command; any other value, null
		// included, triggers a normal routerConfigUpdate.
		if("RecoverCfg".equals(requestCmd)){
			Bundle bundle = new Bundle();
			bundle.putString("cmd", "RecoverCfg");
			bundle.putString("config", "{\"Cmd\":\"RecoverCfg\"}");
			// Every command goes to the activity handler under the same what code CMD_EX, and the
			// bundle's "cmd" tells them apart.
			sendMessage(BleMsgConfigureActivity.CMD_EX, bundle);
        } else {
            routerConfigUpdate();
        }
    }

    /**
     * Undoes the last edit in the account or password field when it leaves the whole text with a
     * character outside the allowed set; one instance serves both fields.
     */
    class AccountAndPasswordTextWatcher implements TextWatcher {

        private int inputStart;
        private int inputCount;
        private String preValue;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            preValue = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Keeps where the edit started and how many characters it inserted, so
            // afterTextChanged can remove exactly those.
            inputCount = count;
            inputStart = start;
        }

        @Override
        public void afterTextChanged(Editable s) {

            String currValue = s.toString();

            // Typing a space after "ab" gives start 2 and count 1; "ab " fails the pattern, so
            // delete(2, 3) brings back "ab". An empty field also fails the pattern, but a deletion
            // has count 0, so the delete changes nothing.
            if (contaninsIllageChar(currValue)) {
                // Editing inside afterTextChanged runs the watcher again; that second pass sees
                // the restored text and an insert count of 0, so it removes nothing more.
                s.delete(inputStart, inputStart + inputCount);
            }
        }

        public boolean contaninsIllageChar(String value) {
            String regex = "[A-Z0-9a-z!@#$%^&*.~/\\{\\}|()'\"?><,.`\\+-=_\\[\\]:;]+";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(value);
            // matches() tests the whole string, so one character outside the class marks the value
            // as illegal.
            return !(matcher.matches());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pppoe_title_layout:// 拨号
                selectedPPPoE();
                break;
            case R.id.dynamic_title_layout:// 自动获取Ip地址
                selectedDynamic();
                break;
            case R.id.static_title_layout:// 固定Ip地址
                selectedStatic();
                break;
            case R.id.router_config_update:// 更新Ip配置
                routerConfigUpdate();
                break;
        }
    }

    private void selectedPPPoE() {
        // Clicking the mode that is already active does nothing, so the panels are not reset and
        // the keyboard stays open.
        if (currConfigMode != PPPOE) {
            if (bluetoothConfigureActivity != null) {
                // Hides the keyboard for the focused field before its panel may be hidden.
                bluetoothConfigureActivity.hideSoftKeyboard(bluetoothConfigureActivity.getCurrentFocus());
            }
            accoutInfoLayout.setVisibility(View.VISIBLE);
            dynamicNoticeView.setVisibility(View.GONE);
            staticInfoLayout.setVisibility(View.GONE);

            pppoeStateImageView.setSelected(true);
            dynamicStateImageView.setSelected(false);
            staticStateImageView.setSelected(false);

            currConfigMode = PPPOE;
        }
    }

    private void selectedDynamic() {
        if (currConfigMode != DYNAMIC) {
            // 隐藏软盘
            if (bluetoothConfigureActivity != null) {
                bluetoothConfigureActivity.hideSoftKeyboard(bluetoothConfigureActivity.getCurrentFocus());
            }
            accoutInfoLayout.setVisibility(View.GONE);
            dynamicNoticeView.setVisibility(View.VISIBLE);
            staticInfoLayout.setVisibility(View.GONE);

            pppoeStateImageView.setSelected(false);
            dynamicStateImageView.setSelected(true);
            staticStateImageView.setSelected(false);
            currConfigMode = DYNAMIC;
        }
    }

    private void selectedStatic() {
        if (currConfigMode != STATIC) {
            // 隐藏软盘
            if (bluetoothConfigureActivity != null) {
                bluetoothConfigureActivity.hideSoftKeyboard(bluetoothConfigureActivity.getCurrentFocus());
            }

            accoutInfoLayout.setVisibility(View.GONE);

            dynamicNoticeView.setVisibility(View.GONE);
            staticInfoLayout.setVisibility(View.VISIBLE);

            pppoeStateImageView.setSelected(false);
            dynamicStateImageView.setSelected(false);
            staticStateImageView.setSelected(true);

            currConfigMode = STATIC;
        }
    }

    /**
     * 设置接口
     */
    private void routerConfigUpdate() {
        String config = null;
        String reqCmd = null;
        // Stays -1 when no row is selected, for example with no WAN ports, and is then sent as
        // Port -1.
        int selecedWanOrder = -1;
        // Takes the first selected row, so if more than one is selected, the lowest-numbered one
        // wins.
        for (int i = 0; i < routerInterList.size(); i++) {
            if (routerInterList.get(i).isSelected()) {
                selecedWanOrder = routerInterList.get(i).getOrder();
                break;
            }
        }
        // Each builder returns null after showing an error dialog for bad input. As a side effect,
        // each successful build also sets msgDeviceConfigBeanChanged, so the builder must run
        // before the bundle below is filled.
        switch (currConfigMode) {
            case PPPOE:
                reqCmd = "SetPPPoE";
                config = pppoeConfigUpdate(selecedWanOrder);
                break;
            case DYNAMIC:
                reqCmd = "SetDynamicIp";
                config = dynamicConfigUpdate(selecedWanOrder);
                break;
            case STATIC:
                reqCmd = "SetStaticIp";
                config = staticConfigUpdate(selecedWanOrder);
                break;
        }
        // A null config (failed checks, or currConfigMode 0) sends nothing and leaves the page as
        // it is.
        if (config != null) {
            Bundle bundle = new Bundle();
            bundle.putString("cmd", reqCmd);
            bundle.putString("config", config);
            bundle.putParcelable("changed_bean", msgDeviceConfigBeanChanged);
            sendMessage(BleMsgConfigureActivity.CMD_EX, bundle);
        }
    }

    private String pppoeConfigUpdate(int wanOrder) {
        String pppoeConfig = null;
        String accout = accountView.getText().toString();
        String password = passwordView.getText().toString();

        // Needs at least two characters in each field; a single character or an empty field is
        // rejected, and the account is checked first.
        if (accout.length() <= 1) {
            showDialog("请输入正确的账号");
        } else if (password.length() <= 1) {
            showDialog("请输入正确的密码");
        } else {
            // Edits a clone so the original bean keeps the device's last settings if the command
            // is never applied.
            msgDeviceConfigBeanChanged = msgDeviceConfigBean.clone();
            msgDeviceConfigBeanChanged.setDefaultCfg(2);
            msgDeviceConfigBeanChanged.setWorkMode("Route");
            msgDeviceConfigBeanChanged.setProtType("PPPoE");
            msgDeviceConfigBeanChanged.setAccount(accout);
            msgDeviceConfigBeanChanged.setPasswd(password);
            // 赋值接口序号
            msgDeviceConfigBeanChanged.setPort(wanOrder);

            // The static IP fields are cleared because they do not apply to a PPPoE link.
            msgDeviceConfigBeanChanged.setIp(null);
            msgDeviceConfigBeanChanged.setMask(null);
            msgDeviceConfigBeanChanged.setGateway(null);
            msgDeviceConfigBeanChanged.setDns(null);
            // Account and password are quoted as JSON strings, so a quote or backslash in them
            // stays part of the value.
            pppoeConfig = "{\"Cmd\":\"SetPPPoE\"" + ",\"Port\":" + wanOrder + ",\"Account\":" + JSONObject.quote(accout) + ",\"Passwd\":" + JSONObject.quote(password) + "}";
            // With Port 2, account "ab" and password "cd", the string is
            // {"Cmd":"SetPPPoE","Port":2,"Account":"ab","Passwd":"cd"}.
            Log.e("PPPOE", "SetPPPoE Port:" + wanOrder);
        }
        return pppoeConfig;
    }

    private String dynamicConfigUpdate(int wanOrder) {
        // Dynamic mode has no inputs to check, so this builder never returns null; for Port 1 it
        // yields {"Cmd":"SetDynamicIp","Port":1}.
        String dynamicConfig = "{\"Cmd\":\"SetDynamicIp\"" + ",\"Port\":" + wanOrder + "}";
        Log.e("Dynamic", dynamicConfig);

        msgDeviceConfigBeanChanged = msgDeviceConfigBean.clone();
        msgDeviceConfigBeanChanged.setDefaultCfg(2);
        msgDeviceConfigBeanChanged.setWorkMode("Route");
        msgDeviceConfigBeanChanged.setProtType("Dynamic");
        // 设置wan接口序号
        msgDeviceConfigBeanChanged.setPort(wanOrder);
        msgDeviceConfigBeanChanged.setIp(null);
        msgDeviceConfigBeanChanged.setMask(null);
        msgDeviceConfigBeanChanged.setGateway(null);
        msgDeviceConfigBeanChanged.setDns(null);
        return dynamicConfig;
    }

    private String staticConfigUpdate(int wanOrder) {

        String staticConfig = null;
        String ipAddress = ipAddressView.getText().toString();
        String mask = maskView.getText().toString();
        String gateway = gatewayView.getText().toString();
        String dns = dnsView.getText().toString();
        // The four fields are checked in order, and only the first invalid one gets a dialog.
        if (!isIpAddress(ipAddress)) {
            showDialog("请输入正确IP地址");
        } else if (!isIpAddress(mask)) {
            showDialog("请输入正确的子网掩码");
        } else if (!isIpAddress(gateway)) {
            showDialog("请输入正确的网关地址");
        } else if (!isIpAddress(dns)) {
            showDialog("请输入正确的DNS地址");
        } else {
            // The addresses are placed between quotes without escaping, so only text that
            // isIpAddress accepts reaches this string. The keys come in the order IP, Gateway,
            // Dns, Mask.
            staticConfig = "{\"Cmd\":\"SetStaticIp\"" + ",\"Port\":" + wanOrder + ",\"IP\":\"" + ipAddress + "\",\"Gateway\":" + "\"" + gateway + "\",\"Dns\":" + "\"" + dns + "\",\"Mask\":\"" + mask + "\"}";
            Log.e("Static", staticConfig);
            msgDeviceConfigBeanChanged = msgDeviceConfigBean.clone();
            msgDeviceConfigBeanChanged.setDefaultCfg(2);
            msgDeviceConfigBeanChanged.setWorkMode("Route");
            msgDeviceConfigBeanChanged.setProtType("Static");
            // 设置接口序号
            msgDeviceConfigBeanChanged.setPort(wanOrder);
            msgDeviceConfigBeanChanged.setIp(ipAddress);
            msgDeviceConfigBeanChanged.setMask(mask);
            msgDeviceConfigBeanChanged.setGateway(gateway);
            msgDeviceConfigBeanChanged.setDns(dns);
        }

        return staticConfig;
    }

    /**
     * The pager builds the message and gives it to the activity's handler. With no handler it
     * sends nothing and does not report an error.
     */
    private void sendMessage(int what, Object obj) {
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        if (activityHandler != null) {
            activityHandler.sendMessage(message);
        }
    }
}
