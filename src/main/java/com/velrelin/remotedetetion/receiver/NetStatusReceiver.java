/*
 * On each broadcast it fetches the ConnectivityManager and reads the mobile, Wi-Fi and active
 * network info. Nothing is stored or passed on, so handling a broadcast changes no state.
 */
package com.velrelin.remotedetetion.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class NetStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 查询网络状态，结果未使用
        manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        manager.getActiveNetworkInfo();
    }

}
