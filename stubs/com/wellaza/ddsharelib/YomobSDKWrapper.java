package com.wellaza.ddsharelib;

import android.util.Log;

import com.wellaza.sdk.core.openApi.DDSdk;

/**
 * Stand-in for the Yomob rewarded-video ad service (an ad service, not rebuilt here). It never has
 * an ad ready: init succeeds, every offer request fails to preload, and no ad can be shown. Results
 * go back through the SDK's commonCallBack as {"type": "TGSDK_..."}, as the ad service reports
 * them.
 */
public class YomobSDKWrapper {
    private static final String TAG = "YomobSDKWrapper";
    private static boolean sDebug = false;

    public void initYomobSdk(String appId) {
        Log.i(TAG, "init " + appId + (sDebug ? " (debug)" : ""));
        report("TGSDK_initialize_onSuccess");
    }

    public void setDebug(boolean debug) {
        sDebug = debug;
    }

    public void requestOffers() {
        report("TGSDK_onPreloadFailed");
    }

    public Boolean couldShowAd(String scene) {
        return Boolean.FALSE;
    }

    public void showAd(String scene, boolean debug) {
        Log.i(TAG, "no ad ready for scene " + scene);
    }

    private static void report(String type) {
        DDSdk.getInstance().ddOpenGetInitCallBack().commonCallBack("{\"type\":\"" + type + "\"}");
    }
}
