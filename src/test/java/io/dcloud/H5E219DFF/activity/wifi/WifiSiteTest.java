/*
 * Robolectric tests of the WiFi site survey flow. A point is picked on a floor plan, measured on a
 * result screen, then named and saved into the WIFI_TEST table of the OASIS database, after which
 * the tests cover the history list, reopening, deletion and details. setUp resets the
 * DatabaseManager and MyWifiManager singletons and connects the fake phone over WiFi. It also
 * starts a loopback SpeedTestServer whose list URL goes into a system property, takes the first
 * service it lists and writes a PNG plan; tearDown undoes the property and stops the server. The
 * helpers chain: openSelectPoint builds the screen, tap and click send input and idle the main
 * looper, testPoint catches the result screen started for request 1, and answer or measure hand
 * its bean back with code 111.
 */
package io.dcloud.H5E219DFF.activity.wifi;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import io.dcloud.H5E219DFF.bean.SpeedTestServiceBean;
import io.dcloud.H5E219DFF.bean.WifiTestBean;
import io.dcloud.H5E219DFF.host.Phone;
import io.dcloud.H5E219DFF.host.SpeedTestServer;
import io.dcloud.H5E219DFF.manager.DatabaseManager;
import io.dcloud.H5E219DFF.manager.MyWifiManager;
import io.dcloud.H5E219DFF.manager.SpeedTestManager;
import io.dcloud.H5E219DFF.view.MarkView;
import io.dcloud.dianxin.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static io.dcloud.H5E219DFF.activity.speed.SpeedTestActivityTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics makes Bitmap encoding and View drawing produce real pixels, which the saved plan
 * file and the pin colours read by colour() depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WifiSiteTest {

    private Context app;
    /**
     * Started fresh in setUp and stopped in tearDown, so no test sees another's requests.
     */
    private SpeedTestServer server;
    /**
     * First entry of the list parsed from SpeedTestManager.getService(); it rides along as the
     * "service" extra to the selection and history screens.
     */
    private SpeedTestServiceBean service;
    private String imagePath;
    /**
     * The selection screen under test; openSelectPoint and reopen replace it, and tap, click, mark
     * and nameAndSave all act on whatever it holds at that moment.
     */
    private WifiTestSelectPointActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test has its own app and data folder: the singletons start anew.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        // Cleared for the same reason, so WiFi state comes from the Phone.connect call below and
        // not from an earlier test.
        ReflectionHelpers.setStaticField(MyWifiManager.class, "instance", null);
        // A zero duration scale makes every ValueAnimator end at once, so a looper idle settles
        // marks and dialogs without waiting.
        ValueAnimator.setDurationScale(0);
        Phone.connect(app, ConnectivityManager.TYPE_WIFI);
        server = SpeedTestServer.start();
        System.setProperty("speedtest.service.url", server.listUrl());
        // get(0) throws if the server lists no services, failing setup before any test runs.
        List<SpeedTestServiceBean> services = new Gson().fromJson(SpeedTestManager.getService(),
                new TypeToken<List<SpeedTestServiceBean>>() { }.getType());
        service = services.get(0);
        // A floor plan as the image page leaves it under the app's files
        Bitmap plan = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        plan.eraseColor(Color.LTGRAY);
        File file = new File(app.getFilesDir(), "plan.png");
        // The stream is closed before the path is handed on, so the screen reads a complete PNG.
        try (FileOutputStream out = new FileOutputStream(file)) {
            plan.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        imagePath = file.getAbsolutePath();
    }

    @After
    public void tearDown() {
        // Cleared so the next test's server address is the only one in the property.
        System.clearProperty("speedtest.service.url");
        server.stop();
    }

    /**
     * ipalmap false selects the plain image plan read from imagePath; setup().visible() attaches
     * the window, giving the image view a size and a location that tap() needs.
     */
    private void openSelectPoint() {
        Intent intent = new Intent(app, WifiTestSelectPointActivity.class).putExtra("ssid", Phone.SSID)
                .putExtra("ipalmap", false).putExtra("imagePath", imagePath).putExtra("service", service);
        activity = Robolectric.buildActivity(WifiTestSelectPointActivity.class, intent).setup().visible().get();
        shadowOf(getMainLooper()).idle();
    }

    /** A tap at a place of the floor plan, given as a fraction of the image view. */
    private void tap(float fx, float fy) {
        View image = activity.findViewById(R.id.my_image_view);
        int[] at = new int[2];
        image.getLocationInWindow(at);
        float x = at[0] + image.getWidth() * fx;
        float y = at[1] + image.getHeight() * fy;
        long now = SystemClock.uptimeMillis();
        View root = activity.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Counts only MarkView children of view_group. found++ compares before incrementing, so with
     * children [ImageView, Mark, Mark], index 1 returns child 2. The result is null when there are
     * fewer marks than index + 1.
     */
    private MarkView mark(int index) {
        ViewGroup group = activity.findViewById(R.id.view_group);
        int found = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof MarkView && found++ == index) {
                return (MarkView) group.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * The first cancel removes the pending mark and keeps the screen open; a second cancel, with
     * no mark pending and no point tested, finishes it.
     */
    @Test
    public void cancelDropsAPendingMarkLeavesOrAsksToSave() {
        openSelectPoint();
        tap(0.5f, 0.5f);
        assertNotNull(mark(0));
        click(R.id.cancel);
        assertEquals(null, mark(0));
        assertFalse(activity.isFinishing());
        click(R.id.cancel);
        assertTrue(activity.isFinishing());

        // with every point tested, cancel asks "是否保存当前测试？": 确定 names and saves the test
        openSelectPoint();
        testPoints(true);
        click(R.id.cancel);
        // btn_pos confirms the save question, after which the naming dialog is the latest
        // AlertDialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        nameAndSave((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog(), "Lobby");
        assertEquals(1, rows("name = 'Lobby'"));
    }

    /** A plan that does not decode opens empty: nothing is drawn and a tap places no mark. */
    @Test
    public void aPlanThatDoesNotDecodeOpensEmpty() throws Exception {
        // Overwrites the plan with bytes that are no image, before the screen is built.
        try (FileOutputStream out = new FileOutputStream(imagePath)) {
            out.write("no image".getBytes());
        }
        openSelectPoint();
        assertEquals("压缩", ShadowToast.getTextOfLatestToast());
        View root = activity.getWindow().getDecorView();
        // Drawing the whole tree must not throw when the plan has no bitmap.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        tap(0.5f, 0.5f);
        assertEquals(null, mark(0));
    }

    /** The colour in the pin's body, left of its number. */
    private static int colour(MarkView mark) {
        // Samples x = 6 at half the pin's height, inside its body and left of the number. The spot
        // depends on how MarkView lays out its drawing.
        Bitmap bitmap = Bitmap.createBitmap(mark.getWidth(), mark.getHeight(), Bitmap.Config.ARGB_8888);
        mark.draw(new Canvas(bitmap));
        return bitmap.getPixel(6, mark.getHeight() / 2);
    }

    /** Taps a point and presses sure: the result screen that it starts for request 1. */
    private WifiTestResultActivity testPoint(float fx, float fy) {
        tap(fx, fy);
        click(R.id.sure);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals(WifiTestResultActivity.class.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(WifiTestResultActivity.class, delivered(started.intent)).setup().visible().get();
    }

    /** The intent as the system hands it to the started screen: a copy through a Parcel. */
    private static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        copy.setExtrasClassLoader(WifiTestBean.class.getClassLoader());
        return copy;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Changes settings through the settings screen: field id, value, field id, value... */
    private void set(Object... fieldsAndValues) {
        WifiTestSettingActivity screen = Robolectric.buildActivity(WifiTestSettingActivity.class).setup().get();
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            ((EditText) screen.findViewById((Integer) fieldsAndValues[i])).setText((String) fieldsAndValues[i + 1]);
        }
        screen.findViewById(R.id.save_setting).performClick();
        assertTrue(screen.isFinishing());
    }

    /** Taps a point, runs its test on the result screen and hands the result back: the bean. */
    private WifiTestBean measure(float fx, float fy) {
        WifiTestResultActivity result = testPoint(fx, fy);
        assertTrue(waitFor(() -> shadowOf(result).getResultCode() == 111, 90000));
        Intent back = delivered(shadowOf(result).getResultIntent());
        shadowOf(activity).receiveResult(result.getIntent(), 111, back);
        shadowOf(getMainLooper()).idle();
        WifiTestBean bean = back.getParcelableExtra("result");
        WifiTestBean sent = result.getIntent().getParcelableExtra("bean");
        assertEquals(sent.test_id, bean.test_id);
        assertEquals(sent.point_x, bean.point_x, 0);
        assertTrue(text(result, R.id.relation).contains("测试结论："));
        return bean;
    }

    @Test
    public void fromTheEntryTwoPointsAreTestedAgainstTheStandInsAndSaved() throws Exception {
        set(R.id.ping_test_count, "20", R.id.ping_test_interval, "0.2", R.id.http_test_address, server.listUrl());
        WiFiTestActivity entry = WiFiTestActivityTest.open(ConnectivityManager.TYPE_WIFI, server.listUrl(), null);
        WiFiTestActivityTest.pickImage(entry);
        entry.findViewById(R.id.local_start_test).performClick();
        activity = Robolectric.buildActivity(WifiTestSelectPointActivity.class,
                delivered(shadowOf(entry).getNextStartedActivity())).setup().visible().get();
        shadowOf(getMainLooper()).idle();

        WifiTestBean bean = measure(0.3f, 0.5f);
        assertEquals(Phone.SSID, bean.ssid);
        assertEquals("127.0.0.1", bean.client_ip);
        assertEquals(Phone.BSSID, bean.ap);
        assertNotNull(bean.time);
        assertEquals(Phone.RSSI, bean.rssi_adv);
        assertEquals(1, bean.rssi_state);
        assertEquals("127.0.0.1", bean.ping_address);
        assertEquals(20, bean.ping_time);
        assertEquals(20, bean.ping_receive);
        assertEquals(0, bean.ping_lose_rate, 0);
        assertTrue(bean.ping_min > 0 && bean.ping_min <= bean.ping_adv && bean.ping_adv <= bean.ping_max);
        assertEquals(1, bean.ping_state);
        // two neighbours share the AP's channel, one more than the default allows
        assertEquals(2, bean.ap_frequency);
        assertEquals(0, bean.ap_state);
        assertTrue(bean.download_adv, bean.download_adv.matches("[0-9.]+(Kbit|Mbit)/s"));
        assertTrue(bean.upload_adv, bean.upload_adv.matches("[0-9.]+(Kbit|Mbit)/s"));
        assertEquals(1, bean.upload_download_state);
        assertEquals(server.listUrl(), bean.http_address);
        assertTrue(bean.http_time > 0);
        assertEquals(1, bean.http_state);
        assertTrue(bean.relation_adv >= 150);
        assertEquals(1, bean.relation_state);
        // Red, because ap_state failed even though every other check passed.
        assertEquals(Color.rgb(0xD9, 0x30, 0x25), colour(mark(0)));

        set(R.id.frequency_test_qualify, "2");
        assertEquals(1, measure(0.7f, 0.5f).ap_state);
        assertEquals(Color.rgb(0x2E, 0x9E, 0x44), colour(mark(1)));

        click(R.id.finish);
        nameAndSave((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog(), "Floor 3");
        // Both points are saved under the one name, each with the two neighbours and twenty
        // replies.
        assertEquals(2, rows("name = 'Floor 3' AND ap_frequency = 2 AND ping_receive = 20"));
    }

    /** The result screen's answer for the point it was sent: the sent bean, measured. */
    private void answer(WifiTestResultActivity result, boolean pass, boolean speedPasses) {
        WifiTestBean done = result.getIntent().getParcelableExtra("bean");
        done.time = "2026-12-18 10:00:00";
        done.rssi_adv = -55;
        done.ping_adv = 0.5f;
        done.ap_frequency = 2;
        done.download_adv = "2.5Mbit/s";
        done.http_time = 35;
        done.rssi_state = done.ping_state = done.ap_state = done.http_state = done.relation_state = pass ? 1 : 0;
        done.upload_download_state = speedPasses ? 1 : 0;
        shadowOf(activity).receiveResult(result.getIntent(), 111, new Intent().putExtra("result", done));
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Points go at x = 0.2, 0.5, 0.8 for up to three verdicts; a fourth would land at 1.1, off the
     * image. Every point passes its speed check.
     */
    private void testPoints(boolean... verdicts) {
        for (int i = 0; i < verdicts.length; i++) {
            answer(testPoint(0.2f + 0.3f * i, 0.5f), verdicts[i], true);
        }
    }

    /**
     * btn_neg is the button that saves the name here. The wait allows the save to finish off the
     * main thread before the screen closes.
     */
    private void nameAndSave(android.app.AlertDialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.txt_edit)).setText(name);
        dialog.findViewById(R.id.btn_neg).performClick();
        assertTrue(waitFor(() -> activity.isFinishing(), 10000));
    }

    /** A new test of the given points, saved under the name. */
    private void saveNew(String name, boolean... verdicts) {
        openSelectPoint();
        testPoints(verdicts);
        click(R.id.finish);
        nameAndSave((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog(), name);
    }

    /**
     * The where clause is pasted into the SQL as given, so callers quote their literals. The
     * cursor closes before the database through the nested try.
     */
    private int rows(String where) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("OASIS").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery("SELECT id FROM WIFI_TEST WHERE " + where, null)) {
            return cursor.getCount();
        } finally {
            db.close();
        }
    }

    @Test
    public void aTestedPointTurnsGreenAndNeedsANewTapBeforeTheNextTest() {
        openSelectPoint();
        testPoints(true);
        assertEquals(Color.rgb(0x2E, 0x9E, 0x44), colour(mark(0)));

        // A tested point cannot be sent again: sure without a new tap starts nothing and asks for
        // a point.
        click(R.id.sure);
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("请先选择测试点", ShadowToast.getTextOfLatestToast());

        // a point that fails only the speed check is red at once, as history and details show it
        answer(testPoint(0.8f, 0.5f), true, false);
        assertEquals(Color.rgb(0xD9, 0x30, 0x25), colour(mark(1)));
    }

    @Test
    public void finishAsksANameAndSavesThePlanAndOneRowAPoint() {
        openSelectPoint();
        testPoints(true, false);
        click(R.id.finish);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        // An empty name is refused with a toast, and the dialog stays open for a second try.
        dialog.findViewById(R.id.btn_neg).performClick();
        assertEquals("请为本次测试做个标记", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        nameAndSave(dialog, "Floor 3");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("OASIS").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor rows = db.rawQuery("SELECT name, point, point_x, rssi_state, download_adv, map_id, image_path, test_id FROM WIFI_TEST ORDER BY point", null)) {
            assertEquals(2, rows.getCount());
            // Rows ordered by point number 1 and 2 match the verdicts true and false. map_id -1
            // marks a plain image plan, and the plan is copied to wifi_test/<name><test_id> under
            // the files folder.
            for (int point = 1; rows.moveToNext(); point++) {
                assertEquals("Floor 3", rows.getString(0));
                assertEquals(point, rows.getInt(1));
                assertTrue(rows.getFloat(2) > 0);
                assertEquals(point == 1 ? 1 : 0, rows.getInt(3));
                assertEquals("2.5Mbit/s", rows.getString(4));
                assertEquals(-1, rows.getInt(5));
                File plan = new File(rows.getString(6));
                assertEquals(new File(app.getFilesDir(), "wifi_test/Floor 3" + rows.getString(7)), plan);
                assertTrue(plan.length() > 0);
            }
        } finally {
            db.close();
        }
    }

    /**
     * The list loads on a worker thread; the loading view going GONE marks it as filled, waiting
     * up to 10 s.
     */
    private WifiTestHistoryActivity openHistory() {
        Intent intent = new Intent(app, WifiTestHistoryActivity.class).putExtra("service", service);
        WifiTestHistoryActivity history = Robolectric.buildActivity(WifiTestHistoryActivity.class, intent).setup().visible().get();
        assertTrue(waitFor(() -> history.findViewById(R.id.loading_view).getVisibility() == View.GONE, 10000));
        return history;
    }

    /**
     * getChildAt counts visible rows, so a position only works while every row fits on screen.
     */
    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void historyFromTheEntrysPopupListsEachSavedTestOnce() {
        // Floor 3 has two rows in the table, yet the list shows it once, as one test.
        saveNew("Floor 3", true, false);
        saveNew("Lobby", true);
        WiFiTestActivity entry = WiFiTestActivityTest.open(ConnectivityManager.TYPE_WIFI, server.listUrl(), null);
        entry.findViewById(R.id.image_operate).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.history).performClick();
        WifiTestHistoryActivity history = Robolectric.buildActivity(WifiTestHistoryActivity.class,
                delivered(shadowOf(entry).getNextStartedActivity())).setup().visible().get();
        assertTrue(waitFor(() -> history.findViewById(R.id.loading_view).getVisibility() == View.GONE, 10000));
        ListView list = history.findViewById(R.id.wifi_test_history);
        assertEquals(2, list.getChildCount());
        assertEquals("Floor 3", row(list, 0, R.id.name));
        assertEquals("2026-12-18 10:00:00", row(list, 0, R.id.time));
        assertEquals("Lobby", row(list, 1, R.id.name));
    }

    /** Opens the history's row as a tap does: the point selection on that test. */
    private ShadowActivity.IntentForResult reopen(WifiTestHistoryActivity history, int position) {
        ListView list = history.findViewById(R.id.wifi_test_history);
        shadowOf(list).performItemClick(position);
        ShadowActivity.IntentForResult started = shadowOf(history).getNextStartedActivityForResult();
        assertEquals(1112, started.requestCode);
        activity = Robolectric.buildActivity(WifiTestSelectPointActivity.class, delivered(started.intent)).setup().visible().get();
        shadowOf(getMainLooper()).idle();
        return started;
    }

    @Test
    public void reopeningATestShowsItsMarksAndAddsANewPointToIt() throws Exception {
        saveNew("Floor 3", true, false);
        WifiTestHistoryActivity history = openHistory();
        ShadowActivity.IntentForResult started = reopen(history, 0);
        assertEquals(Color.rgb(0x2E, 0x9E, 0x44), colour(mark(0)));
        assertEquals(Color.rgb(0xD9, 0x30, 0x25), colour(mark(1)));
        // Only a reopened test offers the detail button.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.detail).getVisibility());

        answer(testPoint(0.8f, 0.5f), true, true);
        // Finishing a reopened test asks no name: it closes with result 1112, and the new point is
        // stored as point 3 under the same name and test_id.
        click(R.id.finish);
        assertTrue(waitFor(() -> activity.isFinishing(), 10000));
        assertEquals(1112, shadowOf(activity).getResultCode());
        shadowOf(history).receiveResult(started.intent, 1112, null);
        // The test_id is read from the first bean of the "history" list the screen was opened
        // with.
        String testId = activity.getIntent().<WifiTestBean>getParcelableArrayListExtra("history").get(0).test_id;
        assertEquals(1, rows("point = 3 AND name = 'Floor 3' AND test_id = '" + testId + "'"));

        // the list reloads on a worker thread (a few ms): its row then reopens all three points
        Thread.sleep(1000);
        shadowOf(getMainLooper()).idle();
        reopen(history, 0);
        assertEquals(Color.rgb(0x2E, 0x9E, 0x44), colour(mark(2)));
    }

    @Test
    public void aReloadChangesTheListOnlyWhenItIsTold() throws Exception {
        saveNew("Floor 3", true);
        WifiTestHistoryActivity history = openHistory();
        ShadowActivity.IntentForResult started = reopen(history, 0);
        saveNew("Lobby", true);
        // A second test is saved behind the history's back, then the return from the reopened
        // screen triggers a reload.
        shadowOf(history).receiveResult(started.intent, 1112, null);
        // the reload runs on a worker thread: the rows the list shows change only when it is told
        ListView list = history.findViewById(R.id.wifi_test_history);
        Thread.sleep(1000);
        // While the worker thread reloads, the ListView's count must still match its adapter's,
        // meaning the data changed only together with notification.
        assertEquals(list.getCount(), list.getAdapter().getCount());
        assertTrue(waitFor(() -> list.getChildCount() == 2, 10000));
    }

    @Test
    public void withoutAServerATapFetchesOneBeforeReopening() {
        saveNew("Floor 3", true);
        // No "service" extra: the history has to fetch a server itself.
        WifiTestHistoryActivity history = Robolectric.buildActivity(WifiTestHistoryActivity.class).setup().visible().get();
        assertTrue(waitFor(() -> history.findViewById(R.id.loading_view).getVisibility() == View.GONE, 10000));
        ListView list = history.findViewById(R.id.wifi_test_history);
        shadowOf(list).performItemClick(0);
        // The first tap only fetches the server and starts nothing; the second opens the test with
        // the fetched service, id 1.
        assertTrue(waitFor(() -> "获取服务器成功！！！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(null, shadowOf(history).getNextStartedActivityForResult());
        shadowOf(list).performItemClick(0);
        assertEquals(1, ((SpeedTestServiceBean) shadowOf(history).getNextStartedActivityForResult().intent.getParcelableExtra("service")).getId());
    }

    @Test
    public void longPressDeletesATestAfterConfirming() {
        saveNew("Floor 3", true, false);
        saveNew("Lobby", true);
        WifiTestHistoryActivity history = openHistory();
        ListView list = history.findViewById(R.id.wifi_test_history);
        // The long-click listener is called directly for row 0; btn_pos confirms the deletion.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        assertTrue(waitFor(() -> list.getChildCount() == 1, 10000));
        assertEquals("Lobby", row(list, 0, R.id.name));
        // Deleting the test removes both of its point rows.
        assertEquals(0, rows("name = 'Floor 3'"));
        assertEquals(1, rows("name = 'Lobby'"));
    }

    @Test
    public void detailsListEachPointsVerdictAndShowItsValues() {
        saveNew("Floor 3", true, false);
        reopen(openHistory(), 0);
        click(R.id.detail);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        WifiTestDetailActivity detail = Robolectric.buildActivity(WifiTestDetailActivity.class, delivered(intent)).setup().visible().get();
        shadowOf(getMainLooper()).idle();
        ListView list = detail.findViewById(R.id.list_view);
        assertEquals(2, list.getChildCount());
        assertEquals("合格", row(list, 0, R.id.conclusion));
        assertEquals("不合格", row(list, 1, R.id.conclusion));

        shadowOf(list).performItemClick(1);
        shadowOf(getMainLooper()).idle();
        // The last fragment added is the page for the tapped point.
        List<android.support.v4.app.Fragment> pages = detail.getSupportFragmentManager().getFragments();
        View page = pages.get(pages.size() - 1).getView();
        assertEquals("第2个测试点，测试结果如下：", ((TextView) page.findViewById(R.id.point)).getText().toString());
        String values = "";
        // Joining the five fields with newlines lets one contains() check a value together with
        // the verdict line after it.
        for (int id : new int[]{R.id.rris, R.id.ping, R.id.ap_frequency, R.id.speed, R.id.http}) {
            values += ((TextView) page.findViewById(id)).getText() + "\n";
        }
        assertTrue(values, values.contains("-55dbm\n测试结论：不合格"));
        assertTrue(values, values.contains("平均时延：0.5ms"));
        assertTrue(values, values.contains("同频AP数量：2"));
        assertTrue(values, values.contains("平均下载速率：2.5Mbit/s\n测试结论：合格"));
        assertTrue(values, values.contains("加载时间：35"));
    }
}
