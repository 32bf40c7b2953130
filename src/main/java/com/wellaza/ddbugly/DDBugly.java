/*
 * Configures and starts crash reporting. init builds a user strategy from the package name,
 * version name, channel and an upload flag, then passes it to CrashReport. getProcessName reads
 * the kernel command line for the current pid. The upload flag is true only when that name matches
 * the package name or cannot be read, so other processes of the app do not upload.
 */
package com.wellaza.ddbugly;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class DDBugly {

    public static void init(Context context, String appId, String channelKey, boolean enableDebug) {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppPackageName(context.getPackageName());
        // The channel and upload flag are set after the version lookup in the same try. A
        // NameNotFoundException therefore skips all three, and the strategy keeps only the package
        // name.
        try {
            strategy.setAppVersion(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            strategy.setAppChannel(channelKey);
            String processName = getProcessName(android.os.Process.myPid());
            strategy.setUploadProcess(processName == null || processName.equals(context.getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        CrashReport.initCrashReport(context, appId, enableDebug, strategy);
        Log.e("DDBugly", "bugly init success");
    }

    private DDBugly(){}

    public static void reportUserId(String userId) {
        CrashReport.setUserId(userId);
    }

    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                // String.trim strips characters up to U+0020, which removes the trailing NUL that
                // ends an argument in cmdline.
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

}
