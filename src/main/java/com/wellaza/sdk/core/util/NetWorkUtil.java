/*
 * Reports whether the device has a connected active network, asking the ConnectivityManager of the
 * application the SDK core holds.
 */
package com.wellaza.sdk.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.wellaza.sdk.core.DDSDKCore;

/**
 * 网络状态。
 */
public class NetWorkUtil {

    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) DDSDKCore.getInstance().getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the info is null, which counts as not connected.
        return info != null && info.isConnected();
    }
}
