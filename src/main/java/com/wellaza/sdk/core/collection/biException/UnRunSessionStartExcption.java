/*
 * Runtime exception for when the game-server start call has not been made, so BI cannot be used.
 * The no-argument form also logs an error that names that call.
 */
package com.wellaza.sdk.core.collection.biException;

import android.util.Log;

/**
 * ObterexSDK.startGameServer() 方法没有被调用时抛出该异常
 */
public class UnRunSessionStartExcption extends RuntimeException{
    private static String TAG = UnRunSessionStartExcption.class.getSimpleName();

    public UnRunSessionStartExcption(String errorMsg){
        super(errorMsg);
    }
    public UnRunSessionStartExcption() {
        super("ObterexSDK.startGameServer() 方法没有被调用，bi无法使用");

        Log.e(TAG, "error:ObterexSDK.startGameServer()方法没有被调用，bi无法使用。该方法需要游戏角色进入游戏后调用一次");
    }
}
