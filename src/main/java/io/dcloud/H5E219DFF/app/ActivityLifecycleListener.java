/*
 * Counts started activities across the app. When the last one stops, it closes the BLE GATT
 * connection, but only if the stopping activity is a BleBaseActivity and MyBleManager reports a
 * connection.
 */
package io.dcloud.H5E219DFF.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import io.dcloud.H5E219DFF.activity.ble.BleBaseActivity;
import io.dcloud.H5E219DFF.manager.MyBleManager;

public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
    /**
     * Moving between activities keeps this above zero: the new activity's onStart runs before the
     * old one's onStop, so the count goes 1, 2, 1.
     */
    private int startActivityCount = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        startActivityCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        startActivityCount--;
        if(startActivityCount == 0) {
            // Only the activity whose stop took the count to zero is checked.
            if(activity instanceof BleBaseActivity){
                MyBleManager bleManager = MyBleManager.getInstances(activity);
                boolean connected = bleManager.getConntectState();
                if(connected){
                    bleManager.closeBluetoothGatt(100);
                }
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
