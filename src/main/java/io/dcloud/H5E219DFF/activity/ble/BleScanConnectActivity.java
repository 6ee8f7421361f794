/*
 * Scans for BLE devices, lists them, connects to the one the user taps, and then runs a scripted
 * text-command exchange that logs in and identifies the device before opening a follow-up screen.
 * Scan results arrive through notifyDevicesChanged and are merged into deviceLists, which backs
 * the list adapter. Once a connection yields its services, onGetNeedServices picks a path by the
 * device's UUID: a password login for the msg service, or a device-info query for the safe
 * service. Each step goes out through sendCommand, which records operationType and currCmdIndex.
 * notifyRecievedDatas routes each reply to a handler that checks it and sends the next step.
 * Outcomes, including timeouts from a per-command timer, are posted to handleMessage, which opens
 * a screen or shows a dialog.
 */
package io.dcloud.H5E219DFF.activity.ble;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import io.dcloud.H5E219DFF.adapter.BleDeviceListAdapter;
import io.dcloud.H5E219DFF.bean.BleDeviceBean;
import io.dcloud.H5E219DFF.manager.MyBleManager;
import io.dcloud.H5E219DFF.receiver.BleStateReceiver;
import io.dcloud.H5E219DFF.utils.LogUtils;
import io.dcloud.H5E219DFF.utils.StringUtils;
import io.dcloud.H5E219DFF.utils.ToastUtils;
import io.dcloud.dianxin.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the manager's scan callback, the list and scan-button listener, and the Bluetooth
 * on/off receiver callback. It uses the inherited mBleToothManager, mConnectDevice, mHandler,
 * mTimer, mExecutorService and mDialog throughout.
 */
public class BleScanConnectActivity extends BleBaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		MyBleManager.BleScanCallback, BleStateReceiver.BleAvailableCallback {

	private ListView bluetoothDeviceListView;
	private BleDeviceListAdapter adapter;
	/**
	 * Holds one entry per distinct device seen since the last scan start. The adapter shares this
	 * list, so every change must be followed by notifyDataSetChanged.
	 */
	private List<BleDeviceBean> deviceLists;
	private BleStateReceiver receiver;
	/**
	 * Filled by the two password dialogs: entries 0 to 3 for the msg login and 0 to 1 for the
	 * other login. The reply handlers read cmdList.get(n) for the step they send next.
	 */
	private List<String> cmdList;// ? 接口:存放当前操作需要发送的指令
	private TextView scanDescribeView;
	/**
	 * If the serial returned by the device-info query contains any of these entries, the safe
	 * screen opens; any other serial opens the router screen.
	 */
	private String[] safeDevSns = new String[] { "9801A15N", "9801A15M" };
	/**
	 * Set once in onCreate. It switches startScan to the AppOps permission check and makes
	 * isGpsEnable skip the location-service check.
	 */
	private boolean miuiSystem = false;// 是否是MIUI系统的标识位

	/* 刚刚连接上 */
	private boolean justConnect;

	/* 存放需要请求的服务uuid的集合 */
	protected List<String> mServicesUUID;

	/**
	 * Paired by index with animatorSetList; initScanAnimition builds one set per view in this
	 * list.
	 */
	private List<ImageView> animationViewList;
	private List<AnimatorSet> animatorSetList;

	/**
	 * -1 means no reply is expected, and notifyRecievedDatas then drops incoming data. Each reply
	 * handler resets it before acting, so a later chunk of the same reply is not processed twice
	 * unless a new step has been sent.
	 */
	private int operationType = -1;// ? 接口:目前进行的蓝牙具体请求操作类型
	/**
	 * These operation types are switched on both by notifyRecievedDatas, to route replies, and by
	 * the timeout task, to choose which failure to post.
	 */
	private final int OPERATION_MSG_LOGIN = 1;// da14580
	private final int OPERATION_GET_DEVIE_INFO = 2;// 获取设备类型
	private final int OPERATION_OTHER_LOGIN = 3;// 6750 登录aux

	// ? 接口:目前请求中,当前指令索引
	private int currCmdIndex = -1;

