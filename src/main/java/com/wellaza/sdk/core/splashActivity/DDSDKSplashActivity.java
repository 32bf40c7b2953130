/*
 * Acts as a launcher screen that first forwards its creation to DDSdk. For channel 11 with the SDK
 * not yet initialized, it registers an init callback and then calls ddOpenInit. Whether init
 * succeeds or fails, the callback records the init state, finishes this activity and starts the
 * activity registered for the package-specific jump action. For any other channel, or when the SDK
 * is already initialized, nothing follows the onCreate forwarding.
 */
package com.wellaza.sdk.core.splashActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.SDKInterface;
import com.wellaza.sdk.core.util.LogUtil;

public class DDSDKSplashActivity extends Activity {
    /**
     * The real action appends the package name, e.g. "com.example.game" gives
     * "com.wellaza.sdk.jump.activity.action.com.example.game", so each game's activity can
     * declare its own matching filter.
     */
    private static final String JUMP_ACIVITY_ACTION = "com.wellaza.sdk.jump.activity.action";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DDSdk.getInstance().onCreate(this);
        // Channel 11 initializes the SDK here, then jumps to the game's own activity
        if (DDSdk.getInstance().getChannelId() == 11 && !DDSDKCore.getInstance().isDDSdkInited()){
            // Registered before ddOpenInit so the init outcome has a listener to reach.
            DDSdk.getInstance().ddOpenRegisterInitCallBack(new SDKInterface.InitCallBack() {
                @Override
                public void initSucceed(String result) {
                    LogUtil.terminal(LogUtil.LogType.d, null, "DDOneSDK", "splash initSucceed");
                    // Only the stored init state differs between success and failure; both paths
                    // close the splash and jump to the same action.
                    DDSDKCore.getInstance().setDDSdkInitState(true);
                    DDSDKSplashActivity.this.finish();
                    Intent intent = new Intent();
                    intent.setAction(String.format("%s.%s", JUMP_ACIVITY_ACTION, getPackageName()));
                    LogUtil.terminal(LogUtil.LogType.d,null,"suiyi","packagename:"+getPackageName());
                    DDSDKSplashActivity.this.startActivity(intent);
                }

                @Override
                public void initFailed(String errorMsg) {
                    LogUtil.terminal(LogUtil.LogType.d,null,"DDOneSDK","splash initFailed");
                    DDSDKCore.getInstance().setDDSdkInitState(false);
                    DDSDKSplashActivity.this.finish();
                    Intent intent = new Intent();
                    intent.setAction(String.format("%s.%s", JUMP_ACIVITY_ACTION, getPackageName()));
                    LogUtil.terminal(LogUtil.LogType.d,null,"DDOneSDK","packagename:"+getPackageName());
                    DDSDKSplashActivity.this.startActivity(intent);
                }

                @Override
                public void LogoutSucceed() {
                    Log.e("DDOneSDK", "DDApplication LogoutSucceed");
                }

                @Override
                public void LogoutFailed(String errorMsg) {

                }

                @Override
                public void switchAccount(boolean isSucceed, String uid, String session, String erromsg) {

                }

                @Override
                public void commonCallBack(String result) {

                }
            });
            // If ddOpenInit throws, the state is marked uninitialized and this method starts no
            // jump itself.
            try{
                DDSdk.getInstance().ddOpenInit();
            }catch (Exception e){
                e.printStackTrace();
                DDSDKCore.getInstance().setDDSdkInitState(false);
            }
        }
    }
}
