/*
 * Turns Bluetooth adapter state broadcasts into calls on one registered callback. Until
 * setBleAvailableCallback is called, every broadcast is ignored.
 */
package io.dcloud.H5E219DFF.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells the scan screen when Bluetooth goes off (turning off or off) and when it is on again.
 */
public class BleStateReceiver extends BroadcastReceiver {

    private BleAvailableCallback callback;

    public void setBleAvailableCallback(BleAvailableCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without EXTRA_STATE yields BluetoothAdapter.ERROR, which matches neither
        // branch below, so no callback is called.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        if (callback == null) {
            return;
        }
        // STATE_TURNING_ON passes both tests and is ignored, so availability is reported only once
        // the adapter is fully on.
        if (state == BluetoothAdapter.STATE_TURNING_OFF || state == BluetoothAdapter.STATE_OFF) {
            callback.onBluetoothUnavailable();
        } else if (state == BluetoothAdapter.STATE_ON) {
            callback.onBluetoothAvailable();
        }
    }

    public interface BleAvailableCallback {
        void onBluetoothUnavailable();

        void onBluetoothAvailable();
    }
}
