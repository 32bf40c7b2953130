/*
 * Abstract channel adapter: each channel implements the init, login, logout, pay and exit hooks on
 * top of the lifecycle defaults it inherits from SDKLeftCycle.
 */
package com.wellaza.sdk.core;

import com.wellaza.sdk.core.callback.SDKInternalCallBack;
import com.wellaza.sdk.core.openApi.SDKInterface;
import com.wellaza.sdk.core.param.OrderParams;

import java.util.HashMap;

/**
 * Description: 渠道接口对象基类
 */
public abstract class DDSdkBase extends SDKLeftCycle {

    protected abstract void ddDoAfterLogin();

    protected abstract HashMap<String, String> ddPayExtr();

    protected abstract void ddExit(SDKInterface.ExitCallBack exit);

    protected abstract void ddInit(SDKInterface.InitCallBack initCallBack);

    protected abstract void ddInitSupportMethods();

    protected abstract void ddDoAfterInit();

    /**
     * Login reports through the internal callback with BaseLoginParams, while logout, pay and exit
     * answer the game's SDKInterface callbacks directly.
     */
    protected abstract void ddLogin(SDKInternalCallBack.LoginCallBack login);

    protected abstract void ddLogOut(SDKInterface.LogoutCallBack logOut);

    /**
     * serialId is passed alongside the order parameters rather than inside them.
     */
    protected abstract void ddPay(final OrderParams orderParams, final String serialId,final SDKInterface.PayCallBack payCallBack);


    /**
     * The default returns null, so a channel without an international API needs no override.
     * Callers must allow for null.
     */
    protected InternationlApi ddCallInterApi(){
        return null;
    }
}
