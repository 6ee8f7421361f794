/*
 * Base for Robolectric tests that walk through the BLE screens as the system and a user would.
 * Each screen is built through open and its controller is kept in screens. next plays the system's
 * part when one screen starts another for a result, and back hands a finished screen's result to
 * the one below it. The screens and stopped lists are state shared by these steps: a screen stays
 * in screens until back removes it or tearDown destroys it, and stopped records which screens
 * already went through stop. waitFor keeps the main looper running while device answers arrive
 * from other threads, and scanAndTap and password chain the first two user steps of a connection.
 */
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
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.dcloud.H5E219DFF.host.Phone;
import io.dcloud.dianxin.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the BLE screens as the system and the user would: opens the screen one started for a
 * result over it, hands the result back, waits for the device's answers.
 */
abstract class BleScreens {

    /**
     * Controllers of screens opened through open, oldest first; back removes a closed one and
     * tearDown destroys whatever is left, newest first.
     */
    protected final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Screens that next stopped because another was opened over them; back takes the parent out
     * again once it resumes, so tearDown knows which screens still need pause and stop.
     */
    protected final List<ActivityController<?>> stopped = new ArrayList<>();

    @Before
    public void allowScan() {
        // At scale 0 value animators end at once, so an endless animation cannot keep the main
        // looper from going idle.
        ValueAnimator.setDurationScale(0);
        Phone.allowBleScan(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Walks from newest to oldest, so each screen is torn down before the one under it, the
        // reverse of the order they were opened.
        for (int i = screens.size() - 1; i >= 0; i--) {
            // A screen that next already stopped is only destroyed, so it does not go through
            // pause and stop a second time.
            if (!stopped.contains(screens.get(i))) {
                screens.get(i).pause().stop();
            }
            screens.get(i).destroy();
        }
        // Runs whatever the destroy callbacks posted to the main looper before the next test
        // starts.
        shadowOf(getMainLooper()).idle();
    }

    protected <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup drives the activity through create, start, resume and visible, so the returned
        // screen is already in the foreground.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /**
     * Matches by identity rather than equals; an activity not built through open fails the test
     * with an AssertionError.
     */
    protected ActivityController<?> controller(Activity activity) {
        for (ActivityController<?> controller : screens) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new AssertionError("not opened here");
    }

    /** Opens the screen that from started for a result over it, as the system would. */
    protected <T extends Activity> T next(Activity from, Class<T> cls) {
        // Consumes the next start-for-result request of from and checks that it targets cls before
        // anything is opened.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Same order as the platform: the old screen pauses, the new one is fully set up, and only
        // then is the old one stopped.
        controller(from).pause();
        T to = open(cls, intent);
        controller(from).stop();
        stopped.add(controller(from));
        return to;
    }

    /** Closes the finished screen and hands its result back to the one under it. */
    protected void back(Activity child, Activity parent) {
        // Only a screen that has called finish can be closed this way.
        assertTrue(child.isFinishing());
        ShadowActivity shadow = shadowOf(child);
        controller(child).pause();
        // The child's start intent is the one next took from the parent's request, so
        // receiveResult can match the result to that request.
        shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        // The parent is running again, so tearDown must pause and stop it itself.
        stopped.remove(controller(parent));
        // The parent restarts and resumes before the child is stopped and destroyed, as when the
        // system returns to it.
        controller(parent).restart().resume();
        controller(child).stop().destroy();
        screens.remove(controller(child));
        shadowOf(getMainLooper()).idle();
    }

    protected static void tap(View view) {
        // Click listeners run synchronously; the idle then runs anything they posted to the main
        // looper.
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    protected void waitFor(Callable<Boolean> done) throws Exception {
        // Polls for up to 20 s of real time; each turn sleeps 20 ms for other threads and advances
        // the looper clock by 50 ms, so delayed messages also come due.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            // Fails the test instead of returning once the deadline has passed.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    protected static boolean loading(Activity activity) {
        return activity.findViewById(R.id.loading_view).getVisibility() == View.VISIBLE;
    }

    /**
     * Builds each row afresh with getView(i, null, list) and joins its title and value, one line
     * per row: rows with "Name"/"A" and "Mode"/"B" give "NameA\nModeB\n".
     */
    protected static String texts(Activity activity, int listId) {
        ListView list = (ListView) activity.findViewById(listId);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.append(((TextView) row.findViewById(R.id.config_title)).getText())
                    .append(((TextView) row.findViewById(R.id.config_value)).getText()).append('\n');
        }
        return rows.toString();
    }

    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Yields blank text when no dialog has been shown or the latest one is already dismissed,
        // so callers need no null check.
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString() : "";
    }


    /** Opens the scan screen, scans, and taps the one device found, which must have that name. */
    protected BleScanConnectActivity scanAndTap(String name) throws Exception {
        // Opened with no intent, so the scan screen starts without extras.
        BleScanConnectActivity scan = open(BleScanConnectActivity.class, null);
        // Clicked without idling; the waitFor below runs the looper while the scan goes on.
        scan.findViewById(R.id.scan_layout).performClick();
        ListView devices = (ListView) scan.findViewById(R.id.bluetooth_device_list);
        // Exactly one device must be listed: if a second arrives first, the wait times out instead
        // of passing.
        waitFor(() -> devices.getAdapter().getCount() == 1);
        View row = devices.getAdapter().getView(0, null, devices);
        assertEquals(name, ((TextView) row.findViewById(R.id.device_name)).getText().toString());
        // By the time the device shows, the scan button's label must have switched to the ble_stop
        // string.
        assertEquals(scan.getString(R.string.ble_stop), ((TextView) scan.findViewById(R.id.scan_describe)).getText().toString());
        // Only starts the connection; callers wait for its outcome themselves.
        devices.performItemClick(row, 0, 0);
        return scan;
    }

    /** Types the password into the password dialog that the scan screen shows, and confirms. */
    protected void password(String password) throws Exception {
        // The dialog counts only once it is showing and holds the text field, so a different
        // dialog shown earlier is not taken for it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.txt_edit) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txt_edit)).setText(password);
        // btn_neg is clicked as the confirming button of this dialog.
        dialog.findViewById(R.id.btn_neg).performClick();
    }
}
