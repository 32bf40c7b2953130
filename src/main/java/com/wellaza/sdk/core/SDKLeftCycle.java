/*
 * Base of the lifecycle hooks shared by the SDK core and the channel adapters; each default either
 * does nothing or answers its callback at once on the calling thread.
 */
package com.wellaza.sdk.core;

import android.app.Activity;
import android.content.Intent;

import com.wellaza.sdk.core.openApi.SDKInterface;

/**
 * 生命周期基类：DDSDKCore 与渠道基类 DDSdkBase 共用。
 * The defaults do nothing of their own: a default that takes a CompleteCallBack completes it, and
 * the default back press leaves the exit window to the game.
 */
public abstract class SDKLeftCycle {

    /**
     * No callback here, unlike most hooks, so there is nothing to complete.
     */
    public void onCreate(Activity activity) {
    }

    /**
     * The callback must not be null; it is completed synchronously before the method returns.
     */
    public void onStart(Activity activity, SDKInterface.CompleteCallBack completeCallBack) {
        completeCallBack.onComplete();
    }

    public void onResume(Activity activity, SDKInterface.CompleteCallBack completeCallBack) {
        completeCallBack.onComplete();
    }

    public void onPause(Activity activity, SDKInterface.CompleteCallBack completeCallBack) {
        completeCallBack.onComplete();
    }

    public void onStop(Activity activity, SDKInterface.CompleteCallBack completeCallBack) {
        completeCallBack.onComplete();
    }

    public void onDestroy(Activity activity, SDKInterface.CompleteCallBack completeCallBack) {
        completeCallBack.onComplete();
    }

    public void onNewIntent(Intent intent, SDKInterface.CompleteCallBack completeCallBack) {
        completeCallBack.onComplete();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, SDKInterface.CompleteCallBack completeCallBack) {
        completeCallBack.onComplete();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * ExitCallBack has two outcomes, and this default always picks onGameHasExitView.
     */
    public void onBackPressed(SDKInterface.ExitCallBack exitCallBack) {
        exitCallBack.onGameHasExitView();
    }
}
