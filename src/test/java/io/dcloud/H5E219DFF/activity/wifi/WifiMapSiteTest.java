/*
 * An end-to-end Robolectric test of WifiTestSelectPointActivity in map mode. It opens map 2218 and
 * taps the map, checks where the mark's tip lands, and confirms the point to start
 * WifiTestResultActivity. It then feeds a result back, checks the mark's colour, finishes with a
 * name, and reads the single WIFI_TEST row from the OASIS database. Finally it reopens the test
 * through WifiTestHistoryActivity and checks that the mark stands on the saved world point. The
 * map and overlay post work on background loopers, so settle pumps every live looper and the main
 * looper in rounds after each step.
 */
package io.dcloud.H5E219DFF.activity.wifi;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.obrilio.nagrand.core.Types;
import com.obrilio.nagrand.view.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import io.dcloud.H5E219DFF.bean.SpeedTestServiceBean;
import io.dcloud.H5E219DFF.bean.WifiTestBean;
import io.dcloud.H5E219DFF.host.Phone;
import io.dcloud.H5E219DFF.manager.DatabaseManager;
import io.dcloud.H5E219DFF.view.MarkView;
import io.dcloud.dianxin.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Wi-Fi site test on an indoor map (SelectPointIpalmapFragment) over the engine's stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WifiMapSiteTest {

    private Context app;
    private WifiTestSelectPointActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Nulling the static instance lets DatabaseManager start afresh on this test's
        // application.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        // A duration scale of 0 makes animators end at once, so mark positions read right after
        // settle are final.
        ValueAnimator.setDurationScale(0);
        Phone.connect(app, ConnectivityManager.TYPE_WIFI);
    }

    /** Lets the main looper, the map's start-up thread and the overlay thread run until quiet. */
    private static void settle() {
        // Each of the 20 rounds idles every live looper, advances the main looper by 100 ms and
        // sleeps 10 ms of real time so background threads can post. That comes to about 2 s of
        // looper time.
        for (int i = 0; i < 20; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // Only loopers whose thread is still running are idled.
                if (looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            SystemClock.sleep(10);
        }
    }

    private void open(Intent intent) {
        // visible() attaches the window, so views get sizes and window positions that tap and
        // assertTipAt depend on.
        activity = Robolectric.buildActivity(WifiTestSelectPointActivity.class, intent).setup().visible().get();
        settle();
    }

    private MapView map() {
        return activity.findViewById(R.id.mapView);
    }

    /** A finger tap at (x, y) of the map view, through the window. */
    private void tap(float x, float y) {
        int[] at = new int[2];
        // The map's window offset is added so that (x, y) is relative to the map view itself.
        map().getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        View root = activity.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        // Down and up 50 ms apart at the same point make a tap rather than a drag.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
        settle();
    }

    private MarkView mark(int index) {
        ViewGroup marks = activity.findViewById(R.id.overlay_container);
        return (MarkView) marks.getChildAt(index);
    }

    /** The mark stands with its tip on (x, y) of the map. */
    private static void assertTipAt(float x, float y, MarkView mark) {
        assertEquals(View.VISIBLE, mark.getVisibility());
        // The tip is the bottom centre, checked within 1 px. For example, a 40x60 mark with its
        // corner at (80, 90) has its tip at (80 + 20, 90 + 60) = (100, 150).
        assertEquals(x, mark.getX() + mark.getWidth() / 2f, 1);
        assertEquals(y, mark.getY() + mark.getHeight(), 1);
    }

    private static int colour(MarkView mark) {
        Bitmap bitmap = Bitmap.createBitmap(mark.getWidth(), mark.getHeight(), Bitmap.Config.ARGB_8888);
        mark.draw(new Canvas(bitmap));
        // The colour is sampled 6 px in from the left edge at half the mark's height.
        return bitmap.getPixel(6, mark.getHeight() / 2);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static boolean waitFor(java.util.function.BooleanSupplier done) {
        // The loop gives up after 10 s and returns false instead of asserting, so callers wrap it
        // in assertTrue.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); SystemClock.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return true;
    }

    @Test
    public void aTapOnTheChosenMapIsTestedSavedWithItsWorldPointAndShownAgainFromHistory() {
        open(new Intent(app, WifiTestSelectPointActivity.class).putExtra("ssid", Phone.SSID)
                .putExtra("ipalmap", true).putExtra("mapId", 2218));
        // Map 2218 is one floor, 22180; the default map 2217 would have drawn 22171.
        assertEquals(22180, map().getMap().getFloorId());

        tap(100, 150);
        assertTipAt(100, 150, mark(0));
        click(R.id.sure);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WifiTestResultActivity.class.getName(), started.intent.getComponent().getClassName());
        WifiTestBean bean = started.intent.getParcelableExtra("bean");
        bean.time = "2026-12-18 10:00:00";
        // Every check state is set to 1 before the bean goes back under request 111.
        bean.rssi_state = bean.ping_state = bean.ap_state = bean.http_state = bean.relation_state = 1;
        bean.upload_download_state = 1;
        shadowOf(activity).receiveResult(started.intent, 111, new Intent().putExtra("result", bean));
        shadowOf(getMainLooper()).idle();
        // After that result, the mark draws this colour at the sampled pixel.
        assertEquals(Color.rgb(0x2E, 0x9E, 0x44), colour(mark(0)));

        click(R.id.finish);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txt_edit)).setText("Office");
        dialog.findViewById(R.id.btn_neg).performClick();
        assertTrue(waitFor(() -> activity.isFinishing()));
        double[] saved;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("OASIS").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor rows = db.rawQuery("SELECT map_id, point_x, point_y FROM WIFI_TEST", null)) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals(2218, rows.getInt(0));
            saved = new double[]{rows.getFloat(1), rows.getFloat(2)};
            // Converting the stored point back gives (100, 150) within 0.01, so the row holds the
            // tap's map coordinates, not screen pixels.
            Types.Point screen = map().converToScreenCoordinate(rows.getFloat(1), rows.getFloat(2));
            assertEquals(100, screen.x, 0.01);
            assertEquals(150, screen.y, 0.01);
        } finally {
            db.close();
        }

        // Reopened from the history (a screen of another height), the mark stands on its world point.
        Intent list = new Intent(app, WifiTestHistoryActivity.class).putExtra("service", new SpeedTestServiceBean());
        WifiTestHistoryActivity history = Robolectric.buildActivity(WifiTestHistoryActivity.class, list).setup().visible().get();
        assertTrue(waitFor(() -> history.findViewById(R.id.loading_view).getVisibility() == View.GONE));
        shadowOf((ListView) history.findViewById(R.id.wifi_test_history)).performItemClick(0);
        // The history item click starts the point activity for a result, and that intent reopens
        // it here.
        open(shadowOf(history).getNextStartedActivityForResult().intent);
        assertEquals(22180, map().getMap().getFloorId());
        // The expected tip is where this screen places the saved world point, not the original
        // (100, 150).
        Types.Point place = map().converToScreenCoordinate(saved[0], saved[1]);
        assertTipAt((float) place.x, (float) place.y, mark(0));
    }
}
