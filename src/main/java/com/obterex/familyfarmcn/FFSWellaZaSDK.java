/*
 * Relays between native game code and the DDSdk. Native code calls the static methods here to
 * start SDK init, login, logout, payment, product loading, tracing and SDK windows. SDK callbacks
 * are turned into onResponse calls that carry one of the k* result codes, a success flag and a
 * message string. init should run first: it registers mInitCallBack, which also receives forced
 * logout, protocol, binding, real-name and minor-restriction events through commonCallBack, and it
 * sets mPayCallBack. Shared state is the lazily created singleton that onResponse is invoked on,
 * plus mLoginType, which login and its success callback read to pick the official-channel
 * bind-or-login path.
 */
package com.obterex.familyfarmcn;

import android.util.Log;

import com.wellaza.sdk.core.collection.rum.DDRumManager;
import com.wellaza.sdk.core.collection.rum.events.RumTraceNormalEvent;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.SDKInterface;
import com.wellaza.sdk.core.param.OrderParams;
import com.wellaza.sdk.core.util.LogUtil;
import com.obterex.familyfarm.FamilyFarm;
import com.obterex.familyfarm.sdk.yomob.SdkYomobController;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge between the WellaZa SDK and native game code. Every SDK outcome reaches the native side
 * through onResponse with one of the k* codes below.
 */
public class FFSWellaZaSDK {

    private static final String TAG = "FFSWellaZaSDK";

    /**
     * Implemented in native code. Depending on the code, the message is a JSON string, a bare
     * number or order string, a raw SDK string, or empty.
     */
    public native void onResponse(int result, boolean succeed, String msg);

    /**
     * Native code sees only these numbers (0 to 24), so changing a value changes what the native
     * side thinks happened.
     */
    public static final int kLoginSucceed = 0;
    public static final int kLoginFailed = 1;
    public static final int kLoginCanceled = 2;
    
    public static final int kInitSucceed = 3;
    public static final int kInitFailed = 4;

    public static final int kLogOutSucceed = 5;
    public static final int kLogOutFailed = 6;

    public static final int kSwitchAccount = 7;

    public static final int kPurchaseSucceed = 8;
    public static final int kPurchaseFailed = 9;
    public static final int kPurchaseCanceled = 10;
    public static final int kPurchaseOrdered = 11;
    public static final int kPurchaseParamError = 12;
    // 协议处理
    public static final int kAcceptPrivacyAndTerms = 13;
    public static final int kRejectPrivacyAndTerms = 14;

    // 绑定处理回调
    public static final int kUserAccountBind = 15;
    public static final int kUserAccountSwitch = 16; // 游戏账号切换
    public static final int kUserAccountBindSucceed = 17;  // 绑定成功/切换成功

    // 游客模式限制
    public static final int kGuestLimitTimeEnd = 18;

    // 实名认证
    public static final int kNeedRealNameAuth = 19;
    public static final int kRealNameAuthSucceed = 20;

    // 未成年人限制
    public static final int kMinorOnlineRestrictions = 21;

    public static final int kTrialTimeOut = 22;
    // 订单未完成的情况
    public static final int kIssueOrderSucceed = 23;
    public static final int kIssueOrderFailed = 24;

