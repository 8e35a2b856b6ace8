// Plain stand-in for the ShareSDK sign-in service, written for this app: the local account id, kept per device.
package cn.sharesdk.framework;

import android.content.SharedPreferences;

import java.util.UUID;

public class PlatformDb {
    private final SharedPreferences mPrefs;
    private final String mName;

    PlatformDb(SharedPreferences prefs, String name) {
        mPrefs = prefs;
        mName = name;
    }

    public String getUserId() {
        String id = mPrefs.getString(mName, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            mPrefs.edit().putString(mName, id).apply();
        }
        return id;
    }
}
