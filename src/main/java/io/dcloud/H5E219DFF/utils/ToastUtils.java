/*
 * Shows msg in a short system toast; call it from the main thread.
 */
package io.dcloud.H5E219DFF.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showSystemToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
