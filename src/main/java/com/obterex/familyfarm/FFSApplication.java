/*
 * Application class that extends DDApplication and installs MultiDex once the base context is
 * attached.
 */
package com.obterex.familyfarm;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.wellaza.sdk.core.openApi.DDApplication;

/**
 * 用于处理Application中的逻辑
 */
public class FFSApplication extends DDApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install comes after super.attachBaseContext, which sets the base context it
        // needs.
        MultiDex.install(this);
    }
}
