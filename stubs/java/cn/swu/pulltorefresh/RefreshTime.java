// Small working replacement for the cn.swu RefreshTime, written for this app: the last refresh time in the preferences.
package cn.swu.pulltorefresh;

import android.content.Context;

public class RefreshTime {
    private static final String NAME = "refresh_time";

    public static void setRefreshTime(Context context, String time) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(NAME, time).apply();
    }

    public static String getRefreshTime(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(NAME, "");
    }
}
