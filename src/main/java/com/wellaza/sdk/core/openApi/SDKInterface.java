/*
 * Groups the callbacks the game implements to receive init, login, pay, logout, user,
 * lifecycle-completion, exit and share results, plus the share enums.
 */
package com.wellaza.sdk.core.openApi;

/**
 * 对游戏开放的回调与枚举。
 */
public interface SDKInterface {

    interface InitCallBack {
        void initSucceed(String msg);

        void initFailed(String msg);

        /**
         * Logout and account-switch results also arrive through the init callback, not only
         * through LogoutCallBack.
         */
        void LogoutSucceed();

        void LogoutFailed(String msg);

        void switchAccount(boolean status, String uid, String token, String msg);

        void commonCallBack(String msg);
    }

    interface LoginCallBack {
        void succeed(String uid, String token, String msg);

        void failed(String msg);

        void cancelled();
    }

    /**
     * Besides the three outcomes, ordered hands over an order id.
     */
    interface PayCallBack {
        void succeed(String orderId, String extra);

        void failed(String msg);

        void cancelled(String msg);

        void ordered(String orderId);
    }

    interface LogoutCallBack {
        void succeed();

        void failed(String msg);
    }

    interface OpenUserCallBack {
        void succeed(String uid, String session, String msg);

        void failed(String msg);
    }

    interface CompleteCallBack {
        void onComplete();
    }

    /**
     * Its two methods tell whether the channel or the game shows the exit window; SDKLeftCycle's
     * default picks the game.
     */
    interface ExitCallBack {
        void onChannelHasExitView();

        void onGameHasExitView();
    }

    interface ShareResultCallBack {
        void onResp(SharePlatform platform, ShareRespType respType);
    }

    enum SharePlatform {
        QQ,
        WECHART
    }

    enum ShareRespType {
        SUCCESS,
        FAIL,
        CANNEL,
        WECHAT_UNINSTALL
    }
}
