/*
 * Thin wrappers over Log.e; the one-argument form logs under the fixed tag LogUtils.
 */
package io.dcloud.H5E219DFF.utils;

import android.util.Log;

public class LogUtils {

    public static void e(String msg) {
        Log.e("LogUtils", msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
