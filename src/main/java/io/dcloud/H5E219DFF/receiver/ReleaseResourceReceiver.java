package io.dcloud.H5E219DFF.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Asks the shown BLE screen to let the connection go when the screen turns off, the user leaves
 * with the home or recent-apps key, or the app sends its own RUN_BROADCAST.
 */
public class ReleaseResourceReceiver extends BroadcastReceiver {

    private ReleaseResourceCallback callback;

    public void setInterface(ReleaseResourceCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            // The notification shade closes system dialogs too; only home and recent apps leave.
            String reason = intent.getStringExtra("reason");
            if (!"homekey".equals(reason) && !"recentapps".equals(reason)) {
                return;
            }
        }
        if (callback != null) {
            callback.releaseResource();
        }
    }

    public interface ReleaseResourceCallback {
        void releaseResource();
    }
}
