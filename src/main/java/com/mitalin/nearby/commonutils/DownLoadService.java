/*
 * Downloads a file from a URL to a fixed external-storage path inside a started Service and
 * reports progress by broadcast. onStartCommand reacts only to the start_download action: it reads
 * the URL from the downLoadUrl extra, resets the byte counter and starts a DownloadThread. The
 * thread copies the response into APKFILE in chunks of up to 2 KB and broadcasts an updataUI
 * intent with a percentage after each chunk, then a final one flagged isover. Failures show a
 * toast on the main thread.
 */
package com.mitalin.nearby.commonutils;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.mitalin.nearby.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadService extends Service {
    /**
     * Target path of every download, under the external storage root; opening a FileOutputStream
     * on it replaces any earlier file.
     */
    public static final String APKFILE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/nearby.apk";
    public static final String ACTION_DOWNLOAD = "start_download";
    public static final String ACTION_UPDATA = "updataUI";

    private String downLoadUrl = "";

    private int maxProgress = 1;
    private int loadProgress = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Concatenating with an empty string turns a null intent or null action into the text
        // "null", so equals runs without a separate null check.
        String action = "" + (intent == null ? null : intent.getAction());
        if (ACTION_DOWNLOAD.equals(action)) {
            downLoadUrl = intent.getStringExtra("downLoadUrl");
            loadProgress = 0;
            new DownloadThread().start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class DownloadThread extends Thread {

        @Override
        public void run() {

            HttpURLConnection connection = null;
            FileOutputStream outputStream = null;
            InputStream inputStream = null;
            try {
                URL url = new URL(downLoadUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(5 * 1000);
                connection.setRequestMethod("GET");

                maxProgress = connection.getContentLength();
                Intent mIntent = new Intent();
                mIntent.setAction(ACTION_UPDATA);
                inputStream = connection.getInputStream();
                File mFile = new File(APKFILE);
                outputStream = new FileOutputStream(mFile);
                int len;
                byte[] buffer = new byte[1024 * 2];
                while ((len = inputStream.read(buffer)) > 0) {
                    loadProgress += len;
                    mIntent.putExtra("isover", false);
                    // The percentage is computed in long arithmetic so the product can't overflow
                    // an int. For example, 30,000,000 of 60,000,000 bytes gives 3,000,000,000 /
                    // 60,000,000 = 50, and that product is too large for an int.
                    mIntent.putExtra("progress", (int) (loadProgress * 100L / maxProgress));
                    // A copy of the shared intent is broadcast each time, so later putExtra calls
                    // on mIntent don't change an intent already sent.
                    MyApplication.getApplication().sendBroadcast(new Intent(mIntent));
                    outputStream.write(buffer, 0, len);
                }
                mIntent.putExtra("isover", true);
                MyApplication.getApplication().sendBroadcast(new Intent(mIntent));
            } catch (Exception e) {
                // Toasts have to be shown from the main thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MyApplication.getApplication(), "更新失败", Toast.LENGTH_LONG).show();
                    }
                });
                e.printStackTrace();

            } finally {
                try {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
