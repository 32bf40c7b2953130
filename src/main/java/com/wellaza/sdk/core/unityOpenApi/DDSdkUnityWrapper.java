/*
 * Connects a Unity game to the native DDSdk layer. Unity calls the static methods here, which
 * forward to DDSdk, BiTraceManager, DDTGATraceManager or the share SDKs. Results go back to Unity
 * through UnityPlayer.UnitySendMessage, addressed to the object name held in gameObject.
 * Structured data travels as JSON strings both ways: order, role and share parameters come in as
 * JSON and are parsed with org.json, and outgoing results are packed into JSONObjects.
 * setGameObject should run first, because it stores the target name and registers the init and
 * share callbacks. The pay callback is handed over by ddOpenSDKSetProductIds and by each
 * ddOpenSDKPay call.
 */
package com.wellaza.sdk.core.unityOpenApi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.wellaza.ddsharelib.DDQQShare;
import com.wellaza.ddsharelib.DDShareSDK;
import com.wellaza.ddsharelib.DDWXShare;
import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.InternationlApi;
import com.wellaza.sdk.core.collection.BiTraceManager;
import com.wellaza.sdk.core.collection.tga.DDTGATraceManager;
import com.wellaza.sdk.core.customer.Delegate;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.SDKInterface;
import com.wellaza.sdk.core.openApi.UserInfo;
import com.wellaza.sdk.core.param.OrderParams;
import com.wellaza.sdk.core.proguardkeep.Proguard;
import com.wellaza.sdk.core.util.LogUtil;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the whole process shares one target object name and one instance of
 * each callback.
 */
public class DDSdkUnityWrapper implements Proguard {
    private static String TAG = DDSdkUnityWrapper.class.getSimpleName();
    /**
     * Name of the Unity GameObject that receives every UnitySendMessage call in this class. Only
     * setGameObject assigns it. Callbacks read it when they fire, not when they are registered, so
     * a later setGameObject call also redirects callbacks that are already registered.
     */
    private static String gameObject;

    /**
     * 初始化结果回调
     */
    private static SDKInterface.InitCallBack initCallBack = new SDKInterface.InitCallBack() {
        // Passes the init message through unchanged. This callback object reaches DDSdk only
        // through setGameObject, so init results depend on that call having happened first.
        @Override
        public void initSucceed(String msg) {
            Log.e(TAG, "initSucceed:" + msg);
            UnityPlayer.UnitySendMessage(gameObject, "onDDSdkInitSuccess", msg);
        }

        @Override
        public void initFailed(String msg) {
            Log.e(TAG, "initFailed:" + msg);
            UnityPlayer.UnitySendMessage(gameObject, "onDDSdkInitFail", msg);
        }

        // UnitySendMessage always takes a string argument, so a logout success with no message
        // sends an empty string.
        @Override
        public void LogoutSucceed() {
            Log.e(TAG, "wrapper LogoutSucceed:");
            UnityPlayer.UnitySendMessage(gameObject, "onDDSdkLogoutSuccess", "");

        }

        // Logout results arrive through this init callback, not through a separate logout
        // callback, which is why ddOpenSDKLogout takes no callback argument.
        @Override
        public void LogoutFailed(String msg) {
            Log.e(TAG, "wrapper LogoutFailed:" + msg);
            UnityPlayer.UnitySendMessage(gameObject, "onDDSdkLogoutFailed", msg);
        }

        // Packs the four values into one JSON string, because Unity receives a single string. For
        // example, a success for fpid "42" arrives as
        // {"isSuccess":true,"fpid":"42","sessionKey":...,"msg":...}. A JSONException is only
        // printed, and whatever keys were already put are still sent.
        @Override
        public void switchAccount(boolean isSuccess, String fpid, String sessionKey, String msg) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("isSuccess", isSuccess);
                jsonObject.put("fpid", fpid);
                jsonObject.put("sessionKey", sessionKey);
                jsonObject.put("msg", msg);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
            UnityPlayer.UnitySendMessage(gameObject, "onDDSdkSwitchAccount", jsonObject.toString());
        }


