/*
 * Starts the SDK when the app process is created. onCreate marks the application as set up,
 * registers an init callback that records success or failure in DDSDKCore, then loads app id, app
 * key, log flag and an optional crash-report id, first from the ddParam.config asset and, if that
 * fails, from manifest meta-data. It then calls ddOpenInit, starts DDBugly through reflection when
 * an id was found, and starts push through reflection last.
 */
package com.wellaza.sdk.core.openApi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.bean.AppInfo;
import com.wellaza.sdk.core.proguardkeep.Proguard;
import com.wellaza.sdk.core.util.LogUtil;
import com.wellaza.sdk.core.util.ReflectUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class DDApplication extends MultiDexApplication implements Proguard {

    private static String TAG = "DDOneSDK--" + DDApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        DDSdk.setApplicationInited(this);
        DDSdk.handleCalibrate();
        // Registered before ddOpenInit runs below, so the init outcome reaches DDSDKCore's init
        // state; the logout failure, account switch and common callbacks do nothing here.
        DDSdk.getInstance().ddOpenRegisterInitCallBack(new SDKInterface.InitCallBack() {
            @Override
            public void initSucceed(String sucMsg) {
                LogUtil.terminal(LogUtil.LogType.d, null, TAG, "initSucceed");
                DDSDKCore.getInstance().setDDSdkInitState(true);
            }

            @Override
            public void initFailed(String failMsg) {
                LogUtil.terminal(LogUtil.LogType.d, null, TAG, "initFailed");
                DDSDKCore.getInstance().setDDSdkInitState(false);
            }

            @Override
            public void LogoutSucceed() {
                LogUtil.terminal(LogUtil.LogType.d, null, TAG, "DDApplication LogoutSucceed");
            }

            @Override
            public void LogoutFailed(String failMsg) {
            }

            @Override
            public void switchAccount(boolean isGuest, String accessToken, String openId, String userId) {
            }

            @Override
            public void commonCallBack(String msg) {
            }
        });
        boolean isPrintLog = false;
        String buglyAppId = null;
        // Read before any app config is loaded; it is only passed on to DDBugly.
        String channelName = DDSdk.getInstance().ddGetChannelName();

        boolean isConfigExist = false;
        try {
            InputStream is = getAssets().open("ddParam.config");
            InputStreamReader ir = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(ir);
            String line;
            StringBuffer stringBuffer = new StringBuffer();
            while ((line = reader.readLine()) != null) {
                stringBuffer.append(line);
            }
            // The asset lines are joined without newlines and parsed as one JSON object.
            JSONObject jsonObject = new JSONObject(stringBuffer.toString());
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "ddParam:" + jsonObject.toString());
            isPrintLog = jsonObject.optBoolean("dd_app_debug");
            // bugly_appid is optional: without it buglyAppId stays null.
            buglyAppId = jsonObject.optString("bugly_appid", null);
            // getInt and getString throw when a key is missing, so a file without dd_app_id or
            // dd_app_key counts as failed and the meta-data path runs; values read above stay
            // unless that path replaces them.
            int ddAppId = jsonObject.getInt("dd_app_id");
            String ddAppkey = jsonObject.getString("dd_app_key");
            AppInfo.save(ddAppId, ddAppkey, isPrintLog);
            isConfigExist = true;
        } catch (Exception e) {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "[DDSdk Error]:ddParam.config not exist or parse fail");
        }
        if (!isConfigExist) {
            try {
                String packagename = getPackageName();
                PackageManager packageManager = getPackageManager();
                // The NullPointerException catch covers an app with no meta-data, where metaData
                // is null. A missing dd_app_id reads as 0, and the crash-report key here is
                // BUGLY_APPID rather than bugly_appid.
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packagename, PackageManager.GET_META_DATA);
                //采用metaData，填充AppInfo
                int ddAppId = applicationInfo.metaData.getInt("dd_app_id");
                String ddAppkey = applicationInfo.metaData.getString("dd_app_key");
                isPrintLog = applicationInfo.metaData.getBoolean("dd_app_debug");
                AppInfo.save(ddAppId, ddAppkey, isPrintLog);
                buglyAppId = applicationInfo.metaData.getString("BUGLY_APPID");
            } catch (PackageManager.NameNotFoundException | NullPointerException e) {
                Log.e(TAG, "[DDSdk Error]:param mate data not exist or parse fail");
            }
        }
        // A throw from ddOpenInit is treated as a failed init, the same as the initFailed
        // callback.
        try {
            //初始化sdk
            DDSdk.getInstance().ddOpenInit();
        } catch (Exception e) {
            e.printStackTrace();
            DDSDKCore.getInstance().setDDSdkInitState(false);
        }

        // TextUtils.isEmpty treats null and "" alike, so DDBugly starts only when either source
        // gave an id.
        if (!TextUtils.isEmpty(buglyAppId)) {
            ReflectUtil.invokeFunction("com.wellaza.ddbugly.DDBugly", "init",
                    new Class[]{Context.class, String.class, String.class, boolean.class},
                    getApplicationContext(), buglyAppId, channelName, isPrintLog);
        }

        // Runs whether or not config loading or init succeeded, with the last log flag read, false
        // if none was.
        ReflectUtil.invokePushInit(isPrintLog);
    }

}
