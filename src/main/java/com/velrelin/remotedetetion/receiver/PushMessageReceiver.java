/*
 * Handles only notification-opened broadcasts from the push library and ignores all other actions.
 * BaseApplication.bSplashScreenDisplayed picks the route. Either the extras go to a running
 * MainActivity by broadcast, or they are stored in PushData and the app is launched.
 */
package com.velrelin.remotedetetion.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.velrelin.remotedetetion.activity.MainActivity;
import com.velrelin.remotedetetion.base.BaseApplication;
import com.velrelin.remotedetetion.bean.PushData;
import com.velrelin.remotedetetion.util.Global;

/**
 * 极光推送：用户点击了通知。MainActivity在运行则把extras转发给它，
 * 否则存入PushData并启动应用，由MainActivity启动后处理
 */
public class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            return;
        }
        // Null when the push carried no extras; it is passed on unchanged on either route.
        String extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
        if (BaseApplication.bSplashScreenDisplayed) {
            Intent msgIntent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
            msgIntent.putExtra(MainActivity.KEY_EXTRAS, extras);
            context.sendBroadcast(msgIntent);
        } else {
            PushData pushData = PushData.getPushDataInstance();
            pushData.setType(Global.TYPE_JPUSH);
            pushData.setData(extras);
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // A receiver's context is not an Activity, so starting one needs NEW_TASK.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        }
    }
}
