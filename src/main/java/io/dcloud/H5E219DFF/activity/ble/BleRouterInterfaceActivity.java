/*
 * Lists a router's GE interfaces over a BLE command session and, for the interface the user picks,
 * reads and shows its network mode, addresses and DNS. Replies reach notifyRecievedDatas, which
 * dispatches on operationType to one of two step machines keyed by commandIndex; each step either
 * sends the next command or posts a result code to mHandler, and handleMessage turns those codes
 * into UI updates, popups and retry dialogs. Parsed rows are staged in displayConfigBeensCopy and
 * moved to the displayed list only on GET_CONFIG_SUCCESS, so a failed fetch leaves the old rows on
 * screen. Editing is handed to BleRouterWlanActivity, whose returned bean is copied into
 * currInterfaceBean.
 */
package io.dcloud.H5E219DFF.activity.ble;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import io.dcloud.H5E219DFF.adapter.BaseListAdapter;
import io.dcloud.H5E219DFF.adapter.BleDisplayConfigListAdapter;
import io.dcloud.H5E219DFF.bean.BleDeviceBean;
import io.dcloud.H5E219DFF.bean.BleDisplayConfigBean;
import io.dcloud.H5E219DFF.bean.RouterInterfaceBean;
import io.dcloud.H5E219DFF.utils.LogUtils;
import io.dcloud.H5E219DFF.utils.StringUtils;
import io.dcloud.dianxin.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BleRouterInterfaceActivity extends BleBaseCommunicationAvtivity implements View.OnClickListener {
    /**
     * Values held in operationType so notifyRecievedDatas and timerTaskRun know which step machine
     * a reply or timeout belongs to; both are at least 1, which the >= check in
     * notifyRecievedDatas relies on.
     */
    private final int OPERATE_TYPE_ALL_INTERFACE = 1;
    private final int OPERATE_TYPE_INTERFACE_CONFIG = 2;

    /**
     * What codes posted to mHandler by the parsers, the catch in notifyRecievedDatas and the
     * timeout; handleMessage updates the UI for each.
     */
    private final int GET_INTERFACE_SUCCESS = 10002;
    private final int GET_INTERFACE_FAILURE = 10003;
    private final int GET_CONFIG_SUCCESS = 10004;
    private final int GET_CONFIG_FAILURE = 10005;

    /**
     * Posted to start a config fetch for currInterfaceBean, from the title's refresh button or
     * after a new interface is confirmed in the popup.
     */
    private final int ON_SELECT_INTERFACE = 20001;

    private View contentRootView;
    private PopupWindow popupWindow;
    private InterfaceAdapter interfaceListAdapter;
    private BleDisplayConfigListAdapter configListAdapter;
    private TextView interfaceNameView;
    private ListView interfaceConfigView;
    private ListView interfaceListView;
    /**
     * Set when the user opens the selector before any interface is known, so the popup opens once
     * the list fetch succeeds; cleared on both success and failure.
     */
    private boolean interfaceClick = false;

    /**
     * Null until an interface is confirmed in the popup; the config steps and onActivityResult
     * dereference it, so they must only run after a selection.
     */
    private RouterInterfaceBean currInterfaceBean;
    /**
     * Backs configListAdapter; its contents are replaced as a whole from displayConfigBeensCopy on
     * GET_CONFIG_SUCCESS.
     */
    private List<BleDisplayConfigBean> displayConfigBeens;
    /**
     * Staging list filled step by step by the parsers; cleared on failure and after each swap so
     * the next fetch starts empty.
     */
    private List<BleDisplayConfigBean> displayConfigBeensCopy;
    /**
     * Backs the popup's adapter; each bean's state flag marks the row highlighted in the popup,
     * which may differ from the confirmed currInterfaceBean until the user confirms.
     */
    private List<RouterInterfaceBean> routerInterfaceBeans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a device extra there is nothing to talk to, so the screen closes at once.
        mConnectDevice = getIntent().getParcelableExtra("device");
        if (mConnectDevice == null) {
            finish();
        } else {
            // The title's refresh button re-reads the config of the confirmed interface, or asks
            // the user to pick one first.
            initTitle(mConnectDevice.getDevice().getName(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currInterfaceBean == null) {
                        setDialog(getString(R.string.please_select_interface), true, null);
                        mDialog.show();
                    } else {
                        mHandler.sendEmptyMessage(ON_SELECT_INTERFACE);
                    }
                }
            }, R.drawable.refresh);
            initView();
            // The initial fetch leaves interfaceClick false, so on success the list is filled but
            // the popup stays closed.
            sendGetInterfaceInfoCmd(1, "\nreturn\nsys\n");
        }
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_ble_router_interface;
    }

    private void initView() {
        contentRootView = findViewById(R.id.content_root);
        View popuView = View.inflate(this, R.layout.popu_safe_interface, null);
        popupWindow = new PopupWindow(popuView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popuView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel discards highlighting changes: only the bean whose name matches
                // currInterfaceBean stays highlighted, or none if nothing is confirmed yet.
                for (RouterInterfaceBean bean : routerInterfaceBeans) {
                    if (currInterfaceBean == null || !bean.getInterfaceName().equals(currInterfaceBean.getInterfaceName()))
                        bean.setState(false);
                    else
                        bean.setState(true);
                }
                interfaceListAdapter.notifyDataSetChanged();
                popupWindow.dismiss();
            }
        });
        popuView.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouterInterfaceBean selectInterfaceBean = null;
                // Item clicks leave at most one bean highlighted; if several were set, the last
                // one in list order would be taken.
                for (RouterInterfaceBean bean : routerInterfaceBeans) {
                    if (bean.isState()) {
                        selectInterfaceBean = bean;
                    }
                }
                if (selectInterfaceBean == null) {
                    setDialog(getString(R.string.please_select_interface), true, null);
                    mDialog.show();
                } else {
                    // Reference comparison: confirming the interface that is already selected just
                    // closes the popup without fetching again.
                    if (selectInterfaceBean != currInterfaceBean) {
                        currInterfaceBean = selectInterfaceBean;
                        interfaceNameView.setText(currInterfaceBean.getInterfaceName());
                        //点击执行获取配置信息的命令
                        mHandler.sendEmptyMessage(ON_SELECT_INTERFACE);
                    }
                    popupWindow.dismiss();
                }
            }
        });
        interfaceListView = popuView.findViewById(R.id.interface_list);
        routerInterfaceBeans = new ArrayList<>();
        interfaceListAdapter = new InterfaceAdapter(this, routerInterfaceBeans);
        interfaceListView.setAdapter(interfaceListAdapter);
        interfaceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single-choice behaviour: every flag is cleared before the tapped row is marked.
                for (RouterInterfaceBean bean : routerInterfaceBeans) {
                    bean.setState(false);
                }
                routerInterfaceBeans.get(position).setState(true);
                interfaceListAdapter.notifyDataSetChanged();
            }
        });

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setAnimationStyle(R.style.popu_animation);

        interfaceNameView = findViewById(R.id.interface_name);
        interfaceNameView.setOnClickListener(this);
        findViewById(R.id.interface_select).setOnClickListener(this);
        findViewById(R.id.config_update).setOnClickListener(this);

        interfaceConfigView = findViewById(R.id.interface_config_info_list);
        displayConfigBeens = new ArrayList<>();
        displayConfigBeensCopy = new ArrayList<>();
        configListAdapter = new BleDisplayConfigListAdapter(this, displayConfigBeens);
        interfaceConfigView.setAdapter(configListAdapter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.config_update:
                if (currInterfaceBean != null) {
                    // Editing needs both the chosen interface and the device; request code 100 is
                    // the one onActivityResult checks for.
                    Intent intent = new Intent(this, BleRouterWlanActivity.class);
                    intent.putExtra("interface", currInterfaceBean);
                    intent.putExtra("device", mConnectDevice);
                    startActivityForResult(intent, 100);
                } else {
                    setDialog(getString(R.string.please_select_interface), true, null);
                    mDialog.show();
                }
                break;

            case R.id.interface_name:
            case R.id.interface_select:
                // With no interfaces known yet, a fetch runs first and interfaceClick makes
                // GET_INTERFACE_SUCCESS open the popup afterwards.
                if (routerInterfaceBeans.size() == 0) {
                    interfaceClick = true;
                    sendGetInterfaceInfoCmd(1, "\nreturn\nsys\n");
                } else
                    popupWindow.showAtLocation(contentRootView, Gravity.BOTTOM, 0, 0);
                break;

        }
    }

    @Override
    protected void onGetNeedServices() {
        mBleToothManager.setConnectedDeviceType(2);
        justConnect = true;
    }

    @Override
    protected void timerTaskRun() {
        // Timeout of the pending command: any operationType other than the interface list,
        // including the cleared value -1, is reported as a config failure.
        if (operationType == OPERATE_TYPE_ALL_INTERFACE)
            mHandler.sendEmptyMessage(GET_INTERFACE_FAILURE);
        else mHandler.sendEmptyMessage(GET_CONFIG_FAILURE);
    }

    /**
     * Both wrappers tag a command with its operation type and a loading text; cmdIndex names the
     * step in handleAllInterfaceOperate or handleInterfaceInfoOperate meant to parse the reply.
     */
    private void sendGetInterfaceInfoCmd(int cmdIndex, String cmd) {
        super.sendCommand(OPERATE_TYPE_ALL_INTERFACE, cmdIndex, cmd, "正在获取设备\n端口信息");
    }

    private void sendGetInterfaceConfigCmd(int cmdIndex, String cmd) {
        super.sendCommand(OPERATE_TYPE_INTERFACE_CONFIG, cmdIndex, cmd, "正在获取端口\n配置信息");
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Clearing operationType first makes notifyRecievedDatas ignore further replies until
        // operationType is set again.
        operationType = -1;
        switch (msg.what) {
            case ON_SELECT_INTERFACE:
                // Every config fetch starts over from step 1 of the config sequence.
                sendGetInterfaceConfigCmd(1, "\nreturn\nsys\n");
                break;

            case GET_INTERFACE_SUCCESS:
                hideLoadingView();
                interfaceListAdapter.notifyDataSetChanged();
                // Only a fetch started by tapping the selector opens the popup; the fetch from
                // onCreate does not.
                if (interfaceClick) {
                    interfaceClick = false;
                    popupWindow.showAtLocation(contentRootView, Gravity.BOTTOM, 0, 0);
                }
                break;

            case GET_INTERFACE_FAILURE:
                hideLoadingView();
                interfaceClick = false;
                // A failed list fetch drops the confirmed interface and the whole list, so the
                // next selector tap fetches again; the dialog's retry button reruns step 1.
                currInterfaceBean = null;
                routerInterfaceBeans.clear();
                interfaceListAdapter.notifyDataSetChanged();
                setDialog(getString(R.string.get_device_interface_timeout),
                        true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendGetInterfaceInfoCmd(1, "\nreturn\nsys\n");
                            }
                        }, true, null);
                mDialog.show();
                break;

            case GET_CONFIG_FAILURE:
                hideLoadingView();
                // Only the staged rows are discarded; the rows already on screen stay as they
                // were.
                displayConfigBeensCopy.clear();
                setDialog(getString(R.string.get_device_config_timeout),
                        true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendGetInterfaceConfigCmd(1, "\nreturn\nsys\n");
                            }
                        }, true, null);
                mDialog.show();
                break;

            case GET_CONFIG_SUCCESS:
                hideLoadingView();
                // Staged rows replace the displayed ones in one step, then the staging list is
                // emptied for the next fetch.
                displayConfigBeens.clear();
                displayConfigBeens.addAll(displayConfigBeensCopy);
                displayConfigBeensCopy.clear();
                configListAdapter.notifyDataSetChanged();
                break;
        }
        return true;
    }

    @Override
    public void notifyRecievedDatas(String data) {
        super.notifyRecievedDatas(data);
        // Replies are parsed only while an operation is pending; -1 means none.
        if (operationType >= OPERATE_TYPE_ALL_INTERFACE) {
            try {
                // A null reply is turned into an exception so the catch below reports it like any
                // parse error, for example a bad prefix length in Integer.parseInt.
                if (data == null)
                    throw new NullPointerException("没有获取到数据");
                switch (operationType) {
                    case OPERATE_TYPE_ALL_INTERFACE:
                        handleAllInterfaceOperate(data);
                        break;
                    case OPERATE_TYPE_INTERFACE_CONFIG:
                        handleInterfaceInfoOperate(data);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (operationType == OPERATE_TYPE_ALL_INTERFACE)
                    mHandler.sendEmptyMessage(GET_INTERFACE_FAILURE);
                else
                    mHandler.sendEmptyMessage(GET_CONFIG_FAILURE);
            }
        }
    }

    private void handleAllInterfaceOperate(String result) {
        // Cleared before parsing; sending the next command is what leads to the next step being
        // parsed.
        operationType = -1;
        switch (commandIndex) {
            case 1:
                // Step 1 sends the return/sys sequence; its reply must end with ']' before the
                // interface list is requested as step 2.
                if (result.endsWith("]"))
                    sendGetInterfaceInfoCmd(2, "display interface brief\n");
                else
                    mHandler.sendEmptyMessage(GET_INTERFACE_FAILURE);
                break;

            case 2:
                // Step 2 fails on a rejected command; otherwise the reply is scanned for interface
                // names.
                if (result.contains("Unrecognized command"))
                    mHandler.sendEmptyMessage(GET_INTERFACE_FAILURE);
                else
                    findAllInterface(result);
                break;
        }
    }

    private void findAllInterface(String data) {
        // Only text before the first 'bridge mode' is scanned, so anything listed after it is
        // ignored.
        if (data.contains("bridge mode"))
            data = data.substring(0, data.indexOf("bridge mode"));
        // Tokens are split on single spaces and each yields at most one match of 'GE' followed by
        // digits and slashes; for example the token 'GE0/0/1' gives 'GE0/0/1' and 'GE1/0/2,' gives
        // 'GE1/0/2'.
        String[] datas = data.split(" ");
        LogUtils.e("GE", "" + datas.length);
        Pattern pattern = Pattern.compile("(GE[0-9/]+)");
        for (String str : datas) {
            Matcher matcher = pattern.matcher(str);
            if (matcher.find()) {
                RouterInterfaceBean bean = new RouterInterfaceBean();
                String interfaceName = matcher.group();
                LogUtils.e("GE", interfaceName);
                bean.setInterfaceName(interfaceName);
                routerInterfaceBeans.add(bean);
                // A success message is posted for each match, so the list is refreshed once per
                // interface found. If nothing matches, the fetch fails.
                mHandler.sendEmptyMessage(GET_INTERFACE_SUCCESS);
            }
        }
        if (routerInterfaceBeans.isEmpty())
            mHandler.sendEmptyMessage(GET_INTERFACE_FAILURE);
    }

    private void handleInterfaceInfoOperate(String result) {
        operationType = -1;
        switch (commandIndex) {
            case 1:
                // Step 1 as for the list; step 2 then enters the interface by name, which needs
                // currInterfaceBean to be set.
                if (result.endsWith("]"))
                    sendGetInterfaceConfigCmd(2, "interface " + currInterfaceBean.getInterfaceName() + "\n");
                else
                    mHandler.sendEmptyMessage(GET_CONFIG_FAILURE);
                break;

            case 2:
                if (!result.contains("Unrecognized command")) {
                    // Step 3 shows the interface's current config, which decides the mode below.
                    sendGetInterfaceConfigCmd(3, "dis this\n");
                } else
                    mHandler.sendEmptyMessage(GET_CONFIG_FAILURE);
                break;

            case 3:
                if (!result.contains("Unrecognized command")) {
                    // NAT state is recorded from the same reply before the mode is chosen.
                    if (result.contains("nat outbound"))
                        currInterfaceBean.setNatState(true);
                    else currInterfaceBean.setNatState(false);
                    // 'ip address' is tested before 'pppoe-client', so a reply containing both is
                    // handled as DHCP or static.
                    if (result.contains("ip address")) {
                        //动态 或 静态
                        if (result.contains("dhcp-alloc")) {
                            // DHCP is type 2; its address, gateway and DNS come from the step-4
                            // reply.
                            currInterfaceBean.setConfigType(2);
                            sendGetInterfaceConfigCmd(4, "display dhcp client verbose interface " + currInterfaceBean.getInterfaceName() + "\n");
                        } else {
                            //静态ip
                            currInterfaceBean.setConfigType(3);
                            initStaticIpAndMask(result);
                            sendGetInterfaceConfigCmd(6, "dis curr | include 0.0.0.0\n");
                        }

                    } else if (result.contains("pppoe-client")) {
                        //拨号
                        currInterfaceBean.setConfigType(1);
                        // 第一步 获取宽带账号
                        // 第二步 通过查看 Dialer0 的信息 获得ip地址、子网掩码
                        // 第三步 获得DNS地址
                        sendGetInterfaceConfigCmd(5,
                                "inter Dialer 0\n" +
                                        "dis this | include user\n" +
                                        "dis inter Dialer 0 | include \"Internet address\"\n" +
                                        "dis dns server\n");
                    } else {
                        // 未知
                        currInterfaceBean.setConfigType(0);
                        // Type 0 shows a single 'no config' row and ends the fetch as a success.
                        displayConfigBeensCopy.clear();
                        displayConfigBeensCopy.add(new BleDisplayConfigBean(getString(R.string.network_mode), getString(R.string.no_config)));
                        mHandler.sendEmptyMessage(GET_CONFIG_SUCCESS);
                    }
                } else {
                    mHandler.sendEmptyMessage(GET_CONFIG_FAILURE);
                }
                break;

            case 4:
                // Steps 4 and 5 end the fetch whatever was parsed; a field that is not found just
                // leaves out its row.
                initDhcpConfig(result);
                mHandler.sendEmptyMessage(GET_CONFIG_SUCCESS);
                break;

            case 5:
                initPPPOEConfig(result);
                mHandler.sendEmptyMessage(GET_CONFIG_SUCCESS);
                break;

            case 6:
                // With a default route present, its gateway is added and DNS is read as step 7.
                if (result.contains("ip route-static")) {
                    initStaticGatewayConfig(result);
                    sendGetInterfaceConfigCmd(7, "dis curr | include \"dns server\"\n");
                } else {
                    // Without a route in this reply, operationType and commandIndex are put back
                    // so a reply arriving in the next 5000 ms is parsed as step 6 again; mTimer is
                    // cancelled and replaced by a task that then posts the step-7 command onto
                    // mHandler's thread.
                    operationType = OPERATE_TYPE_INTERFACE_CONFIG;
                    commandIndex = 6;
                    cancelTimer();
                    mTimer = new Timer();
                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    sendGetInterfaceConfigCmd(7, "dis curr | include \"dns server\"\n");
                                }
                            });
                        }
                    }, 5000);
                }
                break;

            case 7:
                // Step 7 accepts a reply that begins with 'dns server' once trimmed.
                if (result.trim().startsWith("dns server")) {
                    initStaticDnsConfig(result);
                    mHandler.sendEmptyMessage(GET_CONFIG_SUCCESS);
                } else {
                    // Otherwise a later reply within 5000 ms is still parsed as step 7, and when
                    // the timer fires GET_CONFIG_SUCCESS is posted with the rows gathered so far.
                    operationType = OPERATE_TYPE_INTERFACE_CONFIG;
                    commandIndex = 7;
                    cancelTimer();
                    mTimer = new Timer();
                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            mHandler.sendEmptyMessage(GET_CONFIG_SUCCESS);
                        }
                    }, 5000);
                }
                break;
        }
    }

    /**
     * Builds PPPoE rows from the combined step-5 reply: the mode row always, then account, address
     * and mask, and DNS rows, each only when its pattern is found.
     */
    private void initPPPOEConfig(String data) {
        displayConfigBeensCopy.clear();
        displayConfigBeensCopy.add
                (new BleDisplayConfigBean(getString(R.string.network_mode),
                        getString(R.string.pppoe_mode)));
        //获得宽带账号
        String accountStr = StringUtils.getNeedStr(data, "local-user ([A-Z0-9a-z!@#$%^&*.~/\\{\\}|()'\"?><,.`\\+-=_\\[\\]:;]+) password");
        if (accountStr != null) {
            // Cuts the fixed words around the account; for example 'local-user abc password' gives
            // 'abc'.
            String account = accountStr.substring("local-user ".length(), accountStr.length() - " password".length()).trim();
            currInterfaceBean.setPppoeAccount(account);
            BleDisplayConfigBean accountBean = new BleDisplayConfigBean();
            accountBean.setTitle(getString(R.string.pppoe_account));
            accountBean.setValue(account);
            displayConfigBeensCopy.add(accountBean);
            LogUtils.e("pppoe", account);
        }
        //获得ip地址 子网掩码地址
        String pppoeIpAndMaskStr = StringUtils.getNeedStr(data, "Internet address: ([0-9]+.){3}[0-9]+/[0-9]+");

        if (pppoeIpAndMaskStr != null) {
            LogUtils.e("pppoe", pppoeIpAndMaskStr);
            String[] buf = pppoeIpAndMaskStr.substring("Internet address: ".length(), pppoeIpAndMaskStr.length()).split("/");
            if (buf != null && buf.length == 2) {
                LogUtils.e("pppoe", buf[0]);
                LogUtils.e("pppoe", buf[1]);
                BleDisplayConfigBean ipBean = new BleDisplayConfigBean();
                BleDisplayConfigBean maskBean = new BleDisplayConfigBean();

                currInterfaceBean.setIpAddress(buf[0]);
                ipBean.setTitle(getString(R.string.ip_address));
                ipBean.setValue(buf[0]);

                currInterfaceBean.setMaskAddress(buf[1]);
                maskBean.setTitle(getString(R.string.mask_address));
                maskBean.setValue(intToMask(Integer.parseInt(buf[1])));

                displayConfigBeensCopy.add(ipBean);
                displayConfigBeensCopy.add(maskBean);
            }
        }
        //获得DNS地址
        String pppoeDnsStr = StringUtils.getNeedStr(data, "[0-9 ]+D[ ]+([0-9]+.){3}[0-9]+");
        // The DNS line is found as digits or spaces, a lone D, then an address; the address alone
        // is then taken out of that match.
        if (pppoeDnsStr != null) {
            LogUtils.e("pppoe", pppoeDnsStr);
            String pppoeDns = StringUtils.getNeedStr(pppoeDnsStr, "([0-9]+.){3}[0-9]+");
            currInterfaceBean.setDnsAddress(pppoeDns);
            BleDisplayConfigBean dnsBean = new BleDisplayConfigBean();
            dnsBean.setTitle(getString(R.string.dns_address));
            dnsBean.setValue(pppoeDns);
            displayConfigBeensCopy.add(dnsBean);
        }
    }

    public String intToMask(int maskInt) {
        String mask = "";
        if (maskInt <= 8) {
            mask = maskOctet(maskInt) + ".0.0.0";
        } else if (maskInt <= 16) {
            mask = "255." + maskOctet(maskInt - 8) + ".0.0";
        } else if (maskInt <= 24) {
            mask = "255.255." + maskOctet(maskInt - 16) + ".0";
        } else if (maskInt <= 32) {
            mask = "255.255.255." + maskOctet(maskInt - 24);
        }
        LogUtils.e("mask", mask);
        return mask;
    }

    /**
     * Sums the top bitCount bits of one octet: i runs from 7 down to 8-bitCount, so 3 gives
     * 128+64+32 = 224, 8 gives 255 and 0 runs no iterations and gives 0.
     */
    private String maskOctet(int bitCount) {
        int count = 0;
        for (int i = 7; i >= 8 - bitCount; i--) {
            count += Math.pow(2, i);
        }
        return count + "";
    }

    /**
     * Builds DHCP rows from the step-4 reply: the mode row always, then address and mask, gateway
     * and the first DNS server, each only when found.
     */
    private void initDhcpConfig(String data) {
        displayConfigBeensCopy.clear();
        displayConfigBeensCopy.add
                (new BleDisplayConfigBean(getString(R.string.network_mode),
                        getString(R.string.dynamic_mode)));

        //获得IP及子网掩码
        String dhcpIpAndMaskStr = StringUtils.getNeedStr(data, "Allocated IP: ([0-9]+.){3}[0-9]+ ([0-9]+.){3}[0-9]+");

        if (dhcpIpAndMaskStr != null) {
            LogUtils.e("dhcp", dhcpIpAndMaskStr);
            String[] strBuf = dhcpIpAndMaskStr.substring("Allocated IP: ".length(), dhcpIpAndMaskStr.length()).trim().split(" ");
            if (strBuf != null && strBuf.length == 2) {
                BleDisplayConfigBean ipBean = new BleDisplayConfigBean();
                BleDisplayConfigBean maskBean = new BleDisplayConfigBean();

                ipBean.setTitle(getString(R.string.ip_address));
                maskBean.setTitle(getString(R.string.mask_address));
                String dhcpIp = strBuf[0].trim();
                currInterfaceBean.setIpAddress(dhcpIp);
                ipBean.setValue(dhcpIp);
                LogUtils.e("dhcp", dhcpIp);
                String dhcpMask = strBuf[1].trim();
                LogUtils.e("dhcp", dhcpMask);
                currInterfaceBean.setMaskAddress(dhcpMask);
                maskBean.setValue(dhcpMask);

                displayConfigBeensCopy.add(ipBean);
                displayConfigBeensCopy.add(maskBean);
            }
        }
        //获得网关地址
        String dhcpGatewayStr = StringUtils.getNeedStr(data, "Default router: ([0-9]+.){3}[0-9]+");
        if (dhcpGatewayStr != null) {
            LogUtils.e("dhcp", dhcpGatewayStr);
            // The text after 'Default router: ' is the gateway, stored in the bean and shown as
            // its own row.
            String dhcpGateway = dhcpGatewayStr.substring("Default router: ".length(), dhcpGatewayStr.length()).trim();
            LogUtils.e("dhcp", dhcpGateway);
            currInterfaceBean.setGatewayAddress(dhcpGateway);
            BleDisplayConfigBean gatewayBean = new BleDisplayConfigBean();
            gatewayBean.setTitle(getString(R.string.gateway_address));
            gatewayBean.setValue(dhcpGateway);
            displayConfigBeensCopy.add(gatewayBean);
        }
        //获得DNS地址
        String dhcpDnsStr = StringUtils.getNeedStr(data, "DNS servers: ([0-9]+.){3}[0-9]+");
        // Only the first address after 'DNS servers:' is matched, so a second server is not shown.
        if (dhcpDnsStr != null) {
            LogUtils.e("dhcp", dhcpDnsStr);
            String dhcpDns = dhcpDnsStr.substring("DNS servers: ".length(), dhcpDnsStr.length()).trim();
            LogUtils.e("dhcp", dhcpDns);
            currInterfaceBean.setDnsAddress(dhcpDns);
            BleDisplayConfigBean dnsBean = new BleDisplayConfigBean();
            dnsBean.setTitle(getString(R.string.dns_address));
            dnsBean.setValue(dhcpDns);
            displayConfigBeensCopy.add(dnsBean);
        }

    }

    private void initStaticIpAndMask(String data) {
        displayConfigBeensCopy.clear();
        displayConfigBeensCopy.add
                (new BleDisplayConfigBean(getString(R.string.network_mode),
                        getString(R.string.static_ip_mode)));
        String staticIpAndMaskStr = StringUtils.getNeedStr(data, "ip address ([0-9]+.){3}[0-9]+ ([0-9]+.){3}[0-9]+");
        if (staticIpAndMaskStr != null) {
            LogUtils.e("static", staticIpAndMaskStr);
            String[] strBuf = staticIpAndMaskStr.substring("ip address ".length(), staticIpAndMaskStr.length()).trim().split(" ");
            if (strBuf != null && strBuf.length == 2) {
                BleDisplayConfigBean ipBean = new BleDisplayConfigBean();
                BleDisplayConfigBean maskBean = new BleDisplayConfigBean();
                ipBean.setTitle(getString(R.string.ip_address));
                maskBean.setTitle(getString(R.string.mask_address));
                String staticIp = strBuf[0].trim();
                currInterfaceBean.setIpAddress(staticIp);
                ipBean.setValue(staticIp);
                LogUtils.e("static", staticIp);
                String staticMask = strBuf[1].trim();
                LogUtils.e("static", staticMask);
                currInterfaceBean.setMaskAddress(staticMask);
                maskBean.setValue(staticMask);

                displayConfigBeensCopy.add(ipBean);
                displayConfigBeensCopy.add(maskBean);
            }
        }
    }

    private void initStaticGatewayConfig(String data) {
        String staticGatewayStr = StringUtils.getNeedStr(data, "0.0.0.0 0 ([0-9]+.){3}[0-9]+");
        if (staticGatewayStr != null) {
            BleDisplayConfigBean gatewayBean = new BleDisplayConfigBean();
            gatewayBean.setTitle(getString(R.string.gateway_address));
            String staticGateway = staticGatewayStr.substring("0.0.0.0 0 ".length(), staticGatewayStr.length()).trim();
            LogUtils.e("static", staticGateway);
            currInterfaceBean.setGatewayAddress(staticGateway);
            gatewayBean.setValue(staticGateway);
            displayConfigBeensCopy.add(gatewayBean);
        }
    }

    private void initStaticDnsConfig(String data) {
        String staticDnsStr = StringUtils.getNeedStr(data, "dns server ([0-9]+.){3}[0-9]+");
        if (staticDnsStr != null) {
            BleDisplayConfigBean dnsBean = new BleDisplayConfigBean();
            dnsBean.setTitle(getString(R.string.dns_address));
            // Cuts the eleven-character prefix from the matched 'dns server <address>' text,
            // leaving the address.
            String staticDns = staticDnsStr.substring("ip address ".length(), staticDnsStr.length()).trim();
            LogUtils.e("static", staticDns);
            currInterfaceBean.setDnsAddress(staticDns);
            dnsBean.setValue(staticDns);
            displayConfigBeensCopy.add(dnsBean);
        }
    }

    /**
     * Caches the row's text view so recycled rows skip findViewById.
     */
    class ViewHolder {
        public TextView textView;
    }

    /**
     * Popup list adapter: a highlighted bean is drawn as white text on the accent colour, other
     * beans with the colours swapped.
     */
    class InterfaceAdapter extends BaseListAdapter<RouterInterfaceBean> {

        public InterfaceAdapter(Context context, List<RouterInterfaceBean> dataLists) {
            super(context, dataLists);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.list_textview_item, null);
                viewHolder.textView = convertView.findViewById(R.id.item_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            RouterInterfaceBean bean = mDataLists.get(position);
            viewHolder.textView.setText(bean.getInterfaceName());
            if (bean.isState()) {
                viewHolder.textView.setTextColor(Color.parseColor("#ffffff"));
                viewHolder.textView.setBackground(new ColorDrawable(Color.parseColor("#6DC4C4")));
            } else {
                viewHolder.textView.setTextColor(Color.parseColor("#6DC4C4"));
                viewHolder.textView.setBackground(new ColorDrawable(Color.parseColor("#ffffff")));
            }
            return convertView;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request started from the config_update button is handled here.
        if (requestCode == 100) {
            switch (resultCode) {
                // Saved changes: rows are rebuilt from the returned bean without asking the router
                // again, and the dialog suggests a refresh to read the live config.
                case RESULT_CODE_SUCESS:
                    dialogShowingAndDismiss();
                    RouterInterfaceBean bean = data.getParcelableExtra("interface");
                    // Updating in place keeps currInterfaceBean the same object that sits in
                    // routerInterfaceBeans, so the reference check behind the popup's confirm
                    // button still matches it.
                    currInterfaceBean.clear();
                    currInterfaceBean.copy(bean);
                    displayConfigBeensCopy.clear();
                    BleDisplayConfigBean typeBean = new BleDisplayConfigBean();
                    typeBean.setTitle(getString(R.string.network_mode));
                    displayConfigBeensCopy.add(typeBean);
                    // Rows depend on the type: DHCP shows only the mode, PPPoE adds the account,
                    // static adds address, mask, gateway and DNS; any other type leaves the mode
                    // row without a value.
                    switch (currInterfaceBean.getConfigType()) {
                        case 2:
                            typeBean.setValue(getString(R.string.dynamic_mode));
                            break;
                        case 1:
                            typeBean.setValue(getString(R.string.pppoe_mode));
                            BleDisplayConfigBean accountBean = new BleDisplayConfigBean();
                            accountBean.setTitle(getString(R.string.pppoe_account));
                            accountBean.setValue(currInterfaceBean.getPppoeAccount());
                            displayConfigBeensCopy.add(accountBean);
                            break;
                        case 3:
                            typeBean.setValue(getString(R.string.static_ip_mode));
                            BleDisplayConfigBean ipAddressBean = new BleDisplayConfigBean();
                            ipAddressBean.setTitle(getString(R.string.ip_address));
                            ipAddressBean.setValue(currInterfaceBean.getIpAddress());
                            displayConfigBeensCopy.add(ipAddressBean);

                            BleDisplayConfigBean maskAddressBean = new BleDisplayConfigBean();
                            maskAddressBean.setTitle(getString(R.string.mask_address));
                            maskAddressBean.setValue(currInterfaceBean.getMaskAddress());
                            displayConfigBeensCopy.add(maskAddressBean);

                            BleDisplayConfigBean gatewayAddressBean = new BleDisplayConfigBean();
                            gatewayAddressBean.setTitle(getString(R.string.gateway_address));
                            gatewayAddressBean.setValue(currInterfaceBean.getGatewayAddress());
                            displayConfigBeensCopy.add(gatewayAddressBean);

                            BleDisplayConfigBean dnsAddressBean = new BleDisplayConfigBean();
                            dnsAddressBean.setTitle(getString(R.string.dns_address));
                            dnsAddressBean.setValue(currInterfaceBean.getDnsAddress());
                            displayConfigBeensCopy.add(dnsAddressBean);
                            break;
                    }
                    mHandler.sendEmptyMessage(GET_CONFIG_SUCCESS);
                    setDialog("请刷新获取最新配置", true, null);
                    mDialog.show();
                    break;
                // This result only updates the bean; the rows on screen stay unchanged.
                case 1000002:
                    RouterInterfaceBean returnedBean = data.getParcelableExtra("interface");
                    currInterfaceBean.clear();
                    currInterfaceBean.copy(returnedBean);
                    break;
                // When Bluetooth is closed or the link drops, the same code is passed on to this
                // screen's caller and the screen closes.
                case RESULT_CODE_BLE_CLOSED:
                    setResult(RESULT_CODE_BLE_CLOSED);
                    finish();
                    break;
                case RESULT_CODE_DISCONNECT:
                    setResult(RESULT_CODE_DISCONNECT);
                    finish();
                    break;
            }
        }
    }
}
