package com.obterex.sdk.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.obterex.sdk.ObterexSdk;
import com.wellaza.sdk.core.openApi.DDSdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the official channel's account windows (the account service is not rebuilt here).
 * Each window is a plain dialog whose buttons report through the channel's init callback, with the
 * commonCallBack types that the game handles; see ObterexSdk.
 */
public class ObterexAccount {
    private static final String TAG = "ObterexAccount";
    public static final int ERROR_MINOR_RESTRICTED = 1001;
    /**
     * idcard_verify_status values kept by DDSdk.saveVerifyIdCardStatus.
     */
    public static final int ID_CARD_MINOR = 1;
    public static final int ID_CARD_ADULT = 2;

    /**
     * Items: bind (onBindAccountSuccess), switch account (a new account through switchAccount),
     * log out (onForceLogout), close (onCloseUserCenter).
     */
    public void showUserCenter() {
        final String[] items = {"绑定账号", "切换账号", "退出登录", "关闭"};
        new AlertDialog.Builder(DDSdk.getActivity()).setTitle("用户中心").setCancelable(false)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                ObterexSdk.report("onBindAccountSuccess", "msg", "绑定成功");
                                break;
                            case 1:
                                String uid = "ob" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                                ObterexSdk.channelCallBack().switchAccount(true, uid, UUID.randomUUID().toString(), "切换账号");
                                break;
                            case 2:
                                ObterexSdk.report("onForceLogout", null, null);
                                break;
                            default:
                                ObterexSdk.report("onCloseUserCenter", null, null);
                                break;
                        }
                    }
                }).show();
    }

    public void showGuestLimitedPlayWindow() {
        ObterexSdk.showWindow("游客模式", "游客体验时间已到，请绑定账号", new String[]{"确定", "绑定账号"}, new Runnable[]{
                ObterexSdk.reporter("onGuestLimitedPlay"), ObterexSdk.reporter("onForceBindSocial")});
    }

    /**
     * Real-name check: an adult passes (onBindIdCardSuccessed), a minor is restricted
     * (onMinorOnlineRestrictions), closing leaves it needed (onNeedBindIdCard).
     */
    public void showBindIdCardWindow() {
        ObterexSdk.showWindow("实名认证", "请完成实名认证", new String[]{"成年人", "关闭", "未成年人"}, new Runnable[]{
                new Runnable() {
                    @Override
                    public void run() {
                        verified(ID_CARD_ADULT);
                        ObterexSdk.report("onBindIdCardSuccessed", null, null);
                    }
                },
                ObterexSdk.reporter("onNeedBindIdCard"),
                new Runnable() {
                    @Override
                    public void run() {
                        verified(ID_CARD_MINOR);
                        JSONObject error = new JSONObject();
                        try {
                            error.put("errorCode", ERROR_MINOR_RESTRICTED);
                        } catch (JSONException e) {
                            Log.e(TAG, e.getMessage());
                        }
                        ObterexSdk.report("onMinorOnlineRestrictions", "error", error);
                    }
                }});
    }

    private void verified(int status) {
        DDSdk.getInstance().saveVerifyIdCardStatus(status);
        DDSdk.getInstance().saveUserIdcardPI(UUID.randomUUID().toString());
    }

    /**
     * The player has seen the restriction; the game closes next.
     */
    public void confirmHandleOnlineRestriction() {
        Log.i(TAG, "online restriction confirmed");
    }

    /**
     * Binds the signed-in guest to QQ (1) or WeChat (2): "绑定" reports onBindOrLoginSuccess,
     * "取消" onBindOrLoginError.
     */
    public void tryBindElseLoginByInteger(int loginType) {
        String platform = loginType == 1 ? "QQ" : "微信";
        JSONObject error = new JSONObject();
        try {
            error.put("errorMsg", "取消绑定" + platform);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        final JSONObject cancelled = error;
        ObterexSdk.showWindow("绑定" + platform, "将游客账号绑定到" + platform, new String[]{"绑定", "取消"}, new Runnable[]{
                ObterexSdk.reporter("onBindOrLoginSuccess"),
                new Runnable() {
                    @Override
                    public void run() {
                        ObterexSdk.report("onBindOrLoginError", "error", cancelled);
                    }
                }});
    }
}
