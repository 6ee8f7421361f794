/*
 * Robolectric tests of WiFiTestActivity's indoor-map page, run against two local servers: a
 * speed-test server that supplies the server list, and a platform server that supplies shops, maps
 * and a session. setUp reuses WiFiTestActivityTest's singleton reset, then starts both servers and
 * publishes the platform address as a system property. tearDown clears that property and the list
 * property before stopping both servers. Each test goes through open(), which switches to the map
 * tab, then drives the shop and map pickers with pick and choose and reads what they show with
 * rows. Picker lists load asynchronously, so pick pumps the main looper until the loading view
 * hides.
 */
package io.dcloud.H5E219DFF.activity.wifi;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.dcloud.H5E219DFF.bean.OasisUserInfoBean;
import io.dcloud.H5E219DFF.host.PlatformServer;
import io.dcloud.H5E219DFF.host.SpeedTestServer;
import io.dcloud.dianxin.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IpalmapPagerTest {

    private SpeedTestServer server;
    private PlatformServer platform;

    @Before
    public void setUp() throws Exception {
        // A throwaway instance of the other test class clears MyWifiManager's static instance, so
        // the manager does not keep the application of an earlier test.
        new WiFiTestActivityTest().setUp();
        server = SpeedTestServer.start();
        platform = PlatformServer.start();
        // The property is cleared again in tearDown, so no later test class sees this run's port.
        System.setProperty("platform.url", platform.url());
    }

    @After
    public void tearDown() {
        // WiFiTestActivityTest.open sets this property rather than this class, but every test here
        // calls it through open(), so it is cleared here as well.
        System.clearProperty("speedtest.service.url");
        System.clearProperty("platform.url");
        server.stop();
        platform.stop();
    }

    /** The entry as the host app starts it, with the user it signed in, on the map page. */
    private WiFiTestActivity open(OasisUserInfoBean user) {
        Intent intent = new Intent().putExtra("user_info", user);
        // The system refuses to start an activity with an Intent that says it holds file descriptors.
        assertFalse(intent.hasFileDescriptors());
        // The activity opens on Wi-Fi with this run's server list, and the call waits up to 10 s
        // for the header's loading view to hide.
        WiFiTestActivity activity = WiFiTestActivityTest.open(ConnectivityManager.TYPE_WIFI, server.listUrl(), intent);
        // Clicking the tab moves the pager to the map page; idle lets that switch run before the
        // caller looks at the page.
        activity.findViewById(R.id.ipalmap).performClick();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private WiFiTestActivity openSignedIn() {
        // platformRefusesAnotherSession builds the same bean with a cookie the platform does not
        // accept.
        return open(new OasisUserInfoBean(true, platform.userName(), platform.cookie(), platform.url()));
    }

    /**
     * The loop advances looper time in 100 ms steps for at most 10 s of wall time. The final
     * assertTrue fails the test when the condition never held, unlike WifiMapSiteTest.waitFor,
     * which returns false.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(WiFiTestActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens a picker and waits for its list to load or fail. */
    private static ListView pick(WiFiTestActivity activity, int picker) {
        activity.findViewById(picker).performClick();
        // The loading view hides after a failed fetch as well as after a successful one, so
        // callers check the list or the message themselves.
        waitFor(() -> activity.findViewById(R.id.loading).getVisibility() == View.GONE);
        return activity.findViewById(R.id.shop_map_list);
    }

    /** The rows' names, with a * on the marked one. */
    private static List<String> rows(ListView list) {
        // Idling first lets the adapter lay out its rows; getChildCount only counts laid-out
        // children.
        shadowOf(getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // For example, a checked row named Library reads "*Library" and an unchecked one reads
            // "Library".
            rows.add((((RadioButton) row.findViewById(R.id.state)).isChecked() ? "*" : "")
                    + ((TextView) row.findViewById(R.id.name)).getText());
        }
        return rows;
    }

    private static void choose(WiFiTestActivity activity, ListView list, int row) {
        // The item click only marks the row; the sure button confirms it, and idle lets the page
        // show the choice.
        shadowOf(list).performItemClick(row);
        activity.findViewById(R.id.sure).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void signedInUserSeesThePickers() {
        WiFiTestActivity activity = openSignedIn();
        assertEquals(View.GONE, activity.findViewById(R.id.no_login_layout).getVisibility());
        // The server name from the speed-test list is shown on the map page too.
        assertEquals("Loopback Stand-in", text(activity, R.id.ipalmap_service));
    }

    @Test
    public void withoutUserTheCoverShows() {
        WiFiTestActivity activity = open(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_login_layout).getVisibility());
        assertEquals("该功能暂未开放，敬请期待", text(activity, R.id.no_login_msg));
        // While the cover shows, the shop picker answers with a toast instead of opening its list.
        activity.findViewById(R.id.shop_select).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shopPickerListsThePlatformsShopsByName() {
        WiFiTestActivity activity = openSignedIn();
        ListView list = pick(activity, R.id.shop_select);
        // The first shop comes back already marked before anything is chosen.
        assertEquals(Arrays.asList("*Exhibition Hall", "Library", "Office Tower"), rows(list));
        choose(activity, list, 2);
        assertEquals("Office Tower", text(activity, R.id.shop_select));
    }

    @Test
    public void mapPickerListsTheChosenShopsMapsAndStartTakesTheMap() {
        WiFiTestActivity activity = openSignedIn();
        // Row 0 is "Exhibition Hall", whose only map is picked next.
        choose(activity, pick(activity, R.id.shop_select), 0);
        ListView list = pick(activity, R.id.map_select);
        assertEquals(Arrays.asList("*Exhibition Hall Ground"), rows(list));
        choose(activity, list, 0);
        assertEquals("Exhibition Hall Ground", text(activity, R.id.map_select));

        activity.findViewById(R.id.ipalmap_start_test).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WifiTestSelectPointActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("ipalmap", false));
        // mapId carries the chosen map's platform ID, with -1 as the default if it is absent.
        assertEquals(2301, next.getIntExtra("mapId", -1));

        // Choosing row 2 reloads the map list for that shop, and its first map is marked again.
        choose(activity, pick(activity, R.id.shop_select), 2);
        assertEquals(Arrays.asList("*Office Tower 1F", "Office Tower 2F"), rows(pick(activity, R.id.map_select)));
    }

    @Test
    public void mapAndStartNeedTheEarlierChoices() {
        WiFiTestActivity activity = openSignedIn();
        // With no shop chosen the map picker only toasts, and with no map chosen start only
        // toasts; neither opens anything.
        activity.findViewById(R.id.map_select).performClick();
        assertEquals("请先选择场所", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.ipalmap_start_test).performClick();
        assertEquals("请先选择图聚地图", ShadowToast.getTextOfLatestToast());

        // Row 1, "Library", has no maps on the platform, so the map picker shows the no-map cover.
        choose(activity, pick(activity, R.id.shop_select), 1);
        pick(activity, R.id.map_select);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_map_layout).getVisibility());
        assertEquals("没有获取到地图信息", text(activity, R.id.no_map_msg));
        // a later fetch that succeeds takes the message away
        pick(activity, R.id.shop_select);
        assertEquals(View.GONE, activity.findViewById(R.id.no_map_layout).getVisibility());
    }

    @Test
    public void platformRefusesAnotherSession() {
        // The platform does not accept this cookie, so the shop fetch fails: the list hides and
        // the failure text appears in no_map_msg.
        WiFiTestActivity activity = open(new OasisUserInfoBean(true, platform.userName(), "SESSION=expired", platform.url()));
        ListView list = pick(activity, R.id.shop_select);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("没有获取到场所信息", text(activity, R.id.no_map_msg));
    }
}
