/*
 * Runtime exception with a fixed message about the missing game-server start call. Constructing it
 * also writes that error to the Android log.
 */
package com.wellaza.sdk.core.collection.exception;

import android.util.Log;

/**
 * ObterexSDK.startGameServer() 方法没有被调用时抛出该异常
 */
public class UnStartGameServerException extends RuntimeException{
    private static String TAG = "a";

    public UnStartGameServerException() {
        super("ObterexSDK.startGameServer() 方法没有被调用，bi无法使用");

        Log.e(TAG, "error:ObterexSDK.startGameServer()方法没有被调用，bi无法使用。该方法需要游戏角色进入游戏后调用一次");
    }
}
