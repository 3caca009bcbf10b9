/*
 * Sets up the process-wide Universal-Image-Loader singleton and hands out one shared set of
 * display options. initImageLoader must run before any ImageLoader display call, and
 * getImageOptions builds its options once and returns that same object on every later call.
 */
package com.velrelin.remotedetetion.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.velrelin.remotedetetion.R;

/**
 * Universal-Image-Loader 的初始化和显示参数
 */
public class ImageLoaderUtil {

    /**
     * Built on the first getImageOptions call and shared after that; the method is synchronized,
     * so two threads can never both build it.
     */
    private static DisplayImageOptions options;

    /**
     * 初始化ImageLoader(在Application中调用一次)，带磁盘缓存：
     * MaskDownLoadUtil 从磁盘缓存中复制蒙版图片
     */
    public static void initImageLoader(Context context) {
        // The builder always gets the application context, whatever context is passed in. Load
        // threads run at priority 3 (NORM_PRIORITY 5 minus 2). The disk cache holds up to 50 MB
        // under MD5-named files, and LIFO order loads the most recently requested image first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * 显示参数：内存和磁盘缓存，加载中/失败显示默认图
     */
    public static synchronized DisplayImageOptions getImageOptions() {
        if (options == null) {
            // RGB_565 stores two bytes per pixel instead of four, which halves bitmap memory but
            // drops alpha.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.defult_image)
                    .showImageForEmptyUri(R.mipmap.defult_image)
                    .showImageOnFail(R.mipmap.defult_image)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return options;
    }
}
