/*
 * Lists five configuration entries for a router device reached over BLE. The first four open
 * settings screens with the device attached and pass their closed or disconnected results up. The
 * fifth runs a factory reset as a scripted console exchange. handleResetConfig checks each reply
 * against the prompt expected for the current step before it sends the next command, and
 * handleMessage ends the operation on success, failure or timeout.
 */
package io.dcloud.H5E219DFF.activity.ble;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import io.dcloud.H5E219DFF.utils.LogUtils;
import io.dcloud.H5E219DFF.utils.ToastUtils;
import io.dcloud.dianxin.R;

import java.util.Timer;
import java.util.TimerTask;

public class BleRouterActivity extends BleBaseCommunicationAvtivity implements
        AdapterView.OnItemClickListener {
    private ListView configDescriptionListView;
    private ConfigDescriptionAdapter adapter;
    /**
     * The only operation type used here; notifyRecievedDatas acts only while operationType is 0 or
     * more.
     */
    private final int OPERATION_TYPE_RESET_SAVE_CONFIG = 1;
    private final int TIME_OUT = 100001;
    private final int CONFIG_UPDATA_FAILURE = 100002;
    private final int CONFIG_UPDATA_SUCCESS = 100003;

    /**
     * Labels in list order; the positions handled in onItemClick depend on this order.
     */
    private String[] configDescriptions = new String[]{"上网设置", "局域网设置", "服务设置", "管理员密码设置",
            "恢复出厂设置"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConnectDevice = getIntent().getParcelableExtra("device");
        // Without a device extra, the activity closes at once.
        if (null == mConnectDevice) {
            finish();
        } else {
            initView();
        }
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_ble_router;
    }

    private void initView() {
        initTitle("路由器设备配置");
        configDescriptionListView = (ListView) findViewById(R.id.config_description_list);
        adapter = new ConfigDescriptionAdapter();
        configDescriptionListView.setAdapter(adapter);
        configDescriptionListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent = new Intent();
        intent.putExtra("device", mConnectDevice);
        // Positions 0 to 3 open a settings screen with request code 100, which onActivityResult
        // checks. Position 4 starts the reset without opening a screen.
        switch (position) {
            case 0:
                intent.setClass(this, BleRouterInterfaceActivity.class);
                break;
            case 1:
                intent.setClass(this, BleRouterLanActivity.class);
                break;
            case 2:
                intent.setClass(this, BleRouterServerSetttingActivity.class);
                break;
            case 3:
                intent.setClass(this, BleRouterAdminSettingActivity.class);
                break;
            case 4:
                startOperate(OPERATION_TYPE_RESET_SAVE_CONFIG, "\nreturn\n\n");
                return;
        }
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onGetNeedServices() {
        mBleToothManager.setConnectedDeviceType(3);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Setting operationType to -1 ends the current operation for every message, so
        // notifyRecievedDatas ignores any later reply.
        operationType = -1;
        hideLoadingView();
        switch (msg.what) {
            case TIME_OUT:
                showConfigFailureDialog();
                LogUtils.e("CONGIG", "下发指令超时");
                break;
            case CONFIG_UPDATA_SUCCESS:
                ToastUtils.showSystemToast(this, "设备即将重启，蓝牙会断开连接");
                LogUtils.e("CONGIG", "配置下发成功");
                finish();
                break;
            case CONFIG_UPDATA_FAILURE:
                showConfigFailureDialog();
                LogUtils.e("CONGIG", "配置下发失败");
                break;

        }
        return true;
    }

    private void showConfigFailureDialog() {
        dialogShowingAndDismiss();
        // Retry restarts the whole sequence from step 1.
        setDialog("恢复出厂指令下发失败，是否重新下发？", true, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startOperate(OPERATION_TYPE_RESET_SAVE_CONFIG, "\nreturn\n\n");
            }
        }, true, null);
        mDialog.show();
    }

    /**
     * Every operation begins at command index 1.
     */
    private void startOperate(int operationType, String cmd) {
        sendCommand(operationType, 1, cmd);
    }

    private void sendCommand(int operationType, int commandIndex,
                             String command) {
        super.sendCommand(operationType, commandIndex, command, "恢复出厂设置");
    }

    @Override
    protected void timerTaskRun() {
        mHandler.sendEmptyMessage(TIME_OUT);
    }

    @Override
    public void notifyRecievedDatas(String data) {
        // The base class sees the data first; the reset logic runs only while an operation is
        // active.
        super.notifyRecievedDatas(data);
        if (operationType >= 0) {
            try {
                // A null reply is handled like a timeout: the exception is caught below and
                // TIME_OUT is posted.
                if (data == null) {
                    throw new NullPointerException("没有获取到数据");
                }

                handleResetConfig(data);
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(TIME_OUT);
            }
        }
    }

    /**
     * Step 1 wakes the console and wants a prompt ending in ">". Step 2 sends restore
     * factory-default and wants "[Y/N]:". Step 3 answers y and wants "Please reboot the system"
     * with a trailing ">". Step 4 sends reboot force and wants "[Y/N]:". Step 5 answers y and
     * wants "Now rebooting". Any other reply at steps 1, 2, 4 and 5 fails at once.
     */
    private void handleResetConfig(String data) {
        switch (commandIndex) {
            case 1:
                if (data.endsWith(">")) {
                    sendCommand(OPERATION_TYPE_RESET_SAVE_CONFIG, 2, "restore factory-default\n");
                } else {
                    mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
                }
                break;
            case 2:
                if (data.endsWith("[Y/N]:")) {
                    sendCommand(OPERATION_TYPE_RESET_SAVE_CONFIG, 3, "y\n");
                } else {
                    mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
                }
                break;
            case 3:
                if (data.contains("Please reboot the system")) {
                    if (data.endsWith(">")) {
                        sendCommand(OPERATION_TYPE_RESET_SAVE_CONFIG, 4, "reboot force\n");
                    } else {
                        mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
                    }
                } else {
                    // Output without the reboot notice does not fail step 3. The timer is started
                    // again, so failure comes only if the notice is not seen within
                    // RECIECE_DATA_TIMEOUT of the latest reply.
                    cancelTimer();
                    mTimer = new Timer();
                    mTimer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
                        }
                    }, RECIECE_DATA_TIMEOUT);
                }
                break;
            case 4:
                if (data.endsWith("[Y/N]:")) {
                    sendCommand(OPERATION_TYPE_RESET_SAVE_CONFIG, 5, "y\n");
                } else {
                    mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
                }
                break;
            case 5:
                if (data.contains("Now rebooting")) {
                    mHandler.sendEmptyMessage(CONFIG_UPDATA_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
                }
                break;

            // A reply for an unknown step is ignored.
            default:
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the settings screens opened in onItemClick are handled. If BLE was
        // closed or the device disconnected there, this screen also closes with the same code;
        // other results keep it open.
        if (requestCode == 100) {
            switch (resultCode) {
                case RESULT_CODE_BLE_CLOSED:
                    setResult(RESULT_CODE_BLE_CLOSED);
                    finish();
                    break;
                case RESULT_CODE_DISCONNECT:
                    setResult(RESULT_CODE_DISCONNECT);
                    finish();
                default:
                    break;
            }
        }
    }

    /**
     * Rows come from configDescriptions, and getItem and getItemId both return the position.
     */
    public class ConfigDescriptionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return configDescriptions.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A single holder field serves all rows. Each getView call sets it again, either to a new
         * holder or to the recycled view's tag.
         */
        ViewHolder holder;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = View.inflate(getBaseContext(),
                        R.layout.list_router_description, null);
                holder.descriptionView = ((TextView) convertView
                        .findViewById(R.id.description));
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.descriptionView.setText(configDescriptions[position]);
            return convertView;
        }
    }

    class ViewHolder {
        public TextView descriptionView;
    }
}
