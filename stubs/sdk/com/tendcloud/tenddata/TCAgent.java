/*
 * Stand-in for the TalkingData analytics SDK class of the same name. The vendor SDK cannot be had
 * here, so this file carries only the members the app calls. It sends nothing anywhere: each call
 * only writes a log line when LOG_ON is set.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Every method funnels into log, so the public LOG_ON flag, off by default, alone decides whether
 * anything is written.
 */
public class TCAgent {

    private static final String TAG = "TCAgent(stand-in)";

    public static boolean LOG_ON = false;

    public static void init(Context context, String appId, String channelId) {
        log("init appId=" + appId + " channel=" + channelId);
    }

    public static void setReportUncaughtExceptions(boolean report) {
        log("setReportUncaughtExceptions " + report);
    }

    public static void setGlobalKV(String key, Object value) {
        log("setGlobalKV " + key + "=" + value);
    }

    public static void onEvent(Context context, String eventId, String eventLabel, Map<String, Object> map) {
        log("onEvent " + eventId + " / " + eventLabel + " " + map);
    }

    private static void log(String msg) {
        if (LOG_ON) {
            Log.d(TAG, msg);
        }
    }
}