	/**
	 * Message codes for mHandler. Success codes either open a screen or chain into the next
	 * operation; failure codes show a dialog.
	 */
	private final int MSG_LOGIN_SUCCESS = 1001;// da14580 登录mesh成功
	private final int MSG_LOGIN_FAILURE = 1002;// da14580 登录mesh失败
	private final int OTHER_LOGIN_SUCCESS = 2001;// 6750 登录成功
	private final int OTHER_LOGIN_FAILURE = 2002;// 6750 登录失败
	private final int GET_DEVIE_INFO_SUCCESS = 2003;// 获取设备类型成功
	private final int GET_DEVIE_INFO_FAILURE = 2004;// 获取设备类型失败

	// MIUI系统标识位
	private String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
	/**
	 * isSystemMiui treats the presence of any one of these three build.prop keys as a match.
	 */
	private final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
	private final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Listens for adapter state changes so that onBluetoothUnavailable can stop a running
		// scan; the receiver is unregistered in onDestroy.
		receiver = new BleStateReceiver();
		receiver.setBleAvailableCallback(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(receiver, filter);
		// getServicesUUID returns these two UUIDs, and onGetNeedServices and onItemClick compare
		// the connected device's UUID against them to pick a path.
		mServicesUUID = new ArrayList<String>();
		mServicesUUID.add(getString(R.string.msg_service_uuid));
		mServicesUUID.add(getString(R.string.safe_service_uuid));
		mBleToothManager.regesitBleScanCallback(this);

		deviceLists = new ArrayList<BleDeviceBean>();
		cmdList = new ArrayList<String>();
		bluetoothDeviceListView = (ListView) findViewById(R.id.bluetooth_device_list);
		adapter = new BleDeviceListAdapter(this, deviceLists);
		bluetoothDeviceListView.setAdapter(adapter);
		bluetoothDeviceListView.setOnItemClickListener(this);
		scanDescribeView = (TextView) findViewById(R.id.scan_describe);
		findViewById(R.id.scan_layout).setOnClickListener(this);
		initTitle(getString(R.string.bluetooth));
		// The three pulse views must be added before initScanAnimition runs, because it builds one
		// animator set per entry in this list.
		animationViewList = new ArrayList<ImageView>();
		animationViewList.add((ImageView) findViewById(R.id.image_1));
		animationViewList.add((ImageView) findViewById(R.id.image_2));
		animationViewList.add((ImageView) findViewById(R.id.image_3));
		initScanAnimition();
		miuiSystem = isSystemMiui();
	}

	@Override
	protected int getContentLayout() {
		return R.layout.activity_bluetooth_scan;
	}

	/**
	 * ? 接口：获取服务的UUID
	 */
	@Override
	public String getServiceUUID() {
		// 此处是指单个UUID的时候
		return null;
	}

	@Override
	public List<String> getServicesUUID() {
		// 此处是指多个uuid的时候
		return mServicesUUID;
	}

	/**
	 * Called for each scan result, including repeat results for a device already listed. A
	 * matching entry is updated in place, so a device seen at rssi -70 and then at -60 stays as a
	 * single row showing -60. The loop does not break, so every matching entry is updated. Only a
	 * device with no match is appended.
	 */
	@Override
	public void notifyDevicesChanged(BluetoothDevice device, int rssi,
			byte[] scanRecord, String uuid) {
		// 判断当前设备存不存在，重新遍历，查看有无重复对象
		boolean contains = false;
		for (BleDeviceBean deviceBean : deviceLists) {
			if (deviceBean.isTheDevice(device)) {
				// 存在循环扫描,只能更新数据
				deviceBean.setDevice(device);
				deviceBean.setRssi(rssi);
				deviceBean.setScanRecord(scanRecord);
				deviceBean.setUuid(uuid);
				contains = true;
			}
		}

		if (!contains) {
			BleDeviceBean deviceBean = new BleDeviceBean();
			deviceBean.setDevice(device);
			deviceBean.setRssi(rssi);
			deviceBean.setScanRecord(scanRecord);
			deviceBean.setUuid(uuid);
			deviceLists.add(deviceBean);
		}
		adapter.notifyDataSetChanged();

	}

