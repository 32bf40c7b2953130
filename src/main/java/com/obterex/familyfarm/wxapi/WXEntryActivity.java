/*
 * Receives WeChat's reply to a share, maps its error code onto SDKInterface.ShareRespType, reports
 * it through DDSdk.shareResultCallBack and then finishes. Both a fresh launch and a reused
 * instance hand their intent to DDWXShare.api, which calls back onReq or onResp.
 */
package com.obterex.familyfarm.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.wellaza.ddsharelib.DDWXShare;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.SDKInterface;

/**
 * WeChat answers a share here (the OpenSDK's <package>.wxapi.WXEntryActivity); the answer goes to
 * the share callback.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DDWXShare.api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent matches the one being handled.
        setIntent(intent);
        DDWXShare.api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests are not handled; the activity only closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        SDKInterface.ShareRespType respType;
        // ERR_OK becomes SUCCESS, ERR_USER_CANCEL becomes CANNEL, and every other code, including
        // a denied auth, becomes FAIL.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                respType = SDKInterface.ShareRespType.SUCCESS;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                respType = SDKInterface.ShareRespType.CANNEL;
                break;
            default:
                respType = SDKInterface.ShareRespType.FAIL;
                break;
        }
        DDSdk.shareResultCallBack(SDKInterface.SharePlatform.WECHART, respType);
        finish();
    }
}