        // The payload is already a JSON string from DDSdk, so it is forwarded without parsing or
        // validation.
        @Override
        public void commonCallBack(String jsonObject) {
            Log.e(TAG, "commonCallBack:" + jsonObject);
            UnityPlayer.UnitySendMessage(gameObject, "onDDSdkCommonCallBack", jsonObject);
        }

    };


    /**
     * 支付结果回调
     */
    private static SDKInterface.PayCallBack payCallBack = new SDKInterface.PayCallBack() {
        // The pay callback is registered with DDSdk in two places: ddOpenSDKSetProductIds and each
        // ddOpenSDKPay call. A success carries both values as {"orderId":...,"msg":...}. The
        // failure, cancel and ordered cases send the raw message instead.
        @Override
        public void succeed(String orderId, String msg) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("orderId", orderId);
                jsonObject.put("msg", msg);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "native ddOpenSDKPay success");
            UnityPlayer.UnitySendMessage(gameObject, "onDDSdkPaySuccess", jsonObject.toString());
        }

        @Override
        public void failed(String msg) {
            // The empty check only affects the log text. Unity still receives msg exactly as DDSdk
            // passed it.
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "native ddOpenSDKPay failed:" + (TextUtils.isEmpty(msg) ? "" : msg));
            UnityPlayer.UnitySendMessage(gameObject, "onDDSdkPayFail", msg);
        }

        @Override
        public void cancelled(String msg) {
            UnityPlayer.UnitySendMessage(gameObject, "onDDSdkPayCancel", msg);
        }

        @Override
        public void ordered(String msg) {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "native ddOpenSDKPay ordered:" + msg);
            UnityPlayer.UnitySendMessage(gameObject, "onDDSdkPayOrdered", msg);
        }

    };

    /**
     * Customer-service delegate, registered only by ddOpenSDKClientDelegate. The unread count is
     * sent as a decimal string, so 3 arrives in Unity as "3".
     */
    private static Delegate delegate = new Delegate() {
        @Override
        public void unreadCount(int unreadCount) {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "unreadCount");
            UnityPlayer.UnitySendMessage(gameObject, "onDDSdkUnreadCacheCount", String.valueOf(unreadCount));
        }
    };
    // 分享回调
    private static SDKInterface.ShareResultCallBack shareCallBack = new SDKInterface.ShareResultCallBack() {
        // Builds {"platform","result","code"}. The codes are 1 for SUCCESS, 0 for FAIL, -1 for
        // CANNEL and -2 for WECHAT_UNINSTALL. A platform other than QQ or WECHART leaves out the
        // platform key, and an unlisted respType leaves out both result and code. Unlike the other
        // callbacks, the send is inside the try, so a JSONException means Unity gets nothing.
        @Override
        public void onResp(SDKInterface.SharePlatform platform, SDKInterface.ShareRespType respType) {
            JSONObject resp = new JSONObject();

            try {
                switch (platform) {
                    case QQ:
                        resp.put("platform", "qq");
                        break;
                    case WECHART:
                        resp.put("platform", "wechart");
                        break;
                    default:
                        break;
                }

                switch (respType) {
                    case SUCCESS:
                        resp.put("result", "success");
                        resp.put("code", 1);
                        break;
                    case FAIL:
                        resp.put("result", "fail");
                        resp.put("code", 0);
                        break;
                    case CANNEL:
                        resp.put("result", "cannel");
                        resp.put("code", -1);
                        break;
                    case WECHAT_UNINSTALL:
                        resp.put("result", "wechatUninstall");
                        resp.put("code", -2);
                        break;
                    default:
                        break;
                }
                LogUtil.terminal(LogUtil.LogType.d, null, TAG, "share callback:" + resp.toString());
                UnityPlayer.UnitySendMessage(gameObject, "onDDSDKShareCallback", resp.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * The name is stored before the callbacks are registered, so any callback fired from then on
     * has a target. Each call registers the same two static callback objects again. The pay and
     * customer-service callbacks are not registered here.
     */
    public static void setGameObject(String objectName) {
        gameObject = objectName;
        Log.e(TAG, "setGameObject:" + objectName);
        DDSdk.getInstance().ddOpenRegisterInitCallBack(initCallBack);
        DDSdk.getInstance().ddOpenRegisterShareCallBack(shareCallBack);
    }

    /*
    设置远程配置
     */
    public static void ddOpenSDKSetRemateUrl(String loginUrl, String paymentUrl) {
        // A static DDSdk call, so it works without going through getInstance. The login and
        // payment URLs are passed on unchanged.
        DDSdk.setRemoteUrl(loginUrl, paymentUrl);
    }

    /*
    初始化sdk
     */
    public static void ddOpenSDKInit() {
        // The result arrives asynchronously on onDDSdkInitSuccess or onDDSdkInitFail through
        // initCallBack, not as a return value.
        DDSdk.getInstance().ddOpenInit();
    }

    /*
    登录游戏
     */
    public static void ddOpenSDKLogin() {
        // Each login call creates a new anonymous callback instead of reusing a static field. On
        // success, fpc is exposed to Unity under the key "sessionKey", the same key switchAccount
        // uses.
        DDSdk.getInstance().ddOpenLogin(new SDKInterface.LoginCallBack() {
            @Override
            public void succeed(String fpId, String fpc, String msg) {
                Log.e(TAG, "native  onDDSdkLoginSuccess :" + fpId);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("fpid", fpId);
                    jsonObject.put("sessionKey", fpc);
                    jsonObject.put("msg", msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                UnityPlayer.UnitySendMessage(gameObject, "onDDSdkLoginSuccess", jsonObject.toString());

            }

            @Override
            public void failed(String msg) {
                Log.e(TAG, "native  onDDSdkLoginFail :" + msg);
                UnityPlayer.UnitySendMessage(gameObject, "onDDSdkLoginFail", msg);

            }

            @Override
            public void cancelled() {
                Log.e(TAG, "native  onDDSdkLoginCancel ");
                // The null check only writes a log line. The message below is sent either way.
                if (gameObject == null) {
                    Log.e(TAG, "native  onDDSdkLoginCancel gameobject ==null");
                }
                // Unity always receives the fixed text "cannel" here, never a message from DDSdk.
                UnityPlayer.UnitySendMessage(gameObject, "onDDSdkLoginCancel", "cannel");
            }
        });
    }


    public static String ddOpenSDKGetUserSession() {
        return DDSdk.getInstance().ddOpenGetUserSession();
    }

    /**
     * 下单
     *
     * @param orderParamJson 订单json串
     */
    public static void ddOpenSDKPay(String orderParamJson) {
        // Every key read with getString or getInt is required. If any is missing or has the wrong
        // type, the JSONException skips ddOpenPay and reports the exception message on
        // onDDSdkPayFail. Some JSON keys differ from the setter names: amount sets price,
        // appserverid sets serverId, fpAppserverid sets appServerId, and through_cargo sets
        // gameExtra.
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "native ddOpenSDKPay:" + orderParamJson);
        OrderParams orderParams = new OrderParams();

        try {
            JSONObject jsonObject = new JSONObject(orderParamJson);
            orderParams.setOrderNum(jsonObject.getString("orderNum"));
            orderParams.setPrice(jsonObject.getString("amount"));
            orderParams.setServerId(jsonObject.getInt("appserverid"));
            // This is the one optional order key. When it is absent, appServerId keeps whatever
            // value a new OrderParams holds.
            if (jsonObject.has("fpAppserverid"))
                orderParams.setAppServerId(jsonObject.getInt("fpAppserverid"));
            orderParams.setExchangeRate(jsonObject.getInt("exchangeRate"));
            orderParams.setProductId(jsonObject.getString("productId"));
            orderParams.setProductCount(jsonObject.getInt("productCount"));
            orderParams.setProductName(jsonObject.getString("productName"));
            orderParams.setProductDesc(jsonObject.getString("productDesc"));
            orderParams.setGameExtra(jsonObject.getString("through_cargo"));
            orderParams.setBalance(jsonObject.getString("balance"));
            orderParams.setVip(jsonObject.getString("vip"));
            orderParams.setLv(jsonObject.getString("lv"));
            orderParams.setPartyName(jsonObject.getString("partyName"));
            orderParams.setRoleName(jsonObject.getString("roleName"));
            orderParams.setRoleId(jsonObject.getString("roleId"));
            orderParams.setServerName(jsonObject.getString("serverName"));
            orderParams.setCompany(jsonObject.getString("company"));
            orderParams.setCurrencyName(jsonObject.getString("currencyName"));
            // payCallBack goes with every order, so the outcome reaches Unity on
            // onDDSdkPaySuccess, PayFail, PayCancel or PayOrdered.
            DDSdk.getInstance().ddOpenPay(orderParams, payCallBack);
        } catch (JSONException e) {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "native ddOpenSDKPay exception:" + e.getMessage());
            UnityPlayer.UnitySendMessage(gameObject, "onDDSdkPayFail", e.getMessage());
        }

    }

    /*
    退出登录
     */
    public static void ddOpenSDKLogout() {
        // No callback is passed here. The outcome comes back through LogoutSucceed or LogoutFailed
        // on the initCallBack registered in setGameObject.
        DDSdk.getInstance().ddOpenLogOut();
    }

    public static boolean ddOpenSDKCheckInit() {
        return DDSdk.getInstance().ddOpenCheckInit();
    }

    public static boolean ddOpenSDKCheckLogin() {
        return DDSdk.getInstance().ddOpenCheckLogin();
    }

    //获取uid
    public static String ddOpenSDKGetUid() {
        return DDSdk.getInstance().ddOpenGetUid();
    }

    //获取token
    public static String ddOpenSDKGetToken() {
        return DDSdk.getInstance().ddOpenGetToken();
    }


    // 获取渠道代码
    public static int ddOpenSDKGetChannelId() {
        return DDSdk.getInstance().getChannelId();

    }

    //获取渠道名
    public static String ddOpenSDKGetChannelName() {
        return DDSdk.getInstance().ddGetChannelName();
    }

    public static boolean ddOpenIsMethodSupported(String methodName, String classPath) {
        return DDSdk.getInstance().ddOpenIsMethodSupported(methodName, classPath);
    }

    /**
     * A NoSuchMethodException is printed and swallowed, so Unity gets no signal when the method is
     * missing. ddOpenIsMethodSupported can be asked first.
     */
    public static void ddOpenRunSupportedMethod(String methodName, String classPath) {
        try {
            DDSdk.getInstance().ddOpenRunSupportedMethod(methodName, classPath);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * The varargs overload. Java resolves a call with only two arguments to the two-parameter
     * overload above, so this one is reached only when at least one extra argument is passed.
     */
    public static void ddOpenRunSupportedMethod(String methodName, String classPath, Object... param) {
        try {
            DDSdk.getInstance().ddOpenRunSupportedMethod(methodName, classPath, param);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null only when the method is missing. Otherwise the result goes through
     * String.valueOf, so a method returning null yields the four-character string "null", and a
     * returned 5 yields "5".
     */
    public static String ddOpenMethodReturnStr(String methodName, String classPath) {
        Object object = null;
        try {
            object = DDSdk.getInstance().ddOpenRunSupportedMethodHasReturn(methodName, classPath);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return null;
        }
        return String.valueOf(object);
    }


    //上传角色信息
    public static void ddOpenSDKSubmitUserInfo(int userinfoType, String userinfoJson) {
        // Maps Unity's integer to an enum: 0 is CREATE_ROLE, 1 is LOGIN, 2 is ROLE_LEVEL_CHANGE
        // and 3 is EXIST. Any other value, such as -1 or 7, is treated as ROLE_LEVEL_CHANGE. The
        // CREATE_ROLE initial value is always overwritten by the switch.
        DDSdk.UserInfoType ddInfoType = DDSdk.UserInfoType.CREATE_ROLE;
        switch (userinfoType) {
            case 0:
                ddInfoType = DDSdk.UserInfoType.CREATE_ROLE;
                break;
            case 1:
                ddInfoType = DDSdk.UserInfoType.LOGIN;
                break;
            case 2:
                ddInfoType = DDSdk.UserInfoType.ROLE_LEVEL_CHANGE;
                break;
            case 3:
                ddInfoType = DDSdk.UserInfoType.EXIST;
                break;
            default:
                ddInfoType = DDSdk.UserInfoType.ROLE_LEVEL_CHANGE;
                break;
        }
        final UserInfo info = new UserInfo();

        JSONObject jsonObject = null;
        // Fields are set in order until a key fails. The exception is only printed, and the partly
        // filled UserInfo is still submitted below. For example, with "vip" missing, balance
        // through roleName are set, while vip, zoneId and zoneName keep their defaults.
        try {
            jsonObject = new JSONObject(userinfoJson);
            info.setBalance(jsonObject.getString("balance"));
            info.setLv(jsonObject.getString("lv"));
            info.setPartyName(jsonObject.getString("partyName"));
            info.setRoleCreateTime(jsonObject.getString("roleCreateTime"));
            info.setRoleId(jsonObject.getString("roleId"));
            info.setRoleName(jsonObject.getString("roleName"));
            info.setVip(jsonObject.getString("vip"));
            info.setZoneId(jsonObject.getInt("zoneId"));
            info.setZoneName(jsonObject.getString("zoneName"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Completion reports the fixed text "success" to onDDSDKComplete. It carries no result
        // from DDSdk.
        DDSdk.getInstance().ddOpenSubmitUserInfo(ddInfoType, info, new SDKInterface.CompleteCallBack() {
            @Override
            public void onComplete() {
                LogUtil.terminal(LogUtil.LogType.d, null, TAG, "onDDSDKComplete");
                UnityPlayer.UnitySendMessage(gameObject, "onDDSDKComplete", "success");
            }
        });

    }

    //设置登录方式
    public static void ddOpenSDKSetLginType(int passportLoginType) {
        DDSdk.getInstance().setLoginType(passportLoginType);
    }

    /**
     * The pay callback is registered before parsing, so it is in place even when productIds is not
     * a valid JSON array. In that case setProductIds is never called. For example,
     * '["gem_1","gem_2"]' becomes the list [gem_1, gem_2].
     */
    public static void ddOpenSDKSetProductIds(String productIds) {
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, String.format("unity ddOpenSDKSetProductIds:%s", productIds));
        DDSdk.getInstance().ddOpenSetPayCallBack(payCallBack);
        try {
            JSONArray productIdArray = new JSONArray(productIds);
            if (null != productIdArray) {
                ArrayList<String> productIdList = new ArrayList<String>();
                for (int i = 0; i < productIdArray.length(); i++) {
                    // optString returns each element as text, so numeric ids such as 5 are stored
                    // as "5".
                    String productId = productIdArray.optString(i);
                    if (null != productId) {
                        productIdList.add(productId);
                    }
                }
                DDSdk.getInstance().setProductIds(productIdList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //再次封装exit方法
    public static void ddOpenSDKExit() {
        // Reports which side should show the exit UI. onDDSdkChannelHasExitView means the channel
        // shows its own view, and onDDSdkGameHasExitView means the game must show one. Each sends
        // a fixed string, not a message from DDSdk.
        DDSdk.getInstance().onBackPressed(new SDKInterface.ExitCallBack() {
            @Override
            public void onChannelHasExitView() {
                LogUtil.terminal(LogUtil.LogType.d, null, TAG, "onChannelHasExitView");
                UnityPlayer.UnitySendMessage(gameObject, "onDDSdkChannelHasExitView", "ChannelHasExitView");
            }

            @Override
            public void onGameHasExitView() {
                LogUtil.terminal(LogUtil.LogType.d, null, TAG, "onGameHasExitView");
                UnityPlayer.UnitySendMessage(gameObject, "onDDSdkGameHasExitView", "GameHasExitView");

            }
        });
    }

    public static void ddOpenSDKBiCustome(String eventName, String jsonProperty) {
        // TextUtils.isEmpty is true for both null and "". If either argument is empty, the event
        // is dropped after a log line and nothing is traced.
        if (TextUtils.isEmpty(eventName) || TextUtils.isEmpty(jsonProperty)) {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "eventName or JsonProperty is empty ,error");

        } else {
            BiTraceManager.getInstance().traceCustome(eventName, jsonProperty);
        }
    }

    /**
     * Parses the same keys as ddOpenSDKPay with the same required and optional rules, but hands
     * the order to BI tracing instead of starting a payment. A parse failure is only printed, and
     * no Unity message is sent. A key change in one parser is not reflected in the other.
     */
    public static void ddOpenSDKBiPayment(String orderParamJson) {
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "native ddOpenSDKPay:" + orderParamJson);
        OrderParams orderParams = new OrderParams();

        try {
            JSONObject jsonObject = new JSONObject(orderParamJson);
            orderParams.setOrderNum(jsonObject.getString("orderNum"));
            orderParams.setPrice(jsonObject.getString("amount"));
            orderParams.setServerId(jsonObject.getInt("appserverid"));
            if (jsonObject.has("fpAppserverid"))
                orderParams.setAppServerId(jsonObject.getInt("fpAppserverid"));
            orderParams.setExchangeRate(jsonObject.getInt("exchangeRate"));
            orderParams.setProductId(jsonObject.getString("productId"));
            orderParams.setProductCount(jsonObject.getInt("productCount"));
            orderParams.setProductName(jsonObject.getString("productName"));
            orderParams.setProductDesc(jsonObject.getString("productDesc"));
            orderParams.setGameExtra(jsonObject.getString("through_cargo"));
            orderParams.setBalance(jsonObject.getString("balance"));
            orderParams.setVip(jsonObject.getString("vip"));
            orderParams.setLv(jsonObject.getString("lv"));
            orderParams.setPartyName(jsonObject.getString("partyName"));
            orderParams.setRoleName(jsonObject.getString("roleName"));
            orderParams.setRoleId(jsonObject.getString("roleId"));
            orderParams.setServerName(jsonObject.getString("serverName"));
            orderParams.setCompany(jsonObject.getString("company"));
            orderParams.setCurrencyName(jsonObject.getString("currencyName"));
            BiTraceManager.getInstance().sendPayment(orderParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * All four values are forwarded as given, with no checks.
     */
    public static void ddOpenSDKBiZLog(int errorCode, String errorMsg, String stackInfo, String extraParam) {
        BiTraceManager.getInstance().sendBIZLog(errorCode, errorMsg, stackInfo, extraParam);
    }

    public static void ddOpenSDKBiNewUser() {
        BiTraceManager.getInstance().sendNewUser();
    }

    /**
     * Session start and end are independent pass-throughs. Nothing here pairs them or prevents
     * repeated calls.
     */
    public static void ddOpenSDKBiSessionStart() {
        BiTraceManager.getInstance().sendSessionStart();
    }

    public static void ddOpenSDKBiSessionEnd() {
        BiTraceManager.getInstance().sendSessionEnd();
    }

    //TGA埋点
    public static void ddOpenSDKTGATrace(String eventName, String jsonString) {
        // An empty property string traces the event without properties. A non-empty string must
        // parse as a JSON object, or nothing is traced at all. eventName itself is not checked.
        if (TextUtils.isEmpty(jsonString)) {
            DDTGATraceManager.getInstance().TGTrace(eventName);
        } else {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                DDTGATraceManager.getInstance().TGTrace(eventName, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.terminal(LogUtil.LogType.d, null, TAG, "Unity wrapper ddOpenSDKTGATrace error:" + e.getMessage());
            }
        }
    }

    //TGA
    public static void ddOpenSDKTGAUserSet(String userPropertiesJson, int updateType) {
        // The property JSON is not parsed here. It is handed to TGUserSet as a raw string together
        // with updateType. Only a null or empty string is stopped early, with a log line.
        if (TextUtils.isEmpty(userPropertiesJson)) {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "Unity wrapper ddOpenSDKTGAUserSet error: jsonString is ");
            return;
        }
        DDTGATraceManager.getInstance().TGUserSet(userPropertiesJson, updateType);
    }

    /**
     * The id comes from the TGA trace manager, not from DDSdk.
     */
    public static String ddOpenSDKGetDistinctId() {
        return DDTGATraceManager.getInstance().getDistinctId();
    }

    public static void ddOpenSDKGameServerIn() {
        DDSdk.getInstance().ddOpenGameServerIn();
    }

    public static void ddOpeSDKGameServerOut() {
        DDSdk.getInstance().ddOpenGameServerOut();
    }

    public static void ddOpenSDKGameRumTrace(String eventname, String jsonProperty) {
        // 空实现
    }

    //客服系统初始化
    public static void ddOpenSDKClientDelegate() {
        Log.e(TAG, "ddOpenSDKClientDelegate");
        // The unread-count delegate becomes active only through this call. It should come before
        // ddOpenSDKClientRequestUnreadMessageCount, or the count has no registered receiver in
        // this class.
        DDSdk.getInstance().ddOpenClientDelegate(delegate);
    }

    /**
     * 请求未读缓存消息
     */
    public static void ddOpenSDKClientRequestUnreadMessageCount() {
        // The count is not returned. It arrives later on onDDSdkUnreadCacheCount through the
        // delegate.
        DDSdk.getInstance().ddOpenClientRequestUnreadMessageCount();
    }

    /**
     * FAQ列表
     */
    public static void ddOpenSDKClientFAQs() {
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "ddOpenSDKClientFAQs");
        DDSdk.getInstance().ddOpenClientFAQs();
    }

    //进入会话
    public static void ddOpenSDKClientConversation() {
        DDSdk.getInstance().ddOpenClientConversition();
    }

    //分享方法：plat 1=微信，2=QQ，3=预留；shareType 1=文本，2=图片，3=视频，4=网页
    public static void ddOpenSDKShare(String shareJsonStr) {
        // Only plat, shareType and friendsOrCircle are required. The other keys default to "" or,
        // for picResid, 0. A missing required key or malformed JSON is only printed, so nothing is
        // shared and Unity gets no message from this method.
        try {
            JSONObject json = new JSONObject(shareJsonStr);
            int plat = json.getInt("plat");
            int shareType = json.getInt("shareType");
            String content = "";
            if (json.has("content")) {
                content = json.getString("content");
            }
            boolean friendsOrCircle = json.getBoolean("friendsOrCircle");
            String picPath = "";
            if (json.has("picPath")) {
                picPath = json.getString("picPath");
            }
            int picResid = 0;
            if (json.has("picResid")) {
                picResid = json.getInt("picResid");
            }

            String title = "";
            if (json.has("title")) {
                title = json.getString("title");
            }

            String description = "";
            if (json.has("description")) {
                description = json.getString("description");
            }

            String url = "";
            if (json.has("url")) {
                url = json.getString("url");
            }

            switch (plat) {
                case 1:
                    // Both share branches get the share SDK from the Application object held by
                    // DDSDKCore, not from a Context passed in by Unity.
                    DDWXShare wxShare = DDShareSDK.getInstance(DDSDKCore.getInstance().getApplication()).getWXShare();
                    switch (shareType) {
                        case 1:
                            wxShare.sendText(content, friendsOrCircle);
                            break;
                        case 2:
                            // For a WeChat picture, a non-empty picPath wins. Otherwise picResid
                            // is used, which is 0 when the key was absent.
                            if (TextUtils.isEmpty(picPath)) {
                                wxShare.sendPicture(picResid, friendsOrCircle);
                            } else {
                                wxShare.sendPicture(picPath, friendsOrCircle);
                            }
                            break;
                        case 3:

                            // Video and webpage shares both use url, title and description. Here
                            // the url key holds the video link.
                            wxShare.sendVideo(url, title, description, friendsOrCircle);
                            break;
                        case 4:
                            wxShare.sendWebpage(url, title, description, friendsOrCircle);
                            break;
                        default:
                            break;
                    }

                    break;
                case 2:
                    // For QQ, type 1 sends text and a picture together using title, url, picPath
                    // and content. The picture share uses only picPath, and picResid is ignored on
                    // this platform. shareType values outside 1 to 4 do nothing on either
                    // platform.
                    DDQQShare qqShare = DDShareSDK.getInstance(DDSDKCore.getInstance().getApplication()).getQQShare();
                    switch (shareType) {

                        case 2:
                            qqShare.sendPicture(picPath, friendsOrCircle);
                            break;
                        case 3:
                            qqShare.sendVideo(url, title, description, friendsOrCircle);
                            break;
                        case 4:
                            qqShare.sendWebpage(url, title, description, friendsOrCircle);
                            break;
                        case 1:
                            qqShare.sendTextAndPic(title, url, picPath, content, friendsOrCircle);
                            break;
                        default:
                            break;


                    }
                    break;
                // Platform 3 and any unknown value only write an error log. Unity is not notified.
                case 3:
                    Log.e(TAG, "DDSDK error:预留平台类型，未开放");
                    break;
                default:
                    Log.e(TAG, "DDSDK error:未知类型，无法分享");
                    break;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    public static void ddOpenUserOnlineMonitor(boolean isOpen) {
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "ddOpenUserOnlineMonitor:" + isOpen);
        // The flag is forwarded unchanged.
        DDSdk.getInstance().ddOpenUserOnlineMonitor(isOpen);
    }

    /**
     * The language is applied only when DDSdk returns an international API and the channel id
     * equals 24. Otherwise the call does nothing, without a log line.
     */
    public static void setSDKLanguage(DDSdk.Languages languages) {
        InternationlApi api = DDSdk.getInstance().ddOpenInternationalApi();
        if (api != null && DDSdk.getInstance().getChannelId() == 24)
            api.setSDKLanguage(languages);
    }


    // 以下为空实现
    public static void startGameServer() {

    }

    public static void endGameServer() {

    }


    public static void setExtraPermission(Context context, ArrayList<String> permission) {

    }

    public static void logUserLogin(String roleId) {

    }

    public static void logNewUser(String roleId) {

    }


    public static void logUserLogout() {

    }

    public static void registerPushNotificationListener() {

    }

    public static void showGameCenter() {

    }

    public static void bindSocial(DDSdk.LoginType mode) {

    }

    public static void adjustTraceEvent(String adjustEventToken) {

    }

    public static void biTraceEvent(String eventName, String extraInfo) {

    }



}
