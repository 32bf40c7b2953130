package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity engine's player (the host program of a Unity game, not rebuilt here).
 * Only UnitySendMessage is called; it logs what it is sent under the tag "UnityPlayer".
 */
public class UnityPlayer {
    public static final String TAG = "UnityPlayer";

    /**
     * Only logs here; Unity delivers the message to that GameObject's method.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + ": " + message);
    }
}
