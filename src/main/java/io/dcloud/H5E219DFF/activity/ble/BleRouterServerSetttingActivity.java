/*
 * Reads and changes three router services over a Bluetooth link: web, telnet and Bluetooth login.
 * onCreate starts a chained read, and each reply arrives in notifyRecievedDatas, which routes it
 * by operationType to a handle method. That method switches on commandIndex and either sends the
 * next step or posts a result code to mHandler. handleMessage then updates serverBean, the
 * switches, toasts or retry dialogs, while timerTaskRun turns a pending step into its failure
 * code. Enable sequences use step numbers below 10 and disable sequences start at 11, and
 * timerTaskRun relies on that split.
 */
package io.dcloud.H5E219DFF.activity.ble;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import io.dcloud.H5E219DFF.bean.RouterServerBean;
import io.dcloud.H5E219DFF.utils.LogUtils;
import io.dcloud.H5E219DFF.utils.ToastUtils;
import io.dcloud.H5E219DFF.view.SwitchView;
import io.dcloud.dianxin.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 路由器服务设置(web telnet 蓝牙登录)
 */
public class BleRouterServerSetttingActivity extends BleBaseCommunicationAvtivity{
    /**
     * The three switches start enable or disable sequences through their listeners; their
     * positions are copied from serverBean only after a full read succeeds.
     */
    private SwitchView bleSwitchView,webSwitchView,telnetSwitchView;
    /**
     * Values kept in the inherited operationType; notifyRecievedDatas and timerTaskRun both route
     * on it, and -1 means no operation is waiting for a reply.
     */
    private final int OPERATION_TYPE_GET_CONFIG = 1;//获取配置
    private final int OPERATION_TYPE_WEB_CONFIG = 2;//web
    private final int OPERATION_TYPE_TELNET_CONFIG = 3;//telnet
    private final int OPERATION_TYPE_BLE_CONFIG= 4;//蓝牙

