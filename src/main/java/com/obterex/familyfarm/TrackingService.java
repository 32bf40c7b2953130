/*
 * Each attribution hook writes its argument to the debug log, and the lifecycle hooks have empty
 * bodies, so forwarding any call here changes no state and has no effect beyond that log line.
 */
package com.obterex.familyfarm;

import android.util.Log;

/**
 * Attribution hooks. No attribution SDK is built into this game, so each hook only logs what it
 * is given, and there is no advertising id.
 */
public class TrackingService {
    private static final String TAG = "TrackingService";

    public void initialize() {
        Log.d(TAG, "initialize");
    }

    /**
     * Always null; callers must allow for a missing id.
     */
    public String getAdId() {
        return null;
    }

    public void onGetPushToken(String token) {
        Log.d(TAG, "onGetPushToken: " + token);
    }

    public void onSetUserId(String userId) {
        Log.d(TAG, "onSetUserId: " + userId);
    }

    public void onEvent(String eventToken) {
        Log.d(TAG, "onEvent: " + eventToken);
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
