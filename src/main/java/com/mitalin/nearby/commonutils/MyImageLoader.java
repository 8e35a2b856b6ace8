/*
 * Wraps a single Universal Image Loader instance, configured with the application context the
 * first time getImageLoader, getImageLoaderFile or display is called. The display helpers each
 * pass one of six fixed option sets to display; the sets differ in disk caching, failure
 * placeholder and corner rounding. clearCache empties both caches only once the loader has been
 * set up.
 */
package com.mitalin.nearby.commonutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.mitalin.nearby.MyApplication;
import com.mitalin.nearby.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;

public class MyImageLoader {
    private static ImageLoader instance;
    private static final int MEMORY_CACHE_SIZE = 2 * 1024;
    /**
     * Disk cache cap of 50 × 1024 × 1024 = 52,428,800 bytes.
     */
    private static final int DISK_CACHE_SIZE = 50 * 1024 * 1024;

    /**
     * Returns the shared loader, running init on first use so callers of the accessors don't set
     * it up themselves.
     */
    public static ImageLoader getImageLoader() {
        if (instance == null)
            init(MyApplication.getApplication());
        return instance;
    }

    public static File getImageLoaderFile(String url) {
        if (instance == null)
            init(MyApplication.getApplication());
        return instance.getDiskCache().get(url);
    }

    public static void display(String url, ImageView img, DisplayImageOptions options) {
        if (instance == null)
            init(MyApplication.getApplication());
        instance.displayImage(url, img, options);
    }

    /**
     * Builds the configuration with three worker threads below normal priority and LIFO ordering,
     * so the most recently requested images are processed first. Only one cached size per image is
     * kept in memory, and the weak memory cache lets the garbage collector reclaim bitmaps.
     */
    private static void init(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .denyCacheImageMultipleSizesInMemory()
                .imageDownloader(new BaseImageDownloader(context, 10 * 1000, 10 * 1000)) // connectTimeout (10 s), readTimeout (10 s)超时时间
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()) //将保存的时候的URI名称用MD5 加密
                .diskCacheSize(DISK_CACHE_SIZE)
                .memoryCache(new WeakMemoryCache())
                .memoryCacheSize(MEMORY_CACHE_SIZE)


                .build();

        // The library keeps its own singleton, so this call configures that instance and the
        // static field only holds a reference to it.
        ImageLoader.getInstance().init(config);
        instance = ImageLoader.getInstance();
    }

    /**
     * Base set: disk and memory caching, exact scaling, RGB_565 to use half the memory per pixel
     * of ARGB_8888, and EXIF orientation applied.
     */
    private static final DisplayImageOptions OPTIONS_NORMAL = new DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .cacheInMemory(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .build();
    /**
     * Same as the normal set, but shows the normal_book drawable when loading fails.
     */
    private static final DisplayImageOptions OPTIONS_BOOK = new DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .cacheInMemory(true)
            .showImageOnFail(R.drawable.normal_book)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .build();
    /**
     * Memory-only caching; nothing from this set is written to the disk cache.
     */
    private static final DisplayImageOptions PHOTO_SELECT = new DisplayImageOptions.Builder()
            .cacheOnDisk(false)
            .cacheInMemory(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .build();
    /**
     * A 180-pixel corner radius turns any square image up to 360 px across into a circle;
     * chat_head_bg is shown if loading fails.
     */
    private static final DisplayImageOptions OPTIONS_ROUND = new DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .cacheInMemory(true)
            .showImageOnFail(R.drawable.chat_head_bg)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new RoundedBitmapDisplayer(180)) //设置圆角弧度。
            .considerExifParams(true)
            .build();
    /**
     * Same rounding as OPTIONS_ROUND, but with no failure placeholder.
     */
    private static final DisplayImageOptions OPTIONS_BIG_ROUND = new DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .cacheInMemory(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new RoundedBitmapDisplayer(180)) //设置圆角弧度。
            .considerExifParams(true)
            .build();
    /**
     * An 8-pixel radius gives lightly rounded corners instead of a circle.
     */
    private static final DisplayImageOptions OPTIONS_ROUND_RADIUS = new DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .cacheInMemory(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new RoundedBitmapDisplayer(8)) //设置圆角弧度。
            .considerExifParams(true)
            .build();

    public static void displayNormal(String url, ImageView img) {
        MyImageLoader.display(url, img, OPTIONS_NORMAL);
    }

    public static void displayBook(String url, ImageView img) {
        MyImageLoader.display(url, img, OPTIONS_BOOK);
    }

    public static void displayPhoto(String url, ImageView img) {
        MyImageLoader.display(url, img, PHOTO_SELECT);
    }

    public static void displayRound(String url, ImageView img) {
        MyImageLoader.display(url, img, OPTIONS_ROUND);
    }

    public static void displayBigRound(String url, ImageView img) {
        MyImageLoader.display(url, img, OPTIONS_BIG_ROUND);
    }

    public static void displayRoundRadius(String url, ImageView img) {
        MyImageLoader.display(url, img, OPTIONS_ROUND_RADIUS);
    }

    /**
     * Skips clearing if init has not run, rather than initialising the loader just to clear it.
     */
    public static void clearCache() {
        if (instance != null) {
            instance.clearMemoryCache();
            instance.clearDiskCache();
        }
    }


}
