/*
 * Shares links and local pictures to QQ friends or QQ space through one Tencent client. Build
 * stores the app id and application context in static fields, and builder creates the single
 * instance; its constructor needs that context, so setContext must come before builder. Each send
 * method fills a Bundle, and doShareToQQ posts the share to the main thread. The outcome arrives
 * through mIUiListener, which reports it to DDSdk.shareResultCallBack, and onActivityResult must
 * be forwarded for the SDK to deliver results.
 */
package com.wellaza.ddsharelib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.SDKInterface;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;

/**
 * <p/>
 * 分享QQ、QQ空间。
 */
public class DDQQShare {
    /**
     * Created once by Build.builder and read by getINSTANCE; it stays null until a share object
     * has been built.
     */
    private static DDQQShare INSTANCE;

    private static String TAG = "DDQQShare";
    private static Context mContext;
    private static String mAppid;
    private Tencent mTencent;

    /**
     * Holds the most recent request bundle, and each send replaces it. The posted task uses the
     * bundle passed to it, not this field.
     */
    private Bundle params = null;

    //注意回调只实现了三个
    private IUiListener mIUiListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            Log.e("dd qq share", "qq 分享成功");
            DDSdk.shareResultCallBack(SDKInterface.SharePlatform.QQ, SDKInterface.ShareRespType.SUCCESS);
        }

        @Override
        public void onError(UiError uiError) {
            Log.e("dd qq share", "qq 分享失败：" + uiError.errorMessage
                    + ";errorcode:" + uiError.errorCode + ";errordetail:" + uiError.errorDetail);
            DDSdk.shareResultCallBack(SDKInterface.SharePlatform.QQ, SDKInterface.ShareRespType.FAIL);
        }

        @Override
        public void onCancel() {
            Log.d("dd qq share", "qq 分享取消");
            DDSdk.shareResultCallBack(SDKInterface.SharePlatform.QQ, SDKInterface.ShareRespType.CANNEL);
        }
    };


    /**
     * 不要手动调用
     */
    private DDQQShare(String appid) {
        Log.e("suiyi", "qq appid :" + appid);
        // mContext is the static field set by Build.setContext, so that setter must have run
        // before builder reaches this line.
        this.mTencent = Tencent.createInstance(appid, mContext.getApplicationContext());
        // Field initializers run before this body, so this overwrites the false initializer of
        // isUsed, and every constructed instance ends with true.
        this.isUsed = true;
    }


    /**
     * 内部获取实例
     */
    protected static DDQQShare getINSTANCE() {
        return INSTANCE;
    }


    /**
     * Checked by onActivityResult; only the constructor changes it.
     */
    private boolean isUsed = false;

    /**
     * 图文分享
     * isFriends 为 true 分享给QQ好友，否则分享到QQ空间
     */
    public void sendTextAndPic(String title, String targetUrl, String imgUrl,
                               String summary, boolean isFriends) {


        // The activity comes from DDSDKCore at call time and is used here only for the app label;
        // doShareToQQ fetches it again when its task runs.
        final Activity activity = DDSDKCore.getInstance().getActivity();

        params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        // A null or empty summary is left out of the bundle rather than stored.
        if (!TextUtils.isEmpty(summary)) {
            params.putString("summary", summary);
        }
        params.putString("targetUrl", targetUrl);
        // sendVideo and sendWebpage pass null here, so the key is present with a null value.
        params.putString("imageUrl", imgUrl);
        // appName is the application label loaded through the package manager, the name the app
        // shows to users.
        String appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
        params.putString("appName", appName);

        doShareToQQ(params, isFriends);
    }

    /**
     * 视频分享：以图文形式分享视频链接
     */
    public void sendVideo(String url, String title, String summary,
                          boolean isFriends) {
        sendTextAndPic(title, url, null, summary, isFriends);
    }

    /**
     * 本地图片分享
     * path :本地图片的完整路径
     */
    public void sendPicture(String path, boolean isFriends) {
        final Activity activity = DDSDKCore.getInstance().getActivity();
        // Both checks log and return without calling shareResultCallBack, so the caller gets no
        // result for a missing or nonexistent path.
        if (TextUtils.isEmpty(path)) {
            Log.e(TAG, "error qq sendPicture path is null");
            return;
        }
        if (!new File(path).exists()) {
            Log.e(TAG, "error qq sendPicture path not exists");
            return;
        }
        params = new Bundle();
        params.putInt("req_type", 5);

        params.putString("imageLocalUrl", path);

        String appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
        params.putString("appName", appName);

        doShareToQQ(params, isFriends);

    }

    /**
     * 网页分享：以图文形式分享网页链接
     */
    public void sendWebpage(String targetUrl, String title, String summary,
                            boolean isFriends) {
        sendTextAndPic(title, targetUrl, null, summary, isFriends);
    }


    /**
     * The share runs later on the main looper even when called from the main thread. If the client
     * is null, the request is dropped with no callback.
     */
    private void doShareToQQ(final Bundle params, final boolean isFriends) {
        // QQ分享要在主线程做
        ThreadManager.getMainHandler().post(new Runnable() {

            @Override
            public void run() {

                if (mTencent != null) {
                    if (isFriends) {
                        mTencent.shareToQQ(DDSDKCore.getInstance().getActivity(), params, mIUiListener);

                    } else {
                        mTencent.shareToQzone(DDSDKCore.getInstance().getActivity(), params, mIUiListener);
                    }

                }
            }
        });

    }

    /**
     * 请在activity中onActivityResult中调用
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isUsed) return;
        // The result first goes to onActivityResultData with the same listener the share calls
        // used.
        Tencent.onActivityResultData(requestCode, resultCode, data, mIUiListener);

        // For request code 10100 with one of the three listed result codes, the data is also
        // passed to handleResultData with that listener.
        if (requestCode == 10100) {
            if (resultCode == 10103
                    || resultCode == 10104
                    || resultCode == 11103) {
                Tencent.handleResultData(data, mIUiListener);
            }
        }
    }

    /**
     * Chain-style setup. Each setter writes a static field of DDQQShare and returns a nested Build
     * that carries no state of its own. Values set after builder has created the instance have no
     * effect.
     */
    public static class Build {

        private Build mBuild = null;

        public Build setAppId(String appid) {
            DDQQShare.mAppid = appid;
            if (mBuild == null) {
                mBuild = new Build();
            }
            return mBuild;
        }

        public Build setContext(Context context) {
            DDQQShare.mContext = context.getApplicationContext();
            if (mBuild == null) {
                mBuild = new Build();
            }
            return mBuild;
        }

        /**
         * Double-checked creation under the class lock. The first call fixes the app id and client
         * for the life of the process, and later calls return that same instance.
         */
        public DDQQShare builder() {
            if (DDQQShare.INSTANCE == null) {
                synchronized (DDQQShare.class) {
                    if (DDQQShare.INSTANCE == null) {
                        DDQQShare.INSTANCE = new DDQQShare(mAppid);
                    }
                }
            }
            return DDQQShare.INSTANCE;
        }
    }
}