	/**
	 * Stops any running scan first. If Bluetooth is off, it asks to enable it and ignores the tap.
	 * Tapping the device that is already connected skips reconnecting and restarts identification;
	 * any other tap connects, and the flow continues in onGetNeedServices.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// when scan devices we must stop it
		if (mBleToothManager.isScanning()) {
			stopScan();
		}

		if (!mBleToothManager.isBluetoothEnable()) {
			mBleToothManager.enableBluetooth(this, false);
		} else {
			// 还是需要检测position是否等于-1
			if (deviceLists.size() > position && position >= 0) {
				BleDeviceBean deviceBean = deviceLists.get(position);

				// 已连接且为已连接的设备的条目
				if (mBleToothManager.getConntectState()
						&& deviceBean.equals(mConnectDevice)) {
					mConnectDevice = deviceBean;
					if (deviceBean.getUuid().equals(
							getString(R.string.msg_service_uuid))) {
						mBleToothManager.setConnectedDeviceType(1);
						msgLogin();// 登陆
					} else if (deviceBean.getUuid().equals(
							getString(R.string.safe_service_uuid))) {
						mBleToothManager.setConnectedDeviceType(0);
						// A bare newline is step 1 of the device-info query; handleGetDeviceInfo
						// expects a prompt in reply.
						sendCommand(OPERATION_GET_DEVIE_INFO, 1, "\n", "请稍等");
					}
				} else {
					mConnectDevice = deviceBean;
					showLoadingView(getString(R.string.connecting));
					connectDevice();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scan_layout:
			scanOrStopScanDevice();
			break;
		}
	}

	/**
	 * 扫描开关监听
	 */
	public void scanOrStopScanDevice() {
		// Toggles scanning. When not scanning, the scan starts only if Bluetooth is enabled;
		// otherwise the user is asked to enable it instead.
		if (mBleToothManager.isScanning()) {
			stopScan();
		} else {
			if (!mBleToothManager.isBluetoothEnable()) {
				mBleToothManager.enableBluetooth(this, false);
			} else {
				startScan();
			}

		}
	}

	/**
	 * Cancels every pulse animation, stops the manager's scan and restores the button text.
	 */
	private void stopScan() {
		for (AnimatorSet animatorSet : animatorSetList) {
			animatorSet.cancel();
		}
		mBleToothManager.stopScanDevices();
		scanDescribeView.setText(getString(R.string.ble_scan));
	}

	/**
	 * Scanning needs location permission, checked through AppOps when miuiSystem is set and
	 * through the runtime permission otherwise, and, where isGpsEnable checks it, location
	 * services turned on. A failed check shows or requests something and returns, so the user must
	 * tap scan again.
	 */
	private void startScan() {
		// 首先检查扫描所需的定位权限
		boolean canScan;
		if (miuiSystem) {
			canScan = checkMIUIBluetoothPermission();
		} else {
			canScan = checkBluetoothPermission();
		}
		if (canScan) {
			// The list is cleared as soon as the permission check passes, even if location
			// services then turn out to be off.
			deviceLists.clear();
			adapter.notifyDataSetChanged();
			if (isGpsEnable(this)) {
				for (ImageView imageView : animationViewList) {
					// Cancelling an animator set leaves the views at whatever scale they had
					// reached, so the scale is reset before the pulses restart.
					imageView.setScaleX(1.0f);
					imageView.setScaleY(1.0f);
				}
				for (AnimatorSet animatorSet : animatorSetList) {
					animatorSet.start();
				}
				if (mBleToothManager.getConntectState()) {// 扫描开始后先把已连接的断开
					mBleToothManager.disconnectDevice(102);
				}
				mBleToothManager.startScanDevices();
				scanDescribeView.setText(getString(R.string.ble_stop));
			}
		}
	}

