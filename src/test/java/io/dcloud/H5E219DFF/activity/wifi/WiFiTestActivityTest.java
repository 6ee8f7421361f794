/*
 * Robolectric tests of WiFiTestActivity's shared header and local-map page. They cover the SSID
 * text following connectivity changes, the dialog shown when Wi-Fi is off, keeping the tabs and
 * pager in step, the operate popup, retrying and choosing a speed-test server, and importing a
 * floor plan before starting a test. The static open and pickImage are also used by
 * IpalmapPagerTest. open sets the network through Phone, points the activity at a server list
 * through a system property, builds the activity and pumps the main looper until the loading view
 * hides. setUp resets MyWifiManager's singleton by reflection, and tearDown clears the property
 * and stops the server only when a test started one.
 */
package io.dcloud.H5E219DFF.activity.wifi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import io.dcloud.H5E219DFF.activity.speed.SpeedTestServiceActivity;
import io.dcloud.H5E219DFF.bean.SpeedTestServiceBean;
import io.dcloud.H5E219DFF.host.Phone;
import io.dcloud.H5E219DFF.host.SpeedTestServer;
import io.dcloud.H5E219DFF.manager.MyWifiManager;
import io.dcloud.dianxin.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WiFiTestActivityTest {

    private SpeedTestServer server;

    /** MyWifiManager keeps the first test's application, as a process keeps its one application. */
    @Before
    public void setUp() throws Exception {
        // Robolectric gives each test a new application, so the static field is nulled before each
        // test; passing null as the target works because the field is static.
        Field instance = MyWifiManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        System.clearProperty("speedtest.service.url");
        // Some tests, such as wifiOffAsksToConnectAndOpensWifiSettings, never start a server, so
        // the field can still be null here.
        if (server != null) {
            server.stop();
        }
    }

    /** Opens the entry with the phone on Wi-Fi (or not) and the server list at listUrl. */
    static WiFiTestActivity open(int network, String listUrl, Intent intent) {
        // Tests pass -1 for no network and ConnectivityManager.TYPE_WIFI for Wi-Fi.
        Phone.connect(RuntimeEnvironment.getApplication(), network);
        System.setProperty("speedtest.service.url", listUrl);
        // setup() runs the lifecycle to resumed, and the server list fetch carries on in the
        // background.
        WiFiTestActivity activity = Robolectric.buildActivity(WiFiTestActivity.class, intent).setup().get();
        // The wait ends when loading hides or after 10 s of wall time. It does not assert, so
        // tests that expect a failed fetch still get the activity and check its state themselves.
        long end = System.currentTimeMillis() + 10000;
        while (activity.findViewById(R.id.loading_view).getVisibility() != View.GONE && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return activity;
    }

    private WiFiTestActivity openOnWifi() {
        server = SpeedTestServer.start();
        return open(ConnectivityManager.TYPE_WIFI, server.listUrl(), null);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String unusedUrl() throws Exception {
        // Port 0 lets the system pick a free loopback port. The socket closes on return, so the
        // URL names a port that nothing in the test listens on.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/servers";
        }
    }

    /** Imports a floor plan through the picker, as the image picker would hand it back. */
    static File pickImage(WiFiTestActivity activity) throws Exception {
        activity.findViewById(R.id.local_select_image).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(201, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        File picked = new File(activity.getCacheDir(), "plan.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 40x30 PNG at quality 100 is written into the cache directory and handed back as a
            // file Uri, as a picker would return it.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        return picked;
    }

    private static void assertNothingStartedButPicker(Activity activity) {
        // The loop drains every started intent. Anything other than a GET_CONTENT picker fails the
        // test, with the intent's text as the message.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertEquals(started.toString(), Intent.ACTION_GET_CONTENT, started.getAction());
        }
    }

    @Test
    public void showsSsidAndCurrentServerOnBothPages() {
        WiFiTestActivity activity = openOnWifi();
        assertEquals("已连接SSID", text(activity, R.id.connected_discr));
        assertEquals(Phone.SSID, text(activity, R.id.ssid_name));
        assertEquals("Loopback Stand-in", text(activity, R.id.local_service));
        assertEquals("Loopback Stand-in", text(activity, R.id.ipalmap_service));
        // Opening the activity also leaves a non-empty upload.jpg in its files directory.
        assertTrue(new File(activity.getFilesDir(), "upload.jpg").length() > 0);
    }

    @Test
    public void followsDisconnectAndReconnect() {
        WiFiTestActivity activity = openOnWifi();
        // Dropping the network and idling delivers the change, so the header switches to its
        // disconnected texts without reopening.
        Phone.connect(activity, -1);
        shadowOf(getMainLooper()).idle();
        assertEquals("请连接WiFi", text(activity, R.id.connected_discr));
        assertEquals(View.GONE, activity.findViewById(R.id.ssid_name).getVisibility());
        assertEquals("连接WiFi", text(activity, R.id.change_ssid));

        Phone.connect(activity, ConnectivityManager.TYPE_WIFI);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ssid_name).getVisibility());
        assertEquals(Phone.SSID, text(activity, R.id.ssid_name));
        assertEquals("切换", text(activity, R.id.change_ssid));
    }

    @Test
    public void wifiOffAsksToConnectAndOpensWifiSettings() throws Exception {
        // With no network and an unreachable list, opening shows the connect dialog; its positive
        // button starts the Wi-Fi settings screen.
        WiFiTestActivity activity = open(-1, unusedUrl(), null);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("请先连接WiFi", ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());
        dialog.findViewById(R.id.btn_pos).performClick();
        assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals("请连接WiFi", text(activity, R.id.connected_discr));
    }

    @Test
    public void tabsAndSwipeSwitchPages() {
        WiFiTestActivity activity = openOnWifi();
        ViewPager pager = activity.findViewById(R.id.map_view_pager);
        View local = activity.findViewById(R.id.local);
        View ipalmap = activity.findViewById(R.id.ipalmap);
        assertTrue(local.isSelected());

        // The tab click moves the pager to page 1 and swaps the selected state. Setting the pager
        // back to page 0 swaps it again, so both directions stay in step.
        ipalmap.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(ipalmap.isSelected());
        assertFalse(local.isSelected());

        pager.setCurrentItem(0);
        shadowOf(getMainLooper()).idle();
        assertTrue(local.isSelected());
        assertFalse(ipalmap.isSelected());
    }

    @Test
    public void operatePopupOpensHistoryAndSettings() {
        WiFiTestActivity activity = openOnWifi();
        activity.findViewById(R.id.image_operate).performClick();
        // The popup is read from the application's shadow. The second click reuses the same
        // variable, so the test assumes the same popup shows again.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.history).performClick();
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertEquals(WifiTestHistoryActivity.class.getName(), history.getComponent().getClassName());
        // History receives the current server, which is the list's first entry, id 1.
        assertEquals(1, ((SpeedTestServiceBean) history.getParcelableExtra("service")).getId());

        activity.findViewById(R.id.image_operate).performClick();
        popup.getContentView().findViewById(R.id.setting).performClick();
        assertEquals(WifiTestSettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Choosing an entry also dismisses the popup.
        assertFalse(popup.isShowing());
    }

    @Test
    public void speedStripRetriesThenOpensServerChoice() throws Exception {
        server = SpeedTestServer.start();
        // a reply that is no server list is a failed fetch
        WiFiTestActivity activity = open(ConnectivityManager.TYPE_WIFI, server.listUrl().replace("/servers", "/speedtest/upload.php"), null);
        // The loading view hides even though the fetch failed, and the strip shows its retry text.
        assertEquals(View.GONE, activity.findViewById(R.id.loading_view).getVisibility());
        assertEquals("点击重新获取", text(activity, R.id.local_service));

        // The working URL is restored before the click, so the strip's retry fetches the real
        // list.
        System.setProperty("speedtest.service.url", server.listUrl());
        activity.findViewById(R.id.local_speed_service_layout).performClick();
        long end = System.currentTimeMillis() + 10000;
        // The test polls until the name appears, with the same 10 s wall-time limit as open.
        while (!text(activity, R.id.local_service).equals("Loopback Stand-in") && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("Loopback Stand-in", text(activity, R.id.ipalmap_service));

        // Once a list is loaded, the same strip click starts the server choice for result 102 and
        // passes both listed servers.
        activity.findViewById(R.id.local_speed_service_layout).performClick();
        ShadowActivity.IntentForResult choice = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SpeedTestServiceActivity.class.getName(), choice.intent.getComponent().getClassName());
        assertEquals(102, choice.requestCode);
        assertEquals(2, choice.intent.getParcelableArrayListExtra("services").size());

        // picking the second server shows its name on both pages
        SpeedTestServiceActivity picker = Robolectric.buildActivity(SpeedTestServiceActivity.class, choice.intent).setup().get();
        shadowOf((ListView) picker.findViewById(R.id.service_list)).performItemClick(1);
        // The picker's own result intent is fed back under request 102.
        shadowOf(activity).receiveResult(choice.intent, 102, shadowOf(picker).getResultIntent());
        assertEquals("Loopback 2 Stand-in", text(activity, R.id.local_service));
        assertEquals("Loopback 2 Stand-in", text(activity, R.id.ipalmap_service));
    }

    @Test
    public void pickedImageIsShownAndStartGoesToPointSelection() throws Exception {
        WiFiTestActivity activity = openOnWifi();
        pickImage(activity);
        assertNotNull(((ImageView) activity.findViewById(R.id.local_preview)).getDrawable());

        activity.findViewById(R.id.local_start_test).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WifiTestSelectPointActivity.class.getName(), next.getComponent().getClassName());
        // The default is true, so the assertion only passes when the extra is present and false on
        // the local page.
        assertFalse(next.getBooleanExtra("ipalmap", true));
        assertEquals(Phone.SSID, next.getStringExtra("ssid"));
        assertEquals(1, ((SpeedTestServiceBean) next.getParcelableExtra("service")).getId());
        File image = new File(next.getStringExtra("imagePath"));
        // The image path lies in the files directory, not the cache where pickImage wrote the
        // file.
        assertEquals(activity.getFilesDir(), image.getParentFile());
        assertTrue(image.length() > 0);
    }

    @Test
    public void startIsRefusedWithoutImageSsidOrServer() throws Exception {
        WiFiTestActivity activity = openOnWifi();
        activity.findViewById(R.id.local_start_test).performClick();
        assertEquals("请先导入本地地图", ShadowToast.getTextOfLatestToast());

        // content that is no image imports nothing
        File text = new File(activity.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("no image".getBytes());
        }
        activity.findViewById(R.id.local_select_image).performClick();
        // Here the started intent comes from getNextStartedActivity, not the for-result variant,
        // and it is passed straight back to receiveResult.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        activity.findViewById(R.id.local_start_test).performClick();
        assertEquals("请先导入本地地图", ShadowToast.getTextOfLatestToast());

        pickImage(activity);
        // With a valid image but no Wi-Fi, start shows a different toast and still starts nothing.
        Phone.connect(activity, -1);
        shadowOf(getMainLooper()).idle();
        activity.findViewById(R.id.local_start_test).performClick();
        assertEquals("请连接需要测试的WiFi", ShadowToast.getTextOfLatestToast());
        assertNothingStartedButPicker(activity);

        // This second activity has Wi-Fi and an image but an unreachable list, so only the missing
        // server blocks start. The server from openOnWifi keeps running until tearDown.
        WiFiTestActivity noServer = open(ConnectivityManager.TYPE_WIFI, unusedUrl(), null);
        pickImage(noServer);
        noServer.findViewById(R.id.local_start_test).performClick();
        assertEquals("没有获取到网速测试服务器", ShadowToast.getTextOfLatestToast());
        assertNothingStartedButPicker(noServer);
    }
}
