package cn.jpush.android.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for an internal of the JPush client (the push service is not rebuilt here), named by JPush's
 * own screens cn.jpush.android.ui.PopWinActivity and PushActivity; called members only.
 * Hands an intent meant for the push service to it; logged here.
 */
public class ServiceLauncher {

    public static void init() {
    }

    public static void handleIntent(Context context, Intent intent) {
        Log.i("ServiceLauncher", "push service intent " + intent);
    }
}
