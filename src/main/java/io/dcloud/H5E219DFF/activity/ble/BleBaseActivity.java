/*
 * Base screen for talking to one BLE device. It holds the shared manager, a single-thread executor
 * that keeps connect work off the UI thread, and a Timer field that subclasses arm as a reply
 * timeout. The manager reports back through the connect-state callbacks, which choose the notify
 * and write characteristics for the device's service and then hand over to onGetNeedServices.
 * Received data, a disconnect, a release broadcast or destruction each cancel the pending timer.
 */
package io.dcloud.H5E219DFF.activity.ble;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import io.dcloud.H5E219DFF.activity.BasePagerActivity;
import io.dcloud.H5E219DFF.bean.BleDeviceBean;
import io.dcloud.H5E219DFF.manager.MyBleManager;
import io.dcloud.H5E219DFF.receiver.ReleaseResourceReceiver;
import io.dcloud.H5E219DFF.utils.LogUtils;
import io.dcloud.dianxin.R;

import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BleBaseActivity extends BasePagerActivity implements
		MyBleManager.ConnectStateCallback, ReleaseResourceReceiver.ReleaseResourceCallback {
	public final int RESULT_CODE_SUCESS = 1000001;
	public final int RESULT_CODE_BLE_CLOSED = 1000010;
	public final int RESULT_CODE_DISCONNECT = 1001000;
	public final int RESULT_CODE_REBOOT_SUCSESS = 1100000;
	public final int RESULT_CODE_CLEAR_DEVICES = 1100001;

	/**
	 * Reply timeout in milliseconds: 1000 * 30 = 30,000, so 30 seconds.
	 */
	protected static final long RECIECE_DATA_TIMEOUT = 1000 * 30;
	protected MyBleManager mBleToothManager;
	protected BleDeviceBean mConnectDevice;
	protected Timer mTimer;
	private ReleaseResourceReceiver mReleaseResourceReceiver;
	protected ExecutorService mExecutorService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLoadingView();
		mBleToothManager = MyBleManager.getInstances(this);
		// One worker thread, so queued connect and write tasks run one at a time in the order they
		// were submitted.
		mExecutorService = Executors.newSingleThreadExecutor();
	}

	@Override
	protected void initPager() {
		// nothing to do
	}

	@Override
	protected void onStart() {
		super.onStart();
		mBleToothManager.registerConnectStateCallback(this);
		mReleaseResourceReceiver = new ReleaseResourceReceiver();
		mReleaseResourceReceiver.setInterface(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF); 
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		filter.addAction("com.h3c.oasis.RUN_BROADCAST");
		filter.setPriority(Integer.MAX_VALUE);
		// The receiver is registered in onStart and unregistered in onStop, so the release
		// callback fires only while the screen is started.
		registerReceiver(mReleaseResourceReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mReleaseResourceReceiver != null) {
			unregisterReceiver(mReleaseResourceReceiver);
			// Nulling the field stops a second onStop from unregistering a receiver that is no
			// longer registered.
			mReleaseResourceReceiver = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelTimer();
	}

	/**
	 * Purge drops the cancelled tasks, and the null tells later callers that no timeout is armed.
	 */
	protected void cancelTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
	}

	public void connectDevice() {
		showLoadingView(getString(R.string.connecting));
		final Activity activity = this;
		// The connect call runs on the worker thread. mConnectDevice must be set before this is
		// called, or the task fails when it reads the device.
		mExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				mBleToothManager.connectDevice(activity,
						mConnectDevice.getDevice());
			}
		});
	}

	@Override
	protected abstract int getContentLayout();

	@Override
	public void onConnect() {
	}

	@Override
	public void onDisconnect(int state) {
		cancelTimer();
		hideLoadingView();
	}

	@Override
	public void onScanServicesSuccess(Handler handler) {
		hideLoadingView();
		String characteristicNotifyUuid = null;
		String characteristicWriteUuid = null;
		// The device's service UUID chooses the characteristic pair. A UUID that matches neither
		// string resource passes null for both.
		if (mConnectDevice.getUuid().equals(
				getString(R.string.msg_service_uuid))) {
			characteristicNotifyUuid = getString(R.string.characteristic_notify_uuid);
			characteristicWriteUuid = getString(R.string.characteristic_write_uuid);
		} else if (mConnectDevice.getUuid().equals(
				getString(R.string.safe_service_uuid))) {
			characteristicNotifyUuid = getString(R.string.safe_characteristic_notify_uuid);
			characteristicWriteUuid = getString(R.string.safe_characteristic_write_uuid);
		}
		boolean isTheServices = mBleToothManager.theServicesAndInit(
				mConnectDevice.getUuid(), characteristicNotifyUuid,
				characteristicWriteUuid);
		// On success the subclass continues. Otherwise message 0x20 goes to the handler the
		// manager supplied.
		if (isTheServices)
			onGetNeedServices();
		else
			handler.sendEmptyMessage(0x20);
	}

	protected abstract void onGetNeedServices();

	@Override
	public void notifyRecievedDatas(String recievedStr) {
		LogUtils.e("DATA", recievedStr);
		// A reply arrived, so the buffer is reset for the next reply and the timeout is cancelled
		// before it can fire.
		if (mBleToothManager != null)
			mBleToothManager.clearDatasBuffer();
		cancelTimer();
	}

	@Override
	public void releaseResource() {
		// Reached from the receiver on screen-off, system-dialog-close or the custom action: the
		// link is dropped and the timeout cleared.
		mBleToothManager.disconnectDevice(100);
		cancelTimer();
	}

}
