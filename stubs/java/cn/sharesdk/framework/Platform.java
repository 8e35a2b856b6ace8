// Plain stand-in for the ShareSDK sign-in service, written for this app: showUser answers with the local account.
package cn.sharesdk.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import cn.sharesdk.tencent.qq.QQ;

public class Platform {
    private final Context mContext;
    private final String mName;
    private final PlatformDb mDb;
    private PlatformActionListener mListener;
    private boolean mValid;

    Platform(Context context, String name) {
        mContext = context;
        mName = name;
        mDb = new PlatformDb(context.getSharedPreferences("sharesdk_local", Context.MODE_PRIVATE), name);
    }

    public PlatformDb getDb() {
        return mDb;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    public boolean isValid() {
        return mValid;
    }

    public void removeAccount() {
        mValid = false;
    }

    /**
     * Ignores its account argument and posts a made-up profile built from a locally stored id to
     * the main thread; the real ShareSDK fetches the signed-in user's profile from the platform
     * instead.
     */
    public void showUser(String account) {
        boolean qq = QQ.NAME.equals(mName);
        String id = mDb.getUserId();
        final HashMap<String, Object> res = new HashMap<>();
        res.put("id", id);
        res.put(qq ? "nickname" : "name", "本机" + id.substring(0, 6));
        res.put("gender", qq ? "男" : "m");
        res.put(qq ? "figureurl_qq_2" : "avatar_large", "file://" + avatar(qq ? 0xFF12B7F5 : 0xFFE6162D));
        mValid = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onComplete(Platform.this, 0, res);
                }
            }
        });
    }

    // A plain square in the platform's colour, written once, stands for the profile picture.
    private String avatar(int color) {
        File file = new File(mContext.getFilesDir(), mName + "_avatar.png");
        if (!file.exists()) {
            Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file.getPath();
    }
}
