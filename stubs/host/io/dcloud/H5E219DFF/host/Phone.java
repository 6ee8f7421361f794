/*
 * Stands in for the phone's own state that the app reads: the radio's Wi-Fi connection and its
 * DHCP lease. The lease's DNS and gateway are this machine's loopback, so pings to them answer
 * here. Used by Launch and the tests.
 */
package io.dcloud.H5E219DFF.host;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.robolectric.Shadows.shadowOf;

public class Phone {

    /** 127.0.0.1 as DhcpInfo keeps it, first byte lowest. */
    public static final int LOOPBACK = 0x0100007F;
    public static final String SSID = "TestAP";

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
            shadowOf(wm).setConnectionInfo(info);
        }
        shadowOf(wm).setDhcpInfo(dhcp);
        wm.setWifiEnabled(type == ConnectivityManager.TYPE_WIFI);
    }

    /** The user has let the app use location, and location is on: what a BLE scan needs. */
    public static void allowBleScan(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }
}
