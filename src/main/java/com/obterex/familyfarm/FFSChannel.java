/*
 * Default set of per-platform hooks for lifecycle, permission, analytics, purchase and exit
 * events, where almost every method does nothing or returns a fixed value until a subclass
 * overrides it. The FamilyFarm instance given to the constructor is used only by onExitGame, which
 * shows the game's exit window on the UI thread. getChannel reports FFS_CHANNEL_UNDEF unless
 * overridden.
 */
package com.obterex.familyfarm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * function for different platform,
 * need override when APK need publish to the different platform.
 */

public class FFSChannel {
    protected static final String TAG                       = "FFSChannel";

    public enum FFS_CHANNEL {
        FFS_CHANNEL_DEVELOP,
        FFS_CHANNEL_CHINA,
        FFS_CHANNEL_GLOBAL,
        FFS_CHANNEL_TANGO,
        FFS_CHANNEL_AMAZON,
        FFS_CHANNEL_TESTFLIGHT,
        FFS_CHANNEL_HUAWEI,
        FFS_CHANNEL_TANGO_HW,
        FFS_CHANNEL_UNDEF
    }

    /**
     * Set only by the constructor; onExitGame dereferences it, so a channel built with null fails
     * there.
     */
    protected FamilyFarm       mInstance                    = null;

    public void onCreate(Bundle savedInstanceState) {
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

    public void onSaveInstance(Bundle outState) {

    }

    public void onNewIntent(Intent intent) {

    }

    public void onExitGame() {
        // runOnUiThread puts the exit window on the UI thread whichever thread calls onExitGame.
        mInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInstance.popExitWin();
            }
        });
    }


    public void onAttachBaseContext(Context baseContext) {
    }

    /**
     * The default answer is false, so no permission rationale is requested; FFSChannelImp asks
     * ActivityCompat instead.
     */
    public boolean shouldShowRequestPermission(Activity activity, String permission) {
        return false;
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    }

    /**
     * Package-private, so channels can only be created from this package.
     */
    FFSChannel(FamilyFarm instance) {
        mInstance = instance;
    }

    public boolean isGoogleConnected() {
        return false;
    }

    public void uploadRegistrationEvent() {
    }

    public void uploadPurchaseEvent(double amount, String orderId) {
    }

    public void uploadInstallEvent(String device) {
    }

    public void uploadUpdateEvent(String serverId) {
    }

    public void checkPendingReceipt() {

    }

    public void recordPurchaseHistory(String orderId, String billingData) {

    }

    /**
     * Subclasses return their own constant here; FFSChannelImp returns FFS_CHANNEL_CHINA.
     */
    public FFS_CHANNEL getChannel(){
        return FFS_CHANNEL.FFS_CHANNEL_UNDEF;
    }
}
