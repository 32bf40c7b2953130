/*
 * Caches four SDK on/off flags read from boolean resources. init must run before any getter is
 * used; until then every getter returns false, the default for a static boolean.
 */
package com.obterex.familyfarm.config;

import android.content.Context;
import android.content.res.Resources;

import com.obterex.familyfarm.R;

/*
 * User configurations should be initialized during startup in order to be read by
 * StartupConfig.
 */
public class StartupConfig {
    /** Initialized during startup based on user defined values **/
    private static boolean sdkFirebaseEnabled;
    private static boolean sdkIronsourceEnabled;
    private static boolean sdkYomobEnabled;
    private static boolean sdkHuaweiAdEnabled;

    /**
     * Reads all four flags from the given context's resources; calling it again re-reads them and
     * overwrites the cached values.
     */
    public static void init(Context context) {
        Resources resources = context.getResources();
        sdkFirebaseEnabled = resources.getBoolean(R.bool.SdkFirebaseEnabled);
        sdkIronsourceEnabled = resources.getBoolean(R.bool.SdkIronsourceEnabled);
        sdkYomobEnabled = resources.getBoolean(R.bool.SdkYomobEnabled);
        sdkHuaweiAdEnabled = resources.getBoolean(R.bool.SdkHuaweiAdEnabled);
    }

    public static boolean isSdkFirebaseEnabled() {
        return sdkFirebaseEnabled;
    }

    public static boolean isSdkIronsourceEnabled() {
        return sdkIronsourceEnabled;
    }

    public static boolean isSdkYomobEnabled() {
        return sdkYomobEnabled;
    }

    public static boolean isSdkHuaweiAdEnabled() {
        return sdkHuaweiAdEnabled;
    }
}
