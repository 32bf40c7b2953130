/*
 * Runs work on the Android main thread, either directly or through a Handler bound to the main
 * Looper.
 */
package com.wellaza.sdk.core.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 线程工具。
 */
public class ThreadUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Runs at once when called on the UI thread, otherwise posts to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Inline on the UI thread, so the call stays synchronous there.
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }
}
