/*
 * Stores strings in the private preferences file "nearby", always opened through the application
 * instance, so the Context argument of either method is never read. A missing key reads back as an
 * empty string, never null.
 */
package com.mitalin.nearby.commonutils;

import android.content.Context;
import android.content.SharedPreferences;

import com.mitalin.nearby.MyApplication;

/**
 * 通过 MyApplication 读写，传入的 Activity 可以尚未创建完成
 */
public class SharedPreferenceUtils {
    /**
     * Also used by SPUtils, which opens the same file.
     */
    public static final String NAME = "nearby";

    private static SharedPreferences get() {
        return MyApplication.getApplication().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void saveToSharedPreference(Context context, String key, String value) {
        get().edit().putString(key, value).apply();
    }

    public static String getFromSharedPreference(Context context, String key) {
        return get().getString(key, "");
    }
}