    /**
     * Created on the first getInstance call. It holds no fields of its own and exists so the
     * instance method onResponse has a receiver.
     */
    protected static FFSWellaZaSDK mInstance;
    /**
     * Holds the last value passed to setLoginType. Its default of 0 matches no kLoginType
     * constant, so a login on the official channel before any setLoginType call still takes the
     * bind-or-login path.
     */
    protected static int mLoginType;
    public static FFSWellaZaSDK getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new FFSWellaZaSDK();
        }
        return mInstance;
    }

    /**
     * Sets the type on the SDK and also remembers it, because login and its success callback
     * compare the remembered value, not the SDK's.
     */
    public static void setLoginType(int loginType) {
    	DDSdk.getInstance().setLoginType(loginType);
    	mLoginType = loginType;
    }

    /**
     * On the official channel (id 8) with a non-guest type, the SDK login is forced to guest
     * first. For example, with mLoginType 2 the guest login runs, and on success bindOrLogin(2)
     * re-applies type 2. In that case the final result reaches native code through commonCallBack
     * as onBindOrLoginSuccess or onBindOrLoginError, not from this callback.
     */
    public static void login() {
        if(getChannelId() == kOfficialChannelId && mLoginType != kLoginTypeGuest) {
            // 官网默认游客登录
            DDSdk.getInstance().setLoginType(kLoginTypeGuest);
        }
        DDSdk.getInstance().ddOpenLogin(new SDKInterface.LoginCallBack() {
            @Override
            public void succeed(String channelId, String token, String msg) {
                // If a put throws, the stack trace is printed and the partly filled object is
                // still sent.
                JSONObject json = new JSONObject();
                try {
                    json.put("channelName", DDSdk.getInstance().ddGetChannelName());
                    json.put("channelId", channelId);
                    json.put("token", token);
                    json.put("msg", msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // getChannelId and mLoginType are read again here, so a setLoginType call made
                // while the login UI was open changes which branch runs.
                if(getChannelId() == kOfficialChannelId && mLoginType != kLoginTypeGuest) {
                    bindOrLogin(mLoginType);
                } else {
                    getInstance().onResponse(kLoginSucceed, true, json.toString());
                }
            }

            @Override
            public void failed(String msg) {
                getInstance().onResponse(kLoginFailed, false, msg);
            }

            @Override
            public void cancelled() {
                getInstance().onResponse(kLoginCanceled, false, "");
            }
        });
    }

    /**
     * Invokes the named method through ddOpenRunSupportedMethod with the type as argument. If the
     * method is not found, only a stack trace is printed and native code gets no login result at
     * all.
     */
    private static void bindOrLogin(int loginType) {
        DDSdk.getInstance().setLoginType(loginType);
        try {
            DDSdk.getInstance().ddOpenRunSupportedMethod("tryBindElseLoginByInteger", "com.obterex.sdk.account.ObterexAccount", loginType);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public static boolean isLoggedIn() {
        return DDSdk.getInstance().ddOpenCheckLogin();
    }

    public static void logout() {
        DDSdk.getInstance().ddOpenLogOut();
    }
    
    /**
     * Compared with getChannelId: both ids gate minor-restriction reporting, and only id 8 gates
     * the guest-then-bind login.
     */
    private static final int kHuaweiChannelId = 1;
    private static final int kOfficialChannelId = 8;
    
    //账号绑定类型
    private static final int kLoginTypeQQ = 1;
    private static final int kLoginTypeWechat = 2;
    private static final int kLoginTypeGuest = 3;

    // SDK callbacks
    private static SDKInterface.InitCallBack mInitCallBack = new SDKInterface.InitCallBack() {
        @Override
        public void initSucceed(String msg) {
            LogUtil.e("FFSWellaZaSDK", "SDK 初始化成功");
        	getInstance().onResponse(kInitSucceed, true, msg);
        }
        @Override
        public void initFailed(String msg) {
        	getInstance().onResponse(kInitFailed, true, msg);
        }

        @Override
        public void LogoutSucceed() {
        	getInstance().onResponse(kLogOutSucceed, true, "");
        }

        @Override
        public void LogoutFailed(String msg) {
        	getInstance().onResponse(kLogOutFailed, true, msg);
        }
        
    	@Override
        public void switchAccount(boolean isSuccess, String uid, String session, String msg) {
            JSONObject json = new JSONObject();
            try {
                json.put("uid", uid);
                json.put("session", session);
                json.put("msg", msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getInstance().onResponse(kSwitchAccount, isSuccess, json.toString());
        }

        @Override
        public void commonCallBack(String json) {
            try {
                JSONObject object = new JSONObject(json);
                String type = object.getString("type");   // type类型
                switch (type) {
                    case "onForceLogout":
                        // Logs out locally and then reports kLogOutSucceed directly, so native
                        // code sees the same code as a user-requested logout.
                        DDSdk.getInstance().ddOpenLogOut();
                        getInstance().onResponse(kLogOutSucceed, true, "");
                        break;
                    case "onForceBindSocial":
                        FFSWellaZaSDK.showUserCenter();
                        break;
                    case "onProtocolAgree":
                    	getInstance().onResponse(kAcceptPrivacyAndTerms, true, "");
                        break;
                    case "onProtocolDisAgree":
                    	getInstance().onResponse(kRejectPrivacyAndTerms, true, "");
                        break;
                    // No response is sent for this event or for onCloseUserCenter below.
                    case "onBindAccountError": {
                        // 绑定或切换游戏账号失败
                        break;
                    }
                    case "onBindAccountSuccess": {
                        // 游戏账号绑定成功
                        getInstance().onResponse(kUserAccountBindSucceed, true, object.getString("msg"));
                        break;
                    }
                    case "onCloseUserCenter":{
                        // 关闭绑定页面
                        break;
                    }
                    case "onGuestLimitedPlay":
                        getInstance().onResponse(kGuestLimitTimeEnd, true, "");
                        break;
                    case "onNeedBindIdCard":
                        getInstance().onResponse(kNeedRealNameAuth, true, "");
                        break;
                    case "onBindIdCardSuccessed":
                        getInstance().onResponse(kRealNameAuthSucceed, true, "");
                        break;
                    case "onBindOrLoginSuccess": {
                    	Log.e(TAG, "onBindOrLoginSuccess："+object.toString());
                        // The message is empty here, unlike the kLoginSucceed sent from login,
                        // which carries channel and token JSON.
                        getInstance().onResponse(kLoginSucceed, true, "");
                        break;
                    }

                    case "onBindOrLoginError": {
                    	Log.e(TAG, "onBindOrLoginError:"+object.toString());
                        // The error object is optional and the fixed default message is used when
                        // it is absent. If the object is present but lacks errorMsg, getString
                        // throws and no response is sent.
                        JSONObject errorObj = object.optJSONObject("error");
                        String errorMsg = "登录失败";
                        if (errorObj != null) {
                            errorMsg = errorObj.getString("errorMsg");   // 错误原因
                        }

                        getInstance().onResponse(kLoginFailed, false, errorMsg);
                        break;
                    }
                    case "onTrialTimeout":
                        Log.e("tester", "onTrialTimeout:");
                        break;
                    case "onMinorOnlineRestrictions":
                        // This is reported only for channels 8 and 1; other channels drop the
                        // event. For example, an error with errorCode 3 produces the message "3".
                        // Returning when the error object is missing has the same effect as break,
                        // since nothing follows the switch.
                        int channelId = getChannelId();
                        if(channelId == kOfficialChannelId || channelId == kHuaweiChannelId) {
                            JSONObject errorObj = object.optJSONObject("error");
                            if (errorObj == null) {
                                return;
                            }
                            int errorCode = errorObj.getInt("errorCode");
                            Log.e("tester", "onMinorOnlineRestrictions:" + Integer.toString(errorCode));

                            getInstance().onResponse(kMinorOnlineRestrictions, false, Integer.toString(errorCode));
                       }
                        break;
                    case "unfinish_payment_call":
                        // The whole raw callback string is forwarded, not the parsed object, and
                        // both order codes send true as the flag.
                        Log.e(TAG, "unfinish_payment_call " + json);
                        getInstance().onResponse(kIssueOrderSucceed, true, json);
                        break;

                    case "unfinish_payment_call_error":
                        Log.e(TAG, "unfinish_payment_call_error" + json);
                        getInstance().onResponse(kIssueOrderFailed, true, json);
                        break;

                    default:
                        // Any type not listed above is handed to SdkYomobController with the parsed
                        // object.
                        SdkYomobController.getInstance().processCallback(type, object);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The init callback is registered before ddOpenInit so the init outcome has a receiver when
     * reported. The pay callback is set here as a default and is also passed to each ddOpenPay
     * call.
     */
    public static void init() {
        DDSdk sdk = DDSdk.getInstance();
        sdk.ddOpenRegisterInitCallBack(mInitCallBack);
        DDSdk.getInstance().ddOpenInit();
        DDSdk.setRemoteUrl(null, "https://payment-cn.example");
        sdk.ddOpenSetPayCallBack(mPayCallBack);
    }

    public static int getChannelId() {
        return DDSdk.getInstance().getChannelId();
    }
    public static String getChannelName() {
        return DDSdk.getInstance().ddGetChannelName();
    }

    public static String getUserInfo() {
        return DDSdk.getInstance().ddOpenGetUserSession();
    }

    /**
     * Expects productInfo as a JSON object with the keys read in setupParams. If any key is
     * missing or mistyped, kPurchaseParamError is sent with an empty message and the SDK is not
     * called.
     */
    public static void doPurchase(String productInfo)
    {
        OrderParams orderParams = new OrderParams();

        if (setupParams(orderParams, productInfo)) {
            DDSdk.getInstance().ddOpenPay(orderParams, mPayCallBack);
        } else {
            getInstance().onResponse(kPurchaseParamError, false, "");
        }
    }

    /**
     * Runs on the UI thread of the FamilyFarm activity and calls the SDK method by name and class.
     * The window methods below follow the same pattern, and a missing method only prints a stack
     * trace.
     */
    public static void showPrivacyWindow(){
        FamilyFarm.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    DDSdk.getInstance().ddOpenRunSupportedMethod("showPrivacyWindow", "com.obterex.sdk.ObterexSdk");
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same UI-thread, by-name call pattern, for the user service window.
     */
    public static void showUserServiceWindow(){
        FamilyFarm.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    DDSdk.getInstance().ddOpenRunSupportedMethod("showUserServiceWindow", "com.obterex.sdk.ObterexSdk");
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Also called from commonCallBack when the SDK sends onForceBindSocial.
     */
    public static void showUserCenter() {
        FamilyFarm.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    DDSdk.getInstance().ddOpenRunSupportedMethod("showUserCenter", "com.obterex.sdk.account.ObterexAccount");
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Opens the guest-limit window with the same pattern; native code may call it after receiving
     * kGuestLimitTimeEnd.
     */
    public static void showGuestLimitedWindow() {
        FamilyFarm.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    DDSdk.getInstance().ddOpenRunSupportedMethod("showGuestLimitedPlayWindow", "com.obterex.sdk.account.ObterexAccount");
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens the SDK's ID-card binding window with the same pattern.
     */
    public static void showRealNameAutWindow() {
        FamilyFarm.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    DDSdk.getInstance().ddOpenRunSupportedMethod("showBindIdCardWindow", "com.obterex.sdk.account.ObterexAccount");
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Passes all six arguments unchanged to the RUM manager.
     */
    public static void traceServiceMonitoring(String path, String method, String msg, int time, int code, int bytes) {
        DDRumManager.getInstance().traceServiceMonitoring(path, method, msg, time, code, bytes);
    }

    /**
     * The process exits with status 0 even if the confirm method could not be found.
     */
    public static void onMinorOnlineRestrictionsCloseGame() {
        try {
            DDSdk.getInstance().ddOpenRunSupportedMethod("confirmHandleOnlineRestriction", "com.obterex.sdk.account.ObterexAccount");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        System.exit(0);
    }

    /**
     * Sends an event with exactly two attributes, "log" and "module", under the given event name.
     */
    public static void rumLogEvent(String eventName, String log, String module) {
        HashMap<String, Object> attr = new HashMap<>();
        attr.put("log", log);
        attr.put("module",module);
        RumTraceNormalEvent event = new RumTraceNormalEvent(eventName, attr);
        event.trace();
    }

    /**
     * Reports kLogOutSucceed right after asking the SDK to log out, without waiting for any SDK
     * logout result.
     */
    public static void onTrialTimeOutShowLogin() {
        DDSdk.getInstance().ddOpenLogOut();
        getInstance().onResponse(kLogOutSucceed, true, "");
    }


    /**
     * Hands the id to the SDK method setGuid by name. A missing method is only logged as a stack
     * trace.
     */
    public static void setGuid(String guid) {
        Log.i(TAG, "setting android id: " + guid);
        try {
            DDSdk.getInstance().ddOpenRunSupportedMethod("setGuid", "com.obterex.sdk.ObterexSdk", guid);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null array is ignored and leaves the SDK's product list unchanged. Otherwise each id
     * becomes its decimal string, for example {101, 7} gives ["101", "7"].
     */
    public static void loadProducts(int[] productIds) {
        if(productIds != null) {
            ArrayList<String> paramList = new ArrayList<String>();
            for(int i = 0; i < productIds.length; i ++) {
                paramList.add(String.valueOf(productIds[i]));
            }
            DDSdk.getInstance().setProductIds(paramList);
        }
    }

    /**
     * Required keys are orderId, price, serverId (int), productId, productName, productDesc,
     * through_cargo, balance, vipLv, lv and userId. The first missing key returns false and leaves
     * orderParams partly filled, which doPurchase then discards.
     */
    private static boolean setupParams(OrderParams orderParams, String args)
    {
        try {
            JSONObject jo = new JSONObject(args);
            orderParams.setOrderNum(jo.getString("orderId"));
            orderParams.setPrice(jo.getString("price"));  // 道具的总金额
            orderParams.setAppServerId(jo.getInt("serverId"));  // 游戏服务器（大区）
            // A constant, not read from args; like the "0" names, the company and currency below,
            // and server id 1, it is the same for every order.
            orderParams.setExchangeRate(15);
            orderParams.setProductId(jo.getString("productId"));  // 商品ID
            orderParams.setProductName(jo.getString("productName"));      // 商品名称
            orderParams.setProductDesc(jo.getString("productDesc"));     // 商品描述
            orderParams.setGameExtra(jo.getString("through_cargo"));   // 透传字段 道具的order
            orderParams.setBalance(jo.getString("balance"));   //应用应用余额
            orderParams.setVip(jo.getString("vipLv"));   //vip等级
            orderParams.setLv(jo.getString("lv"));   //游戏等级 玩家角色等级
            orderParams.setPartyName("0");   //应用公会  应用没有公会的设置为0
            orderParams.setRoleName("0");    // 角色名称
            orderParams.setRoleId(jo.getString("userId"));     //角色ID
            orderParams.setServerName("0");    //应用服务器名称
            orderParams.setCompany("Example Games Ltd");   //应用公司
            orderParams.setCurrencyName("RC");
            orderParams.setServerId(1);    // 用户的服务器ID
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }



    /**
     * Used both as the SDK's default pay callback and for each doPurchase call. Each outcome maps
     * to one purchase code.
     */
    private static SDKInterface.PayCallBack mPayCallBack = new SDKInterface.PayCallBack() {
        @Override
        public void succeed(String orderNum, String msg) {
            JSONObject json = new JSONObject();
            try {
                json.put("orderId", orderNum);
                json.put("msg", msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getInstance().onResponse(kPurchaseSucceed, true, json.toString());
        }

        // msg is expected to be JSON whose err_msg field is itself a JSON string holding
        // errorCode. For example, {"err_msg":"{\"errorCode\":1001}"} yields "1001". If any step
        // fails, including a missing errorCode, the raw msg is sent.
        @Override
        public void failed(String msg) {
            // 解析失败时原样返回
            String errorResult = msg;
            try {
                JSONObject jsonParams = new JSONObject(msg);
                String errMsg = jsonParams.getString("err_msg");        // 错误信息
                jsonParams = new JSONObject(errMsg);
                errorResult = Integer.toString(jsonParams.getInt("errorCode"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("tester", "purchase failed: " + errorResult);
            getInstance().onResponse(kPurchaseFailed, false, errorResult);
        }

        @Override
        public void cancelled(String msg) {
        	getInstance().onResponse(kPurchaseCanceled, false, msg);
        }

        @Override
        public void ordered(String orderNum) {
        	// The order number is sent bare, not wrapped in JSON as in succeed.
        	getInstance().onResponse(kPurchaseOrdered, true, orderNum);
        }
    };
}
