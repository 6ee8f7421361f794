/*
 * Stands in for the phone's own state that the app reads: the radio's Wi-Fi connection (AP,
 * RSSI, channel, addresses), the APs a scan finds and the DHCP lease. The lease's DNS and gateway
 * are this machine's loopback, so pings to them answer here. Used by Launch and the tests.
 */
package io.dcloud.H5E219DFF.host;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.util.Arrays;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.robolectric.Shadows.shadowOf;

public class Phone {

    /** 127.0.0.1 as DhcpInfo keeps it, first byte lowest. */
    public static final int LOOPBACK = 0x0100007F;
    public static final String SSID = "TestAP";
    public static final String BSSID = "02:00:00:00:00:a1";
    /** 2437 MHz: channel 6, where two neighbours also send. */
    public static final int FREQUENCY = 2437;
    public static final int RSSI = -55;

    /** Connects the phone to the Wi-Fi network SSID; type is a ConnectivityManager type, or -1 for no network. */
    public static void connect(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        DhcpInfo dhcp = new DhcpInfo();
        if (type == ConnectivityManager.TYPE_WIFI) {
            dhcp.dns1 = LOOPBACK;
            dhcp.gateway = LOOPBACK;
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID(SSID);
            shadowOf(info).setNetworkId(1);
            shadowOf(info).setBSSID(BSSID);
            shadowOf(info).setRssi(RSSI);
            shadowOf(info).setFrequency(FREQUENCY);
            shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
            shadowOf(info).setMacAddress("02:00:00:00:00:01");
            shadowOf(wm).setConnectionInfo(info);
            shadowOf(wm).setScanResults(Arrays.asList(
                    ShadowScanResult.newInstance(SSID, BSSID, "[WPA2-PSK-CCMP][ESS]", RSSI, FREQUENCY),
                    ShadowScanResult.newInstance("Neighbour", "02:00:00:00:00:b1", "[ESS]", -71, FREQUENCY),
                    ShadowScanResult.newInstance("Neighbour-2", "02:00:00:00:00:b2", "[ESS]", -80, FREQUENCY),
                    ShadowScanResult.newInstance("Neighbour-5G", "02:00:00:00:00:b3", "[ESS]", -62, 5180)));
        }
        shadowOf(wm).setDhcpInfo(dhcp);
        wm.setWifiEnabled(type == ConnectivityManager.TYPE_WIFI);
        broadcast(context, type == ConnectivityManager.TYPE_WIFI);
    }

    /** Like the system, tells the receivers the new Wi-Fi state and whether Wi-Fi is connected. */
    private static void broadcast(Context context, boolean wifi) {
        context.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE,
                wifi ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED));
        NetworkInfo.State state = wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        context.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, state)));
    }

    /** The user has let the app use location, and location is on: what a BLE scan needs. */
    public static void allowBleScan(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }
}
