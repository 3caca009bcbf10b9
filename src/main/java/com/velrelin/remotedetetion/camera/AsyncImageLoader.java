/*
 * Keeps decoded bitmaps in a memory-bounded LRU cache keyed by image url and decodes image bytes
 * on a small shared thread pool. One process-wide instance is obtained through getInstance.
 * loadImage shows a cached bitmap when the view's tag matches the url, then decodes the given
 * bytes on the pool, posts the result back to the calling thread through a Handler, and stores it
 * in the cache. cancelTask stops the pool, and the next load builds a fresh one.
 */
package com.velrelin.remotedetetion.camera;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.velrelin.remotedetetion.util.ImageUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 加载图片类
 */
public class AsyncImageLoader {
    // 内存缓存
    public LruCache<String, Bitmap> mLruCacheCache;
    public static AsyncImageLoader  asyncImageLoader;
    // 创建java的线程池
    public ExecutorService          execuotorService;

    /**
     * Read only when the pool is created, so a change takes effect with the next pool built after
     * cancelTask.
     */
    public int                      threadCount=3;

    public AsyncImageLoader(){
        // 获得可用的最大内存
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // One eighth of the heap limit in bytes; with a 256 MB limit the cache holds up to 32 MB
        // of bitmaps.
        int mCacheSize = maxMemory / 8;
        // 设置缓存大小，并重写sizeof方法
        mLruCacheCache = new LruCache<String, Bitmap>(mCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Weighs each entry in bytes (row stride times rows), so the weight uses the same
                // unit as the byte-based limit above.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    public static AsyncImageLoader getInstance() {
        if (asyncImageLoader == null) {
            synchronized (AsyncImageLoader.class) {
                if (asyncImageLoader == null) {
                    asyncImageLoader = new AsyncImageLoader();
                }
            }
        }
        return asyncImageLoader;
    }

    public ExecutorService getExecuotorService(){
        if(execuotorService==null){
            synchronized (AsyncImageLoader.class) {
                if(execuotorService==null){
                    execuotorService = Executors.newFixedThreadPool(threadCount);
                }
            }
        }
        return execuotorService;
    }


    /**
     * 加载图片
     * @param imageurl 加载的图片imageurl
     * @param imgByte 图片字节数据
     * @param imageView 显示的imageView
     */
    public void loadImage(final String imageurl, final byte[] imgByte, final ImageView imageView) {
        // An empty url, or the literal text "null", ends the call before anything is decoded or
        // cached.
        if (imageurl == null || imageurl.length() == 0 || "null".equals(imageurl)) {
            return;
        }
        // 通过url从缓存中获取
        Bitmap bitmap = mLruCacheCache.get(imageurl);
        // The tag check keeps a reused view from showing another url's bitmap. A hit does not stop
        // the decode below, and that decode's result then replaces the cached bitmap in the view.
        if (bitmap != null && imageView.getTag()!=null && imageView.getTag().equals(imageurl)) {
            imageView.setImageBitmap(bitmap);
        }
        // Created on the calling thread, so loadImage must run on a thread with a Looper, normally
        // the UI thread, which is where the view is then updated.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                imageView.setImageBitmap((Bitmap) msg.obj);
            }
        };
        getExecuotorService().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap decodedBitmap = ImageUtil.bytes2Bitmap(imgByte);
                Message msg = handler.obtainMessage();
                msg.obj = decodedBitmap;
                handler.sendMessage(msg);
                // The bitmap is sent to the view before it is cached. A null decode result is
                // still sent to the view but is skipped by the cache.
                addBitmapToMemoryCache(imageurl, decodedBitmap);
            }
        });
    }


    // 将图片加入缓存
    public void addBitmapToMemoryCache(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) {
            mLruCacheCache.put(url, bitmap);
        }
    }

    //清除缓存
    public void clearCache(){
        if(mLruCacheCache!=null&&mLruCacheCache.size()>0){
            mLruCacheCache.evictAll();
        }
    }


    public synchronized void cancelTask() {
        if (execuotorService != null) {
            execuotorService.shutdownNow();
            // Cleared so that getExecuotorService creates a new pool on the next load.
            execuotorService = null;
        }
    }

}
