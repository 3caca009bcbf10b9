/*
 * Holds the UploadBinder that the system delivers when UploadService connects, and clears it when
 * the service disconnects.
 */
package com.velrelin.remotedetetion.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.velrelin.remotedetetion.util.LogUtil;

public class UploadServiceConnection implements ServiceConnection {
    private UploadBinder mBinder;

    public UploadBinder getmBinder() {
        return mBinder;
    }

    public void setmBinder(UploadBinder mBinder) {
        this.mBinder = mBinder;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast holds because UploadService.onBind returns an UploadBinder; any other binder
        // type would throw ClassCastException.
        mBinder = (UploadBinder) service;
        LogUtil.logger("ser","Connected服务绑定成");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Cleared so getmBinder returns null while the service is gone.
        mBinder = null;
        LogUtil.logger("ser","服务被销毁，解除绑定");

    }
}
