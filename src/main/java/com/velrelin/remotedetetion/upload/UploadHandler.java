/*
 * Handler that stores the data Bundle of each message it handles; its switch has only a default
 * case, so no message leads to further action.
 */
package com.velrelin.remotedetetion.upload;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class UploadHandler extends Handler {
    private Bundle mBundle;

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        mBundle = msg.getData();
        switch (msg.what){
            default:
                break;
        }

    }
}
