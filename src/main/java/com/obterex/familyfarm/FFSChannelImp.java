/*
 * China-channel hooks that forward each lifecycle callback, new intent and activity result first
 * to DDSdk and then to SdkManager. The DDSdk calls get empty completion callbacks, so their
 * results are ignored. onCreate initializes JPush with debug mode on, then DDSdk, then has
 * SdkManager register its platform SDKs before SdkManager's own onCreate, in that order. Exit goes
 * through DDSdk's back-press callback, which either shows the game's exit window or quits the game
 * directly.
 */
package com.obterex.familyfarm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.v4.app.ActivityCompat;

import cn.jpush.android.api.JPushInterface;

import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.SDKInterface;
import com.obterex.familyfarm.Native.NFFUtils;
import com.obterex.familyfarm.sdk.SdkManager;

public class FFSChannelImp extends FFSChannel {

    FFSChannelImp(FamilyFarm instance) {
        super(instance);
    }

    @Override
    public void onAttachBaseContext(Context baseContext) {
        // MultiDex is installed on the game instance; the baseContext argument is not used.
        MultiDex.install(mInstance);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //JPush
        JPushInterface.setDebugMode(true);

        // JPush and DDSdk are set up before any SdkManager call in this method.
        JPushInterface.init(mInstance);
        DDSdk.getInstance().onCreate(mInstance);

        // registerSdkByPlatform runs before SdkManager.onCreate, so registration is done by the
        // time onCreate is forwarded.
        SdkManager.getInstance().registerSdkByPlatform();
        SdkManager.getInstance().onCreate(mInstance);

    }

    @Override
    public void onStart() {
        DDSdk.getInstance().onStart(mInstance, new SDKInterface.CompleteCallBack() {
            @Override
            public void onComplete() {

            }
        });
        SdkManager.getInstance().onStart();
    }

    @Override
    public void onStop() {
        DDSdk.getInstance().onStop(mInstance, new SDKInterface.CompleteCallBack() {
            @Override
            public void onComplete() {

            }
        });
        SdkManager.getInstance().onStop();
    }

    @Override
    public void onDestroy() {
        // killApp is called before DDSdk and SdkManager receive onDestroy.
        NFFUtils.killApp();
        DDSdk.getInstance().onDestroy(mInstance, new SDKInterface.CompleteCallBack() {
            @Override
            public void onComplete() {

            }
        });
        SdkManager.getInstance().onDestroy();
    }

    @Override
    public void onResume() {
        DDSdk.getInstance().onResume(mInstance, new SDKInterface.CompleteCallBack() {
            @Override
            public void onComplete() {

            }
        });
        SdkManager.getInstance().onResume();
    }

    @Override
    public void onPause() {
        DDSdk.getInstance().onPause(mInstance, new SDKInterface.CompleteCallBack() {
            @Override
            public void onComplete() {

            }
        });
        SdkManager.getInstance().onPause();
    }

    @Override
    public void onNewIntent(Intent intent) {
        DDSdk.getInstance().onNewIntent(intent, new SDKInterface.CompleteCallBack() {
            @Override
            public void onComplete() {

            }
        });
        SdkManager.getInstance().onNewIntent(intent);

    }

    @Override
    public void onExitGame() {
        // DDSdk answers through one of two callbacks, and each leads to a different exit path.
        DDSdk.getInstance().onBackPressed(new SDKInterface.ExitCallBack() {

            @Override
            public void onGameHasExitView() {
                //2.游戏里已经有退出界面,此处调用游戏自己的接口
                mInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mInstance.popExitWin();
                    }
                });
            }

            // quitGame is called directly on the callback's thread, unlike popExitWin above, which
            // is posted to the UI thread.
            @Override
            public void onChannelHasExitView() {
                //1.游戏没有任何界面,直接退出游戏
                mInstance.quitGame();
            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DDSdk.getInstance().onActivityResult(requestCode, resultCode, data, new SDKInterface.CompleteCallBack() {
            @Override
            public void onComplete() {
            }
        });
        SdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Overridden with an empty body, so nothing is written to outState.
     */
    @Override
    public void onSaveInstance(Bundle outState) {

    }

    @Override
    public boolean shouldShowRequestPermission(Activity activity, String permission) {
        // Unlike the base class, this defers to ActivityCompat, which returns true when the user
        // denied the permission before without choosing not to be asked again.
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }


    /**
     * Marks this implementation as the China channel.
     */
    public FFS_CHANNEL getChannel() {
        return FFS_CHANNEL.FFS_CHANNEL_CHINA;
    }
}
