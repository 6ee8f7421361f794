package io.dcloud.H5E219DFF.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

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

    /** The connection's RSSI, BSSID, frequency and MAC. */
    public WifiInfo getConnectionInfo() {
        return mWifiManager.getConnectionInfo();
    }

    public String getIpAddress() {
        return intToIp(mWifiManager.getConnectionInfo().getIpAddress());
    }

    /** Asks for a scan; SCAN_RESULTS_AVAILABLE_ACTION follows when it started. */
    public boolean startScan() {
        return mWifiManager.startScan();
    }

    public List<ScanResult> getScanResults() {
        return mWifiManager.getScanResults();
    }

    /** Re-associates with the current AP; NETWORK_STATE_CHANGED_ACTION reports it. */
    public boolean reassociate() {
        return mWifiManager.reassociate();
    }

    // DhcpInfo keeps addresses with the first byte lowest.
    private static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }
}
