package com.obterex.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

import com.wellaza.sdk.core.callback.SDKInternalCallBack;
import com.wellaza.sdk.core.config.ConfigReader;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.SDKInterface;
import com.wellaza.sdk.core.openApi.UserInfo;
import com.wellaza.sdk.core.param.BaseLoginParams;
import com.wellaza.sdk.core.param.OrderParams;
import com.wellaza.sdk.core.util.DeviceUtils;
import com.wellaza.sdk.core.util.LocalStorageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the official channel (channel id 8): its account and payment service, sign-in and
 * billing, are not rebuilt here. It is the DDSdk that the manifest's channel_class_path names.
 * <ul>
 * <li>Sign-in is a plain dialog naming the login type: "登录" signs in the account of that type for
 * the guid the game set with setGuid, and answers with the session JSON (fpid, session_key,
 * session_expire_in, is_new, created_ts); an account is new until it is stored; "取消" cancels.</li>
 * <li>Billing reports the order, then shows a plain pay dialog: "支付" answers unpaid (errorCode
 * ERROR_UNPAID) unless a test's own call set setPaid(true); "取消" cancels. Each order answered
 * unpaid stays unfinished; the next sign-in reports it as unfinish_payment_call when it is paid
 * by then, else as unfinish_payment_call_error.</li>
 * <li>Its windows (here and in account.ObterexAccount) are plain dialogs whose buttons report
 * through the channel's init callback, with the commonCallBack types that the game handles.</li>
 * <li>The game has the exit window.</li>
 * </ul>
 */
public class ObterexSdk extends DDSdk {
    private static final String TAG = "ObterexSdk";
    public static final int CHANNEL_ID = 8;
    public static final int ERROR_UNPAID = 1;
    private static final long SESSION_EXPIRE_IN = 7 * 24 * 3600;

    private static final ConfigReader CONFIG_READER = new ConfigReader();
    private static SDKInterface.InitCallBack sChannelCallBack = null;
    private static boolean sSignedIn = false;
    private static boolean sPaid = false;
    private static final List<String> sUnfinishedOrders = new ArrayList<>();

    /**
     * Billing answers paid from now on. Only a test's own call sets it.
     */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    @Override
    public String getVersion() {
        return "1.0.0";
    }

    @Override
    public int getChannelId() {
        return CHANNEL_ID;
    }

    @Override
    public String ddGetChannelName() {
        return "obterex";
    }

    @Override
    public ConfigReader getConfigReader() {
        return CONFIG_READER;
    }

    @Override
    public boolean hasLogin() {
        return false;
    }

    @Override
    public boolean channelHasExistView() {
        return false;
    }

    @Override
    protected void ddInitSupportMethods() {
        mSupportMethods = new HashMap<>();
        mSupportMethods.put("showPrivacyWindow", ObterexSdk.class.getName());
        mSupportMethods.put("showUserServiceWindow", ObterexSdk.class.getName());
        mSupportMethods.put("setGuid", ObterexSdk.class.getName());
        String account = "com.obterex.sdk.account.ObterexAccount";
        mSupportMethods.put("showUserCenter", account);
        mSupportMethods.put("showGuestLimitedPlayWindow", account);
        mSupportMethods.put("showBindIdCardWindow", account);
        mSupportMethods.put("confirmHandleOnlineRestriction", account);
        mSupportMethods.put("tryBindElseLoginByInteger", account);
    }

    @Override
    protected void ddInit(SDKInterface.InitCallBack initCallBack) {
        sChannelCallBack = initCallBack;
        initCallBack.initSucceed("");
    }

    @Override
    protected void ddDoAfterInit() {
        Log.d(TAG, "channel inited");
    }

    @Override
    protected void ddLogin(final SDKInternalCallBack.LoginCallBack loginCallBack) {
        showWindow("登录", "登录方式：" + getLoginType(), new String[]{"登录", "取消"}, new Runnable[]{
                new Runnable() {
                    @Override
                    public void run() {
                        signIn(loginCallBack);
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        loginCallBack.cancelled();
                    }
                }});
    }

