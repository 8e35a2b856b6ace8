// Small working replacement for photoselect's CameraUtils, written for this app: camera, crop and the cropped picture's file.
package com.wanglun.photoselect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

public class CameraUtils {
    public static String PHOTOSELECTMODEL;
    private static File sPhoto = new File(Environment.getExternalStorageDirectory(), "nearby_photo.jpg");
    private static File sCrop;

    static {
        // The camera and crop activities are handed file:// Uris.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

    public static boolean isSdcardExisting() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static Uri getImageUri() {
        return Uri.fromFile(sPhoto);
    }

    public static void takePhone(Activity activity) {
        sPhoto = new File(dir(activity), "photo.jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri());
        activity.startActivityForResult(intent, 1);
    }

    // Square crop, for avatars.
    public static void resizeImage(Activity activity, Uri uri) {
        crop(activity, uri, 1, 1);
    }

    // Upright rectangle crop, for book covers.
    public static void resizeImageRec(Activity activity, Uri uri) {
        crop(activity, uri, 3, 4);
    }

    private static void crop(Activity activity, Uri uri, int x, int y) {
        sCrop = new File(dir(activity), "crop" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", x);
        intent.putExtra("aspectY", y);
        intent.putExtra("outputX", 100 * x);
        intent.putExtra("outputY", 100 * y);
        intent.putExtra("return-data", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sCrop));
        activity.startActivityForResult(intent, 2);
    }

    // The crop answers with the bitmap in "data", or has written it to the output file.
    public static void showResizeImage(Activity activity, Intent data) {
        Bitmap bitmap = data.getParcelableExtra("data");
        if (sCrop == null) {
            sCrop = new File(dir(activity), "crop" + System.currentTimeMillis() + ".jpg");
        }
        if (bitmap != null) {
            try (FileOutputStream out = new FileOutputStream(sCrop)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (sCrop.exists()) {
            PHOTOSELECTMODEL = sCrop.getPath();
        }
    }

    private static File dir(Activity activity) {
        File dir = activity.getExternalFilesDir(null);
        return dir != null ? dir : activity.getCacheDir();
    }
}
