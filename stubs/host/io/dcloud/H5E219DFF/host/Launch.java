/*
 * The start: does what the phone's launcher and system would. It sets up the host state an entry
 * needs, starts that entry's MAIN/LAUNCHER activity, lets the main looper run, prints the screen's
 * visible texts one per line and writes target/screens/<entry>.png.
 * Run: mvn -q test -Dtest=Launch -Dentry=ping   (no entry: each in turn)
 */
package io.dcloud.H5E219DFF.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import io.dcloud.H5E219DFF.bean.OasisUserInfoBean;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    /** entry name -> the launcher activity it starts */
    static final Map<String, String> ENTRIES = new LinkedHashMap<>();

    static {
        ENTRIES.put("ping", "io.dcloud.H5E219DFF.activity.ping.PingActivity");
        ENTRIES.put("speed", "io.dcloud.H5E219DFF.activity.speed.SpeedTestActivity");
        ENTRIES.put("ble", "io.dcloud.H5E219DFF.activity.ble.BleScanConnectActivity");
        ENTRIES.put("wifi", "io.dcloud.H5E219DFF.activity.wifi.WiFiTestActivity");
    }

    @Test
    public void start() throws Exception {
        String entry = System.getProperty("entry", "");
        for (String name : ENTRIES.keySet()) {
            if (entry.isEmpty() || entry.equals(name)) {
                show(name);
            }
        }
    }

    private void show(String entry) throws Exception {
        Phone.connect(RuntimeEnvironment.getApplication(), ConnectivityManager.TYPE_WIFI);
        SpeedTestServer server = null;
        PlatformServer platform = null;
        if (entry.equals("speed")) {
            // Port 8080: the app strips ":8080" from the host it pings.
            server = SpeedTestServer.start(8080);
            System.setProperty("speedtest.service.url", server.listUrl());
        }
        if (entry.equals("ble")) {
            // Bluetooth on, the routers in range, and the location access a BLE scan needs.
            Phone.allowBleScan(RuntimeEnvironment.getApplication());
            new MsgRouter().putInRange(-48);
            ConsoleRouter.router().putInRange(-61);
            ConsoleRouter.firewall().putInRange(-73);
        }
        Intent intent = launcherIntent(ENTRIES.get(entry));
        if (entry.equals("wifi")) {
            server = SpeedTestServer.start();
            System.setProperty("speedtest.service.url", server.listUrl());
            // The site test's HTTP check loads this loopback page in place of the settings' default site.
            RuntimeEnvironment.getApplication().getSharedPreferences("wifi_test_setting", Context.MODE_PRIVATE).edit()
                    .putString("http_test_address", server.listUrl()).commit();
            platform = PlatformServer.start();
            System.setProperty("platform.url", platform.url());
            // The host app signs in to the platform and hands the user on.
            intent.putExtra("user_info", new OasisUserInfoBean(true, platform.userName(), platform.cookie(), platform.url()));
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
        // Worker threads (history, server list) run in real time; the main looper follows them.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        System.out.println("== " + entry + ": " + cls.getName());
        printTexts(activity.getWindow().getDecorView());
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, entry + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.finish();
        shadowOf(getMainLooper()).idle();
        if (server != null) {
            server.stop();
        }
        if (platform != null) {
            platform.stop();
        }
    }

    /** The MAIN/LAUNCHER intent the manifest gives the activity, as the launcher would find it. */
    private static Intent launcherIntent(String className) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        for (ResolveInfo info : found) {
            if (info.activityInfo.name.equals(className)) {
                return new Intent(main).setClassName(info.activityInfo.packageName, className);
            }
        }
        throw new IllegalStateException(className + " has no MAIN/LAUNCHER entry in the manifest");
    }

    static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.length() > 0) {
                System.out.println(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
