/*
 * BroadcastReceiver that can hold an UpdateStatus callback and reads the order id extra from each
 * broadcast.
 */
package com.velrelin.remotedetetion.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class UploadStatusReceiver extends BroadcastReceiver {
    UpdateStatus updateStatus;


    public UploadStatusReceiver() {
    }

    /**
     * Stores the callback for later use; the no-argument constructor leaves it null.
     */
    public UploadStatusReceiver(UpdateStatus updateStatus) {
        this.updateStatus = updateStatus;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // The order id is read, but no callback is called.
        int orderId = bundle.getInt("update_progress_orderid_key");

    }

    /**
     * Callback with no arguments, meant to be passed in through the constructor.
     */
    public interface UpdateStatus {
        public void statusUpdater();
    }
}