    private void signIn(SDKInternalCallBack.LoginCallBack loginCallBack) {
        String guid = DeviceUtils.getGuid(getActivity());
        String fpid = "ob" + DeviceUtils.md5(getLoginType() + guid).substring(0, 16);
        SharedPreferences accounts = getActivity().getSharedPreferences("obterex_accounts", Context.MODE_PRIVATE);
        long createdTs = accounts.getLong(fpid, 0);
        boolean isNew = !accounts.contains(fpid);
        if (isNew) {
            createdTs = System.currentTimeMillis() / 1000;
            accounts.edit().putLong(fpid, createdTs).apply();
        }
        String sessionKey = UUID.randomUUID().toString();
        JSONObject session = new JSONObject();
        try {
            session.put("fpid", fpid);
            session.put("session_key", sessionKey);
            session.put("session_expire_in", SESSION_EXPIRE_IN);
            session.put("is_new", isNew);
            session.put("created_ts", createdTs);
        } catch (JSONException e) {
            loginCallBack.failed(e.getMessage());
            return;
        }
        BaseLoginParams params = new BaseLoginParams() {
            @Override
            protected HashMap<String, String> addExtraParams(HashMap<String, String> params) {
                return null;
            }
        };
        params.setBasicParams(guid, sessionKey);
        sSignedIn = true;
        loginCallBack.succeed(params, session.toString());
    }

    /**
     * Reports the orders left unfinished since the last sign-in.
     */
    @Override
    protected void ddDoAfterLogin() {
        for (String orderId : sUnfinishedOrders) {
            report(sPaid ? "unfinish_payment_call" : "unfinish_payment_call_error", "orderId", orderId);
        }
        sUnfinishedOrders.clear();
    }

    @Override
    protected void ddLogOut(SDKInterface.LogoutCallBack logoutCallBack) {
        if (!sSignedIn) {
            logoutCallBack.failed("未登录");
            return;
        }
        sSignedIn = false;
        logoutCallBack.succeed();
    }

    @Override
    protected HashMap<String, String> ddPayExtr() {
        return new HashMap<>();
    }

    @Override
    protected void ddPay(final OrderParams orderParams, final String serialId, final SDKInterface.PayCallBack payCallBack) {
        final String orderId = "OB" + UUID.randomUUID().toString().replace("-", "");
        payCallBack.ordered(orderId);
        showWindow("支付", orderParams.getProductName() + " " + orderParams.getPrice(), new String[]{"支付", "取消"}, new Runnable[]{
                new Runnable() {
                    @Override
                    public void run() {
                        if (sPaid) {
                            payCallBack.succeed(orderId, serialId);
                        } else {
                            sUnfinishedOrders.add(orderId);
                            payCallBack.failed("{\"errorCode\":" + ERROR_UNPAID + ",\"errorMsg\":\"未支付\"}");
                        }
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        payCallBack.cancelled(orderId);
                    }
                }});
    }

    @Override
    protected void ddExit(SDKInterface.ExitCallBack exitCallBack) {
        exitCallBack.onGameHasExitView();
    }

    @Override
    public void ddSubmitUserInfo(UserInfoType type, UserInfo userInfo, SDKInterface.CompleteCallBack completeCallBack) {
        Log.d(TAG, "user info " + type + ": " + userInfo);
        completeCallBack.onComplete();
    }

    public void showPrivacyWindow() {
        showAgreement("隐私协议");
    }

    public void showUserServiceWindow() {
        showAgreement("用户协议");
    }

    /**
     * The game's device guid, which a guest signs in with.
     */
    public void setGuid(String guid) {
        LocalStorageUtils.save(LocalStorageUtils.GUID, guid);
    }

    private void showAgreement(String title) {
        showWindow(title, "请阅读并同意" + title, new String[]{"同意", "不同意"}, new Runnable[]{
                reporter("onProtocolAgree"), reporter("onProtocolDisAgree")});
    }

    /**
     * The channel's init callback, through which the windows report.
     */
    public static SDKInterface.InitCallBack channelCallBack() {
        return sChannelCallBack;
    }

    public static Runnable reporter(final String type) {
        return new Runnable() {
            @Override
            public void run() {
                report(type, null, null);
            }
        };
    }

    /**
     * Sends {"type": type, key: value} through the channel's commonCallBack.
     */
    public static void report(String type, String key, Object value) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            if (key != null) {
                json.put(key, value);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        sChannelCallBack.commonCallBack(json.toString());
    }

    /**
     * A plain dialog with up to three buttons (positive, negative, neutral), each running its
     * action.
     */
    public static void showWindow(String title, String message, String[] buttons, final Runnable[] actions) {
        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false);
        for (int i = 0; i < buttons.length; i++) {
            final Runnable action = actions[i];
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    action.run();
                }
            };
            if (i == 0) {
                builder.setPositiveButton(buttons[i], listener);
            } else if (i == 1) {
                builder.setNegativeButton(buttons[i], listener);
            } else {
                builder.setNeutralButton(buttons[i], listener);
            }
        }
        builder.show();
    }
}
