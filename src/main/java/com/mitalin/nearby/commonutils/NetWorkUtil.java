/*
 * Reports the active network's type from ConnectivityManager, or -1 when no network is active or
 * the active one is not connected, so one compare tells offline from online.
 */
package com.mitalin.nearby.commonutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {
    /**
     * 无网络返回 -1，否则返回 ConnectivityManager 的网络类型
     */
    public static int getAPNType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }
}
