/*
 * Binder with no members that UploadService.onBind returns to each client.
 */
package com.velrelin.remotedetetion.service;

import android.os.Binder;

public class UploadBinder extends Binder {
}
