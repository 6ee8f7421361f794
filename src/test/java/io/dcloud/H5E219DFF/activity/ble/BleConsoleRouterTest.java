package io.dcloud.H5E219DFF.activity.ble;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import io.dcloud.H5E219DFF.host.ConsoleRouter;
import io.dcloud.dianxin.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BleConsoleRouterTest extends BleScreens {

    private ConsoleRouter device;

    @Test
    public void theRouterAsksForItsLoginThenOpensTheRouterMenu() throws Exception {
        device = ConsoleRouter.router();
        device.putInRange();
        BleScanConnectActivity scan = scanAndTap("Router2");
        password("wrong");
        waitFor(() -> dialogText().equals("登陆失败，请重新登陆"));
        assertNull(shadowOf(scan).peekNextStartedActivityForResult());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos));

        // Tapping the connected router again starts over at the login.
        ListView devices = (ListView) scan.findViewById(R.id.bluetooth_device_list);
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        password(ConsoleRouter.PASSWORD);
        waitFor(() -> shadowOf(scan).peekNextStartedActivityForResult() != null);
        BleRouterActivity menu = next(scan, BleRouterActivity.class);
        ListView rows = (ListView) menu.findViewById(R.id.config_description_list);
        assertEquals(5, rows.getAdapter().getCount());
    }

    @Test
    public void theFirewallOpensItsInterfaceScreenWithoutALogin() throws Exception {
        device = ConsoleRouter.firewall();
        device.putInRange();
        BleScanConnectActivity scan = scanAndTap("Firewall");
        waitFor(() -> shadowOf(scan).peekNextStartedActivityForResult() != null);
        BleSafeInterfaceActivity safe = next(scan, BleSafeInterfaceActivity.class);
        assertEquals("Firewall", ((TextView) safe.findViewById(R.id.title_name)).getText().toString());
    }
}
