/*
 * Connects the game's platform service calls to the DDSdk SDK and reports SDK events back through
 * numbered responses. Game-facing methods forward to DDSdk, often on the UI thread. Three callback
 * objects turn SDK results into mSdk.onResponse(code, flag, payload) calls. init must run first:
 * it registers the init callback, starts the SDK and registers the pay callback. The inherited
 * mLoginType is shared by setLoginType, login and the login callback; on channel 8 it decides
 * whether a successful login goes on to bindOrLogin.
 */
package com.obterex.familyfarm;

import android.util.Log;

import com.wellaza.sdk.core.collection.rum.DDRumManager;
import com.wellaza.sdk.core.collection.rum.events.RumTraceNormalEvent;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.SDKInterface;
import com.wellaza.sdk.core.param.OrderParams;
import com.wellaza.sdk.core.util.LogUtil;
import com.obterex.familyfarm.sdk.yomob.SdkYomobController;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every result reaches the game as a numeric code, a success flag and a string payload, for
 * example 0 login success, 1 login failure, 2 login cancelled, 8 purchase success and 12 bad
 * purchase data.
 */
public class FFSWellaZaServiceImp extends FFSWellaZaService {

    FFSWellaZaServiceImp(FFSWellaZaSDK sdk) {
        super(sdk);
    }

    @Override
    public void init() {
        // The init callback is registered before ddOpenInit, so the outcome of initialisation
        // reaches mInitCallBack as code 3 or 4.
        DDSdk.getInstance().ddOpenRegisterInitCallBack(mInitCallBack);
        DDSdk.getInstance().ddOpenInit();
        DDSdk.setRemoteUrl(null, "https://payment.example");
        // The pay callback is registered globally here and is also passed to each ddOpenPay call
        // in doPurchase.
        DDSdk.getInstance().ddOpenSetPayCallBack(mPayCallBack);
    }

    @Override
    public void traceServiceMonitoring(String resourceId, String operationName, String operationTypes, int responseCode, int resolveHost, int requestSendTime) {
        DDRumManager.getInstance().traceServiceMonitoring(resourceId, operationName, operationTypes, responseCode, resolveHost, requestSendTime);
    }

    @Override
    public void rumLogEvent(String element, String msg, String path) {
        // The message and the path go into the event's parameter map under the keys "log" and
        // "module", and element names the event.
        HashMap<String, Object> params = new HashMap<>();
        params.put("log", msg);
        params.put("module", path);
        RumTraceNormalEvent event = new RumTraceNormalEvent(element, params);
        event.trace();
    }

    @Override
    public void login() {
        // On channel 8, if the stored type is not 3, the SDK login itself runs with type 3.
        // mLoginType is left unchanged, so the login callback can then bind or log in with it. For
        // example, mLoginType 5 logs in as type 3, and a success then calls bindOrLogin(5).
        if (this.getChannelId() == 8 && this.mLoginType != 3) {
            DDSdk.getInstance().setLoginType(3);
        }
        DDSdk.getInstance().ddOpenLogin(this.mLoginCallBack);
    }

    @Override
    public void logout() {
        DDSdk.getInstance().ddOpenLogOut();
    }

    @Override
    public void logUserLogin(String userId) {
        // userId is not used; the SDK is only told that the player has entered the game server.
        DDSdk.getInstance().ddOpenGameServerIn();
    }

    @Override
    public void setLoginType(int loginType) {
        // The type is stored so that login and the login callback can compare it with 3.
        this.mLoginType = loginType;
        DDSdk.getInstance().setLoginType(loginType);
    }

    @Override
    public boolean isLoggedIn() {
        return DDSdk.getInstance().ddOpenCheckLogin();
    }

    @Override
    public int getChannelId() {
        return DDSdk.getInstance().getChannelId();
    }

    @Override
    public String getChannelName() {
        return DDSdk.getInstance().ddGetChannelName();
    }

    @Override
    public String getUserInfo() {
        return DDSdk.getInstance().ddOpenGetUserSession();
    }

