/*
 * Singleton that gives the screen size in pixels and converts dp to pixels. Width and height
 * re-read the default display through the application's WindowManager on every call, so they
 * follow rotation.
 */
package com.velrelin.remotedetetion.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.velrelin.remotedetetion.base.BaseApplication;

/**
 * 屏幕尺寸工具类，单位都是px
 * 每次调用时重新读取，得到的是当前屏幕方向的宽高
 */
public class ScreenTools {

    private static final ScreenTools INSTANCE = new ScreenTools();

    private ScreenTools() {
    }

    public static ScreenTools instance() {
        return INSTANCE;
    }

    /**
     * 当前屏幕宽度(px)
     */
    public int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    /**
     * 当前屏幕高度(px)
     */
    public int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    /**
     * dp转px，如120dp在density为2.0时为240
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating. For
        // example, 1.3dp at density 1.5 gives 1.95 + 0.5 = 2.45, so the result is 2 rather than 1.
        return (int) (dpValue * scale + 0.5f);
    }

    private DisplayMetrics getDisplayMetrics() {
        BaseApplication app = BaseApplication.getInstance();
        // A new DisplayMetrics is made on each call, so callers never share one object.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        } else {
            // Without the window service, the application's resource metrics are copied instead.
            metrics.setTo(app.getResources().getDisplayMetrics());
        }
        return metrics;
    }
}
