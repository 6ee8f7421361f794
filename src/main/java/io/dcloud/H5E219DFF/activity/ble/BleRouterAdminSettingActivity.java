/*
 * Sets the admin password on the connected Bluetooth device by sending two text commands in
 * sequence. The update button checks the input and starts step 1. Each reply goes to
 * hanlePasswordConfig, which uses commandIndex to pick the step: it either sends step 2 or posts a
 * result to mHandler. handleMessage then hides the loading view and either logs success or offers
 * a retry. A timer expiry or a bad reply also ends in the failure message.
 */
package io.dcloud.H5E219DFF.activity.ble;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import io.dcloud.H5E219DFF.utils.LogUtils;
import io.dcloud.H5E219DFF.utils.StringUtils;
import io.dcloud.dianxin.R;

/**
 * 管理员密码设置
 */

public class BleRouterAdminSettingActivity extends BleBaseCommunicationAvtivity  {
    private EditText passwordView;
    private FrameLayout layout;

    /**
     * Positive on purpose: notifyRecievedDatas only handles replies while operationType is above
     * zero.
     */
    private final int OPERATION_TYPE_PASSWORD_CONFIG = 1;

    /**
     * What codes posted to mHandler and switched on in handleMessage.
     */
    private final int PASSWORD_CONFIG_SUCCESS = 100001;
    private final int PASSWORD_CONFIG_FAILURE = 100002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a device extra there is nothing to talk to, so the screen closes before any view
        // is set up.
        mConnectDevice = getIntent().getParcelableExtra("device");
        if(mConnectDevice == null){
            finish();
            return;
        }
        initView();
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_ble_router_admin_setting;
    }

    private void initView(){
        initTitle("管理员密码设置");
        passwordView = (EditText) findViewById(R.id.password);
        //更新按钮
        findViewById(R.id.config_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordView.getText().toString();
                // Emptiness is checked before the character rule, so a blank field gets its own
                // message.
                if(TextUtils.isEmpty(password)){
                    setDialog("请先输入密码",true,null);
                    mDialog.show();
                }else if(StringUtils.contaninsIllageChar(password)){
                    setDialog("密码不符合规范",true,null);
                    mDialog.show();
                }else{
                    startOperate(OPERATION_TYPE_PASSWORD_CONFIG);
                }
            }
        });
        layout = (FrameLayout) findViewById(R.id.framelayout);
        // Tapping the background hides the keyboard for whichever view holds focus.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard(getCurrentFocus());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Moves focus to the container rather than the password field each time the screen
        // returns.
        layout.requestFocus();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Cleared first so any reply arriving after a result is ignored by notifyRecievedDatas.
        operationType = -1;
        hideLoadingView();
        switch (msg.what){
            case PASSWORD_CONFIG_SUCCESS:
                LogUtils.e("更新密码成功");
                break;
            case PASSWORD_CONFIG_FAILURE:
                dialogShowingAndDismiss();
                // The retry restarts from step 1, not step 2.
                setDialog("更新密码失败，是否重试下发？", true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startOperate(OPERATION_TYPE_PASSWORD_CONFIG);
                    }
                }, true,null);
                mDialog.show();
                break;
        }
        return true;
    }


    @Override
    protected void onGetNeedServices() {
        mBleToothManager.setConnectedDeviceType(3);
    }

    private void startOperate(int type){
        // Step 1, with commandIndex 1: sends return then sys to reach the prompt where step 2 is
        // accepted.
        super.sendCommand(type, 1,"\nreturn\nsys\n", "更新密码");
    }

    /**
     * Used for steps after the first, keeping the same label as step 1.
     */
    private void sendCommand(int type,int commandIndex,String command){
        super.sendCommand( type,  commandIndex, command, "更新密码");
    }

    @Override
    protected void timerTaskRun() {
        // A timeout is reported exactly like a rejected command.
        mHandler.sendEmptyMessage(PASSWORD_CONFIG_FAILURE);
    }

    @Override
    public void notifyRecievedDatas(String result) {
        super.notifyRecievedDatas(result);
        if (operationType > 0) {
            try {
                // A null reply is thrown so the catch routes it to the failure path via
                // timerTaskRun.
                if (result==null){
                    throw new NullPointerException("没有获取到数据");
                }
                hanlePasswordConfig(result);
            }catch (Exception e){
                e.printStackTrace();
                timerTaskRun();
            }
        }
    }

    private void hanlePasswordConfig(String result){

        operationType = -1;
        switch (commandIndex){
            case 1:
                // A reply ending in "]" is taken as the ready prompt. The password is read from
                // the field again here, so "abc123" sends "local-user admin c m\npassword simple
                // abc123\n".
                if(result.endsWith("]")){
                    //跳到下一代码执行
                    String password = passwordView.getText().toString();
                    sendCommand(OPERATION_TYPE_PASSWORD_CONFIG,2,"local-user admin c m\npassword simple "+password+"\n");
                }else{
                    mHandler.sendEmptyMessage(PASSWORD_CONFIG_FAILURE);
                }
                break;
            case 2:
                // Only this error text counts as failure. Any other reply to step 2 is treated as
                // success.
                if(result.contains("Unrecognized command")){
                    mHandler.sendEmptyMessage(PASSWORD_CONFIG_FAILURE);
                }else{
                    //密码下发成功
                    mHandler.sendEmptyMessage(PASSWORD_CONFIG_SUCCESS);
                }
                break;
        }
    }

}
