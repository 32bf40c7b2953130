/*
 * Hosts the Cocos2d-x game and passes its Android lifecycle on to the channel, the tracking
 * handler and PermissionUtil. The channel is built in attachBaseContext, before onCreate, and the
 * tracking and web view handlers in onCreate, so every later hook finds them set. Start, resume,
 * pause and stop reach the channel first and the tracking handler second; destroy reverses that
 * and calls super last. Other code reaches the running activity through the static sharedInstance
 * and its getters, and the back key and purchase calls go straight on to the channel.
 */
package com.obterex.familyfarm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obterex.familyfarm.config.StartupConfig;
import com.wellaza.sdk.core.openApi.DDSdk;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity and the launcher. It creates the channel, the tracking handler and the web
 * view handler, and forwards its lifecycle to them; the channel forwards it to the SDKs.
 */
public class FamilyFarm extends Cocos2dxActivity {
    /**
     * Also the log tag of AlsLogger.
     */
    private static final String TAG = "FamilyFarm";

    /**
     * Set in attachBaseContext and again in onCreate; nothing here clears it when the activity is
     * destroyed.
     */
    private static FamilyFarm sInstance = null;

    /**
     * Built in attachBaseContext, so it is non-null in every lifecycle hook that follows.
     */
    private FFSChannel mChannel = null;
    private TrackingServiceHandler mTrackingHandler = null;
    private WebViewHandler mWebViewHandler = null;
    private final AlsLogger mAlsLogger = new AlsLogger();
    /**
     * True only between onResume and onPause.
     */
    private boolean mIsForeground = false;

    static {
        // Runs when the class is first loaded, so the native library is in place before
        // onSaveImage or any Cocos2d-x native call.
        System.loadLibrary("game");
    }

    /**
     * Null until the activity is attached.
     */
    public static FamilyFarm sharedInstance() {
        return sInstance;
    }

    /**
     * Implemented in native code: the result of saveImageToPhotoLibrary.
     */
    public static native void onSaveImage(boolean isSaved);

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Assigned before the channel is built so that code reached from the channel's
        // onAttachBaseContext can already use sharedInstance.
        sInstance = this;
        mChannel = new FFSChannelImp(this);
        mChannel.onAttachBaseContext(base);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        StartupConfig.init(this);
        PermissionUtil.INSTANCE.init(this);
        // The handlers are built here and the channel's onCreate runs only after them, so anything
        // the channel reaches through the getters is already set.
        mTrackingHandler = new TrackingServiceHandler();
        mTrackingHandler.initialize();
        mWebViewHandler = new WebViewHandler();
        mWebViewHandler.instantiate();
        mChannel.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mChannel.onStart();
        mTrackingHandler.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsForeground = true;
        mChannel.onResume();
        mTrackingHandler.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsForeground = false;
        mChannel.onPause();
        mTrackingHandler.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mChannel.onStop();
        mTrackingHandler.onStop();
    }

    @Override
    protected void onDestroy() {
        // Reverse of the start order: the tracking handler, then the channel, and super.onDestroy
        // last while both can still clean up.
        mTrackingHandler.onDestroy();
        mChannel.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning this intent instead of the one that launched the activity.
        setIntent(intent);
        mChannel.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mChannel.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result goes to both PermissionUtil and DDSdk, whatever its request code.
        PermissionUtil.INSTANCE.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        DDSdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public boolean isAppForeground() {
        return mIsForeground;
    }

    public FFSChannel getChannel() {
        return mChannel;
    }

    public TrackingServiceHandler getTrackingHandler() {
        return mTrackingHandler;
    }

    public WebViewHandler getWebViewHandler() {
        return mWebViewHandler;
    }

    public AlsLogger getAlsLogger() {
        return mAlsLogger;
    }

    /**
     * The back key: the channel decides whose exit window shows.
     */
    public void exitGame() {
        mChannel.onExitGame();
    }

    /**
     * The game's own exit window; confirming quits the game.
     */
    public void popExitWin() {
        // Cancel has no listener, so it only dismisses the dialog and the game keeps running.
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.exit_game_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        quitGame();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Ends the activity; its destruction ends the process.
     */
    public void quitGame() {
        finish();
    }

    public void checkPendingReceipt() {
        mChannel.checkPendingReceipt();
    }

    public void recordPurchaseHistory(String orderId, String billingData) {
        mChannel.recordPurchaseHistory(orderId, billingData);
    }

    /**
     * Receives messages about the device that the game wants kept in its log.
     */
    public static class AlsLogger {
        /**
         * Writes at info level under the activity's tag with an "ALS: " prefix, e.g. "ALS: low
         * memory".
         */
        public void onAddMessage(String message) {
            Log.i(TAG, "ALS: " + message);
        }
    }
}
