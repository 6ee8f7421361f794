/*
 * Static helpers that open a private preferences file by name on every call. Each call reads or
 * writes one typed value, or setParam writes a whole map in a single commit.
 */
package io.dcloud.H5E219DFF.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Reads and writes values in the named SharedPreferences file.
 */
public class SharedPreferencesUtils {

    /**
     * MODE_PRIVATE keeps the file to this app, and the same name always opens the same file.
     */
    private static SharedPreferences get(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Each getter returns defValue when the key is absent. A key stored under another type makes
     * the platform getter throw ClassCastException.
     */
    public static String getValue(Context context, String name, String key, String defValue) {
        return get(context, name).getString(key, defValue);
    }

    public static int getValue(Context context, String name, String key, int defValue) {
        return get(context, name).getInt(key, defValue);
    }

    public static float getValue(Context context, String name, String key, float defValue) {
        return get(context, name).getFloat(key, defValue);
    }

    public static boolean getValue(Context context, String name, String key, boolean defValue) {
        return get(context, name).getBoolean(key, defValue);
    }

    /**
     * Each putter commits synchronously on the calling thread and drops commit's boolean result,
     * so a failed write is not reported.
     */
    public static void putValue(Context context, String name, String key, String value) {
        get(context, name).edit().putString(key, value).commit();
    }

    public static void putValue(Context context, String name, String key, int value) {
        get(context, name).edit().putInt(key, value).commit();
    }

    public static void putValue(Context context, String name, String key, float value) {
        get(context, name).edit().putFloat(key, value).commit();
    }

    public static void putValue(Context context, String name, String key, boolean value) {
        get(context, name).edit().putBoolean(key, value).commit();
    }

    /**
     * Writes every entry of the map, each under the type of its value.
     */
    public static void setParam(Context context, String name, Map<String, Object> params) {
        SharedPreferences.Editor editor = get(context, name).edit();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            // Long, Double, Boolean and null values all fall to the String branch. For example,
            // true is stored as the text "true", and a later getBoolean on that key throws
            // ClassCastException.
            if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Float) {
                editor.putFloat(entry.getKey(), (Float) value);
            } else {
                editor.putString(entry.getKey(), String.valueOf(value));
            }
        }
        // The whole map goes through one editor and one commit, so the file is written once for
        // all entries.
        editor.commit();
    }
}
