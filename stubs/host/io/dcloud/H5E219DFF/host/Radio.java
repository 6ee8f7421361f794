/*
 * Stands in for the phone's Wi-Fi radio where the app makes it act: a re-association drops the
 * link and, after ASSOCIATION ms, reports it connected again, through the broadcasts and network
 * state that the system would give. A Robolectric shadow of WifiManager (listed under shadows= in
 * src/test/resources/robolectric.properties); the rest is Robolectric's own Wi-Fi shadow.
 */
package io.dcloud.H5E219DFF.host;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiManager;

import static org.robolectric.Shadows.shadowOf;

@Implements(WifiManager.class)
public class Radio extends ShadowWifiManager {

    /** Time the AP takes to take the phone back, ms. */
    static final long ASSOCIATION = 150;

    @Implementation
    protected boolean reassociate() {
        if (getConnectionInfo() == null || getConnectionInfo().getNetworkId() == -1) {
            return false;
        }
        report(NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(ASSOCIATION);
                } catch (InterruptedException e) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        report(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
                    }
                });
            }
        }).start();
        return true;
    }

    /** Sets the Wi-Fi network's state and broadcasts NETWORK_STATE_CHANGED_ACTION with it. */
    private void report(NetworkInfo.DetailedState detailed, NetworkInfo.State state) {
        Context app = RuntimeEnvironment.getApplication();
        NetworkInfo info = ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
        if (state == NetworkInfo.State.CONNECTED) {
            intent.putExtra(WifiManager.EXTRA_BSSID, getConnectionInfo().getBSSID());
        }
        app.sendBroadcast(intent);
    }
}
