/*
 * Android service that prepares the shared upload thread pool when created. Each time a client
 * binds, it marks every order uploadable and queues all images still lacking a Qiniu url. Actual
 * uploads run as UploadRunnable tasks on UploadThreadPoolExecutor, not on this service's thread.
 */
package com.velrelin.remotedetetion.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.velrelin.remotedetetion.upload.UploadThreadPoolExecutor;
import com.velrelin.remotedetetion.util.CurrentUserSPFUtil;
import com.velrelin.remotedetetion.util.LogUtil;

public class UploadService extends Service {
    public boolean uploadWifiOnly;

    public UploadService() {
        // Read once from the current user's preferences when the service object is built; later
        // preference changes are not seen.
        uploadWifiOnly = CurrentUserSPFUtil.INSTANCE.getWifiConfig();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        UploadThreadPoolExecutor.INSTANCE.getExecutorService();
        // Queues an upload task for image id 1 at creation; that task still passes through
        // UploadRunnable's order and url checks before uploading.
        UploadThreadPoolExecutor.INSTANCE.addRunnableToQueue(1);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        UploadBinder binder = new UploadBinder();
        // Runs on each bind, so rebinding re-queues every pending image; duplicate tasks for an
        // image end early once its url is stored.
        UploadThreadPoolExecutor.INSTANCE.changeStatusAndUploadAll();
        LogUtil.logger("ser","onBind绑定");
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.logger("ser","onUnbind解除绑定");

        return super.onUnbind(intent);
    }
    public void login(){
        UploadThreadPoolExecutor.INSTANCE.getExecutorService();
    }

    public void logout(){
        // shutdownNow interrupts running uploads; the unstarted tasks it returns are not kept
        // here.
        UploadThreadPoolExecutor.INSTANCE.shutdownAndSave();
    }
}