    /**
     * Message.what codes handled in handleMessage: the read has one success and one failure code,
     * and each service has separate success and failure codes for turning on and off.
     */
    private final int GET_CONFIG_SUCCESS = 100001;
    private final int GET_CONFIG_FAILURE = 100002;
    private final int WEB_ON_SUCCESS = 100003;
    private final int WEB_ON_FAILURE = 100004;
    private final int WEB_OFF_SUCCESS = 100005;
    private final int WEB_OFF_FAILURE = 100006;
    private final int TELNET_ON_SUCCESS = 100007;
    private final int TELNET_ON_FAILURE = 100008;
    private final int TELNET_OFF_SUCCESS = 100009;
    private final int TELNET_OFF_FAILURE = 100010;
    private final int BLE_ON_SUCCESS = 100011;
    private final int BLE_ON_FAILURE = 100012;
    private final int BLE_OFF_SUCCESS = 100013;
    private final int BLE_OFF_FAILURE = 100014;
    /**
     * Holds the state read from the device and updated after each successful change, plus the
     * service-type flags and user interface name that later steps depend on.
     */
    private RouterServerBean serverBean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the "device" extra the activity finishes at once and no view setup or read is
        // started.
        mConnectDevice = getIntent().getParcelableExtra("device");
        if(mConnectDevice == null){
            finish();
        }else{
            serverBean = new RouterServerBean();
            initView();
            // Step 1 of the read; handleGetConfig continues through steps 2 to 5 and then 6 or 7
            // before posting GET_CONFIG_SUCCESS.
            sendGetConfigCmd(1,"\nreturn\nsys\n");
        }
    }


    @Override
    protected int getContentLayout() {
        return R.layout.activity_ble_router_server;
    }

    private void initView(){
        bleSwitchView = (SwitchView) findViewById(R.id.ble_switch);
        webSwitchView = (SwitchView) findViewById(R.id.web_switch);
        telnetSwitchView = (SwitchView) findViewById(R.id.telnet_switch);
        // Every listener sends step 1 to turn a service on or step 11 to turn it off, both with
        // the same first command; later steps are chosen in the matching handle method from the
        // reply.
        bleSwitchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                sendCommand(OPERATION_TYPE_BLE_CONFIG,1,"\nreturn\nsys\n","开启蓝牙登录");
            }

            @Override
            public void toggleToOff(SwitchView view) {
                sendCommand(OPERATION_TYPE_BLE_CONFIG,11,"\nreturn\nsys\n","关闭蓝牙登录");
            }
        });
        webSwitchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                sendCommand(OPERATION_TYPE_WEB_CONFIG,1,"\nreturn\nsys\n","开启Web服务");
            }

            @Override
            public void toggleToOff(SwitchView view) {
                sendCommand(OPERATION_TYPE_WEB_CONFIG,11,"\nreturn\nsys\n","关闭Web服务");

            }
        });
        telnetSwitchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                sendCommand(OPERATION_TYPE_TELNET_CONFIG,1,"\nreturn\nsys\n","开启Telnet服务");

            }

            @Override
            public void toggleToOff(SwitchView view) {
                sendCommand(OPERATION_TYPE_TELNET_CONFIG,11,"\nreturn\nsys\n","关闭Telnet服务");
            }
        });

    }

    /**
     * Called only from GET_CONFIG_SUCCESS, so the switches reflect the device only after the whole
     * read chain has finished.
     */
    private void initData(){
        bleSwitchView.setOpened(serverBean.isBleState());
        webSwitchView.setOpened(serverBean.isWebState());
        telnetSwitchView.setOpened(serverBean.isTelnetState());
    }
    @Override
    protected void onGetNeedServices() {
        mBleToothManager.setConnectedDeviceType(3);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Clearing operationType before anything else means that a late reply or timeout for the
        // finished operation is ignored, because notifyRecievedDatas only acts while operationType
        // is 0 or more.
        operationType = -1;
        hideLoadingView();
        switch (msg.what){
            case GET_CONFIG_SUCCESS:{
                initData();
                LogUtils.e("获取服务状态成功");
            }
                break;
            // A failed read offers a retry from step 1 or closes the screen, since the switches
            // have no trusted state to show.
            case GET_CONFIG_FAILURE:{
                dialogShowingAndDismiss();
                setDialog("获取设备服务状态失败，是否重新获取？", true, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendGetConfigCmd(1,"\nreturn\nsys\n");
                    }
                }, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
                mDialog.show();
            }
                break;
            case WEB_ON_SUCCESS:{
                // Success only updates serverBean; the switch was already moved by the user's
                // toggle.
                serverBean.setWebState(true);
                ToastUtils.showSystemToast(this,"开启Web服务成功");
                LogUtils.e("开启Web服务成功");
            }
                break;
            // Failure leaves serverBean unchanged. Retry forces the switch on and resends step 1,
            // while cancel puts it back off to match the device.
            case WEB_ON_FAILURE:{
                dialogShowingAndDismiss();
                setDialog("开启Web服务失败，是否重新下发配置？", true, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        webSwitchView.setOpened(true);
                        sendCommand(OPERATION_TYPE_WEB_CONFIG,1,"\nreturn\nsys\n","开启Web服务");
                    }
                }, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        webSwitchView.setOpened(false);
                    }
                });
                mDialog.show();
            }
                break;
            case WEB_OFF_SUCCESS:{
                serverBean.setWebState(false);
                ToastUtils.showSystemToast(this,"关闭Web服务成功");
                LogUtils.e("关闭Web服务成功");
            }
                break;
            // Mirror of the enable failure: retry keeps the switch off and resends step 11, cancel
            // returns it to on.
            case WEB_OFF_FAILURE:{
                dialogShowingAndDismiss();
                setDialog("关闭Web服务失败，是否重新下发配置？", true, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        webSwitchView.setOpened(false);
                        sendCommand(OPERATION_TYPE_WEB_CONFIG,11,"\nreturn\nsys\n","关闭Web服务");
                    }
                }, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        webSwitchView.setOpened(true);
                    }
                });
                mDialog.show();
            }
                break;
            case TELNET_ON_SUCCESS:{
                serverBean.setTelnetState(true);
                ToastUtils.showSystemToast(this,"开启Telnet服务成功");
                LogUtils.e("开启Telent服务成功");
            }
                break;
            // Same retry and cancel pattern as the web cases, with the telnet enable sequence.
            case TELNET_ON_FAILURE:{
                dialogShowingAndDismiss();
                setDialog("开启Telnet服务失败，是否重新下发配置？", true, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        telnetSwitchView.setOpened(true);
                        sendCommand(OPERATION_TYPE_TELNET_CONFIG,1,"\nreturn\nsys\n","开启Telnet服务");
                    }
                }, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        telnetSwitchView.setOpened(false);
                    }
                });
                mDialog.show();
            }
                break;
            case TELNET_OFF_SUCCESS:{
                serverBean.setTelnetState(false);
                ToastUtils.showSystemToast(this,"关闭Telnet服务成功");
                LogUtils.e("关闭Telent服务成功");
            }
                break;
            // Retry resends disable step 11; cancel shows telnet as still on.
            case TELNET_OFF_FAILURE:{
                dialogShowingAndDismiss();
                setDialog("关闭Telnet服务失败，是否重新下发配置？", true, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        telnetSwitchView.setOpened(false);
                        sendCommand(OPERATION_TYPE_TELNET_CONFIG,11,"\nreturn\nsys\n","关闭Telnet服务");
                    }
                }, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        telnetSwitchView.setOpened(true);
                    }
                });
                mDialog.show();
            }
                break;
            case BLE_ON_SUCCESS:{
                serverBean.setBleState(true);
                ToastUtils.showSystemToast(this,"开启蓝牙登录成功");
                LogUtils.e("开启蓝牙登录成功");
            }
                break;
            // Same retry and cancel pattern for Bluetooth login, which depends on the user
            // interface name found during the read.
            case BLE_ON_FAILURE:{
                dialogShowingAndDismiss();
                setDialog("开启蓝牙登录失败，是否重新下发配置？", true, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bleSwitchView.setOpened(true);
                        sendCommand(OPERATION_TYPE_BLE_CONFIG,1,"\nreturn\nsys\n","开启蓝牙登录");
                    }
                }, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bleSwitchView.setOpened(false);
                    }
                });
                mDialog.show();
            }
                break;
            case BLE_OFF_SUCCESS:{
                serverBean.setBleState(false);
                ToastUtils.showSystemToast(this,"关闭蓝牙登录成功");
                LogUtils.e("关闭蓝牙登录成功");
            }
                break;
            // Retry resends step 11 on the same interface; cancel shows Bluetooth login as still
            // on.
            case BLE_OFF_FAILURE:{
                dialogShowingAndDismiss();
                setDialog("关闭蓝牙登录失败，是否重新下发配置？", true, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bleSwitchView.setOpened(false);
                        sendCommand(OPERATION_TYPE_BLE_CONFIG,11,"\nreturn\nsys\n","关闭蓝牙登录");
                    }
                }, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bleSwitchView.setOpened(true);
                    }
                });
                mDialog.show();
            }
                break;
        }
        return true;
    }

    /**
     * Runs on timeout, and also from the catch in notifyRecievedDatas, to turn the pending
     * operation into its failure code. For example, a web disable waiting at step 12 has
     * commandIndex 12, which is not below 10, so WEB_OFF_FAILURE is posted. When operationType is
     * -1, nothing is posted.
     */
    @Override
    protected void timerTaskRun() {
        //指令序号小于10为开启流程，11起为关闭流程
        switch (operationType){
            // The read has a single failure code whatever step it reached.
            case OPERATION_TYPE_GET_CONFIG:{
                mHandler.sendEmptyMessage(GET_CONFIG_FAILURE);
            }
            break;
            case OPERATION_TYPE_WEB_CONFIG:{
                if (commandIndex<10)
                    mHandler.sendEmptyMessage(WEB_ON_FAILURE);
                else
                    mHandler.sendEmptyMessage(WEB_OFF_FAILURE);
            }
            break;
            case OPERATION_TYPE_TELNET_CONFIG:{
                if (commandIndex<10)
                    mHandler.sendEmptyMessage(TELNET_ON_FAILURE);
                else
                    mHandler.sendEmptyMessage(TELNET_OFF_FAILURE);
            }
            break;
            case OPERATION_TYPE_BLE_CONFIG:{
                if (commandIndex<10)
                    mHandler.sendEmptyMessage(BLE_ON_FAILURE);
                else
                    mHandler.sendEmptyMessage(BLE_OFF_FAILURE);
            }
            break;
        }
    }

    @Override
    public void notifyRecievedDatas(String data) {
        super.notifyRecievedDatas(data);
        // The if guards the whole try, so data arriving while no operation is pending is passed
        // only to the base class.
        if (operationType >= 0)
        try{
            if(data == null){
                // A null reply is thrown on purpose so that the catch handles it like any handler
                // exception, by calling timerTaskRun to post the matching failure.
                throw new NullPointerException("没有获取到数据");
            }else{
                switch (operationType){
                    case OPERATION_TYPE_GET_CONFIG:{
                        handleGetConfig(data);
                    }
                    break;
                    case OPERATION_TYPE_WEB_CONFIG:{
                        handleWebConfig(data);
                    }
                    break;
                    case OPERATION_TYPE_TELNET_CONFIG:{
                        handleTelnetConfig(data);
                    }
                    break;
                    case OPERATION_TYPE_BLE_CONFIG:{
                        handleBleConfig(data);
                    }
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            timerTaskRun();
        }
    }

    /**
     * Clears the pending operation first. Continuing steps send a new command through
     * sendGetConfigCmd, and finished steps post a result, so a reply is handled once per step.
     */
    private void handleGetConfig(String result){
        operationType = -1;
        switch (commandIndex){
            case 1:{
                // A reply must end with "]" before the chain moves on; otherwise the read fails
                // and the dialog offers a retry.
                if(result.endsWith("]"))
                    sendGetConfigCmd(2,"dis cur | in service-type\n");
                else
                    mHandler.sendEmptyMessage(GET_CONFIG_FAILURE);//重试获取
            }
                break;
            case 2:{
                // The flags recorded here decide later states: http gates web, telnet gates telnet
                // under scheme authentication, and terminal gates Bluetooth login under scheme
                // authentication.
                if(result.endsWith("]")){
                    if(result.contains("http"))
                        serverBean.setContainsHttp(true);
                    else
                        serverBean.setContainsHttp(false);
                    if(result.contains("telnet"))
                        serverBean.setContainsTelnet(true);
                    else
                        serverBean.setContainsTelnet(false);
                    if(result.contains("terminal"))
                        serverBean.setContainsTerminal(true);
                    else
                        serverBean.setContainsTerminal(false);
                    sendGetConfigCmd(3,"dis cur | in \"ip http enable\"\n");
                }else{
                    // A reply without the trailing "]" is treated as incomplete. Re-arming
                    // operationType and commandIndex routes the next data back into step 2, and
                    // the 5000 ms timer posts GET_CONFIG_FAILURE if nothing completes it.
                    // cancelTimer runs first so only this one timer is pending.
                    operationType = OPERATION_TYPE_GET_CONFIG;
                    commandIndex = 2;
                    cancelTimer();
                    final Timer timer = new Timer();
                    mTimer = timer;
                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            mHandler.sendEmptyMessage(GET_CONFIG_FAILURE);
                            // Clears the field after posting, but only while it holds this timer: one
                            // scheduled since stays cancellable.
                            if (mTimer == timer)
                                mTimer = null;
                        }
                    },5000L);
                }
            }
                break;
            case 3:{
                if(result.endsWith("]")){
                    // The leading space avoids matching the echoed command, and the undo form is
                    // left out. Web counts as on only when the line is present and the
                    // service-type line from step 2 also listed http.
                    if(result.contains(" ip http enable") && !result.contains("undo ip http enable")){
                        if(serverBean.isContainsHttp())
                            serverBean.setWebState(true);
                        else
                            serverBean.setWebState(false);
                    }else
                        serverBean.setWebState(false);
                    sendGetConfigCmd(4,"dis cur | in \"telnet server enable\"\n");
                }else{
                    // Same wait-and-retry handling as step 2, re-arming step 3 for the next data.
                    operationType = OPERATION_TYPE_GET_CONFIG;
                    commandIndex = 3;
                    cancelTimer();
                    final Timer timer = new Timer();
                    mTimer = timer;
                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            mHandler.sendEmptyMessage(GET_CONFIG_FAILURE);
                            if (mTimer == timer)
                                mTimer = null;
                        }
                    },5000L);
                }
            }
                break;
            case 4:{
                if(result.endsWith("]")){
                    // "undo telnet server enable" does not count as enabled.
                    if(result.contains(" telnet server enable") && !result.contains("undo telnet server enable")){
                        serverBean.setTelnetState(true);
                    }else
                        serverBean.setTelnetState(false);
                    sendGetConfigCmd(5,"dis users\n");
                }else{
                    // Same wait-and-retry handling, re-arming step 4.
                    operationType = OPERATION_TYPE_GET_CONFIG;
                    commandIndex = 4;
                    cancelTimer();
                    final Timer timer = new Timer();
                    mTimer = timer;
                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            mHandler.sendEmptyMessage(GET_CONFIG_FAILURE);
                            if (mTimer == timer)
                                mTimer = null;
                        }
                    },5000L);
                }
            }
                break;
            // Step 5 has no "]" check. Aux is tested first, so if both aux and usb appear, aux is
            // chosen. The stored name is later inserted into the Bluetooth login commands, and a
            // reply with neither name fails the read.
            case 5:{
                if(result.contains("AUX")||result.contains("aux")){
                    serverBean.setUserInterfaceName("aux");
                    sendGetConfigCmd(6,"user-interface aux 0\ndis this\n");
                }
                else if (result.contains("USB")||result.contains("usb")){
                    serverBean.setUserInterfaceName("usb");
                    sendGetConfigCmd(7,"user-interface usb 0\ndis this\n");
                }
                else
                    mHandler.sendEmptyMessage(GET_CONFIG_FAILURE);
            }
                break;
            // Steps 6 and 7 differ only in which interface line they look for in the "#"-separated
            // blocks. Scheme authentication counts as on only if step 2 found terminal, and
            // otherwise fails the read; none counts as off; any other mode fails. If no block
            // matches, the Bluetooth state keeps its earlier value.
            case 6:
            case 7:{
                String [] blocks = result.split("#");
                if(commandIndex == 6){
                    for(String str:blocks){
                        if(str.contains("line aux 0")){
                            if(str.contains("authentication-mode scheme")){
                                if(serverBean.isContainsTerminal()){
                                    serverBean.setBleState(true);
                                }else{
                                    mHandler.sendEmptyMessage(GET_CONFIG_FAILURE);
                                    // The return stops the read here so the vty check below posts
                                    // no second result.
                                    return;
                                }
                            }
                            else if(str.contains("authentication-mode none")){
                                serverBean.setBleState(false);
                            }
                            else{
                                mHandler.sendEmptyMessage(GET_CONFIG_FAILURE);
                                return;
                            }
                        }
                    }
                }else{
                    for(String str:blocks){
                        if(str.contains("line usb 0")){
                            if(str.contains("authentication-mode scheme")){
                                if(serverBean.isContainsTerminal()){
                                    serverBean.setBleState(true);
                                }else{
                                    mHandler.sendEmptyMessage(GET_CONFIG_FAILURE);
                                    return;
                                }
                            }
                            else if(str.contains("authentication-mode none")){
                                serverBean.setBleState(false);
                            }
                            else{
                                mHandler.sendEmptyMessage(GET_CONFIG_FAILURE);
                                return;
                            }
                        }
                    }
                }
                // The vty block is checked only when telnet was read as enabled in step 4. With
                // scheme authentication, telnet stays on only if service-type listed telnet. If no
                // "line vty 0" block is found, telnet stays as step 4 read it.
                if(serverBean.isTelnetState()){
                    for(String str:blocks){
                        if(str.contains("line vty 0")){
                            if(str.contains("authentication-mode scheme")){
                                if(serverBean.isContainsTelnet()){
                                    serverBean.setTelnetState(true);
                                }else
                                    serverBean.setTelnetState(false);
                                mHandler.sendEmptyMessage(GET_CONFIG_SUCCESS);
                                break;
                            }else if(str.contains("authentication-mode none")){
                                mHandler.sendEmptyMessage(GET_CONFIG_SUCCESS);
                                break;
                            }
                            else{
                                mHandler.sendEmptyMessage(GET_CONFIG_FAILURE);
                                break;
                            }
                        }
                    }
                    // The loop above posts a result for the first block containing "line vty 0".
                    // Since that text has no "#", it always falls inside a single block, so this
                    // check posts only when no such block exists, and exactly one result is
                    // posted.
                    if(!result.contains("line vty 0"))
                        mHandler.sendEmptyMessage(GET_CONFIG_SUCCESS);
                }else{
                    mHandler.sendEmptyMessage(GET_CONFIG_SUCCESS);
                }
            }
                break;
        }

    }

    /**
     * The step number given here is the value handleGetConfig later compares with commandIndex;
     * every read step shares the same loading text.
     */
    private void sendGetConfigCmd(int cmdIndex, String cmd){
        sendCommand(OPERATION_TYPE_GET_CONFIG,cmdIndex,cmd,"获取服务状态..");
    }

    /**
     * Enable runs steps 1, 2, 3 and disable runs steps 11, 12. Only the first step of each checks
     * for the trailing "]"; later steps accept any reply not containing "Unrecognized command".
     * Example: a toggle to on sends step 1, then "ip http enable" as step 2, then the service-type
     * http lines as step 3, and finally WEB_ON_SUCCESS.
     */
    private void handleWebConfig(String result){
        operationType = -1;
        switch (commandIndex){
            case 1:{
                if(result.endsWith("]"))
                    sendCommand(OPERATION_TYPE_WEB_CONFIG,2,"ip http enable\n","开启Web服务");
                else
                    mHandler.sendEmptyMessage(WEB_ON_FAILURE);//重试获取
            }
            break;
            case 2:{
                // Adding http to service-type after enabling matches the read rule in step 3,
                // where web counts as on only if service-type lists http.
                if(result.contains("Unrecognized command"))
                    mHandler.sendEmptyMessage(WEB_ON_FAILURE);
                else
                    sendCommand(OPERATION_TYPE_WEB_CONFIG,3,"local-user admin class manage\nservice-type http\n","开启Web服务");
            }
            break;
            case 3:{
                if(result.contains("Unrecognized command"))
                    mHandler.sendEmptyMessage(WEB_ON_FAILURE);
                else
                    mHandler.sendEmptyMessage(WEB_ON_SUCCESS);
            }
            break;
            case 11:{
                if(result.endsWith("]"))
                    sendCommand(OPERATION_TYPE_WEB_CONFIG,12,"undo ip http enable\n","关闭Web服务");
                else
                    mHandler.sendEmptyMessage(WEB_OFF_FAILURE);//重试获取
            }
            break;
            // Disable sends only the undo line and leaves service-type http in place.
            case 12:{
                if(result.contains("Unrecognized command"))
                    mHandler.sendEmptyMessage(WEB_OFF_FAILURE);
                else
                    mHandler.sendEmptyMessage(WEB_OFF_SUCCESS);
            }
            break;
        }

    }

    /**
     * Enable runs steps 1 to 4 and disable runs steps 11 and 12, with the same "]" check on the
     * first step and the "Unrecognized command" check after. Success is posted only once step 4 is
     * accepted.
     */
    private void handleTelnetConfig(String result){
        operationType = -1;
        switch (commandIndex){
            case 1:{
                if(result.endsWith("]"))
                    sendCommand(OPERATION_TYPE_TELNET_CONFIG,2,"tel ser en\n","开启Telnet服务");
                else
                    mHandler.sendEmptyMessage(TELNET_ON_FAILURE);//重试获取
            }
            break;
            case 2:{
                if(result.contains("Unrecognized command"))
                    mHandler.sendEmptyMessage(TELNET_ON_FAILURE);
                else
                    sendCommand(OPERATION_TYPE_TELNET_CONFIG,3,"user-inter vty 0 63\nauth sc\n","开启Telnet服务");
            }
            break;
            // Step 3 sets the vty authentication; step 4 then adds telnet to service-type, which
            // the read requires for telnet to count as on under scheme authentication.
            case 3:{
                if(result.contains("Unrecognized command"))
                    mHandler.sendEmptyMessage(TELNET_ON_FAILURE);
                else
                    sendCommand(OPERATION_TYPE_TELNET_CONFIG,4,"quit\nlocal-user admin c m\nservice-type telnet\n","开启Telnet服务");
            }
            break;
            case 4:{
                if(result.contains("Unrecognized command"))
                    mHandler.sendEmptyMessage(TELNET_ON_FAILURE);
                else
                    mHandler.sendEmptyMessage(TELNET_ON_SUCCESS);
            }
            break;
            case 11:{
                if(result.endsWith("]"))
                    sendCommand(OPERATION_TYPE_TELNET_CONFIG,12,"undo tel ser en\n","关闭Telnet服务");
                else
                    mHandler.sendEmptyMessage(TELNET_OFF_FAILURE);//重试获取
            }
            break;
            // Disable sends only the undo command; the vty authentication and service-type set
            // while enabling are left as they were.
            case 12:{
                if(result.contains("Unrecognized command"))
                    mHandler.sendEmptyMessage(TELNET_OFF_FAILURE);
                else
                    mHandler.sendEmptyMessage(TELNET_OFF_SUCCESS);
            }
            break;
        }

    }

    /**
     * Both sequences insert serverBean's user interface name, so they depend on the read having
     * reached step 5. Enable sets the interface authentication and then adds terminal to
     * service-type, the flag that steps 6 and 7 require when the interface uses scheme
     * authentication.
     */
    private void handleBleConfig(String result){
        operationType = -1;
        switch (commandIndex){
            case 1:{
                if(result.endsWith("]"))
                    sendCommand(OPERATION_TYPE_BLE_CONFIG,2,"user-inter "+serverBean.getUserInterfaceName()+" 0\n"+"auth sc\n","开启蓝牙登录");
                else
                    mHandler.sendEmptyMessage(BLE_ON_FAILURE);//重试获取
            }
            break;
            case 2:{
                if(result.contains("Unrecognized command"))
                    mHandler.sendEmptyMessage(BLE_ON_FAILURE);
                else
                    sendCommand(OPERATION_TYPE_BLE_CONFIG,3,"local-user admin c m\nservice-type terminal\n","开启蓝牙登录");
            }
            break;
            case 3:{
                if(result.contains("Unrecognized command"))
                    mHandler.sendEmptyMessage(BLE_ON_FAILURE);
                else
                    mHandler.sendEmptyMessage(BLE_ON_SUCCESS);
            }
            break;
            // Disable changes only the interface authentication in step 12 and leaves service-type
            // terminal in place.
            case 11:{
                 if(result.endsWith("]"))
                    sendCommand(OPERATION_TYPE_BLE_CONFIG,12,"user-inter "+serverBean.getUserInterfaceName()+" 0\n"+"auth none\n","关闭蓝牙登录");
                 else
                     mHandler.sendEmptyMessage(BLE_OFF_FAILURE);//重试获取
            }
            break;
            case 12:{
                if(result.contains("Unrecognized command"))
                    mHandler.sendEmptyMessage(BLE_OFF_FAILURE);
                else
                    mHandler.sendEmptyMessage(BLE_OFF_SUCCESS);
            }
            break;
        }

    }

}
