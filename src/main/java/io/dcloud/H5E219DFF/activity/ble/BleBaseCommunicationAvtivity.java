/*
 * Adds command sending with a reply timeout on top of the BLE base screen. Each send records the
 * operation type and command index and shows a loading view. It then writes the command on the
 * single worker and arms a 30-second Timer whose task calls timerTaskRun, unless a reply cancels
 * the timer first. A disconnect clears the operation and shows a dialog offering to reconnect.
 */
package io.dcloud.H5E219DFF.activity.ble;

import android.view.View;

import io.dcloud.dianxin.R;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BleBaseCommunicationAvtivity extends BleBaseActivity {

	protected int operationType;
	protected int commandIndex;
	protected boolean justConnect = true;

	@Override
	protected void onStop() {
		super.onStop();
		// -1 marks that no operation or command is in progress.
		operationType = -1;
		commandIndex = -1;
	}

	@Override
	public void onDisconnect(int connectState) {
		super.onDisconnect(connectState);
		operationType = -1;
		String msgStr = "";
		dialogShowingAndDismiss();
		switch (connectState) {
		// State 1 shows the Bluetooth-closed message with only the reconnect action, and returns
		// before the two-choice dialog is built.
		case 1:
			msgStr = getString(R.string.ble_closed);
			setDialog(msgStr, true, reconnectListener);
			mDialog.show();
			return;
		case 2:
			// 超出蓝牙范围
			msgStr = getString(R.string.far_from_device);
			break;
		case 3:
			msgStr = getString(R.string.connected_failure);
			break;
		case 4:
			msgStr = getString(R.string.connected_break);
			break;
		default:
			break;
		}
		// All other states, unknown ones included, also offer a choice that returns
		// RESULT_CODE_DISCONNECT and closes the screen.
		setDialog(msgStr, true, reconnectListener, true,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setResult(RESULT_CODE_DISCONNECT);
						finish();
					}
				});
		mDialog.show();
	}

	protected void startOperate(int operationType, String commandStr,
			int dailogRes) {
		// A new operation always starts at command index 1.
		sendCommand(operationType, 1, commandStr, dailogRes);
	}

	protected void sendCommand(final int type, final int cmdIndex,
			final String commStr, int dialogRes) {
		operationType = type;
		commandIndex = cmdIndex;
		showLoadingView(dialogRes);
		mExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				// Clears the previous command's timeout, so only the latest command's timer stays
				// pending.
				cancelTimer();
				// While justConnect is true the write first waits 1000 ms. The flag is cleared
				// here, so later writes go out at once unless it is set again.
				if (justConnect) {
					justConnect = false;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				mBleToothManager.writeCharacteristic(commStr);
				final Timer timer = new Timer();
				mTimer = timer;
				mTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						// Runs on the Timer's own background thread, not the UI thread, 30 s after
						// the write if no reply cancelled the timer.
						timerTaskRun();
						mBleToothManager.clearDatasBuffer();
						// Ends this timer's thread; a timer stored since for a newer command stays.
						timer.cancel();
						if (mTimer == timer)
							mTimer = null;
					}
				}, RECIECE_DATA_TIMEOUT);
			}
		});
	}

	/**
	 * Same as the overload above, except that the loading message is given as text.
	 */
	protected void sendCommand(final int type, final int cmdIndex,
			final String commStr, String dialogRes) {
		operationType = type;
		commandIndex = cmdIndex;
		showLoadingView(dialogRes);
		mExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				cancelTimer();
				if (justConnect) {
					justConnect = false;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				mBleToothManager.writeCharacteristic(commStr);
				final Timer timer = new Timer();
				mTimer = timer;
				mTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						timerTaskRun();
						mBleToothManager.clearDatasBuffer();
						timer.cancel();
						if (mTimer == timer)
							mTimer = null;
					}
				}, RECIECE_DATA_TIMEOUT);
			}
		});
	}

	protected abstract void timerTaskRun();

	protected View.OnClickListener reconnectListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// With Bluetooth off the screen closes with RESULT_CODE_BLE_CLOSED. Otherwise it
			// reconnects to the same device.
			if (!mBleToothManager.isBluetoothEnable()) {
				setResult(RESULT_CODE_BLE_CLOSED);
				finish();
			} else {
				showLoadingView(getString(R.string.connecting));
				connectDevice();
			}
		}
	};
}
