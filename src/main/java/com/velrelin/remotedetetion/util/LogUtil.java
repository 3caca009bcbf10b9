/*
 * Wraps android.util.Log so each level prints only while BaseApplication.isDebug is true;
 * otherwise every call does nothing. logger is an extra entry point that logs at Info level, the
 * same as i.
 */
package com.velrelin.remotedetetion.util;

import android.util.Log;

import com.velrelin.remotedetetion.base.BaseApplication;

/**
 * 简单的自封装日志提示类。
 */

public class LogUtil {
    /**
     * 错误（Error）级别 提示信息
     * @param msg
     */
    public static void e(String tag, String msg) {
        if (BaseApplication.isDebug) {
            Log.e(tag, msg);
        }
    }

    /**
     * 信息（Information）级别 提示信息
     * @param msg
     */
    public static void i(String tag, String msg) {
        if (BaseApplication.isDebug) {
            Log.i(tag, msg);
        }
    }

    /**
     * 调试（Debug）级别 提示信息
     * @param msg
     */
    public static void d(String tag, String msg) {
        if (BaseApplication.isDebug) {
            Log.d(tag, msg);
        }
    }

    /**
     * 其他（Verbose）级别 提示信息
     * @param msg
     */
    public static void v(String tag, String msg) {
        if (BaseApplication.isDebug) {
            Log.v(tag, msg);
        }
    }
    /**
     * Same behavior as i, taking the tag and message in the same order.
     */
    public static void logger(String Tag,String msg){
        if (BaseApplication.isDebug) {
            Log.i(Tag,msg);
        }
    }
}
