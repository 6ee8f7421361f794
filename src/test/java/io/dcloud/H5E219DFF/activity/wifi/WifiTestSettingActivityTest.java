/*
 * Robolectric tests of the WiFi test settings screen. One test saves typed values into the
 * "wifi_test_setting" preferences, each with its own type and with the two speed unit choices, and
 * checks that reopening shows them. The other enters bad values and expects a dialog with one line
 * per rejected field and nothing saved. FIELDS fixes the field order that values() and enter()
 * share.
 */
package io.dcloud.H5E219DFF.activity.wifi;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.dcloud.dianxin.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WifiTestSettingActivityTest {

    /**
     * values() appends the two unit labels after these thirteen fields, so its array holds 15
     * strings in this order.
     */
    private static final int[] FIELDS = {R.id.rssi_test_count, R.id.rssi_test_interval, R.id.rssi_test_min,
            R.id.rssi_test_max, R.id.ping_test_count, R.id.ping_test_interval, R.id.ping_test_qualify,
            R.id.frequency_test_qualify, R.id.down_speed_qualify, R.id.up_speed_qualify, R.id.http_test_address,
            R.id.http_test_qualify, R.id.relation_test_qualify};

    private static WifiTestSettingActivity open() {
        return Robolectric.buildActivity(WifiTestSettingActivity.class).setup().get();
    }

    private static String[] values(WifiTestSettingActivity activity) {
        String[] values = new String[FIELDS.length + 2];
        for (int i = 0; i < FIELDS.length; i++) {
            values[i] = ((EditText) activity.findViewById(FIELDS[i])).getText().toString();
        }
        values[FIELDS.length] = ((TextView) activity.findViewById(R.id.down_speed_unit)).getText().toString();
        values[FIELDS.length + 1] = ((TextView) activity.findViewById(R.id.up_speed_unit)).getText().toString();
        return values;
    }

    /**
     * Fills only the first values.length fields; the fields after them keep their current text.
     */
    private static void enter(WifiTestSettingActivity activity, String... values) {
        for (int i = 0; i < values.length; i++) {
            ((EditText) activity.findViewById(FIELDS[i])).setText(values[i]);
        }
    }

    @Test
    public void savesValuesWithTheirTypesAndShowsThemOnReopening() {
        WifiTestSettingActivity activity = open();
        // Defaults shown on first open, with the speed thresholds shown as floats and both units
        // in Kbit/s.
        assertEquals("[3, 2.0, -70, -20, 50, 1.0, 1.0, 1, 1.0, 1.0, https://www.baidu.com, 5000, 2000, Kbit/s, Kbit/s]",
                java.util.Arrays.toString(values(activity)));

        enter(activity, "5", "3.5", "-60", "-30", "20", "0.5", "2.5", "2", "8", "4", "http://127.0.0.1:8080/", "3000", "1500");
        activity.findViewById(R.id.down_speed_unit).performClick();
        // The popup fetched after the first unit click is used again for the second, so the code
        // relies on both unit views sharing one PopupWindow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.mbit).performClick();
        activity.findViewById(R.id.up_speed_unit).performClick();
        popup.getContentView().findViewById(R.id.bit).performClick();
        activity.findViewById(R.id.save_setting).performClick();
        assertEquals("保存成功!!!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        SharedPreferences prefs = activity.getSharedPreferences("wifi_test_setting", Context.MODE_PRIVATE);
        assertEquals(5, prefs.getInt("rssi_test_count", 0));
        assertEquals(3.5f, prefs.getFloat("rssi_test_interval", 0), 0);
        // Units are stored as indexes: Mbit/s as 2, bit/s as 0.
        assertEquals(2, prefs.getInt("down_speed_unit", -1));
        assertEquals(0, prefs.getInt("up_speed_unit", -1));
        assertEquals("http://127.0.0.1:8080/", prefs.getString("http_test_address", null));

        // A fresh screen reads the saved preferences; the speed thresholds come back as floats,
        // 8.0 and 4.0.
        assertEquals("[5, 3.5, -60, -30, 20, 0.5, 2.5, 2, 8.0, 4.0, http://127.0.0.1:8080/, 3000, 1500, Mbit/s, bit/s]",
                java.util.Arrays.toString(values(open())));
    }

    @Test
    public void refusesEachBadValueWithItsMessageAndSavesNothing() {
        WifiTestSettingActivity activity = open();
        // Most values fall outside their range or do not parse, and each rejected field adds one
        // line to the message dialog.
        enter(activity, "10", "1.5", "-80", "-20", "51", "4.5", "101", "", "0", "abc", "", "0", "-1");
        activity.findViewById(R.id.save_setting).performClick();
        assertFalse(activity.isFinishing());
        assertEquals("RRIS测试次数范围为 3 ~ 9 次\n"
                        + "RRIS测试间隔取值范围为 2.0s ~ 5.0s\n"
                        + "RRIS合格标准取值范围为 -70dbm ~ -30dbm\n"
                        + "PING测试次数范围为 20 ~ 50 次\n"
                        + "PING测试间隔取值范围为 0.2s ~ 4.0s\n"
                        + "PING合格标准设置有误\n"
                        + "网速测试下载速率合格标准设置有误 \n"
                        + "网速测试上传速率合格标准设置有误 \n"
                        + "HTTP测试网页打开速率合格标准设置有误 \n"
                        + "关联测试合格标准设置有误 \n",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
        // Nothing is written when any field is rejected.
        assertTrue(activity.getSharedPreferences("wifi_test_setting", Context.MODE_PRIVATE).getAll().isEmpty());

        // the bounds themselves pass, and min may not exceed max
        enter(activity, "3", "5.0", "-40", "-50", "20", "0.2", "0", "1", "1", "1", "", "1", "1");
        activity.findViewById(R.id.save_setting).performClick();
        assertEquals("RRIS合格标准取值范围为 -70dbm ~ -30dbm\n",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
        // Only the four RRIS fields change here; min equal to max (-50 and -50) is accepted, so
        // the screen saves and finishes.
        enter(activity, "9", "2.0", "-50", "-50");
        activity.findViewById(R.id.save_setting).performClick();
        assertTrue(activity.isFinishing());
    }
}
