/*
 * Answers system questions for the SDK: the language code for a DDSdk.Languages value, the
 * launcher activity, whether a package is installed, the kind of active network, and a calibrated
 * clock. The two static time fields are shared between saveApkOpenTime and getAppLiveTime.
 * saveApkOpenTime must run first for getAppLiveTime to count from the saved time; until then
 * getAppLiveTime gives the local clock.
 */
package com.wellaza.sdk.core.util;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.openApi.DDSdk;

/**
 * 系统信息：语言代码、启动页、网络状态与校准后的时间。
 */
public class SystemUtil {
    /**
     * getNetworkState values.
     */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 5;
    public static final int NETWORK_OTHER = 9;

    /**
     * The wall-clock time given to saveApkOpenTime; 0 means none has been saved yet.
     */
    private static long sApkOpenTime = 0;
    /**
     * elapsedRealtime at the moment of saving, the base for measuring how much time has passed
     * since.
     */
    private static long sApkOpenElapsed = 0;

    public static String getLanguageCode(DDSdk.Languages language) {
        switch (language) {
            case Arabic:
                return "ar";
            case Dutch:
                return "nl";
            case French:
                return "fr";
            case German:
                return "de";
            case Indonesian:
                return "id";
            case Italian:
                return "it";
            case Japanese:
                return "ja";
            case Korean:
                return "ko";
            case Norwegian:
                return "no";
            case Polish:
                return "pl";
            case Portuguese:
                return "pt";
            case Russian:
                return "ru";
            case SimplifiedChinese:
                // The two Chinese variants carry a region after an underscore, unlike the other
                // two-letter codes.
                return "zh_CN";
            case Spanish:
                return "es";
            case Swedish:
                return "sv";
            case Thai:
                return "th";
            case TraditionalChinese:
                return "zh_TW";
            case Turkish:
                return "tr";
            default:
                // Any value without its own case maps to "en".
                return "en";
        }
    }

    /**
     * The class name of the app's launcher activity, or null.
     */
    public static String getLaunchActivityName() {
        Application application = DDSDKCore.getInstance().getApplication();
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // getLaunchIntentForPackage gives null when the package has no launcher activity, and the
        // result is then null.
        return launch == null || launch.getComponent() == null ? null : launch.getComponent().getClassName();
    }

    /**
     * False too while the SDK has no application yet.
     */
    public static boolean isAppInstall(String packageName) {
        Application application = DDSDKCore.getInstance().getApplication();
        if (application == null) {
            return false;
        }
        try {
            // Only whether the lookup throws matters; the returned PackageInfo is not used.
            application.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * One of NETWORK_NONE, NETWORK_WIFI, NETWORK_MOBILE, NETWORK_OTHER.
     */
    public static int getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Only Wi-Fi and mobile have their own values; every other connected type, such as
        // ethernet, gives NETWORK_OTHER.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NETWORK_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NETWORK_MOBILE;
            default:
                return NETWORK_OTHER;
        }
    }

    /**
     * 保存启动时间（服务器校准的时间，或本地时间）。
     */
    public static void saveApkOpenTime(long openTime) {
        sApkOpenTime = openTime;
        // Pairing the time with elapsedRealtime lets later readings advance by the time actually
        // passed, unaffected by changes to the device's wall clock.
        sApkOpenElapsed = SystemClock.elapsedRealtime();
    }

    /**
     * The current time in ms, counted from the saved open time; the local clock before one is
     * saved.
     */
    public static long getAppLiveTime() {
        // A saved time of zero or below falls back to System.currentTimeMillis.
        if (sApkOpenTime <= 0) {
            return System.currentTimeMillis();
        }
        // For example, saving 1,000,000 when elapsedRealtime is 5,000 and asking again at 8,000
        // gives 1,000,000 + 8,000 - 5,000 = 1,003,000.
        return sApkOpenTime + SystemClock.elapsedRealtime() - sApkOpenElapsed;
    }
}
