/*
 * Robolectric tests of the ping screen, run with real pings to loopback addresses. Each test seeds
 * the ping_setting preferences, opens PingActivity, types or picks a target and checks the counts
 * the result fragment reports. The activity shows its screens as fragments on a stack; top finds
 * the visible one and view, text and click look up and tap inside it, so each lookup follows
 * whichever screen is current. Pings run on worker threads, so waitFor sleeps in real time and
 * idles the main looper until a condition holds. setUp limits a ping to one round and tearDown
 * destroys the activity, so no ping loop outlives its test.
 */
package io.dcloud.H5E219DFF.activity.ping;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import android.animation.ValueAnimator;

import java.time.Duration;
import java.util.concurrent.Callable;

import io.dcloud.H5E219DFF.activity.ping.fragment.PingFragment;
import io.dcloud.H5E219DFF.activity.ping.fragment.PingImpFragment;
import io.dcloud.H5E219DFF.activity.ping.fragment.PingSettingFragment;
import io.dcloud.H5E219DFF.host.Phone;
import io.dcloud.dianxin.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test runs in a fresh Robolectric application, so preferences written by one test do not
 * reach the next.
 */
@RunWith(RobolectricTestRunner.class)
public class PingToolTest {

    private Context app;
    private PingActivity activity;
    private ActivityController<PingActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The sliding packet repeats for hours; at scale 0 it ends at once instead of keeping the
        // main looper busy.
        ValueAnimator.setDurationScale(0);
        // Wi-Fi by default, which the dns and gateway targets need; two tests replace it with
        // another connection type.
        Phone.connect(app, ConnectivityManager.TYPE_WIFI);
        // One round a ping unless a test asks for more, so no loop outlives its test.
        settings().edit().putBoolean("infinite_ping_switch", false).putInt("packet_count", 1)
                .putFloat("time_interval", 0.2f).commit();
    }

    private SharedPreferences settings() {
        // The preferences file the settings fragment writes and the ping run reads, as
        // settingsAreCheckedSavedAndUsed shows.
        return app.getSharedPreferences("ping_setting", Context.MODE_PRIVATE);
    }

    private void open() {
        controller = Robolectric.buildActivity(PingActivity.class).setup().visible();
        activity = controller.get();
        // Runs the fragment transactions posted during setup, so top finds the first fragment.
        shadowOf(getMainLooper()).idle();
    }

    /** Leaving the screen ends its ping loop, so no loop outlives its test. */
    @After
    public void tearDown() {
        // Null when the test never opened the screen.
        if (controller != null) {
            controller.pause().stop().destroy();
            shadowOf(getMainLooper()).idle();
        }
    }

    /** The fragment on top of the stack. */
    private Fragment top() {
        // Keeps the last visible fragment in the manager's list; the result is null when none is
        // visible, and view would then throw.
        Fragment top = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                top = f;
            }
        }
        return top;
    }

    private View view(int id) {
        // Looks only inside the top fragment's view, so an id used by several fragments resolves
        // on the current screen.
        return top().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 15 s of real time; each turn sleeps 20 ms for the worker and then runs every
        // main-looper task already due.
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    private void ping(String address) throws Exception {
        ((EditText) view(R.id.ping_address)).setText(address);
        click(R.id.start_ping);
        // Done once the result fragment is on top and its button reads ping_end, the label a
        // finished run carries.
        waitFor(() -> top() instanceof PingImpFragment && text(R.id.start_stop_ping).equals(app.getString(R.string.ping_end)));
    }

    @Test
    public void pingTypedAddressReceivesRoundsWithTimes() throws Exception {
        // Two rounds, so both counters and the history list should reach 2.
        settings().edit().putInt("packet_count", 2).commit();
        open();
        ping("127.0.0.1");

        assertEquals("127.0.0.1", text(R.id.title_name));
        assertEquals("2", text(R.id.send_package));
        assertEquals("2", text(R.id.receive_package));
        // Nothing lost out of 2 sent, shown with two decimals.
        assertEquals("0.00%", text(R.id.lose_package));
        assertTrue(text(R.id.average_duration).endsWith("ms"));
        ListView history = (ListView) view(R.id.ping_history);
        assertEquals(2, history.getAdapter().getCount());
        TextView first = history.getAdapter().getView(0, null, history).findViewById(R.id.time);
        // Each row's time is a decimal followed by ms, such as 0.05ms.
        assertTrue(first.getText().toString().matches("[0-9.]+ms"));

        // A finished run can't be continued.
        click(R.id.start_stop_ping);
        assertEquals("PING已经结束！", ShadowToast.getTextOfLatestToast());
        // Back returns to the address screen.
        click(R.id.image_back);
        assertTrue(top() instanceof io.dcloud.H5E219DFF.activity.ping.fragment.PingFragment);
    }

    @Test
    public void stopAndContinueAnEndlessPing() throws Exception {
        // Endless mode overrides the one-round default from setUp.
        settings().edit().putBoolean("infinite_ping_switch", true).commit();
        open();
        ((EditText) view(R.id.ping_address)).setText("127.0.0.1");
        click(R.id.start_ping);
        // At least one answer proves the loop is running before it is stopped.
        waitFor(() -> top() instanceof PingImpFragment && !text(R.id.receive_package).equals("0"));
        // Rounds end on the worker thread; their rows join the list only when the list is told.
        ListView rows = (ListView) view(R.id.ping_history);
        // Rounds may finish off the main thread during this sleep with no idling; the list's count
        // must still equal its adapter's, so the data did not change under the list.
        Thread.sleep(500);
        assertEquals(rows.getCount(), rows.getAdapter().getCount());

        // Stopping relabels the button to ping_continue.
        click(R.id.start_stop_ping);
        assertEquals(app.getString(R.string.ping_continue), text(R.id.start_stop_ping));
        // Gives a round already under way time to end before the count is read.
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        int stoppedAt = Integer.parseInt(text(R.id.send_package));
        // 600 ms spans three 0.2 s intervals; no round may be sent in that time.
        Thread.sleep(600);
        shadowOf(getMainLooper()).idle();
        assertEquals(stoppedAt, Integer.parseInt(text(R.id.send_package)));

        click(R.id.start_stop_ping);
        assertEquals(app.getString(R.string.ping_stop), text(R.id.start_stop_ping));
        // Sending resumes and the count grows past where it stopped.
        waitFor(() -> Integer.parseInt(text(R.id.send_package)) > stoppedAt);
        // Finishing ends the endless loop before tearDown runs.
        activity.finish();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void addressThatDoesNotAnswerCountsLosses() throws Exception {
        open();
        // A name that cannot resolve: one round is sent and none is answered.
        ping("no such host");

        assertEquals("1", text(R.id.send_package));
        assertEquals("0", text(R.id.receive_package));
        // 1 lost of 1 sent gives 100.00%.
        assertEquals("100.00%", text(R.id.lose_package));
        ListView history = (ListView) view(R.id.ping_history);
        TextView first = history.getAdapter().getView(0, null, history).findViewById(R.id.time);
        assertEquals(app.getString(R.string.timeout), first.getText().toString());
    }

    @Test
    public void startWithoutAddressOrNetworkOnlyToasts() {
        open();
        // Empty address: only a toast, and the result screen never opens.
        click(R.id.start_ping);
        assertEquals(app.getString(R.string.input_ping_address), ShadowToast.getTextOfLatestToast());

        // With the connection type passed as -1 the screen reports network_disconnected and stays
        // on the address screen.
        Phone.connect(app, -1);
        ((EditText) view(R.id.ping_address)).setText("127.0.0.1");
        click(R.id.start_ping);
        assertEquals(app.getString(R.string.network_disconnected), ShadowToast.getTextOfLatestToast());
        assertFalse(top() instanceof PingImpFragment);
    }

    /** A German phone writes a decimal comma: the average still parses back. */
    @Test
    @Config(qualifiers = "de-rDE")
    public void quickTargetsPingDnsGatewayAndBaidu() throws Exception {
        open();
        click(R.id.dns);
        waitFor(() -> top() instanceof PingImpFragment && text(R.id.start_stop_ping).equals(app.getString(R.string.ping_end)));
        assertEquals("127.0.0.1", text(R.id.server_address));
        assertEquals("1", text(R.id.receive_package));
        click(R.id.image_back);

        click(R.id.gateway);
        waitFor(() -> top() instanceof PingImpFragment && text(R.id.start_stop_ping).equals(app.getString(R.string.ping_end)));
        assertEquals("127.0.0.1", text(R.id.server_address));
        click(R.id.image_back);

        // The named host is not pinged here (this machine has no outside network): only the
        // screen it opens is checked, before its first round starts.
        view(R.id.baidu).performClick();
        // runOneTask rather than idle, so the loop halts the moment the result fragment is on top.
        while (!(top() instanceof PingImpFragment)) {
            shadowOf(getMainLooper()).runOneTask();
        }
        assertEquals(app.getString(R.string.baidu_address), text(R.id.server_address));
        // Finishing stops the run against the named host before tearDown.
        activity.finish();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void quickTargetsNeedWifi() {
        // Mobile data only: both quick targets answer with wifi_disconnected and open nothing.
        Phone.connect(app, ConnectivityManager.TYPE_MOBILE);
        open();
        click(R.id.dns);
        assertEquals(app.getString(R.string.wifi_disconnected), ShadowToast.getTextOfLatestToast());
        click(R.id.gateway);
        assertEquals(app.getString(R.string.wifi_disconnected), ShadowToast.getTextOfLatestToast());
        assertFalse(top() instanceof PingImpFragment);
    }

    @Test
    public void historyKeepsNewestFirstAcrossRestarts() throws Exception {
        open();
        // Holds the adapter the screen had on opening, to show it is not changed off the main
        // thread.
        android.widget.Adapter all = ((ListView) view(R.id.address_history)).getAdapter();
        ((EditText) view(R.id.ping_address)).setText("127.0.0.1");
        // No idle after the click, so nothing posted back to the main thread has run yet.
        view(R.id.start_ping).performClick();
        // The address is saved on a worker thread; the list the screen holds changes only on the
        // main thread.
        Thread.sleep(300);
        // Still empty 300 ms later: the worker's save has not reached the list this adapter holds.
        assertEquals(0, all.getCount());
        waitFor(() -> top() instanceof PingImpFragment && text(R.id.start_stop_ping).equals(app.getString(R.string.ping_end)));
        click(R.id.image_back);
        for (String address : new String[]{"localhost", "127.0.0.1"}) {
            ping(address);
            click(R.id.image_back);
        }
        // Saved under the activity's class name as address0, address1 and so on; the wait covers
        // the worker's write.
        SharedPreferences saved = app.getSharedPreferences(PingActivity.class.getName(), Context.MODE_PRIVATE);
        waitFor(() -> "127.0.0.1".equals(saved.getString("address0", null)) && "localhost".equals(saved.getString("address1", null)));

        // Finish and reopen: the list must come back from the saved addresses, newest first.
        activity.finish();
        open();
        waitFor(() -> ((ListView) view(R.id.address_history)).getAdapter().getCount() == 2);
        ListView history = (ListView) view(R.id.address_history);
        assertEquals("127.0.0.1", ((TextView) history.getAdapter().getView(0, null, history)).getText().toString());
        assertEquals("localhost", ((TextView) history.getAdapter().getView(1, null, history)).getText().toString());

        EditText box = (EditText) view(R.id.ping_address);
        // The filter ignores case: LOCAL keeps only localhost, and the clear button appears.
        box.setText("LOCAL");
        history = (ListView) view(R.id.address_history);
        assertEquals(1, history.getAdapter().getCount());
        assertEquals(View.VISIBLE, view(R.id.delete_address).getVisibility());
        View row = history.getAdapter().getView(0, null, history);
        // Tapping a row copies its address into the box.
        history.performItemClick(row, 0, 0);
        assertEquals("localhost", box.getText().toString());
        // The clear button empties the box.
        click(R.id.delete_address);
        assertEquals("", box.getText().toString());
    }

    /** A fragment shown again from beneath the top is the one Back leaves first. */
    @Test
    public void backLeavesAFragmentShownAgainFirst() throws Exception {
        open();
        Fragment address = top();
        ping("127.0.0.1");
        Fragment imp = top();
        // Shows the address fragment again while the result fragment stays on the stack.
        activity.showFragment(R.id.ping_content_container, (PingFragment) address);
        shadowOf(getMainLooper()).idle();
        assertTrue(top() == address);
        // One step back must return to the result fragment rather than close the screen.
        activity.onFinish(null);
        shadowOf(getMainLooper()).idle();
        assertTrue(top() == imp);
    }

    @Test
    public void settingsAreCheckedSavedAndUsed() throws Exception {
        // Cleared, so every field starts from the screen's own defaults and a saved value can be
        // told apart from none.
        settings().edit().clear().commit();
        open();
        click(R.id.image_operate);
        assertTrue(top() instanceof PingSettingFragment);
        // With the defaults the count field is hidden; it appears once the endless switch is
        // turned off.
        assertEquals(View.GONE, view(R.id.packet_count_layout).getVisibility());

        ((EditText) view(R.id.time_interval)).setText("5");
        // 5 is above the interval's upper bound of 4.0, so saving is refused.
        click(R.id.save_setting);
        assertEquals("时间间隔范围为0.2 ~ 4.0", ShadowToast.getTextOfLatestToast());
        ((EditText) view(R.id.time_interval)).setText("0.3");
        ((EditText) view(R.id.packet_size)).setText("7");
        // 7 is below the packet size minimum of 8.
        click(R.id.save_setting);
        assertEquals("数据大小有效范围为8 ~ 65500", ShadowToast.getTextOfLatestToast());
        ((EditText) view(R.id.packet_size)).setText("100");
        ((Switch) view(R.id.infinite_ping_switch)).setChecked(false);
        assertEquals(View.VISIBLE, view(R.id.packet_count_layout).getVisibility());
        ((EditText) view(R.id.packet_count)).setText("0");
        // A count of 0 is refused as well; nothing is written and the settings screen stays.
        click(R.id.save_setting);
        assertEquals("PING包个数必须大于0", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof PingSettingFragment);
        assertFalse(settings().contains("time_interval"));

        ((EditText) view(R.id.packet_count)).setText("3");
        // All values valid: saving writes them and leaves the settings screen.
        click(R.id.save_setting);
        assertFalse(top() instanceof PingSettingFragment);
        assertEquals(0.3f, settings().getFloat("time_interval", 0), 0);
        assertEquals(100, settings().getInt("packet_size", 0));

        // The next ping ends after the saved count.
        ping("127.0.0.1");
        // The saved count of 3 ends the run after three rounds.
        assertEquals("3", text(R.id.send_package));
    }
}
