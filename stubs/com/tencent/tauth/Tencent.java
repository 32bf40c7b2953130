package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ SDK's entry point (the QQ SDK is not served). A share is handed to the QQ
 * app as an activity for result (request code REQUEST_QQ_SHARE or REQUEST_QZONE_SHARE) carrying
 * the app id and the share parameters; the QQ app answers with RESULT_OK and the extra
 * KEY_RESULT ("complete" with KEY_RESPONSE, or "error" with KEY_ERROR_CODE and KEY_ERROR_MSG),
 * or with RESULT_CANCELED. onActivityResultData and handleResultData report that answer to the
 * listener.
 */
public class Tencent {
    public static final String ACTION_SHARE = "com.tencent.mobileqq.action.SHARE";
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;
    public static final String KEY_APP_ID = "app_id";
    public static final String KEY_PARAMS = "params";
    public static final String KEY_TARGET = "target";
    public static final String KEY_RESULT = "result";
    public static final String KEY_RESPONSE = "response";
    public static final String KEY_ERROR_CODE = "error_code";
    public static final String KEY_ERROR_MSG = "error_msg";

    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, "qq", REQUEST_QQ_SHARE, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, "qzone", REQUEST_QZONE_SHARE, listener);
    }

    private void share(Activity activity, Bundle params, String target, int requestCode, IUiListener listener) {
        Intent intent = new Intent(ACTION_SHARE);
        intent.setPackage(QQ_PACKAGE);
        intent.putExtra(KEY_APP_ID, mAppId);
        intent.putExtra(KEY_TARGET, target);
        intent.putExtra(KEY_PARAMS, params);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            listener.onError(new UiError(-6, "QQ is not installed", e.toString()));
        }
    }

    /**
     * Reports the result of a share request; false for any other request code.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            handleResultData(data, listener);
        } else {
            listener.onCancel();
        }
        return true;
    }

    public static void handleResultData(Intent data, IUiListener listener) {
        String result = data == null ? null : data.getStringExtra(KEY_RESULT);
        if ("complete".equals(result)) {
            try {
                String response = data.getStringExtra(KEY_RESPONSE);
                listener.onComplete(new JSONObject(response == null ? "{}" : response));
            } catch (JSONException e) {
                listener.onError(new UiError(-4, "bad response", e.getMessage()));
            }
        } else if ("error".equals(result)) {
            listener.onError(new UiError(data.getIntExtra(KEY_ERROR_CODE, -1), data.getStringExtra(KEY_ERROR_MSG), null));
        } else {
            listener.onCancel();
        }
    }
}
