/*
 * Robolectric tests that walk the app's Bluetooth screens against ConsoleRouter devices, a router
 * or a firewall, each put in range before a scan. A test scans and taps the device, answers the
 * console login where one is asked for, then opens screens one after another by tapping rows and
 * buttons and typing into fields. It then checks the texts, dialogs and toasts shown, and also the
 * device's configuration, which is kept as sections keyed by their header line with the empty key
 * holding top-level lines, so tests can seed lines or look for them directly. routerMenu(), row()
 * and pick() chain these steps for the router's later screens.
 */
package io.dcloud.H5E219DFF.activity.ble;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.dcloud.H5E219DFF.host.ConsoleRouter;
import io.dcloud.H5E219DFF.view.SwitchView;
import io.dcloud.dianxin.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BleConsoleRouterTest extends BleScreens {

    /**
     * The current test's device, kept in a field so lambdas and later steps can read and change
     * its configuration.
     */
    private ConsoleRouter device;

    @Test
    public void theRouterAsksForItsLoginThenOpensTheRouterMenu() throws Exception {
        device = ConsoleRouter.router();
        device.putInRange(-60);
        BleScanConnectActivity scan = scanAndTap("Router2");
        // With a wrong password a dialog says login failed and asks to log in again; the scan
        // screen stops loading and no next screen is started.
        password("wrong");
        waitFor(() -> dialogText().equals("登陆失败，请重新登陆"));
        assertFalse(loading(scan));
        assertNull(shadowOf(scan).peekNextStartedActivityForResult());
        // The positive button closes the failure dialog before the device is tapped again.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos));

        // Tapping the connected router again starts over at the login.
        ListView devices = (ListView) scan.findViewById(R.id.bluetooth_device_list);
        // Row 0 is the same router; tapping it again asks for the login once more, and the right
        // password leads on to the router menu.
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        password(ConsoleRouter.PASSWORD);
        waitFor(() -> shadowOf(scan).peekNextStartedActivityForResult() != null);
        BleRouterActivity menu = next(scan, BleRouterActivity.class);
        ListView rows = (ListView) menu.findViewById(R.id.config_description_list);
        // Five rows: the four settings screens checked in the menu test, then the reset at
        // position 4.
        assertEquals(5, rows.getAdapter().getCount());
    }

    @Test
    public void theFirewallOpensItsInterfaceScreenWithoutALogin() throws Exception {
        device = ConsoleRouter.firewall();
        device.putInRange(-60);
        BleScanConnectActivity scan = scanAndTap("Firewall");
        // The firewall goes from the scan straight to its interface screen; no password step comes
        // before the wait.
        waitFor(() -> shadowOf(scan).peekNextStartedActivityForResult() != null);
        BleSafeInterfaceActivity safe = next(scan, BleSafeInterfaceActivity.class);
        // The title shows the device's name.
        assertEquals("Firewall", ((TextView) safe.findViewById(R.id.title_name)).getText().toString());
    }

    /** The router's menu, reached through the scan screen and the console login. */
    private BleRouterActivity routerMenu() throws Exception {
        device = ConsoleRouter.router();
        device.putInRange(-60);
        BleScanConnectActivity scan = scanAndTap("Router2");
        password(ConsoleRouter.PASSWORD);
        // The login answer arrives later, so this waits until the scan screen has started a screen
        // for result.
        waitFor(() -> shadowOf(scan).peekNextStartedActivityForResult() != null);
        return next(scan, BleRouterActivity.class);
    }

    /** Taps the menu row and opens the screen it starts, once that screen is done reading. */
    private <T extends Activity> T row(BleRouterActivity menu, int position, Class<T> cls) throws Exception {
        ListView rows = (ListView) menu.findViewById(R.id.config_description_list);
        // The row's view is built from the adapter as the list would build it, and the click
        // passes the position as both position and id.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        T screen = next(menu, cls);
        // The returned screen has finished its first read, so its fields are ready to check.
        waitFor(() -> !loading(screen));
        return screen;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Picks the interface in the interface screen's popup; its configuration is then read. */
    private void pick(Activity screen, int position) throws Exception {
        // The popup is found as the application's latest popup window, so it must be read right
        // after the tap that opens it.
        tap(screen.findViewById(R.id.interface_select));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView list = (ListView) popup.findViewById(R.id.interface_list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Confirming with the sure button starts the read of the chosen interface; waiting for
        // loading to end makes the new rows ready.
        tap(popup.findViewById(R.id.sure));
        waitFor(() -> !loading(screen));
    }

    private static String rows(Activity screen) {
        return texts(screen, R.id.interface_config_info_list);
    }

    @Test
    public void theMenuOpensEachScreenAndResetsTheRouter() throws Exception {
        BleRouterActivity menu = routerMenu();
        ListView rows = (ListView) menu.findViewById(R.id.config_description_list);
        Class<?>[] screens = {BleRouterInterfaceActivity.class, BleRouterLanActivity.class,
                BleRouterServerSetttingActivity.class, BleRouterAdminSettingActivity.class};
        // Rows 0 to 3 each start their own screen for result; getNextStartedActivityForResult also
        // takes that start off the queue, so each check sees only its own row's intent.
        for (int i = 0; i < screens.length; i++) {
            rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivityForResult().intent.getComponent().getClassName());
        }
        // A top-level line seeded before the reset must be gone after it; row 4 also finishes the
        // menu and shows a toast saying the device will restart and Bluetooth will disconnect.
        device.config.get("").add("dns server 203.0.113.53");
        rows.performItemClick(rows.getAdapter().getView(4, null, rows), 4, 4);
        waitFor(menu::isFinishing);
        assertEquals("设备即将重启，蓝牙会断开连接", ShadowToast.getTextOfLatestToast());
        assertFalse(device.config.get("").contains("dns server 203.0.113.53"));
    }

    @Test
    public void aStaticAddressSetOnAWanPortReadsBackAsStatic() throws Exception {
        BleRouterInterfaceActivity ports = row(routerMenu(), 0, BleRouterInterfaceActivity.class);
        pick(ports, 0);
        // Port 0 first reads as obtaining its IP automatically, with the device's default address,
        // mask, gateway and DNS.
        assertEquals("上网方式自动获取IP地址\nIP地址198.51.100.20\n子网掩码255.255.255.0\n网关地址198.51.100.1\n"
                + "DNS地址198.51.100.1\n", rows(ports));

        tap(ports.findViewById(R.id.config_update));
        // The intent that opens the WAN screen carries no file descriptors, and the screen opened
        // from it shows the port's name GE1/0/1.
        assertFalse(shadowOf(ports).peekNextStartedActivityForResult().intent.hasFileDescriptors());
        BleRouterWlanActivity wan = next(ports, BleRouterWlanActivity.class);
        assertEquals("GE1/0/1", text(wan, R.id.title_name));
        // NAT is on; switching it off goes to the device at once.
        tap(wan.findViewById(R.id.nat_switch));
        // The toast reports NAT off, and the port's interface section no longer holds the nat
        // outbound line.
        waitFor(() -> "NAT已关闭".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(device.config.get("interface GigabitEthernet1/0/1").contains("nat outbound"));

        // Static mode is chosen and a DNS with only three parts is refused with a toast asking for
        // a correct DNS server address; no wait follows the tap, so the check comes before
        // anything is sent.
        tap(wan.findViewById(R.id.static_title_layout));
        type(wan, R.id.ip_address, "203.0.113.9");
        type(wan, R.id.mask, "255.255.255.0");
        type(wan, R.id.gateway, "203.0.113.1");
        type(wan, R.id.dns, "203.0.113");
        tap(wan.findViewById(R.id.config_update));
        assertEquals("请输入正确的DNS服务器地址", ShadowToast.getTextOfLatestToast());
        type(wan, R.id.dns, "203.0.113.53");
        tap(wan.findViewById(R.id.config_update));
        // The valid form is sent and the WAN screen finishes; back on the interface screen, a
        // dialog asks for a refresh to get the latest configuration.
        waitFor(wan::isFinishing);
        back(wan, ports);
        assertEquals("请刷新获取最新配置", dialogText());

        // The refresh icon reads the port again, and it now shows a fixed IP with the typed
        // values.
        tap(ports.findViewById(R.id.image_operate));
        waitFor(() -> !loading(ports));
        assertEquals("上网方式固定IP地址\nIP地址203.0.113.9\n子网掩码255.255.255.0\n网关地址203.0.113.1\n"
                + "DNS地址203.0.113.53\n", rows(ports));
    }

    @Test
    public void theLanSettingsAreWrittenAndReadBack() throws Exception {
        BleRouterActivity menu = routerMenu();
        BleRouterLanActivity lan = row(menu, 1, BleRouterLanActivity.class);
        assertEquals("192.168.1.1", text(lan, R.id.ip_address));
        assertEquals("255.255.255.0", text(lan, R.id.mask_address));
        assertEquals("192.168.1.100", text(lan, R.id.min_ip_address));
        assertTrue(((SwitchView) lan.findViewById(R.id.dhcp_switch)).isOpened());
        assertFalse(((SwitchView) lan.findViewById(R.id.intelligent_limit_switch)).isOpened());
        // A pasted text with two parts that are no numbers is taken back.
        type(lan, R.id.ip_address, "");
        // The field is cleared first so the pasted text is the whole content; the field must be
        // empty again afterwards.
        type(lan, R.id.ip_address, "a.b");
        assertEquals("", text(lan, R.id.ip_address));

        type(lan, R.id.ip_address, "10.8.0.1");
        type(lan, R.id.mask_address, "255.255.0.0");
        type(lan, R.id.min_ip_address, "10.8.0.10");
        type(lan, R.id.max_ip_address, "");
        // An empty end address is caught before sending, with a dialog asking for the end IP
        // address.
        tap(lan.findViewById(R.id.config_update));
        assertEquals("请输入结束IP地址", dialogText());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos));
        // The device refuses a range that ends below its start.
        type(lan, R.id.max_ip_address, "10.8.0.5");
        // The device answers after loading ends, and the dialog says sending the configuration
        // failed; the negative button closes it.
        tap(lan.findViewById(R.id.config_update));
        waitFor(() -> !loading(lan));
        assertEquals("配置下发失败", dialogText());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg));
        type(lan, R.id.max_ip_address, "10.8.1.99");
        tap(lan.findViewById(R.id.config_update));
        waitFor(() -> !loading(lan));
        // Each switch is sent at once; the toasts confirm that the DHCP server was turned off and
        // the smart rate limit turned on.
        tap(lan.findViewById(R.id.dhcp_switch));
        waitFor(() -> "DHCP Server 关闭成功".equals(ShadowToast.getTextOfLatestToast()));
        tap(lan.findViewById(R.id.intelligent_limit_switch));
        waitFor(() -> "智能限速开启成功".equals(ShadowToast.getTextOfLatestToast()));

        // Leaving and opening row 1 again reads every value back from the device.
        lan.finish();
        back(lan, menu);
        BleRouterLanActivity again = row(menu, 1, BleRouterLanActivity.class);
        assertEquals("10.8.0.1", text(again, R.id.ip_address));
        assertEquals("255.255.0.0", text(again, R.id.mask_address));
        assertEquals("10.8.1.99", text(again, R.id.max_ip_address));
        assertFalse(((SwitchView) again.findViewById(R.id.dhcp_switch)).isOpened());
        assertTrue(((SwitchView) again.findViewById(R.id.intelligent_limit_switch)).isOpened());
    }

    @Test
    public void theServicesAreReadAndSwitched() throws Exception {
        BleRouterActivity menu = routerMenu();
        // Telnet's undo line reads as off, though the user may use telnet.
        device.config.get("").add("undo telnet server enable");
        // The admin user's section is given telnet as a service type.
        device.config.get("local-user admin class manage").add("service-type telnet");
        BleRouterServerSetttingActivity services = row(menu, 2, BleRouterServerSetttingActivity.class);
        // Bluetooth and web read as on, telnet as off.
        assertTrue(((SwitchView) services.findViewById(R.id.ble_switch)).isOpened());
        assertTrue(((SwitchView) services.findViewById(R.id.web_switch)).isOpened());
        assertFalse(((SwitchView) services.findViewById(R.id.telnet_switch)).isOpened());

        // Telnet goes from off to on and web from on to off, each confirmed by its toast.
        tap(services.findViewById(R.id.telnet_switch));
        waitFor(() -> "开启Telnet服务成功".equals(ShadowToast.getTextOfLatestToast()));
        tap(services.findViewById(R.id.web_switch));
        waitFor(() -> "关闭Web服务成功".equals(ShadowToast.getTextOfLatestToast()));

        services.finish();
        back(services, menu);
        // So does the web server's; telnet with no vty lines of its own stays on.
        device.config.get("").add("undo ip http enable");
        // With the vty section removed, the reread must show telnet on while web shows off.
        device.config.remove("line vty 0 63");
        BleRouterServerSetttingActivity again = row(menu, 2, BleRouterServerSetttingActivity.class);
        assertTrue(((SwitchView) again.findViewById(R.id.telnet_switch)).isOpened());
        assertFalse(((SwitchView) again.findViewById(R.id.web_switch)).isOpened());
    }

    @Test
    public void theAdminPasswordIsCheckedThenSet() throws Exception {
        BleRouterAdminSettingActivity admin = row(routerMenu(), 3, BleRouterAdminSettingActivity.class);
        tap(admin.findViewById(R.id.config_update));
        // An empty password gets a dialog asking for a password first, and "new pass" is refused
        // as not meeting the rules.
        assertEquals("请先输入密码", dialogText());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos));
        type(admin, R.id.password, "new pass");
        tap(admin.findViewById(R.id.config_update));
        assertEquals("密码不符合规范", dialogText());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos));

        // NewPass1 is accepted and ends up in the admin user's section as a simple password line.
        type(admin, R.id.password, "NewPass1");
        tap(admin.findViewById(R.id.config_update));
        waitFor(() -> !loading(admin));
        assertTrue(device.config.get("local-user admin class manage").contains("password simple NewPass1"));
    }

    @Test
    public void theFirewallTakesAPppoeWanAndItsSecurityPolicy() throws Exception {
        device = ConsoleRouter.firewall();
        device.putInRange(-60);
        BleScanConnectActivity scan = scanAndTap("Firewall");
        waitFor(() -> shadowOf(scan).peekNextStartedActivityForResult() != null);
        BleSafeInterfaceActivity ports = next(scan, BleSafeInterfaceActivity.class);
        waitFor(() -> !loading(ports));
        // Interface 1 is picked and at first reads as unconfigured.
        pick(ports, 1);
        assertEquals("上网方式未配置\n", rows(ports));

        tap(ports.findViewById(R.id.config_update));
        // The intent to the WAN screen carries no file descriptors; the PPPoE account and password
        // are filled in there and saved.
        assertFalse(shadowOf(ports).peekNextStartedActivityForResult().intent.hasFileDescriptors());
        BleSafeConfigAvtivity wan = next(ports, BleSafeConfigAvtivity.class);
        type(wan, R.id.pppoe_accout, "user01");
        type(wan, R.id.pppoe_password, "pw0001");
        tap(wan.findViewById(R.id.config_update));
        waitFor(wan::isFinishing);
        back(wan, ports);
        // Saving puts GE1/0/2 into the untrust security zone and adds a security-policy rule
        // section, which is found by its header line.
        assertTrue(device.config.get("security-zone name untrust").contains("import interface GE1/0/2"));
        assertTrue(device.config.containsKey("security-policy ip rule 3 name dhcp"));

        tap(ports.findViewById(R.id.image_operate));
        waitFor(() -> !loading(ports));
        // The reread shows PPPoE dialing with the account user01.
        assertEquals("上网方式PPPoE拨号\nPPPoE账号user01\n", rows(ports));
    }
}
