/*
 * Lists a device's ports and shows one chosen port's addressing configuration, by sending text
 * commands in numbered steps through the inherited sendCommand. Each reply arrives in
 * notifyRecievedDatas and is routed by operation type and step index to a handler, which either
 * sends the next step or posts a result code to mHandler. handleMessage turns those codes into UI
 * work: refreshing the port list, opening the bottom popup, moving staged config rows into the
 * visible list, or offering a retry dialog. currInterfaceBean holds the selected port and its
 * parsed addresses; it is passed to BleSafeConfigAvtivity for editing and overwritten in place
 * from that screen's result.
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
import io.dcloud.H5E219DFF.bean.BleDisplayConfigBean;
import io.dcloud.H5E219DFF.bean.SafeInterfaceBean;
import io.dcloud.H5E219DFF.utils.LogUtils;
import io.dcloud.H5E219DFF.utils.StringUtils;
import io.dcloud.dianxin.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BleSafeInterfaceActivity extends BleBaseCommunicationAvtivity implements View.OnClickListener {
    /**
     * Operation types passed as the first argument of sendCommand; notifyRecievedDatas treats any
     * operationType of at least 1 as a command awaiting a reply, so new types must stay positive.
     */
    private final int OPERATE_TYPE_ALL_INTERFACE = 1;
    private final int OPERATE_TYPE_INTERFACE_CONFIG = 2;

    /**
     * Result codes posted to mHandler by the reply parsers and by timerTaskRun, and handled in
     * handleMessage.
     */
    private final int GET_INTERFACE_SUCCESS = 10002;
    private final int GET_INTERFACE_FAILURE = 10003;
    private final int GET_CONFIG_SUCCESS = 10004;
    private final int GET_CONFIG_FAILURE = 10005;

    /**
     * Posted when a port is confirmed in the popup or the title refresh is pressed; it starts the
     * config query from step 1.
     */
    private final int ON_SELECT_INTERFACE = 20001;

    //数据
    private List<SafeInterfaceBean> safeInterfaceBeans;
    private InterfaceAdapter interfaceListAdapter;
    private SafeInterfaceBean currInterfaceBean;
    /**
     * Rows currently bound to the config list; they are replaced only on GET_CONFIG_SUCCESS, so a
     * failed query leaves the last good rows on screen.
     */
    private List<BleDisplayConfigBean> displayConfigBeens;
    /**
     * Staging list that the parsers fill while a config query is in progress; it is copied into
     * displayConfigBeens on success and cleared on both success and failure.
     */
    private List<BleDisplayConfigBean> displayConfigBeensCopy;
    private BleDisplayConfigListAdapter configListAdapter;

    //視圖
    private View contentRootView;
    private PopupWindow popupWindow;
    private ListView interfaceListView;
    private TextView interfaceNameView;
    private ListView interfaceConfigView;

    /**
     * Set when the user taps the port selector before any ports are loaded, so the popup opens
     * automatically once the list arrives; a failed load clears it.
     */
    private boolean interfaceClick = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity cannot work without a connected device, so a missing "device" extra ends it
        // before any view is set up.
        mConnectDevice = getIntent().getParcelableExtra("device");
        if(mConnectDevice == null){
            finish();
        }else{
            // The title's refresh action reloads the current port's config instead of the port
            // list, and needs a selected port first.
            initTitle(mConnectDevice.getDevice().getName(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(currInterfaceBean == null){
                        setDialog(getString(R.string.please_select_interface),true,null);
                        mDialog.show();
                    }else{
                        mHandler.sendEmptyMessage(ON_SELECT_INTERFACE);
                    }
                }
            }, R.drawable.refresh);
            // Views and adapters must exist before the first command, because replies post
            // messages that touch safeInterfaceBeans and the adapters.
            initView();

            //获取所有的接口
            sendGetInterfaceInfoCmd(1, "\nreturn\nsys\n");
        }
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_ble_safe_interface;
    }

    private void initView(){
        contentRootView = findViewById(R.id.content_root);
        View popuView = View.inflate(this,R.layout.popu_safe_interface,null);
        popupWindow = new PopupWindow(popuView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        // Cancel drops any uncommitted highlight: only the entry whose name equals the committed
        // port stays marked, and with no committed port every entry is cleared.
        popuView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(SafeInterfaceBean bean : safeInterfaceBeans){
                    if(currInterfaceBean == null || !bean.getInterfaceName()
                        .equals(currInterfaceBean.getInterfaceName())){
                        bean.setState(false);
                    }else{
                        bean.setState(true);
                    }
                }
                interfaceListAdapter.notifyDataSetChanged();
                popupWindow.dismiss();
            }
        });
        // Confirm commits the highlighted entry. Item clicks keep at most one entry marked, so the
        // loop finds that one, and with none marked a prompt is shown instead.
        popuView.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SafeInterfaceBean selectInterfaceBean = null;
                //查找新的确定的接口
                for(SafeInterfaceBean bean : safeInterfaceBeans){
                    if(bean.isState()){
                        selectInterfaceBean = bean;
                    }
                }
                if(selectInterfaceBean == null){
                    setDialog(getString(R.string.please_select_interface),true,null);
                    mDialog.show();
                }else{
                    // Reference comparison, so confirming the same entry again neither resends the
                    // config query nor changes the label.
                    if(selectInterfaceBean != currInterfaceBean){
                        currInterfaceBean = selectInterfaceBean;
                        interfaceNameView.setText(currInterfaceBean.getInterfaceName());
                        mHandler.sendEmptyMessage(ON_SELECT_INTERFACE);
                    }
                    popupWindow.dismiss();
                }
            }
        });
        interfaceListView = (ListView) popuView.findViewById(R.id.interface_list);
        safeInterfaceBeans = new ArrayList<>();
        interfaceListAdapter = new InterfaceAdapter(this, safeInterfaceBeans);
        interfaceListView.setAdapter(interfaceListAdapter);
        // Single choice is kept by clearing every state flag and then setting only the tapped row;
        // the adapter colours rows from these flags.
        interfaceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for(SafeInterfaceBean bean : safeInterfaceBeans){
                    bean.setState(false);
                }
                safeInterfaceBeans.get(position).setState(true);
                interfaceListAdapter.notifyDataSetChanged();
            }
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setAnimationStyle(R.style.popu_animation);

        interfaceNameView = (TextView) findViewById(R.id.interface_name);
        interfaceNameView.setOnClickListener(this);
        findViewById(R.id.interface_select).setOnClickListener(this);

        findViewById(R.id.config_update).setOnClickListener(this);

        interfaceConfigView = (ListView) findViewById(R.id.interface_config_info_list);
        displayConfigBeens = new ArrayList<>();
        displayConfigBeensCopy = new ArrayList<>();
        configListAdapter = new BleDisplayConfigListAdapter(this, displayConfigBeens);
        interfaceConfigView.setAdapter(configListAdapter);
    }

    @Override
    public void onClick(View v) {
        // Both the name label and the selector open the popup; with an empty list they first
        // reload the ports, and interfaceClick then opens the popup after the load.
        switch (v.getId()) {
            case R.id.interface_name:
            case R.id.interface_select:
                if(safeInterfaceBeans.size()==0){
                    interfaceClick = true;
                    sendGetInterfaceInfoCmd(1, "\nreturn\nsys\n");
                }else{
                    popupWindow.showAtLocation(contentRootView, Gravity.BOTTOM, 0, 0);
                }

                break;
            case R.id.config_update:
                // Request code 100 is matched in onActivityResult; the selected port and the
                // device are handed to the edit screen as extras.
                if(currInterfaceBean != null){
                    Intent intent = new Intent(this,BleSafeConfigAvtivity.class);
                    intent.putExtra("interface",currInterfaceBean);
                    intent.putExtra("device",mConnectDevice);
                    startActivityForResult(intent,100);
                }else{
                    setDialog(getString(R.string.please_select_interface),true,null);
                    mDialog.show();
                }
                break;
            default:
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
        // Maps a timeout to the failure message of the operation in progress. notifyRecievedDatas
        // also calls it directly when a reply cannot be handled, so parse errors and timeouts end
        // the same way.
        if(operationType == OPERATE_TYPE_ALL_INTERFACE){
            //超时
            mHandler.sendEmptyMessage(GET_INTERFACE_FAILURE);
        }else{
            //超时
            mHandler.sendEmptyMessage(GET_CONFIG_FAILURE);
        }
    }

    /**
     * Both senders pass a step index and command text to sendCommand; the step index comes back as
     * commandIndex and picks the parser branch for the next reply.
     */
    private void sendGetInterfaceInfoCmd(int cmdIndex,String cmd){
        super.sendCommand(OPERATE_TYPE_ALL_INTERFACE,cmdIndex,cmd,"正在获取设备\n端口信息");
    }

    private void sendGetInterfaceConfigCmd(int cmdIndex,String cmd){
        super.sendCommand(OPERATE_TYPE_INTERFACE_CONFIG,cmdIndex,cmd,"正在获取端口\n配置信息");
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every message clears operationType first, so notifyRecievedDatas ignores any reply that
        // arrives before the next command is sent.
        operationType = -1;
        switch (msg.what){
            case GET_INTERFACE_SUCCESS:
                hideLoadingView();
                // findAllInterface may post this once per matched port, so the refresh and the
                // interfaceClick check can run several times; the flag is reset on the first run,
                // so the popup opens only once.
                interfaceListAdapter.notifyDataSetChanged();
                if(interfaceClick){
                    interfaceClick = false;
                    popupWindow.showAtLocation(contentRootView, Gravity.BOTTOM, 0, 0);
                }
                break;
            case GET_INTERFACE_FAILURE:
                hideLoadingView();
                interfaceClick = false;
                // A failed port load drops the selection and the list, so the next tap on the
                // selector triggers a fresh load.
                currInterfaceBean = null;
                safeInterfaceBeans.clear();
                interfaceListAdapter.notifyDataSetChanged();
                setDialog(getString(R.string.get_device_interface_timeout), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendGetInterfaceInfoCmd(1, "\nreturn\nsys\n");
                    }
                },true,null);
                mDialog.show();
                break;
            case ON_SELECT_INTERFACE:
                // Every config query starts again at step 1 with the same return-and-enter
                // sequence used for the port list.
                sendGetInterfaceConfigCmd(1, "\nreturn\nsys\n");
                break;
            case GET_CONFIG_SUCCESS:
                hideLoadingView();
                // Clear-then-addAll keeps the adapter bound to the same list object; the staging
                // list is then emptied for the next query.
                displayConfigBeens.clear();
                displayConfigBeens.addAll(displayConfigBeensCopy);
                displayConfigBeensCopy.clear();
                configListAdapter.notifyDataSetChanged();
                break;
            case GET_CONFIG_FAILURE:
                hideLoadingView();
                // Only staged rows are discarded; the visible rows and currInterfaceBean's parsed
                // fields remain from the last successful query.
                displayConfigBeensCopy.clear();
                setDialog(getString(R.string.get_device_config_timeout), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendGetInterfaceConfigCmd(1, "\nreturn\nsys\n");
                    }
                },true,null);
                mDialog.show();
                break;
        }
        return true;
    }

    @Override
    public void notifyRecievedDatas(String data) {
        super.notifyRecievedDatas(data);
        // Replies that come in while no command is pending (operationType below 1, for example -1
        // after handleMessage) are passed to the base class but not parsed here.
        if(operationType >= OPERATE_TYPE_ALL_INTERFACE){
            try{
                // A null reply is turned into an exception so it reaches the same catch path as
                // parse errors and becomes a failure message.
                if(data == null){
                    throw new NullPointerException("没有获取到数据");
                }

                switch (operationType){
                    case OPERATE_TYPE_ALL_INTERFACE:
                        handleAllInterfaceOperate(data);
                        break;
                    case OPERATE_TYPE_INTERFACE_CONFIG:
                        handleInterfaceInfoOperate(data);
                        break;
                }

            }catch (Exception e){
                e.printStackTrace();
                timerTaskRun();//主动去执行超时任务
            }
        }

    }

    /**
     * 获取所有接口操作
     * @param result
     */
    private void handleAllInterfaceOperate(String result) {
        // Reset before the step is judged; the next step's sendCommand receives a type again.
        operationType = -1;
        switch (commandIndex) {
            case 1:
                // Step 1 expects the reply to end with "]"; anything else ends the query as a
                // failure.
                if(result.endsWith("]")){
                    sendGetInterfaceInfoCmd(2,"display interface brief\n");
                }else{
                    mHandler.sendEmptyMessage(GET_INTERFACE_FAILURE);
                }
                break;
            case 2:
                // Step 2 lists the ports; a reply containing "Unrecognized command" is treated as
                // a failure, and anything else is scanned for port names.
                if(result.contains("Unrecognized command")){
                    mHandler.sendEmptyMessage(GET_INTERFACE_FAILURE);
                }else{
                    findAllInterface(result);
                }
                break;
        }
    }


    /**
     * 查找所有的Interface
     * @param data
     */
    private void findAllInterface(String data){
        // Each space-separated token is searched for "GE" followed by digit/digit/digits, for
        // example "GE0/0/1". Beans are appended without clearing, so the list is only requested
        // while it is empty or has just been cleared by a failure.
        String []datas = data.split(" ");
        LogUtils.e("GE",""+datas.length);
        Pattern pattern = Pattern.compile("(GE[0-9]/[0-9]/[0-9]+)");
        for(String string : datas){
            Matcher matcher = pattern.matcher(string);
            if(matcher.find()){
                SafeInterfaceBean bean = new SafeInterfaceBean();
                String interfaceName = matcher.group();
                LogUtils.e("GE",interfaceName);
                bean.setInterfaceName(interfaceName);
                safeInterfaceBeans.add(bean);
                mHandler.sendEmptyMessage(GET_INTERFACE_SUCCESS);
            }
        }
        // No matching token means no ports, which is reported as a load failure.
        if (safeInterfaceBeans.isEmpty())
            mHandler.sendEmptyMessage(GET_INTERFACE_FAILURE);
    }

    /**
     * 获取接口详细操作
     * @param result
     */
    private void handleInterfaceInfoOperate(String result){
        operationType = -1;
        switch (commandIndex){
            case 1:
                if(result.endsWith("]")){
                    // Step 2 enters the selected port's view with "interface <name>"; step 3 then
                    // runs "dis this" there and classifies the port from that output.
                    sendGetInterfaceConfigCmd(2,"interface "+currInterfaceBean.getInterfaceName()+"\n");
                }else{
                    mHandler.sendEmptyMessage(GET_CONFIG_FAILURE);
                }
                break;
            case 2:
                if(result.contains("Unrecognized command")){
                    mHandler.sendEmptyMessage(GET_CONFIG_FAILURE);
                }else{
                    sendGetInterfaceConfigCmd(3,"dis this\n");
                }
                break;
            case 3:
                if(result.contains("Unrecognized command")){
                    mHandler.sendEmptyMessage(GET_CONFIG_FAILURE);
                }else{
                    // Classification order matters. An "ip address" line wins over "pppoe-client".
                    // Inside it, "dhcp-alloc" gives type 2 (DHCP, step 5), otherwise type 3
                    // (static, step 4). A "pppoe-client" line gives type 1 (step 6). Neither gives
                    // type 0, shown as a single "no config" row.
                    if(result.contains("ip address")){
                        if(result.contains("dhcp-alloc")){
                            currInterfaceBean.setConfigType(2);
                            //通过dhcp client verbose interface gigabitethernet1/1/0
                            sendGetInterfaceConfigCmd(5,"display dhcp client verbose interface "+currInterfaceBean.getInterfaceName()+"\n");
                        }else{
                            currInterfaceBean.setConfigType(3);
                            // For static ports the IP and mask come from this same "dis this"
                            // output. initStaticIpAndMask clears staging and adds them first, and
                            // step 4 then appends the gateway and DNS without clearing.
                            initStaticIpAndMask(result);
                            sendGetInterfaceConfigCmd(4,"" +
                                    "dis cur | include \"dns server\"\n" +
                                    "dis curr | include 0.0.0.0\n");
                        }

                    }else if(result.contains("pppoe-client")){
                        currInterfaceBean.setConfigType(1);
                        // Two commands share step 6: one enters Dialer 0, and the rest filter its
                        // config for the user line, the Internet address line and the DNS server
                        // table. All of it is parsed from the single reply.
                        sendGetInterfaceConfigCmd(6, "inter Dialer 0\n" +
                                "dis this | include user\n" +
                                "dis inter Dialer 0 | include \"Internet address\"\n" +
                                "dis dns server\n");
                    }else{
                        currInterfaceBean.setConfigType(0);
                        displayConfigBeensCopy.clear();
                        displayConfigBeensCopy.add(
                                new BleDisplayConfigBean(getString(R.string.network_mode),
                                        getString(R.string.no_config)));
                        mHandler.sendEmptyMessage(GET_CONFIG_SUCCESS);
                    }
                }
                break;
            case 4:
                // Steps 4, 5 and 6 are final: each parser fills staging and posts
                // GET_CONFIG_SUCCESS even if some fields were not found.
                initStaticConfig(result);
                break;
            case 5:
                initDhcpConfig(result);
                break;
            case 6:
                initPPPOEConfig(result);
                break;
        }
    }

    /**
     * 初始化PPPOE配置
     * @param data
     */
    private void initPPPOEConfig(String data){
        displayConfigBeensCopy.clear();
        displayConfigBeensCopy.add(
                new BleDisplayConfigBean(getString(R.string.network_mode),
                        getString(R.string.pppoe_mode)));
        // The match is the whole "local-user <name> password" span, and the account is cut out by
        // prefix and suffix length; for example "local-user abc password" gives "abc". Without a
        // match no account row is added.
        String accountStr = StringUtils.getNeedStr(data,
                "local-user ([A-Z0-9a-z!@#$%^&*.~/\\{\\}|()'\"?><,.`\\+-=_\\[\\]:;]+) password");

        if(accountStr != null){
            String account = accountStr.substring("local-user ".length(),accountStr.length()-" password".length()).trim();
            currInterfaceBean.setPppoeAccount(account);
            BleDisplayConfigBean accountBean = new BleDisplayConfigBean();
            accountBean.setTitle(getString(R.string.pppoe_account));
            accountBean.setValue(account);
            displayConfigBeensCopy.add(accountBean);
            LogUtils.e("pppoe",account);
        }

        //Internet address: 192.168.2.101/24
        String pppoeIpAndMaskStr = StringUtils.getNeedStr(data,
                "Internet address: ([0-9]+.){3}[0-9]+/[0-9]+");
        if(pppoeIpAndMaskStr != null){
            LogUtils.e("pppoe",pppoeIpAndMaskStr);
            String [] buf = pppoeIpAndMaskStr.substring("Internet address: ".length(),pppoeIpAndMaskStr.length()).split("/");
            if(buf != null && buf.length==2){
                LogUtils.e("pppoe",buf[0]);
                LogUtils.e("pppoe",buf[1]);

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

        //     1.2.3   D   203.0.113.1
        String pppoeDnsStr = StringUtils.getNeedStr(data,
                "[0-9 ]+D[ ]+([0-9]+.){3}[0-9]+");
        if(pppoeDnsStr != null){
            LogUtils.e("pppoe",pppoeDnsStr);
            String pppoeDns = StringUtils.getNeedStr(pppoeDnsStr,"([0-9]+.){3}[0-9]+");
            currInterfaceBean.setDnsAddress(pppoeDns);
            BleDisplayConfigBean dnsBean = new BleDisplayConfigBean();
            dnsBean.setTitle(getString(R.string.dns_address));
            dnsBean.setValue(pppoeDns);
            displayConfigBeensCopy.add(dnsBean);
        }
        mHandler.sendEmptyMessage(GET_CONFIG_SUCCESS);
    }

    //255.255.255.0
    public String intToMask(int maskInt) {
        String mask = "";
        if (maskInt <= 8) {
            mask = getMaskPart(maskInt) + ".0.0.0";
        } else if (maskInt <= 16) {
            mask = "255." + getMaskPart(maskInt - 8) + ".0.0";
        } else if (maskInt <= 24) {
            mask = "255.255." + getMaskPart(maskInt - 16) + ".0";
        } else if (maskInt <= 32) {
            mask = "255.255.255." + getMaskPart(maskInt - 24);
        }
        LogUtils.e("mask",mask);
        return mask;
    }

    /**
     * Sums bits 7 down to 8 - bitCount. For 3: 128 + 64 + 32 = 224; for 8 it is 255; for 0 the
     * loop does not run and the result is "0".
     */
    private String getMaskPart(int bitCount) {
        int count = 0;
        for (int i = 7; i >= 8 - bitCount; i--) {
            count += Math.pow(2, i);
        }
        return count + "";
    }

    /**
     * 初始化动态配置
     * @param data
     */
    private void initDhcpConfig(String data){
        displayConfigBeensCopy.clear();
        displayConfigBeensCopy.add(
                new BleDisplayConfigBean(getString(R.string.network_mode),
                        getString(R.string.dynamic_mode)));

        /**
         Allocated IP: 192.168.2.100 255.255.255.0
         Lease:      21600 seconds
         Renewal:    10800 seconds
         Rebinding:  18900 seconds
         DHCP Server: 192.168.2.1
         Default router: 192.168.2.1
         DNS servers: 192.168.2.1
         */
        String dhcpIpAndMaskStr = StringUtils.getNeedStr(data,"Allocated IP: ([0-9]+.){3}[0-9]+ ([0-9]+.){3}[0-9]+");
        if(dhcpIpAndMaskStr != null){
            LogUtils.e("dhcp",dhcpIpAndMaskStr);
            String []strBuf = dhcpIpAndMaskStr.substring("Allocated IP: ".length(),
                    dhcpIpAndMaskStr.length()).trim().split(" ");

            if(strBuf != null && strBuf.length==2){
                BleDisplayConfigBean ipBean = new BleDisplayConfigBean();
                BleDisplayConfigBean maskBean = new BleDisplayConfigBean();
                ipBean.setTitle(getString(R.string.ip_address));
                maskBean.setTitle(getString(R.string.mask_address));
                String dhcpIp = strBuf[0].trim();
                currInterfaceBean.setIpAddress(dhcpIp);
                ipBean.setValue(dhcpIp);
                LogUtils.e("dhcp",dhcpIp);

                String dhcpMask = strBuf[1].trim();
                LogUtils.e("dhcp",dhcpMask);
                currInterfaceBean.setMaskAddress(dhcpMask);
                maskBean.setValue(dhcpMask);

                displayConfigBeensCopy.add(ipBean);
                displayConfigBeensCopy.add(maskBean);
            }
        }

        //Default router: 192.168.2.1
        String dhcpGatewayStr = StringUtils.getNeedStr(data,
                "Default router: ([0-9]+.){3}[0-9]+");
        if(dhcpGatewayStr != null){
            LogUtils.e("dhcp",dhcpGatewayStr);
            String dhcpGateway = dhcpGatewayStr.substring("Default router: ".length(),
                    dhcpGatewayStr.length()).trim();
            LogUtils.e("dhcp",dhcpGateway);

            currInterfaceBean.setGatewayAddress(dhcpGateway);
            BleDisplayConfigBean gatewayBean = new BleDisplayConfigBean();
            gatewayBean.setTitle(getString(R.string.gateway_address));
            gatewayBean.setValue(dhcpGateway);
            displayConfigBeensCopy.add(gatewayBean);
        }

        //DNS servers: 192.168.2.1
        String dhcpDnsStr = StringUtils.getNeedStr(data,
                "DNS servers: ([0-9]+.){3}[0-9]+");
        if(dhcpDnsStr != null){
            LogUtils.e("dhcp",dhcpDnsStr);
            String dhcpDns = dhcpDnsStr.substring("DNS servers: ".length(),
                    dhcpDnsStr.length()).trim();
            LogUtils.e("dhcp",dhcpDns);

            currInterfaceBean.setDnsAddress(dhcpDns);
            BleDisplayConfigBean dnsBean = new BleDisplayConfigBean();
            dnsBean.setTitle(getString(R.string.dns_address));
            dnsBean.setValue(dhcpDns);
            displayConfigBeensCopy.add(dnsBean);
        }

        mHandler.sendEmptyMessage(GET_CONFIG_SUCCESS);
    }

    /**
     * 初始化静态IP和掩码
     * @param data
     */
    private void initStaticIpAndMask(String data){
        // Staging is reset here, not in initStaticConfig, because this runs first for static
        // ports; the mode row is always added even when the address line does not match.
        displayConfigBeensCopy.clear();
        displayConfigBeensCopy.add(
                new BleDisplayConfigBean(getString(R.string.network_mode),
                        getString(R.string.static_ip_mode)));
        // ip address 192.168.2.103 255.255.255.0
        String staticIpAndMaskStr = StringUtils.getNeedStr(data,
                "ip address ([0-9]+.){3}[0-9]+ ([0-9]+.){3}[0-9]+");
        if(staticIpAndMaskStr != null){
            LogUtils.e("static",staticIpAndMaskStr);
            String []strBuf = staticIpAndMaskStr.substring("ip address ".length(),
                    staticIpAndMaskStr.length()).trim().split(" ");

            if(strBuf != null && strBuf.length==2){
                BleDisplayConfigBean ipBean = new BleDisplayConfigBean();
                BleDisplayConfigBean maskBean = new BleDisplayConfigBean();
                ipBean.setTitle(getString(R.string.ip_address));
                maskBean.setTitle(getString(R.string.mask_address));
                String staticIp = strBuf[0].trim();
                currInterfaceBean.setIpAddress(staticIp);
                ipBean.setValue(staticIp);
                LogUtils.e("static",staticIp);

                String staticMask = strBuf[1].trim();
                LogUtils.e("static",staticMask);
                currInterfaceBean.setMaskAddress(staticMask);
                maskBean.setValue(staticMask);

                displayConfigBeensCopy.add(ipBean);
                displayConfigBeensCopy.add(maskBean);
            }
        }
    }

    /**
     * 初始化静态配置
     * @param data
     */
    private void initStaticConfig(String data){
        // 3. 0.0.0.0 0 192.168.1.1
        String staticGatewayStr = StringUtils.getNeedStr(data,
                "0.0.0.0 0 ([0-9]+.){3}[0-9]+");
        if(staticGatewayStr != null){
            BleDisplayConfigBean gatewayBean = new BleDisplayConfigBean();
            gatewayBean.setTitle(getString(R.string.gateway_address));
            String staticGateway = staticGatewayStr.substring("0.0.0.0 0 ".length(),
                    staticGatewayStr.length()).trim();
            LogUtils.e("static",staticGateway);
            currInterfaceBean.setGatewayAddress(staticGateway);
            gatewayBean.setValue(staticGateway);
            displayConfigBeensCopy.add(gatewayBean);
        }

        // dns server 192.168.2.1
        String staticDnsStr = StringUtils.getNeedStr(data,
                "dns server ([0-9]+.){3}[0-9]+");
        if(staticDnsStr != null){
            BleDisplayConfigBean dnsBean = new BleDisplayConfigBean();
            dnsBean.setTitle(getString(R.string.dns_address));
            // The prefix is cut by character count; "ip address " and "dns server " are both 11
            // characters, so this removes the "dns server " label.
            String staticDns = staticDnsStr.substring("ip address ".length(),
                    staticDnsStr.length()).trim();
            LogUtils.e("static",staticDns);
            currInterfaceBean.setDnsAddress(staticDns);
            dnsBean.setValue(staticDns);
            displayConfigBeensCopy.add(dnsBean);
        }

        mHandler.sendEmptyMessage(GET_CONFIG_SUCCESS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the config edit screen. A closed-Bluetooth or disconnect result is
        // passed up to this activity's caller and this screen finishes too.
        if(requestCode == 100){
            switch (resultCode){
                case RESULT_CODE_BLE_CLOSED:
                    setResult(RESULT_CODE_BLE_CLOSED);
                    finish();
                    break;
                case RESULT_CODE_DISCONNECT:
                    setResult(RESULT_CODE_DISCONNECT);
                    finish();
                    break;
                case RESULT_CODE_SUCESS:
                    dialogShowingAndDismiss();
                    // The edited port comes back as a separate object and is copied into
                    // currInterfaceBean in place. The list entry and the current selection are the
                    // same object, so both see the new values.
                    SafeInterfaceBean bean = data.getParcelableExtra("interface");
                    //更新数据数组里面的值
                    currInterfaceBean.clear();
                    currInterfaceBean.copy(bean);

                    // Rows are rebuilt from the bean's fields rather than by querying the device.
                    // PPPoE adds the account, static adds IP, mask, gateway and DNS, DHCP shows
                    // only the mode, and any other type leaves the mode row without a value.
                    displayConfigBeensCopy.clear();
                    BleDisplayConfigBean typeBean = new BleDisplayConfigBean();
                    typeBean.setTitle(getString(R.string.network_mode));
                    displayConfigBeensCopy.add(typeBean);
                    switch (currInterfaceBean.getConfigType()){
                        case 1:
                            typeBean.setValue(getString(R.string.pppoe_mode));
                            BleDisplayConfigBean accountBean = new BleDisplayConfigBean();
                            accountBean.setTitle(getString(R.string.pppoe_account));
                            accountBean.setValue(currInterfaceBean.getPppoeAccount());
                            displayConfigBeensCopy.add(accountBean);
                            break;
                        case 2:
                            typeBean.setValue(getString(R.string.dynamic_mode));
                            break;
                        case 3:
                            typeBean.setValue(getString(R.string.static_ip_mode));

                            BleDisplayConfigBean ipAddressBean = new BleDisplayConfigBean();
                            ipAddressBean.setTitle(getString(R.string.ip_address));
                            ipAddressBean.setValue(currInterfaceBean.getIpAddress());
                            displayConfigBeensCopy.add(ipAddressBean);

                            BleDisplayConfigBean maskBean = new BleDisplayConfigBean();
                            maskBean.setTitle(getString(R.string.mask_address));
                            maskBean.setValue(currInterfaceBean.getMaskAddress());
                            displayConfigBeensCopy.add(maskBean);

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
                    // Goes through the same staging swap as a device query, so the list updates
                    // the same way; the dialog then asks the user to refresh for the device's
                    // current values.
                    mHandler.sendEmptyMessage(GET_CONFIG_SUCCESS);

                    setDialog("请刷新获取最新配置", true, null);
                    mDialog.show();

                    break;
            }

        }
    }

    /**
     * Renders each port name, with the state-flagged entry shown in reversed colours so the
     * pending choice in the popup is visible.
     */
    class InterfaceAdapter extends BaseListAdapter<SafeInterfaceBean>{

        public InterfaceAdapter(Context context, List<SafeInterfaceBean> dataLists) {
            super(context, dataLists);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows reuse the ViewHolder stored in the tag, so the TextView is looked up
            // only when a row is first inflated.
            if(convertView == null){
                viewHolder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.list_textview_item, null);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.item_name);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            SafeInterfaceBean bean = mDataLists.get(position);
            viewHolder.textView.setText(bean.getInterfaceName());
            if(bean.isState()){
                viewHolder.textView.setTextColor(Color.parseColor("#ffffff"));
                viewHolder.textView.setBackground(new ColorDrawable(Color.parseColor("#6DC4C4")));
            }else{
                viewHolder.textView.setTextColor(Color.parseColor("#6DC4C4"));
                viewHolder.textView.setBackground(new ColorDrawable(Color.parseColor("#ffffff")));
            }
            return convertView;
        }
    }

    /**
     * Holds the row's TextView between getView calls for recycled rows.
     */
    class ViewHolder{
        public TextView textView;
    }
}
