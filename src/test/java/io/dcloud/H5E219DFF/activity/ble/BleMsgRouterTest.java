/*
 * Robolectric tests that walk the app's Bluetooth screens against a MsgRouter device, whose state
 * is held in plain fields such as work mode, type, port, port type, PPPoE password and a default
 * flag, so tests can set them or read them back directly. Each test gets a fresh router in range,
 * then scans, taps it and types the password through login(); info() goes on to the configuration
 * screen once it has finished reading. Tests then tap the configure screen's pages, check the
 * dialogs and the configuration text shown, and compare the router's fields after each send. Other
 * tests cover a link lost and restored, and the connection closing when the user leaves the app.
 */
package io.dcloud.H5E219DFF.activity.ble;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.dcloud.H5E219DFF.host.MsgRouter;
import io.dcloud.dianxin.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BleMsgRouterTest extends BleScreens {

    private MsgRouter router;
    @Before
    public void setUp() {
        // A new router for every test, put in range before anything scans for it.
        router = new MsgRouter();
        router.putInRange(-60);
    }

    /** Scans, taps the router, types the password: the scan screen, with the login answered. */
    private BleScanConnectActivity login(String password) throws Exception {
        BleScanConnectActivity scan = scanAndTap(MsgRouter.NAME);
        password(password);
        // Right after the password, the scan screen's description still shows the scanning text;
        // the method then waits for loading to end.
        assertEquals(scan.getString(R.string.ble_scan), ((TextView) scan.findViewById(R.id.scan_describe)).getText().toString());
        waitFor(() -> !loading(scan));
        return scan;
    }

    private BleMsgConfigInfoActivity info() throws Exception {
        BleScanConnectActivity scan = login(MsgRouter.PASSWORD);
        // With the right password the scan screen opens the configuration info screen, and the
        // method waits until it has finished reading.
        BleMsgConfigInfoActivity info = next(scan, BleMsgConfigInfoActivity.class);
        waitFor(() -> !loading(info));
        return info;
    }

    @Test
    public void scanConnectLoginAndReadTheConfiguration() throws Exception {
        BleMsgConfigInfoActivity info = info();
        assertEquals(MsgRouter.NAME, ((TextView) info.findViewById(R.id.title_name)).getText().toString());
        // The info screen lists router mode, automatic IP on WAN1 and the device's default
        // address, mask, gateway and DNS.
        assertEquals("工作模式：路由模式\n上网方式：自动获取IP地址\nWAN口：WAN1\nIP地址：198.51.100.20\n子网掩码：255.255.255.0\n"
                + "网关：198.51.100.1\nDNS：198.51.100.1\n", texts(info, R.id.display_config_list));

        // A bridge set elsewhere shows on refresh, tapped twice: no request's timer outlives its reply.
        router.workMode = "Bridge";
        router.type = "Lan";
        router.port = 2;
        // Snapshot of the live timer threads before two quick refresh taps; the wait ends only
        // when every live timer was already in the snapshot, so no timer started by the refreshes
        // is still running.
        Set<Thread> timers = timers();
        info.findViewById(R.id.image_operate).performClick();
        info.findViewById(R.id.image_operate).performClick();
        waitFor(() -> !loading(info) && timers.containsAll(timers()));
        // The refresh shows bridge mode with LAN2 as the uplink port, from type Lan and port 2.
        assertTrue(texts(info, R.id.display_config_list).startsWith("工作模式：桥接模式\n上行口：LAN2\n"));
    }

    /**
     * java.util.Timer names its threads with the Timer- prefix when no name is given; only live
     * ones are collected.
     */
    private static Set<Thread> timers() {
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-") && thread.isAlive()) {
                timers.add(thread);
            }
        }
        return timers;
    }

    @Test
    public void aWrongPasswordGivesTheLoginFailure() throws Exception {
        BleScanConnectActivity scan = login("wrong");
        assertEquals("登陆失败，请重新登陆", dialogText());
        // No screen was started after the failed login.
        assertEquals(null, shadowOf(scan).getNextStartedActivity());
    }

    /** The configure screen's page that holds the given button. */
    private static View page(Activity configure, int buttonId) {
        // Searches the pager's page views for the one that contains the button and fails the test
        // when none does.
        android.view.ViewGroup pager = (android.view.ViewGroup) configure.findViewById(R.id.config_view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(buttonId) != null) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page with that button");
    }

    /**
     * Fills a page's four address fields in the order address, mask, gateway, DNS.
     */
    private static void type(View page, String ip, String mask, String gateway, String dns) {
        ((EditText) page.findViewById(R.id.ip_address)).setText(ip);
        ((EditText) page.findViewById(R.id.mask)).setText(mask);
        ((EditText) page.findViewById(R.id.gateway)).setText(gateway);
        ((EditText) page.findViewById(R.id.dns)).setText(dns);
    }

    @Test
    public void setAStaticAddressOnWan1AndSeeItOnRefresh() throws Exception {
        BleMsgConfigInfoActivity info = info();
        info.findViewById(R.id.config_update).performClick();
        BleMsgConfigureActivity configure = next(info, BleMsgConfigureActivity.class);
        View page = page(configure, R.id.router_config_update);
        // Chooses static addressing on the router page before any field is typed.
        page.findViewById(R.id.static_title_layout).performClick();
        // A pasted text with two parts too long for a number is taken back.
        EditText ip = (EditText) page.findViewById(R.id.ip_address);
        ip.setText("");
        ip.setText("9999999999.9999999999");
        // Ten-digit parts are too long for an address number, so the pasted text is taken back and
        // the field is left empty.
        assertEquals("", ip.getText().toString());

        // An address that is none is refused before anything is sent.
        type(page, "203.0.113.9", "255.255.255.0", "", "203.0.113.1");
        tap(page.findViewById(R.id.router_config_update));
        // An empty gateway gets the dialog asking for a correct gateway address, and no loading
        // starts.
        assertEquals("请输入正确的网关地址", dialogText());
        assertFalse(loading(configure));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos));

        // The device refuses a gateway outside the address's network (ErrNo 105).
        type(page, "203.0.113.9", "255.255.255.0", "198.51.100.1", "203.0.113.1");
        tap(page.findViewById(R.id.router_config_update));
        waitFor(() -> !loading(configure));
        assertEquals(configure.getString(R.string.update_config_ip_or_mask_error), dialogText());
        // After the error dialog the port is still Dynamic, so nothing on the device changed.
        assertEquals("Dynamic", router.portType);

        type(page, "203.0.113.9", "255.255.255.0", "203.0.113.1", "203.0.113.1");
        page.findViewById(R.id.router_config_update).performClick();
        waitFor(configure::isFinishing);
        assertEquals("Static", router.portType);
        back(configure, info);
        assertEquals("请刷新获取最新配置", dialogText());

        info.findViewById(R.id.image_operate).performClick();
        waitFor(() -> !loading(info));
        // The refresh shows a fixed IP with the values just sent.
        assertEquals("工作模式：路由模式\n上网方式：固定IP地址\nWAN口：WAN1\nIP地址：203.0.113.9\n子网掩码：255.255.255.0\n"
                + "网关：203.0.113.1\nDNS：203.0.113.1\n", texts(info, R.id.display_config_list));
    }

    @Test
    public void aPppoePasswordWithAQuoteReachesTheRouter() throws Exception {
        BleMsgConfigInfoActivity info = info();
        info.findViewById(R.id.config_update).performClick();
        BleMsgConfigureActivity configure = next(info, BleMsgConfigureActivity.class);
        View page = page(configure, R.id.router_config_update);
        page.findViewById(R.id.pppoe_title_layout).performClick();
        ((EditText) page.findViewById(R.id.pppoe_accout)).setText("user01");
        ((EditText) page.findViewById(R.id.pppoe_password)).setText("pa\"ss");
        page.findViewById(R.id.router_config_update).performClick();
        waitFor(configure::isFinishing);
        // The double quote reaches the router's password field unchanged.
        assertEquals("pa\"ss", router.passwd);
    }

    @Test
    public void aDefaultDeviceGoesStraightToConfiguringAndTakesABridge() throws Exception {
        // recover() puts the router back on its defaults; after login the info screen starts the
        // configure screen on its own.
        router.recover();
        BleScanConnectActivity scan = login(MsgRouter.PASSWORD);
        BleMsgConfigInfoActivity info = next(scan, BleMsgConfigInfoActivity.class);
        waitFor(() -> shadowOf(info).peekNextStartedActivityForResult() != null);
        BleMsgConfigureActivity configure = next(info, BleMsgConfigureActivity.class);

        // A device on its defaults changes mode without asking to restore them.
        configure.findViewById(R.id.bridge_mode).performClick();
        shadowOf(getMainLooper()).idle();
        // No dialog was shown when the mode changed.
        assertEquals("", dialogText());
        View page = page(configure, R.id.bridge_config_update);
        android.view.ViewGroup ports = (android.view.ViewGroup) page.findViewById(R.id.bridge_interface_layout);
        // The fourth row of the bridge's port list is LAN2; choosing it leaves the router with
        // type Lan and port 2.
        assertEquals("LAN2", ((TextView) ports.getChildAt(3).findViewById(R.id.interface_name)).getText().toString());
        ports.getChildAt(3).performClick();
        type(page, "203.0.113.9", "255.255.255.0", "203.0.113.1", "203.0.113.1");
        page.findViewById(R.id.bridge_config_update).performClick();
        waitFor(configure::isFinishing);
        back(configure, info);
        assertTrue(texts(info, R.id.display_config_list).startsWith("工作模式：桥接模式\n上行口：LAN2\nIP地址：203.0.113.9\n"));
        assertEquals("Lan", router.type);
        assertEquals(2, router.port);
    }

    @Test
    public void changingTheModeOfAConfiguredDeviceRestoresItsDefaults() throws Exception {
        BleMsgConfigInfoActivity info = info();
        // screens holds the screens' controllers in the order they opened, the scan screen first.
        BleScanConnectActivity scan = (BleScanConnectActivity) screens.get(0).get();
        info.findViewById(R.id.config_update).performClick();
        BleMsgConfigureActivity configure = next(info, BleMsgConfigureActivity.class);

        // Cancelling goes back to the router page; agreeing sends RecoverCfg.
        configure.findViewById(R.id.bridge_mode).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(configure.getString(R.string.reboot_device_or_not), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
        shadowOf(getMainLooper()).idle();
        // Cancelling keeps router mode selected.
        assertTrue(configure.findViewById(R.id.router_mode).isSelected());
        configure.findViewById(R.id.bridge_mode).performClick();
        shadowOf(getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        waitFor(configure::isFinishing);
        // Agreeing sends the restore, the configure screen finishes and the router is back on its
        // defaults.
        assertTrue(router.isDefault);

        // The device starts over, so every screen back to the scan lets it go.
        back(configure, info);
        back(info, scan);
        // Back on the scan screen the device list is empty.
        assertEquals(0, ((ListView) scan.findViewById(R.id.bluetooth_device_list)).getAdapter().getCount());
    }

    @Test
    public void aLostLinkAsksToReconnect() throws Exception {
        BleMsgConfigInfoActivity info = info();
        // Taking the router out of range brings the dialog that the device is too far away; it is
        // put back in range before the positive button asks to reconnect.
        router.goOutOfRange();
        waitFor(() -> dialogText().equals(info.getString(R.string.far_from_device)));
        router.putInRange(-60);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        waitFor(() -> !loading(info));
        info.findViewById(R.id.image_operate).performClick();
        waitFor(() -> !loading(info));
        // After reconnecting, a refresh reads the configuration again with no dialog shown.
        assertEquals("", dialogText());
        assertTrue(texts(info, R.id.display_config_list).startsWith("工作模式：路由模式\n"));
    }

    /** Opens the info screen, then leaves the app; the home or recent-apps key first when a reason is given. */
    private ShadowBluetoothGatt leaveTheApp(String reason) throws Exception {
        info();
        // The most recent GATT link to the router's device, which must be connected while the info
        // screen is open.
        List<android.bluetooth.BluetoothGatt> links = shadowOf(router.device).getBluetoothGatts();
        ShadowBluetoothGatt link = Shadow.extract(links.get(links.size() - 1));
        // The scan screen is covered by the info screen; then the user goes home.
        assertTrue(link.isConnected());
        if (reason != null) {
            // The close-system-dialogs broadcast carries the reason the system gives for the home
            // or recent-apps key.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
            shadowOf(getMainLooper()).idle();
        }
        // The second controller in screens, the info screen, is paused and then stopped as leaving
        // the app would, and it is recorded in stopped.
        screens.get(1).pause().stop();
        stopped.add(screens.get(1));
        return link;
    }

    @Test
    public void leavingTheAppClosesTheConnection() throws Exception {
        // With no broadcast first, stopping the screen alone must close the link.
        assertTrue(leaveTheApp(null).isClosed());
    }

    @Test
    public void leavingWithTheHomeKeyClosesTheConnection() throws Exception {
        assertTrue(leaveTheApp("homekey").isClosed());
    }
}
