/*
 * Callbacks between the core and a channel: init, login and pay outcomes.
 */
package com.wellaza.sdk.core.callback;

import com.wellaza.sdk.core.param.BaseLoginParams;

/**
 * SDK 内部（核心与渠道之间）的回调。
 */
public interface SDKInternalCallBack {

    interface InitCallBack {
        void initSucceed();

        void initFailed();
    }

    interface LoginCallBack {
        /**
         * The login result carries the channel's BaseLoginParams, not only a uid and token.
         */
        void succeed(BaseLoginParams loginParams, String extraInfo);

        void failed(String msg);

        void cancelled();
    }

    interface PayCallBack {
        void succeed(String orderId, String msg);

        void failed(String orderId, String msg);
    }
}
