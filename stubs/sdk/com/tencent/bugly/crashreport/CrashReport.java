/*
 * Stand-in for the Tencent Bugly crash-report SDK class of the same name. The vendor SDK cannot be
 * had here, so this file carries only the member the app calls. It installs no crash handler and
 * reports nothing; initCrashReport only writes a log line.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

/**
 * Logs the appId and debug flag on every call, whatever isDebug says.
 */
public class CrashReport {

    private static final String TAG = "CrashReport(stand-in)";

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.d(TAG, "initCrashReport appId=" + appId + " debug=" + isDebug);
    }
}
