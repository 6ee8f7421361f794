package io.dcloud.H5E219DFF.activity.ble;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.dcloud.H5E219DFF.host.MsgRouter;
import io.dcloud.H5E219DFF.host.Phone;
import io.dcloud.dianxin.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BleMsgRouterTest {

    private MsgRouter router;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        ValueAnimator.setDurationScale(0);
        Phone.allowBleScan(RuntimeEnvironment.getApplication());
        router = new MsgRouter();
        router.putInRange();
    }

    @After
    public void tearDown() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        shadowOf(getMainLooper()).idle();
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** Opens the screen that from started for a result, as the system would. */
    private <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return open(cls, intent);
    }

    /** Hands the finished screen's result back to the one that started it. */
    private void back(Activity child, Activity parent) {
        assertTrue(child.isFinishing());
        ShadowActivity shadow = shadowOf(child);
        shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        shadowOf(getMainLooper()).idle();
    }

    private void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static boolean loading(Activity activity) {
        return activity.findViewById(R.id.loading_view).getVisibility() == View.VISIBLE;
    }

    private static String texts(Activity activity, int listId) {
        ListView list = (ListView) activity.findViewById(listId);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.append(((TextView) row.findViewById(R.id.config_title)).getText())
                    .append(((TextView) row.findViewById(R.id.config_value)).getText()).append('\n');
        }
        return rows.toString();
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString() : "";
    }

    /** Scans, taps the router, types the password: the scan screen, with the login answered. */
    private BleScanConnectActivity login(String password) throws Exception {
        BleScanConnectActivity scan = open(BleScanConnectActivity.class, null);
        scan.findViewById(R.id.scan_layout).performClick();
        ListView devices = (ListView) scan.findViewById(R.id.bluetooth_device_list);
        waitFor(() -> devices.getAdapter().getCount() == 1);
        View row = devices.getAdapter().getView(0, null, devices);
        assertEquals(MsgRouter.NAME, ((TextView) row.findViewById(R.id.device_name)).getText().toString());
        assertEquals(scan.getString(R.string.ble_stop), ((TextView) scan.findViewById(R.id.scan_describe)).getText().toString());

        devices.performItemClick(row, 0, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txt_edit) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(scan.getString(R.string.ble_scan), ((TextView) scan.findViewById(R.id.scan_describe)).getText().toString());
        ((EditText) dialog.findViewById(R.id.txt_edit)).setText(password);
        dialog.findViewById(R.id.btn_neg).performClick();
        waitFor(() -> !loading(scan));
        return scan;
    }

    private BleMsgConfigInfoActivity info() throws Exception {
        BleScanConnectActivity scan = login(MsgRouter.PASSWORD);
        BleMsgConfigInfoActivity info = next(scan, BleMsgConfigInfoActivity.class);
        waitFor(() -> !loading(info));
        return info;
    }

    @Test
    public void scanConnectLoginAndReadTheConfiguration() throws Exception {
        BleMsgConfigInfoActivity info = info();
        assertEquals(MsgRouter.NAME, ((TextView) info.findViewById(R.id.title_name)).getText().toString());
        assertEquals("工作模式：路由模式\n上网方式：自动获取IP地址\nWAN口：WAN1\nIP地址：198.51.100.20\n子网掩码：255.255.255.0\n"
                + "网关：198.51.100.1\nDNS：198.51.100.1\n", texts(info, R.id.display_config_list));

        // A bridge set elsewhere shows on refresh.
        router.workMode = "Bridge";
        router.type = "Lan";
        router.port = 2;
        info.findViewById(R.id.image_operate).performClick();
        waitFor(() -> !loading(info));
        assertTrue(texts(info, R.id.display_config_list).startsWith("工作模式：桥接模式\n上行口：LAN2\n"));
    }

    @Test
    public void aWrongPasswordGivesTheLoginFailure() throws Exception {
        BleScanConnectActivity scan = login("wrong");
        assertEquals("登陆失败，请重新登陆", dialogText());
        assertEquals(null, shadowOf(scan).getNextStartedActivity());
    }
}
