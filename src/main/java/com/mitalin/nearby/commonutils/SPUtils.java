/*
 * Reads and writes string and boolean values in the private preferences file named by
 * SharedPreferenceUtils.NAME, the same file SharedPreferenceUtils opens, so values saved through
 * either class are visible to the other. Writes use apply, which updates memory at once and saves
 * to disk asynchronously.
 */
package com.mitalin.nearby.commonutils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {
    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(SharedPreferenceUtils.NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return get(context).getString(key, defValue);
    }

    public static void saveString(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return get(context).getBoolean(key, defValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }
}