	/**
	 * ? 接口:处理handler的msg的逻辑
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// 就算登录成功了，也有可能执行失败，因此为了统一，登录成功后需要重置
		operationType = -1;
		currCmdIndex = -1;

		// Runs on mHandler. Messages come from the reply handlers and from the timeout task, and
		// the pending operation state is cleared first so that any late reply is ignored.
		switch (msg.what) {
		case MSG_LOGIN_SUCCESS:
			hideLoadingView();
			nextToMsgActivity();
			break;
		case MSG_LOGIN_FAILURE:
			hideLoadingView();
			setDialog("登陆失败，请重新登陆", true, null);
			mDialog.show();
			break;
		// After the other login succeeds, the device-info query restarts from step 1 with a bare
		// newline.
		case OTHER_LOGIN_SUCCESS:
			ToastUtils.showSystemToast(this, "登录成功，开始获取设备信息");
			LogUtils.e("登陆成功，开始获取设备配置");
			sendCommand(OPERATION_GET_DEVIE_INFO, 1, "\n", "获取设备类型中");
			break;
		case OTHER_LOGIN_FAILURE:
			hideLoadingView();
			setDialog("登陆失败，请重新登陆", true, null);
			mDialog.show();
			LogUtils.e("登陆成功失败");
			break;
		case GET_DEVIE_INFO_SUCCESS:
			hideLoadingView();
			// msg.obj is the trimmed serial from step 4 of handleGetDeviceInfo. The match is a
			// substring test, so a longer serial that contains an entry still counts. The early
			// return keeps the router screen from also opening.
			String deviceSN = msg.obj.toString();
			for (String safeDeviceSn : safeDevSns) {
				if (deviceSN.contains(safeDeviceSn)) {
					nextToSafeActivity();
					return true;
				}
			}
			nextToRouterActivity();
			break;
		case GET_DEVIE_INFO_FAILURE:
			hideLoadingView();
			setDialog("获取设备类型信息失败，请重试", true, null);
			mDialog.show();
			break;
		}
		return true;
	}

	@Override
	public void onDisconnect(int reason) {
		super.onDisconnect(reason);
		hideLoadingView();

		String msgStr = "";
		switch (reason) {
			case 1:
				msgStr = getString(R.string.ble_closed);
				break;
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
		// Any dialog already showing is dismissed before mDialog is reused for the disconnect
		// message.
		dialogShowingAndDismiss();
		setDialog(msgStr, true, null);
		mDialog.show();
	}

	/**
	 * Runs once the connected device's services are found. justConnect makes the first command
	 * wait one second before it is written.
	 */
	@Override
	protected void onGetNeedServices() {
		justConnect = true;
		if (mConnectDevice.getUuid().equals(
				getString(R.string.msg_service_uuid))) {
			mBleToothManager.setConnectedDeviceType(1);
			msgLogin();// 登陆
		} else if (mConnectDevice.getUuid().equals(
				getString(R.string.safe_service_uuid))) {
			mBleToothManager.setConnectedDeviceType(0);
			sendCommand(OPERATION_GET_DEVIE_INFO, 1, "\n", "请稍等");
		}
	}

