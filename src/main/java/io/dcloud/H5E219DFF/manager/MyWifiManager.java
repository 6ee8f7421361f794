package io.dcloud.H5E219DFF.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Wi-Fi and network state of the device: connection type, DHCP DNS and gateway, SSID.
 */
public class MyWifiManager {

    private static MyWifiManager instance;

    private ConnectivityManager mConnectivityManager;
    private WifiManager mWifiManager;

    private MyWifiManager(Context context) {
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized MyWifiManager getInstance(Context context) {
        if (instance == null) {
            instance = new MyWifiManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * ConnectivityManager's type of the active network, or -1 when there is none.
     */
    public int getConnectedType() {
        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }

    public boolean isNetworkConnected() {
        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isWifiEnabled() {
        return mWifiManager.isWifiEnabled();
    }

    /**
     * The SSID without its quotes, or null when Wi-Fi is not connected.
     */
    public String getConnectedSSID() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        if (info == null || info.getNetworkId() == -1 || getConnectedType() != ConnectivityManager.TYPE_WIFI) {
            return null;
        }
        return info.getSSID().replace("\"", "");
    }

    public String getDns() {
        return intToIp(mWifiManager.getDhcpInfo().dns1);
    }

    public String getGatway() {
        return intToIp(mWifiManager.getDhcpInfo().gateway);
    }

    // DhcpInfo keeps addresses with the first byte lowest.
    private static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }
}
