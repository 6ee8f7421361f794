package io.dcloud.H5E219DFF.app;

import android.app.Application;

/**
 * The app's Application: registers the listener that closes a BLE connection left open when the
 * user leaves the app.
 */
public class DianxinApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleListener());
    }
}