	/**
	 * ? 接口:蓝牙操作发送指令
	 * 
	 * @param type
	 *            操作类型
	 * @param index
	 *            发送指令所属索引
	 * @param cmd
	 *            发送指令内容
	 * @param loadingInfo
	 *            加载状态文本
	 */
	private void sendCommand(final int type, final int index,
			final String cmd, final String loadingInfo) {
		// Type and index are recorded on the calling thread, before the hand-off, so replies are
		// routed by the new step. The write and its timer run on mExecutorService.
		operationType = type;
		currCmdIndex = index;
		showLoadingView(loadingInfo);
		mExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				// Drops the previous step's timeout so that only the newest step can time out.
				cancelTimer();
				// Only the first command after a connection is delayed; clearing the flag lets
				// later steps send at once.
				if (justConnect) {
					justConnect = false;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				mBleToothManager.writeCharacteristic(cmd);
				// The task keeps its own timer reference, so it clears mTimer only if no newer
				// timer has replaced it.
				final Timer timer = new Timer();
				mTimer = timer;
				// If no reply arrives within 30 s, the timer posts the failure that
				// matches the current operation. Any type other than the two logins counts as a
				// device-info failure. The receive buffer is then cleared.
				mTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (operationType == OPERATION_MSG_LOGIN) {
							mHandler.sendEmptyMessage(MSG_LOGIN_FAILURE);
						} else if (operationType == OPERATION_OTHER_LOGIN) {
							mHandler.sendEmptyMessage(OTHER_LOGIN_FAILURE);
						} else {
							mHandler.sendEmptyMessage(GET_DEVIE_INFO_FAILURE);
						}
						mBleToothManager.clearDatasBuffer();
						timer.cancel();
						if (mTimer == timer)
							mTimer = null;
					}
				}, RECIECE_DATA_TIMEOUT);
			}
		});
	}

	/**
	 * ? 接口：DA14580的登录
	 */
	private void msgLogin() {

		// 带编辑框的自定义对话框
		View view = View.inflate(this, R.layout.view_alertdialog_edittext,
				null);
		// Password dialog for the msg service. Confirm builds the four-entry script and sends step
		// 1; cancel leaves the login unstarted and closes the GATT connection.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		dialog.setView(view, 0, 0, 0, 0);
		TextView textView = (TextView) view.findViewById(R.id.txt_title);
		textView.setText("请输入密码");
		final EditText editText = (EditText) view.findViewById(R.id.txt_edit);
		// 确认键
		View posButton = view.findViewById(R.id.btn_neg);
		posButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pwdStr = editText.getText().toString().trim();
				if (TextUtils.isEmpty(pwdStr)) {
					pwdStr = "";
				}
				cmdList.clear();// 清空命令集合
				// Each entry is a JSON command whose Data field carries terminal input: 0 a bare
				// newline probe, 1 the user name and password, 2 an exit sequence, 3 a final
				// newline. handleMsgLogin moves between these steps according to each reply.
				cmdList.add("{\"Cmd\":\"TransAux\",\"Data\":\"\\n\"}");
				cmdList.add("{\"Cmd\":\"TransAux\",\"Data\":\"admin\\n" + pwdStr
						+ "\\n\"}");
				cmdList.add("{\"Cmd\":\"TransAux\",\"Data\":\"return\\nquit\\n\"}");
				cmdList.add("{\"Cmd\":\"TransAux\",\"Data\":\"\\n\"}");
				hideSoftKeyboard(editText);
				sendCommand(OPERATION_MSG_LOGIN, 1, cmdList.get(0), "正在登录");
				dialog.dismiss();
			}
		});
		View negButton = view.findViewById(R.id.btn_pos);
		negButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyboard(editText);
				hideLoadingView();
				currCmdIndex = -1;
				dialog.dismiss();// 取消
				mBleToothManager.closeBluetoothGatt(102);
			}
		});

		dialog.show();
	}

	/**
	 * 6750登录相关
	 */
	private void otherLogin() {

		// 带编辑框的自定义对话框
		View view = View.inflate(this, R.layout.view_alertdialog_edittext,
				null);
		// Same dialog as msgLogin, but the script is plain text: entry 0 sends the user name and
		// entry 1 the password. Step 1 sends entry 0.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		dialog.setView(view, 0, 0, 0, 0);
		TextView textView = (TextView) view.findViewById(R.id.txt_title);
		textView.setText("请输入密码");
		final EditText editText = (EditText) view.findViewById(R.id.txt_edit);
		// 确认键
		View posButton = view.findViewById(R.id.btn_neg);
		posButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pwdStr = editText.getText().toString().trim();
				if (TextUtils.isEmpty(pwdStr)) {
					pwdStr = "";
				}
				cmdList.clear();// 清空命令集合
				cmdList.add("\nadmin\n");
				cmdList.add(pwdStr + "\n");
				hideSoftKeyboard(editText);
				sendCommand(OPERATION_OTHER_LOGIN, 1, cmdList.get(0), "正在登录");
				dialog.dismiss();
			}
		});
		View negButton = view.findViewById(R.id.btn_pos);
		negButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyboard(editText);
				hideLoadingView();
				currCmdIndex = -1;
				dialog.dismiss();// 取消
				mBleToothManager.closeBluetoothGatt(102);
			}
		});

		dialog.show();
	}

	/**
	 * ? 接口:蓝牙操作对请求接收到的数据resultDatas进行解析
	 * 
	 * @param datas
	 *            返回回来的数据
	 */
	@Override
	public void notifyRecievedDatas(String datas) {
		super.notifyRecievedDatas(datas);
		// Data that arrives while no operation is pending is passed to the base class and
		// otherwise dropped.
		if (operationType != -1) {
			switch (operationType) {
				case OPERATION_MSG_LOGIN:
					handleMsgLogin(datas);
					break;
				case OPERATION_GET_DEVIE_INFO:// 获取设备类型
					// A login prompt during the device query means the device needs a login first.
					// otherLogin asks for the password, and after OTHER_LOGIN_SUCCESS the query
					// restarts at step 1. More of the prompt arriving meanwhile opens no second one.
					if (datas.contains("login")) {// 说明需要login
						operationType = -1;
						otherLogin();// 提示用户输入用户名和密码进行登录
					} else {
						handleGetDeviceInfo(datas);
					}
					break;
				case OPERATION_OTHER_LOGIN:
					handleOtherLogin(datas);
					break;
			}
		}
	}

	/**
	 * 登录发送指令
	 * 
	 * @param result
	 */
	private void handleMsgLogin(String result) {
		// State machine keyed by the step just sent. Step 1: a reply containing "login" leads to
		// step 2 (credentials); any other reply leads to step 3 (exit sequence). Step 3: the start
		// banner leads back to step 1. Step 2: a reply containing "admin" leads to step 4. Step 4:
		// a reply with both '<' and '>', such as "<R1>", succeeds. Any other reply posts a
		// failure.
		operationType = -1;
		switch (currCmdIndex) {
			case 1:// 判定是否说门已经登录
				if (result.contains("login")) {// 说明已经登录了
					sendCommand(OPERATION_MSG_LOGIN, 2, cmdList.get(1), "正在登录");
				} else {
					sendCommand(OPERATION_MSG_LOGIN, 3, cmdList.get(2), "正在登录");
				}
				break;
			case 2:// 判定admin后回车是否成功
				if (result.contains("admin")) {// 说明登陆成功
					sendCommand(OPERATION_MSG_LOGIN, 4, cmdList.get(3), "正在登录");
				} else {
					mHandler.sendEmptyMessage(MSG_LOGIN_FAILURE);
				}
				break;
			case 3:// 第一次回车
				if (result.contains("Press ENTER to get started")) {// 现在没有登录
					sendCommand(OPERATION_MSG_LOGIN, 1, cmdList.get(0), "正在登录");
				} else {
					mHandler.sendEmptyMessage(MSG_LOGIN_FAILURE);
				}
				break;
			case 4:// 第二次回车
				if (result.contains("<") && result.contains(">")) {// 登录成功
					mHandler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
				} else {// 登录失败
					mHandler.sendEmptyMessage(MSG_LOGIN_FAILURE);
				}
		}
	}

	/**
	 * 6750登录后的返回判断
	 * 
	 * @param result
	 */
	private void handleOtherLogin(String result) {
		// Step 1 expects "Password" somewhere in the reply and then sends the password. Step 2
		// succeeds only if the raw reply ends with '>', so a prompt followed by trailing
		// whitespace fails. Success restarts the device-info query in handleMessage.
		operationType = -1;
		switch (currCmdIndex) {
			case 1:// 发送用户名后的返回判断
				if (result.contains("Password")) {// 说明用户名可用了
					sendCommand(OPERATION_OTHER_LOGIN, 2, cmdList.get(1), "正在登录");
				} else {
					mHandler.sendEmptyMessage(OTHER_LOGIN_FAILURE);
				}
				break;
			case 2:// 发送密码后的返回判断
				if (result.endsWith(">")) {// 密码正确
					mHandler.sendEmptyMessage(OTHER_LOGIN_SUCCESS);
				} else {
					mHandler.sendEmptyMessage(OTHER_LOGIN_FAILURE);
				}
				break;
		}
	}

	/**
	 * 获取设备类型过程中的返回判断
	 * 
	 * @param result
	 */
	private void handleGetDeviceInfo(String result) {
		// Four steps: check the prompt, run "dis users" to choose an aux or usb line, switch to
		// that line, and query the serial. Any unexpected reply posts GET_DEVIE_INFO_FAILURE.
		operationType = -1;
		switch (currCmdIndex) {
			case 1:// 发送回车指令后的返回判断
				// The test is on the raw reply's last character, so a prompt followed by a newline
				// fails.
				if (result.endsWith(">") || result.endsWith("]")) {
					sendCommand(OPERATION_GET_DEVIE_INFO, 2, "dis users\n",
							"获取设备类型中");
				} else {
					mHandler.sendEmptyMessage(GET_DEVIE_INFO_FAILURE);
				}
				break;
			case 2:// 发送dis users指令后的返回判断
				// aux is tested before usb, so a reply that mentions both picks aux.
				if (result.contains("AUX") || result.contains("aux")) {
					sendCommand(OPERATION_GET_DEVIE_INFO, 3,
							"sys\nuser-interface aux 0\nscreen-length 0\n",
							"获取设备类型中");
				} else if (result.contains("usb") || result.contains("USB")) {
					sendCommand(OPERATION_GET_DEVIE_INFO, 3,
							"sys\nuser-interface usb 0\nscreen-length 0\n",
							"获取设备类型中");
				} else {
					mHandler.sendEmptyMessage(GET_DEVIE_INFO_FAILURE);
				}
				break;
			case 3:// 发送进入aux或者usb模式后判断
				// Step 3 does not inspect the reply; any reply moves on to the serial query.
				sendCommand(OPERATION_GET_DEVIE_INFO, 4,
						"return\ndis dev m | in NUM\n", "获取设备类型中");
				break;
			case 4:// 发送进入设备类型命令后的判断
				// A match such as "NUMBER : ABC123" has its "NUMBER : " prefix stripped and is
				// trimmed to "ABC123" before being posted. A null result means no match, which
				// posts a failure.
				String deviceSerialNumberStr = StringUtils.getNeedStr(result,
						"NUMBER : [0-9A-Z]+");
				if (deviceSerialNumberStr != null) {
					LogUtils.e("DEVICE_SERIAL_NUMBER", deviceSerialNumberStr);
					sendMsg(
							GET_DEVIE_INFO_SUCCESS,
							deviceSerialNumberStr.substring(
									"NUMBER : ".length(),
									deviceSerialNumberStr.length()).trim());
				} else {
					mHandler.sendEmptyMessage(GET_DEVIE_INFO_FAILURE);
				}
				break;
		}
	}

	/**
	 * ? 接口：登录成功后跳转Core3X
	 */
	private void nextToMsgActivity() {
		// All three follow-up screens receive mConnectDevice as "device" and are started with
		// request code 1000. Their result codes come back to onActivityResult.
		Intent intent = new Intent(this, BleMsgConfigInfoActivity.class);
		intent.putExtra("device", mConnectDevice);
		startActivityForResult(intent, 1000);
	}

	/**
	 * 跳转Safe安全接口
	 */
	private void nextToSafeActivity() {
		Intent intent = new Intent(this, BleSafeInterfaceActivity.class);
		intent.putExtra("device", mConnectDevice);
		startActivityForResult(intent, 1000);
	}

	/**
	 * 如果不是safe才进入
	 */
	private void nextToRouterActivity() {
		Intent intent = new Intent(this, BleRouterActivity.class);
		intent.putExtra("device", mConnectDevice);
		startActivityForResult(intent, 1000);

	}

	@Override
	public void onBluetoothUnavailable() {
		// Bluetooth turning off in the middle of a scan stops both the animation and the scan.
		if (mBleToothManager.isScanning()) {
			stopScan();
		}
	}

	@Override
	public void onBluetoothAvailable() {
	}

	@Override
	public void releaseResource() {
		// Stops the scan and its animation before the base class releases its resources.
		if (mBleToothManager.isScanning()) {
			stopScan();
		}
		super.releaseResource();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver, closes GATT, stops scanning, removes the scan callback and
		// destroys the manager, then drops the field so it cannot be used again here.
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		mBleToothManager.closeBluetoothGatt(102);
		mBleToothManager.stopScanDevices();
		mBleToothManager.unregesitBleScanCallback();
		mBleToothManager.destroyInstances();
		mBleToothManager = null;
	}

	
	/**
	 * 初始化动画属性
	 */
	private void initScanAnimition() {
		// Each view scales from 1 to 2 and fades from 1 to 0.1 over 3000 ms, repeated 10000 times.
		// Start delays of 0, 1000 and 2000 ms stagger the three rings so that a new pulse appears
		// every second.
		animatorSetList = new ArrayList<AnimatorSet>();
		for (int i = 0; i < animationViewList.size(); i++) {
			AnimatorSet animatorSet = new AnimatorSet();
			ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(
					animationViewList.get(i), "scaleX", new float[] { 1.0f,
							2.0f });
			scaleXAnimator.setRepeatCount(10000);

			ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(
					animationViewList.get(i), "scaleY", new float[] { 1.0f,
							2.0f });
			scaleYAnimator.setRepeatCount(10000);

			ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(
					animationViewList.get(i), "alpha", new float[] { 1.0f,
							0.1f });
			alphaAnimator.setRepeatCount(10000);
			animatorSet.play(scaleXAnimator).with(scaleYAnimator).with(alphaAnimator);
			animatorSet.setDuration(3000);
			animatorSet.setStartDelay(i * 1000);
			animatorSet.setInterpolator(new DecelerateInterpolator());

			animatorSetList.add(animatorSet);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child screen can report Bluetooth closed, which clears the list and shows a dialog, or
		// ask for the list to be cleared. Any other result code is only passed on to the base
		// class.
		if (resultCode == RESULT_CODE_BLE_CLOSED) {
			deviceLists.clear();
			adapter.notifyDataSetChanged();
			dialogShowingAndDismiss();// 隐藏掉其他dialog
			setDialog(getString(R.string.ble_closed), true, null);
			mDialog.show();
		} else if (resultCode == RESULT_CODE_CLEAR_DEVICES) {
			deviceLists.clear();
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * On API 23 and above without coarse location, it requests the permission with code 127 and
	 * returns false, so the current tap does not scan. Below API 23 it always returns true.
	 */
	private boolean checkBluetoothPermission() {
		// 检查权限
		boolean hasPermission = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& ActivityCompat.checkSelfPermission(this,
						Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			hasPermission = false;
			ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.ACCESS_COARSE_LOCATION },
					127);
		}
		return hasPermission;
	}

	/**
	 * Below KitKat the check is skipped. Otherwise any fine-location app-op mode other than
	 * MODE_ALLOWED shows the dialog and blocks the scan; no permission request is made here.
	 */
	private boolean checkMIUIBluetoothPermission() {
		// 检查权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			AppOpsManager appOpsManager = (AppOpsManager) getSystemService(APP_OPS_SERVICE);
			int checkOp = appOpsManager.checkOp("android:fine_location", Binder.getCallingUid(), getPackageName());
			if (checkOp != AppOpsManager.MODE_ALLOWED) {
				setDialog("没有获取到定位权限，请手动设置。", true, null);
				mDialog.show();
				return false;
			}
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Code 127 matches the request in checkBluetoothPermission. A grant only logs a message,
		// so the user still has to tap scan again.
		if (requestCode == 127) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Log.e("权限", "获取到权限");
			} else {
				setDialog("没有获取到定位权限，请手动设置。", true, null);
				mDialog.show();
			}
		}
	}

	/**
	 * 判断定位服务是否开启
	 *
	 * @param context
	 * @return true 表示开启
	 */
	public boolean isGpsEnable(final Context context) {
		// The check runs only when miuiSystem is false and on API 23 and above; otherwise the
		// method returns true. Either the GPS or the network provider being enabled is enough.
		boolean gpsEnabled = true;
		if (!miuiSystem &&Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if (gps || network) {
				// 定位服务已开启
			} else {
				// 定位服务已关闭
				gpsEnabled = false;
				// Returns false after showing a dialog whose confirm action opens the system
				// location settings, so startScan does not begin scanning.
				setDialog("通过蓝牙扫描设备需要开启定位，是否开启？", true, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						context.startActivity(intent);
					}
				},true,null	);
				mDialog.show();

			}
		}
		return gpsEnabled;
	}

	// ====================MIUI
	/**
	 * get miui version, 判断是否是miui,如果KEY_MIUI_VERSION_CODE为null,即不是miui
	 */
	public boolean isSystemMiui() {
		// Reads build.prop from the system root directory; the try-with-resources closes the
		// stream. A read failure is logged and treated as no match.
		try (FileInputStream in = new FileInputStream(new File(Environment
				.getRootDirectory(), "build.prop"))) {
			Properties prop = new Properties();
			prop.load(in);
			return prop.getProperty(KEY_MIUI_VERSION_CODE, null) != null
					|| prop.getProperty(KEY_MIUI_VERSION_NAME, null) != null
					|| prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
}
