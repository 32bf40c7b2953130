package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's result listener (the QQ SDK is not served): the outcome of a share.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
