// Plain stand-in for the ShareSDK sign-in service, written for this app: hands out local QQ and Weibo platforms.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    private static Context sContext;

    public static void initSDK(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Platform getPlatform(Context context, String name) {
        return new Platform(sContext != null ? sContext : context.getApplicationContext(), name);
    }
}
