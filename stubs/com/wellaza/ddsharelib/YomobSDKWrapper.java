package com.wellaza.ddsharelib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.wellaza.sdk.core.openApi.DDSdk;

/**
 * Stand-in for the Yomob rewarded-video ad service (an ad service, not rebuilt here): a plain ad.
 * init succeeds; each offer request loads one ad, which can be shown once. The ad is a plain
 * dialog naming the scene: "看完" (watched to the end) closes it with couldReward true, "关闭"
 * (closed early) with couldReward false. Results go back through the SDK's commonCallBack as
 * {"type": "TGSDK_..."}, as the ad service reports them. The SDK makes a new instance for each
 * call, so the ad is kept statically.
 */
public class YomobSDKWrapper {
    private static final String TAG = "YomobSDKWrapper";
    private static boolean sDebug = false;
    private static boolean sAdReady = false;

    public void initYomobSdk(String appId) {
        Log.i(TAG, "init " + appId + (sDebug ? " (debug)" : ""));
        report("{\"type\":\"TGSDK_initialize_onSuccess\"}");
    }

    public void setDebug(boolean debug) {
        sDebug = debug;
    }

    public void requestOffers() {
        sAdReady = true;
        report("{\"type\":\"TGSDK_onAwardVideoLoaded\"}");
    }

    public Boolean couldShowAd(String scene) {
        return sAdReady;
    }

    public void showAd(final String scene, boolean debug) {
        if (!sAdReady) {
            Log.i(TAG, "no ad ready for scene " + scene);
            return;
        }
        sAdReady = false;
        final Activity activity = DDSdk.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity).setTitle("广告").setMessage(scene).setCancelable(false)
                        .setPositiveButton("看完", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                report("{\"type\":\"TGSDK_onADClose\",\"couldReward\":true}");
                            }
                        })
                        .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                report("{\"type\":\"TGSDK_onADClose\",\"couldReward\":false}");
                            }
                        })
                        .show();
            }
        });
    }

    private static void report(String result) {
        DDSdk.getInstance().ddOpenGetInitCallBack().commonCallBack(result);
    }
}