    @Override
    public void doPurchase(final String strJson) {
        // If setupParams fails on missing or malformed JSON, no SDK call is made and the game gets
        // code 12 with a false flag and an empty payload.
        OrderParams orderParams = new OrderParams();
        if (setupParams(orderParams, strJson)) {
            DDSdk.getInstance().ddOpenPay(orderParams, this.mPayCallBack);
            return;
        }

        mSdk.onResponse(12, false, "");
    }

    @Override
    public void showPrivacyWindow() {
        // The window methods run on the UI thread through the FamilyFarm instance and invoke a
        // named method on a named class through ddOpenRunSupportedMethod. If that method is
        // unsupported, only a stack trace is printed, and the game gets no response.
        FamilyFarm.sharedInstance().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    DDSdk.getInstance().ddOpenRunSupportedMethod("showPrivacyWindow", "com.obterex.sdk.ObterexSdk");
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void showUserServiceWindow() {
        FamilyFarm.sharedInstance().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    DDSdk.getInstance().ddOpenRunSupportedMethod("showUserServiceWindow", "com.obterex.sdk.ObterexSdk");
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void showUserCenter() {
        FamilyFarm.sharedInstance().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    DDSdk.getInstance().ddOpenRunSupportedMethod("showUserCenter", "com.obterex.sdk.account.ObterexAccount");
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void showGuestLimitedWindow() {
        FamilyFarm.sharedInstance().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    DDSdk.getInstance().ddOpenRunSupportedMethod("showGuestLimitedPlayWindow", "com.obterex.sdk.account.ObterexAccount");
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void showRealNameAutWindow() {
        FamilyFarm.sharedInstance().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    DDSdk.getInstance().ddOpenRunSupportedMethod("showBindIdCardWindow", "com.obterex.sdk.account.ObterexAccount");
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onMinorOnlineRestrictionsCloseGame() {
        FamilyFarm.sharedInstance().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    DDSdk.getInstance().ddOpenRunSupportedMethod("confirmHandleOnlineRestriction", "com.obterex.sdk.account.ObterexAccount");
                    // The process exits only if the confirmation call returns without throwing. If
                    // the method is unsupported, the game keeps running.
                    System.exit(0);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onTrialTimeOutShowLogin() {
        // Code 5 is the same code LogoutSucceed sends, but here it is sent right away instead of
        // waiting for the SDK callback.
        DDSdk.getInstance().ddOpenLogOut();
        mSdk.onResponse(5, true, "");
    }

    @Override
    public void setGuid(String guid) {
        // Unlike the window methods, this call runs on the calling thread.
        Log.i("FFSWellaZaService", "setting android id: " + guid);
        try {
            DDSdk.getInstance().ddOpenRunSupportedMethod("setGuid", "com.obterex.sdk.ObterexSdk", guid);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

    }

    /**
     * Besides the init result, this callback delivers logout results, account switches and every
     * generic SDK event through commonCallBack.
     */
    private SDKInterface.InitCallBack mInitCallBack = new SDKInterface.InitCallBack() {
        @Override
        public void initSucceed(String sid) {
            LogUtil.e("FFSWellaZaService", "SDK 初始化成功");
            mSdk.onResponse(3, true, sid);
        }

        @Override
        public void initFailed(String errMsg) {
            mSdk.onResponse(4, true, errMsg);
        }

        @Override
        public void LogoutSucceed() {
            mSdk.onResponse(5, true, "");
        }

        @Override
        public void LogoutFailed(String errMsg) {
            mSdk.onResponse(6, true, errMsg);
        }

        @Override
        public void switchAccount(boolean isSwitch, String cpUid, String cpSession, String msg) {
            // If a put throws, the partly filled object is still sent with code 7, and isSwitch is
            // passed as the flag.
            JSONObject json = new JSONObject();
            try {
                json.put("uid", cpUid);
                json.put("session", cpSession);
                json.put("msg", msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mSdk.onResponse(7, isSwitch, json.toString());
        }

        @Override
        public void commonCallBack(String dataJson) {
            try {
                // Bad JSON or a missing "type" key throws JSONException, which is caught, so
                // nothing reaches the game. The same holds for a missing "msg" or "errorCode"
                // inside a case.
                JSONObject json = new JSONObject(dataJson);
                String type = json.getString("type");
                int errorCode;
                JSONObject error;
                switch (type) {
                    // These two types are deliberately ignored and produce no response.
                    case "onCloseUserCenter":
                    case "onBindAccountError":
                        break;
                    case "onBindAccountSuccess":
                        mSdk.onResponse(17, true, json.getString("msg"));
                        break;
                    case "onMinorOnlineRestrictions":

                        // Only channels 8 and 1 forward restrictions. They send code 21 with the
                        // error code as text, for example "3". Without an error object, nothing is
                        // sent.
                        int channelId = getChannelId();
                        if (channelId != 8 && channelId != 1) {
                            break;
                        } else {
                            error = json.optJSONObject("error");
                            if (error != null) {
                                errorCode = error.getInt("errorCode");
                                Log.e("tester", "onMinorOnlineRestrictions:" + Integer.toString(errorCode));
                                mSdk.onResponse(21, false, Integer.toString(errorCode));
                            }
                            break;
                        }

                    case "onTrialTimeout":
                        Log.e("tester", "onTrialTimeout:");
                        break;
                    case "unfinish_payment_call":
                        Log.e("FFSWellaZaService", "unfinish_payment_call " + dataJson);
                        mSdk.onResponse(23, true, dataJson);
                        break;
                    case "unfinish_payment_call_error":
                        Log.e("FFSWellaZaService", "unfinish_payment_call_error" + dataJson);
                        mSdk.onResponse(24, true, dataJson);
                        break;
                    case "onGuestLimitedPlay":
                        mSdk.onResponse(18, true, "");
                        break;
                    case "onForceBindSocial":
                        showUserCenter();
                        break;
                    case "onNeedBindIdCard":
                        mSdk.onResponse(19, true, "");
                        break;
                    case "onBindIdCardSuccessed":
                        mSdk.onResponse(20, true, "");
                        break;
                    case "onForceLogout":
                        // A forced logout behaves like onTrialTimeOutShowLogin: logout first, then
                        // code 5.
                        DDSdk.getInstance().ddOpenLogOut();
                        mSdk.onResponse(5, true, "");
                        break;
                    case "onProtocolAgree":
                        mSdk.onResponse(13, true, "");
                        break;
                    case "onProtocolDisAgree":
                        mSdk.onResponse(14, true, "");
                        break;
                    case "onBindOrLoginSuccess":
                        Log.e("FFSWellaZaService", "onBindOrLoginSuccess：" + json.toString());
                        // This sends code 0 with an empty payload, unlike LoginCallBack.succeed,
                        // which sends channel and token JSON.
                        mSdk.onResponse(0, true, "");
                        break;
                    case "onBindOrLoginError":
                        Log.e("FFSWellaZaService", "onBindOrLoginError:" + json.toString());
                        String errorMsg;
                        error = json.optJSONObject("error");
                        if (error != null) {
                            // A missing errorMsg key throws and is caught, so nothing is sent. An
                            // absent error object falls back to the default text below.
                            errorMsg = error.getString("errorMsg");
                        } else {
                            errorMsg = "登录失败";
                        }
                        mSdk.onResponse(1, false, errorMsg);
                        break;
                    default:
                        // try in other controllers
                        SdkYomobController.getInstance().processCallback(type, json);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Purchase outcomes map to codes 8 to 11: succeeded, failed, cancelled and ordered.
     */
    private SDKInterface.PayCallBack mPayCallBack = new SDKInterface.PayCallBack() {
        @Override
        public void succeed(String orderId, String param) {
            JSONObject json = new JSONObject();
            try {
                json.put("orderId", orderId);
                json.put("msg", param);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mSdk.onResponse(8, true, json.toString());
        }

        @Override
        public void failed(String dataJson) {
            // err_msg is expected to be a string that itself holds JSON with errorCode. For
            // example, {"err_msg":"{\"errorCode\":1001}"} sends "1001". If any step fails,
            // dataJson is sent unchanged, because it is only replaced after errorCode is read.
            int errorCode = 0;
            try {
                String errMsg = new JSONObject(dataJson).getString("err_msg");
                JSONObject json = new JSONObject(errMsg);
                errorCode = json.getInt("errorCode");
                dataJson = Integer.toString(errorCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("tester", "purchase failed: " + dataJson);
            mSdk.onResponse(9, false, dataJson);
        }

        @Override
        public void cancelled(String orderId) {
            // The order id is the payload for both cancellation (code 10) and order creation (code
            // 11).
            mSdk.onResponse(10, false, orderId);
        }

        @Override
        public void ordered(String orderId) {
            mSdk.onResponse(11, true, orderId);
        }
    };

    private SDKInterface.LoginCallBack mLoginCallBack = new SDKInterface.LoginCallBack() {
        @Override
        public void succeed(String uid, String cpSession, String msg) {
            // This JSON is built on every success but is sent only on the non-binding path below.
            JSONObject json = new JSONObject();
            try {
                json.put("channelName", DDSdk.getInstance().ddGetChannelName());
                json.put("channelId", uid);
                json.put("token", cpSession);
                json.put("msg", msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // On channel 8 with a stored type other than 3, no login response is sent here;
            // bindOrLogin runs with the stored type instead. Otherwise, code 0 carries the JSON.
            if (getChannelId() == 8 && mLoginType != 3) {
                bindOrLogin(mLoginType);
            } else {
                mSdk.onResponse(0, true, json.toString());
            }
        }

        @Override
        public void failed(String result) {
            // The SDK's result string is passed through unchanged as the failure payload.
            mSdk.onResponse(1, false, result);
        }

        @Override
        public void cancelled() {
            mSdk.onResponse(2, false, "");
        }
    };

    @Override
    public void loadProducts(int[] skuIds) {
        // A null array is ignored and leaves the SDK's product list as it was. Ids become decimal
        // strings, for example {101, 202} becomes ["101", "202"].
        if (skuIds != null) {
            ArrayList<String> productIds = new ArrayList<>();
            for (int i = 0; i < skuIds.length; i++) {
                productIds.add(String.valueOf(skuIds[i]));
            }
            DDSdk.getInstance().setProductIds(productIds);
        }
    }

    private void bindOrLogin(int loginType) {
        // The SDK login type is set to the same integer that tryBindElseLoginByInteger receives.
        DDSdk.getInstance().setLoginType(loginType);
        try {
            DDSdk.getInstance().ddOpenRunSupportedMethod("tryBindElseLoginByInteger", "com.obterex.sdk.account.ObterexAccount", loginType);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * This fills orderParams from the purchase JSON and returns false on the first missing or
     * mistyped key. orderParams may then be partly filled, but doPurchase discards it. Values that
     * are not in the JSON are fixed here.
     */
    private boolean setupParams(OrderParams orderParams, String data) {
        try {
            JSONObject json = new JSONObject(data);
            orderParams.setOrderNum(json.getString("orderId"));// 设置订单号
            orderParams.setPrice(json.getString("price"));// 设置支付金额
            // The JSON serverId goes to the app server id, while setServerId below always receives
            // 1.
            orderParams.setAppServerId(json.getInt("serverId"));// 设置服务器id
            orderParams.setExchangeRate(15);
            orderParams.setProductId(json.getString("productId"));// 设置商品id
            orderParams.setProductName(json.getString("productName"));// 设置商品名字
            orderParams.setProductDesc(json.getString("productDesc"));// 设置商品描述
            // through_cargo is required like the other keys and is passed to the SDK as the game's
            // extra data.
            orderParams.setGameExtra(json.getString("through_cargo"));
            orderParams.setBalance(json.getString("balance"));// 设置玩家余额
            orderParams.setVip(json.getString("vipLv"));// 设置vip等级
            orderParams.setLv(json.getString("lv"));// 设置主角等级
            orderParams.setPartyName("0");// 设置公会
            orderParams.setRoleName("0");// 设置角色名字
            orderParams.setRoleId(json.getString("userId"));// 设置角色id
            orderParams.setServerName("0");// 设置服务器名字
            orderParams.setCompany("Sample Games Studio");
            orderParams.setCurrencyName("RC");// 设置货币名称
            orderParams.setServerId(1);// 设置服务器id
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
}
