/*
 * Entry point for sharing. One process-wide instance keeps the context and a JSON config string.
 * It hands out the WeChat and QQ share singletons, built from the appid under the "wechart" or
 * "qq" key of that config. setConfig must receive a non-empty string before either getter is used,
 * and activity results are forwarded to the QQ share object once it exists.
 */
package com.wellaza.ddsharelib;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DDShareSDK {

    private static DDShareSDK INSTANCE;
    private String mConfig;
    private static String TAG = "DDShareSDK";

    private static final int THUMB_SIZE = 150;

    /**
     * Kept as passed to the first getInstance call; the share builders convert it to the
     * application context.
     */
    private Context mContext;


    private DDShareSDK(Context context) {
        this.mContext = context;

    }

    /**
     * @return DDShareSDK实例
     */
    public static DDShareSDK getInstance(Context context) {
        // The context of the first call wins; later calls return the same instance and ignore
        // their argument.
        if (DDShareSDK.INSTANCE == null) {
            synchronized (DDShareSDK.class) {
                if (DDShareSDK.INSTANCE == null) {
                    DDShareSDK.INSTANCE = new DDShareSDK(context);
                }
            }
        }
        return DDShareSDK.INSTANCE;
    }

    /**
     * 这个方法调用之后则不允许再次修改config
     */
    public void setConfig(String config) {
        // Only the first non-empty value is stored; null or empty values leave the config open for
        // a later call.
        if (!TextUtils.isEmpty(this.mConfig)) {
            return;
        }
        this.mConfig = config;
    }

    public DDWXShare getWXShare() {
        // An empty config throws here. A malformed config or a missing "wechart" or "appid" key is
        // caught below and yields null.
        if (TextUtils.isEmpty(this.mConfig)) {
            throw new RuntimeException("wechat appid is null");
        }

        try {
            Log.e("suiyi", "wechart config:" + mConfig);
            JSONObject jsonObject = new JSONObject(this.mConfig);
            jsonObject = jsonObject.getJSONObject("wechart");
            String appid = jsonObject.getString("appid");
            // The share builders are singletons, so only the appid parsed on the first successful
            // call is used; later calls return the same object.
            return new DDWXShare.Build().setAppId(appid).setContext(mContext).builder();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public DDQQShare getQQShare() {
        if (TextUtils.isEmpty(this.mConfig)) {
            throw new RuntimeException("qq appid is null");
        }


        try {

            Log.e("suiyi", "qq config:" + mConfig);
            JSONObject jsonObject = new JSONObject(this.mConfig);

            // Same parsing as getWXShare under the "qq" key; a missing key throws JSONException
            // and the method returns null.
            jsonObject = jsonObject.getJSONObject("qq");

            Log.e("suiyi", "qq shareConfig:" + jsonObject.toString());
            String appid = jsonObject.getString("appid");

            return new DDQQShare.Build().setAppId(appid).setContext(mContext).builder();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("suiyi", "qq111:" + e.getLocalizedMessage());
        }

        return null;
    }

    /**
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Does nothing until getQQShare has built the QQ instance.
        DDQQShare instance = DDQQShare.getINSTANCE();
        if (instance != null) {
            instance.onActivityResult(requestCode, resultCode, data);
        }
    }

}
