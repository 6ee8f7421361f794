/*
 * Follows the phone's Wi-Fi: tells its callback the SSID when Wi-Fi connects, and that it is gone
 * when Wi-Fi disconnects or is switched off. Registered at run time by the screen that shows the
 * SSID.
 */
package io.dcloud.H5E219DFF.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import io.dcloud.H5E219DFF.manager.MyWifiManager;

public class WifiStateReceiver extends BroadcastReceiver {

    public interface ConnectedSSIDCallback {
        void onConnectedSSID(String ssid);

        void onDisconnectedSSID();
    }

    private Context mContext;
    private ConnectedSSIDCallback mCallback;

    public WifiStateReceiver(Context context) {
        mContext = context;
    }

    public void setCallback(ConnectedSSIDCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mCallback == null) {
            return;
        }
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            if (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)
                    == WifiManager.WIFI_STATE_DISABLED) {
                mCallback.onDisconnectedSSID();
            }
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info != null && info.isConnected()) {
                mCallback.onConnectedSSID(MyWifiManager.getInstance(mContext).getConnectedSSID());
            } else if (info != null && info.getState() == NetworkInfo.State.DISCONNECTED) {
                mCallback.onDisconnectedSSID();
            }
        }
    }
}
