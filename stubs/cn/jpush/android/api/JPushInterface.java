package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the JPush client's public API (the push service is not rebuilt here). init starts
 * the client for the application and logs it under the tag "JPushInterface".
 */
public class JPushInterface {
    public static final String TAG = "JPushInterface";
    private static boolean sDebug = false;

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    /**
     * Only logs here; JPush's own init starts its push service.
     */
    public static void init(Context context) {
        Log.i(TAG, "push client started for " + context.getApplicationContext().getPackageName() + (sDebug ? " (debug)" : ""));
    }
}
