/*
 * Shows toasts on the application context, so callers need no Activity; the test variants display
 * only while BaseApplication.isDebug is true.
 */
package com.velrelin.remotedetetion.util;

import android.widget.Toast;

import com.velrelin.remotedetetion.base.BaseApplication;

public class ToastUtils{
    public static void showShortToast(String str) {
        // Toast.makeText needs a thread with a Looper, normally the main thread.
        Toast.makeText(BaseApplication.getInstance(), str, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(String str) {
        Toast.makeText(BaseApplication.getInstance(), str, Toast.LENGTH_LONG).show();
    }

    //Toast方法添加判断，只有在debug模式下才会显示，短Toast测试
    public static void shortToastTest(String str) {
        if(BaseApplication.isDebug) {
            Toast.makeText(BaseApplication.getInstance(), str, Toast.LENGTH_SHORT).show();
        }
    }

    //Toast方法添加判断，只有在debug模式下才会显示，长Toast测试
    public static void longToastTest(String str){
        if(BaseApplication.isDebug){
            Toast.makeText(BaseApplication.getInstance(), str, Toast.LENGTH_LONG).show();
        }
    }
}
