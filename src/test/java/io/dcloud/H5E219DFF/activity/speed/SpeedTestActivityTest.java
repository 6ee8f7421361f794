/*
 * Robolectric tests of the speed test screen against SpeedTestServer, a server started in the test
 * that answers the list request and, as runsPingDownloadAndUpload checks, counts the bytes it
 * serves and receives. open points the activity at a list URL through the speedtest.service.url
 * system property and waits until the loading view is gone; tearDown clears the property and stops
 * the server, so neither reaches the next test. waitFor runs the main looper in real time because
 * loading and transfers happen on other threads. The last two tests post a handler message and
 * redraw the dial to check how the needle angle and the arc's steps are computed.
 */
package io.dcloud.H5E219DFF.activity.speed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import io.dcloud.H5E219DFF.bean.SpeedTestServiceBean;
import io.dcloud.H5E219DFF.host.SpeedTestServer;
import io.dcloud.H5E219DFF.view.SpeedTestBackgroundView;
import io.dcloud.dianxin.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestActivityTest {

    private SpeedTestServer server;

    @After
    public void tearDown() {
        // Cleared after every test, failed or not, so one test's list URL cannot reach the next.
        System.clearProperty("speedtest.service.url");
        if (server != null) {
            server.stop();
        }
    }

    private SpeedTestActivity open(String listUrl) {
        // Set before the activity is built, so the load that begins during setup reads it.
        System.setProperty("speedtest.service.url", listUrl);
        SpeedTestActivity activity = Robolectric.buildActivity(SpeedTestActivity.class).setup().get();
        // Fails the test if loading has not ended within 10 s.
        assertTrue(waitFor(() -> activity.findViewById(R.id.loading_view).getVisibility() == View.GONE, 10000));
        return activity;
    }

    private SpeedTestActivity openWithServer() {
        server = SpeedTestServer.start();
        return open(server.listUrl());
    }

    /** Runs the main looper in real time until done, or false after millis. */
    public static boolean waitFor(BooleanSupplier done, long millis) {
        // Returns false on timeout instead of failing, so callers assert the result; each turn
        // advances the looper clock by 100 ms so delayed messages come due.
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Interruption ends the wait with an unchecked exception, so callers need not
                // declare it.
                throw new RuntimeException(e);
            }
        }
        return true;
    }

    private static String text(SpeedTestActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static double mbps(String text) {
        // Accepts only a plain decimal with the Mbps suffix: "12.5Mbps" parses to 12.5.
        assertTrue(text, text.matches("[0-9.]+Mbps"));
        return Double.parseDouble(text.replace("Mbps", ""));
    }

    @Test
    public void loadsServerListAndShowsFirstServer() {
        SpeedTestActivity activity = openWithServer();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.service).getVisibility());
        assertEquals("Loopback Stand-in", text(activity, R.id.service));
        assertTrue(activity.findViewById(R.id.start_spead_test).isEnabled());
        // The file to upload already exists and is non-empty once loading ends.
        assertTrue(new File(activity.getFilesDir(), "upload.jpg").length() > 0);
    }

    @Test
    public void noServerListKeepsStartDisabled() throws Exception {
        int port;
        // Port 0 picks a free loopback port; once the socket closes, nothing is listening there,
        // so the list request fails.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        SpeedTestActivity activity = open("http://127.0.0.1:" + port + "/servers");
        assertEquals(View.GONE, activity.findViewById(R.id.service).getVisibility());
        assertFalse(activity.findViewById(R.id.start_spead_test).isEnabled());
    }

    @Test
    public void choosingAServerMakesItCurrent() {
        SpeedTestActivity activity = openWithServer();
        activity.findViewById(R.id.service).performClick();
        // Captures the screen's start-for-result request; 101 is the request code it uses for the
        // picker.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(101, started.requestCode);

        // The picker is built from the very intent the screen sent, which carries the services
        // list.
        SpeedTestServiceActivity picker = Robolectric.buildActivity(SpeedTestServiceActivity.class, started.intent).setup().get();
        shadowOf(getMainLooper()).idle();
        ListView list = picker.findViewById(R.id.service_list);
        // Two servers, and only the current one, the first, is checked.
        assertEquals(2, list.getChildCount());
        assertTrue(((RadioButton) list.getChildAt(0).findViewById(R.id.state)).isChecked());
        assertFalse(((RadioButton) list.getChildAt(1).findViewById(R.id.state)).isChecked());
        assertEquals("Loopback 2Stand-in", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());
        assertEquals("1Km", ((TextView) list.getChildAt(1).findViewById(R.id.juli)).getText().toString());

        // Picking row 1 finishes the picker with result code 102.
        shadowOf(list).performItemClick(1);
        assertTrue(picker.isFinishing());
        assertEquals(102, shadowOf(picker).getResultCode());
        // Delivers the picker's result by hand, as the system would once the picker closes.
        shadowOf(activity).receiveResult(started.intent, 102, shadowOf(picker).getResultIntent());
        assertEquals("Loopback 2 Stand-in", text(activity, R.id.service));

        activity.findViewById(R.id.service).performClick();
        // Opening the picker again passes the list with the choice recorded: only the second entry
        // is marked.
        ArrayList<SpeedTestServiceBean> passed = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableArrayListExtra("services");
        assertFalse(passed.get(0).isState());
        assertTrue(passed.get(1).isState());
    }

    @Test
    public void runsPingDownloadAndUpload() {
        // On port 8080, which the app strips from the host before it pings it.
        server = SpeedTestServer.start(8080);
        SpeedTestActivity activity = open(server.listUrl());
        TextView start = activity.findViewById(R.id.start_spead_test);
        View needle = activity.findViewById(R.id.speed_zhen);
        // Starting disables the button and relabels it while the test runs.
        start.performClick();
        assertEquals("下载测试", start.getText().toString());
        assertFalse(start.isEnabled());

        // Starts at -30, the needle's zero mark, so the first reading above it raises the maximum.
        float[] highest = {-30};
        // Each poll samples the needle angle; the run is over when the button is enabled again.
        assertTrue(waitFor(() -> {
            highest[0] = Math.max(highest[0], needle.getRotation());
            return start.isEnabled();
        }, 40000));
        assertEquals("开始测试", start.getText().toString());
        // Some sample went above 0 degrees, past the end of the first band.
        assertTrue(highest[0] > 0);
        String ping = text(activity, R.id.ping_text);
        assertTrue(ping, ping.matches("[0-9.]+ms"));
        assertTrue(mbps(text(activity, R.id.down_text)) > 0);
        assertTrue(mbps(text(activity, R.id.up_text)) > 0);
        // Traffic went through the server in both directions.
        assertTrue(server.bytesServed() > 0 && server.bytesReceived() > 0);
    }

    @Test
    public void needleMovesUpFromZeroMarkBelowOneMbit() {
        SpeedTestActivity activity = openWithServer();
        // first download tick: 131072 bits in half a second = 0.25 Mbit/s, a quarter of the first band
        Message.obtain(activity.mHandler, 10086, 131072L).sendToTarget();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Zero mark -30 plus a quarter of the 30-degree first band: -30 + 7.5 = -22.5.
        assertEquals(-22.5f, activity.findViewById(R.id.speed_zhen).getRotation(), 0.01f);
    }

    /** Redraws between two steps start no second chain of steps: one step an interval. */
    @Test
    public void dialArcTakesOneStepAnInterval() {
        SpeedTestActivity activity = openWithServer();
        SpeedTestBackgroundView arc = activity.findViewById(R.id.speed_bg);
        // Lets the arc settle from its starting value before that value is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // mCurrValue is read by reflection because the view exposes no getter for it.
        float from = ReflectionHelpers.getField(arc, "mCurrValue");
        // ten steps of 6 degrees, 30 ms apart
        arc.setValue(from - 60);
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // Two redraws before the first step is due; neither may schedule an extra step.
        arc.draw(canvas);
        arc.draw(canvas);
        // 35 ms covers one 30 ms interval, so exactly one 6-degree step is taken; a second chain
        // would have made it two.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(35));
        assertEquals(from - 6, (float) ReflectionHelpers.getField(arc, "mCurrValue"), 0);
    }
}
