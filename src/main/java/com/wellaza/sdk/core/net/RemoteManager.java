/*
 * Resolves the server addresses used for login, payment order creation, consume callbacks and
 * device registration. The debug flag is read from DDSDKCore once, when the single instance is
 * built, and picks sandbox or production defaults. Addresses given through setRemotUrl win over
 * the defaults, and each getter stores the default it chose back into its field, so later calls
 * return the same base until setRemotUrl replaces it.
 */
package com.wellaza.sdk.core.net;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.util.LogUtil;

public class RemoteManager {

    private static String TAG = "ddOneSDK--" + RemoteManager.class.getSimpleName();
    private static RemoteManager mRemoteManager;
    private static String DEFAULT_LOGIN_URL = "https://passport-cn.sdk.example:8443/client_api.php?ver=5";
    private static String DEFAULT_PAY_URL = "https://payment-cn.sdk.example";
    private static String PAY_URL_SUFFIX = "/payment/generate_channel_order/";
    private static String CONSUME_URL_SUFFIX = "/callback/midas_callback/";
    private static String CONSUME_HW_URL_SUFFIX = "/return/huawei/v2/";

    private static String DEBUG_DEFAULT_LOGIN_URL = "https://passport-dev-cn.sdk.example:8443/client_api.php?ver=5";
    private static String DEBUG_DEFAULT_PAY_URL = "https://payment-cn-sandbox.sdk.example";

    private static final String API_ADD_DEVICE_PRO = "https://registering-device.sdk.example/register";
    private static final String API_ADD_DEVICE_DEV = "https://registering-device-sandbox.sdk.example/register";

    private String mLoginUrl = null;
    private String mPayUrl = null;
    private boolean mDebug = false;

    private RemoteManager() {
        // Read only here, so a debug setting changed in DDSDKCore after the first getInstance call
        // does not change which defaults are used.
        mDebug = DDSDKCore.getInstance().getDebug();
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "remote magager debug modle:" + mDebug);
    }

    public static RemoteManager getInstance() {
        if (null == mRemoteManager) {
            synchronized (RemoteManager.class) {
                if (null == mRemoteManager) {
                    mRemoteManager = new RemoteManager();
                }
            }
        }
        return mRemoteManager;
    }

    /**
     * URL地址的设定
     */
    public void setRemotUrl(String loginUrl, String payUrl) {
        mLoginUrl = loginUrl;
        mPayUrl = payUrl;
    }

    /**
     * 登录URL地址的设定
     */
    public void setRemotUrl(String loginUrl) {
        // Only the login address changes; the payment base keeps its earlier value or default.
        mLoginUrl = loginUrl;
    }



    /**
     * 登录URL地址
     */
    public String getLoginUrl() {

        // Passing null to setRemotUrl earlier makes this fall back to the default again, for
        // example DEFAULT_LOGIN_URL in production.
        if (mDebug) {
            mLoginUrl = (mLoginUrl == null) ? DEBUG_DEFAULT_LOGIN_URL : mLoginUrl;
        } else {
            mLoginUrl = (mLoginUrl == null) ? DEFAULT_LOGIN_URL : mLoginUrl;
        }
        return mLoginUrl;
    }

    /**
     * 支付URL地址
     */
    public String getmPayUrl() {
        // The payment getters share mPayUrl and each adds its own path. For example, in debug mode
        // with no override this returns DEBUG_DEFAULT_PAY_URL +
        // "/payment/generate_channel_order/".
        if (mDebug) {
            mPayUrl = (mPayUrl == null) ? DEBUG_DEFAULT_PAY_URL : mPayUrl;
        } else {
            mPayUrl = (mPayUrl == null) ? DEFAULT_PAY_URL : mPayUrl;
        }
        return mPayUrl + PAY_URL_SUFFIX;
    }

    /**
     * 消费回调URL地址
     */
    public String getConsumeUrl() {
        if (mDebug) {
            mPayUrl = (mPayUrl == null) ? DEBUG_DEFAULT_PAY_URL : mPayUrl;
        } else {
            mPayUrl = (mPayUrl == null) ? DEFAULT_PAY_URL : mPayUrl;
        }
        // Uses the same base as getmPayUrl, so an override given for orders also moves the consume
        // callback address.
        return mPayUrl + CONSUME_URL_SUFFIX;
    }
    /**
     * 华为支付URL地址
     */
    public String getConsumeHwUrl() {
        if (mDebug) {
            mPayUrl = (mPayUrl == null) ? DEBUG_DEFAULT_PAY_URL : mPayUrl;
        } else {
            mPayUrl = (mPayUrl == null) ? DEFAULT_PAY_URL : mPayUrl;
        }
        return mPayUrl + CONSUME_HW_URL_SUFFIX;
    }
    /**
     * 注册地址
     */
    public String getPushRegisterUrl(){
        // Not overridable: the registration address depends only on the debug flag and is not
        // stored in any field.
        return  mDebug ? API_ADD_DEVICE_DEV : API_ADD_DEVICE_PRO;
    }


}
