/*
 * Stand-in for the JPush (极光推送) SDK class of the same name. The vendor SDK cannot be had here,
 * so this file carries only the members the app calls. It registers with no push service and
 * receives no pushes: init and setDebugMode only log, and setAliasAndTags answers its callback
 * with success (code 0, the alias and tags it was given) on the main thread, as the real SDK
 * answers after registering the alias. The two constants are the action and extra key the real
 * SDK uses for a tapped notification, which the app's push receiver (declared in the manifest for
 * that action) reads.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Set;

/**
 * Logs only when debug mode is on, and setAliasAndTags posts a single code-0 result to the main
 * looper, so callers never see a failure code such as a timeout.
 */
public class JPushInterface {

    /** 用户点击了通知 */
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    /** 推送附带的 extras(JSON) */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static final String TAG = "JPushInterface(stand-in)";

    private static volatile boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        if (debugMode) {
            Log.d(TAG, "init");
        }
    }

    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        if (debugMode) {
            Log.d(TAG, "setAliasAndTags alias=" + alias + " tags=" + tags);
        }
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, tags);
            }
        });
    }
}
