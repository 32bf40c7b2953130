/*
 * Carries the channel's uid and token and lets each channel add its own parameters through
 * addExtraParams.
 */
package com.wellaza.sdk.core.param;

import java.util.HashMap;

/**
 * 登录参数：渠道返回的用户 id 与 token，加上渠道自己的扩展参数。
 */
public abstract class BaseLoginParams {
    private String channelUid;
    private String channelToken;

    public void setBasicParams(String uid, String token) {
        this.channelUid = uid;
        this.channelToken = token;
    }

    public String getChannelUid() {
        return channelUid;
    }

    public String getChannelToken() {
        return channelToken;
    }

    /**
     * The channel's extra parameters; null when it has none.
     */
    public HashMap<String, String> getExtraParams() {
        // A fresh empty map on each call, so the subclass fills it or returns null, and repeated
        // calls share no state.
        return addExtraParams(new HashMap<String, String>());
    }

    protected abstract HashMap<String, String> addExtraParams(HashMap<String, String> params);
}
