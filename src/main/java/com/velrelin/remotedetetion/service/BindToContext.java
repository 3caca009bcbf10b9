/*
 * Wraps a Context to start, bind and unbind UploadService through one shared
 * UploadServiceConnection. It can also check whether a given service class is among the running
 * services. The same Intent and connection object serve every call, so bind and unBind always pair
 * on one connection.
 */
package com.velrelin.remotedetetion.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

public class BindToContext {
    private Context context;
    /**
     * Copied from the connection once, at construction; later binder changes in the connection do
     * not update this field.
     */
    private UploadBinder mBinder;
    private UploadServiceConnection mServiceConnection;
    private Intent intent;

    public BindToContext(Context context) {
        this.context = context;
        intent = new Intent(context, UploadService.class);
        mServiceConnection = new UploadServiceConnection();
        if (mServiceConnection != null) {
            mBinder = mServiceConnection.getmBinder();
        }
    }

    public void startService(){
        context.startService(intent);
    }
    public void bind() {
        // BIND_AUTO_CREATE makes the system create UploadService if it is not running, which
        // triggers its onCreate and then onBind.
        context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void unBind() {
        // unbindService needs the same connection object that bind passed in, which is why it is
        // kept in a field.
        context.unbindService(mServiceConnection);
    }

    public boolean isUploadServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; matching uses fully qualified class
        // names.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
