/*
 * Sends test reports from the app over TCP to port 9999 on a host set at runtime. staticCheckStart
 * takes the host from its argument, collects package, signature, SDK and environment details into
 * JSON, and sends them as the first report. The helper methods send later reports under fixed
 * module names. While no host is set, each send is skipped with a debug log. Otherwise it runs on
 * a pool of five threads, opens a new socket, writes one JSON object and reads one reply line.
 */
package com.wellaza.sdk.core.util.VerificationTool;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.proguardkeep.Proguard;
import com.wellaza.sdk.core.util.DeviceUtils;
import com.wellaza.sdk.core.util.LogUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationUtils implements Proguard {
    private static String LOG_TAG = VerificationUtils.class.getSimpleName();
    /**
     * At most five sends run at once; further tasks wait in the pool's unbounded queue.
     */
    private static ExecutorService sendPool = Executors.newFixedThreadPool(5);
    private static final int TCP_SERVER_PORT = 9999;
    /**
     * Null until resetHost sets it; isSdkVerifyCheckStart counts both null and "" as not started.
     */
    private static String HOST = null;

    public static boolean isSdkVerifyCheckStart() {
        return !TextUtils.isEmpty(HOST);
    }

    public static void staticCheckStart(String dataString, final Activity activity) {
        // Keeps the second colon-separated field, so "x:myhost:1" gives "myhost"; an argument with
        // no colon throws ArrayIndexOutOfBoundsException.
        resetHost(dataString.split(":")[1]);

        String sha1 = DeviceUtils.getSHA1Signature(activity);
        String md5 = DeviceUtils.getSignMd5Str(activity);
        String targetSdkVersion = String.valueOf(activity.getApplicationInfo().targetSdkVersion);

        JSONObject apkInfo = new JSONObject();

        // Any exception here, including a null metaData bundle, is printed and swallowed, and the
        // report is still sent with whatever keys were added before it.
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (info != null) {
                apkInfo.put("versionName", info.versionName);
                apkInfo.put("versionCode", info.versionCode);
                apkInfo.put("targetSdkVersion", targetSdkVersion);
                apkInfo.put("SdkVersion", DDSdk.getInstance().getVersion());
                apkInfo.put("appName", activity.getPackageManager().getApplicationLabel(activity.getApplicationInfo()));
            }
            apkInfo.put("sha1", sha1);
            apkInfo.put("md5", md5);

            ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            // A missing dd_sdk_environment_production key reads as false, which reports sandbox.
            apkInfo.put("environment", applicationInfo.metaData.getBoolean("dd_sdk_environment_production") ? "production" : "sandbox");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The arguments are positional (module, action, msg, status), so the apkInfo JSON travels
        // in "action" and the package path in "msg".
        sendToPc("static_test_begin", apkInfo.toString(), activity.getApplicationContext().getPackageResourcePath(), 1);
    }


    public static void sendToPc(final String module, final String action, final String msg, final int status) {
        // The check runs on the caller's thread, so nothing is queued while there is no host.
        if (TextUtils.isEmpty(HOST)) {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "VerificationUtils is unuseful, host is null");
            return;
        }

        sendPool.submit(new Runnable() {
            @Override
            public void run() {
                // Declared outside the try so the error logs can include it; it is still empty if
                // connecting fails before the JSON is built.
                String outMsg = "";
                Socket socket = new Socket();

                try {
                    // Connecting gives up after 1000 ms, and waiting for the reply after 5000 ms; both
                    // go to the IOException branch.
                    socket.connect(new InetSocketAddress(HOST, TCP_SERVER_PORT), 1000);
                    socket.setSoTimeout(5000);
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    BufferedWriter out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("module", module);
                        jsonObject.put("msg", msg);
                        jsonObject.put("action", action);
                        jsonObject.put("status", status);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // No newline is written after the JSON, while the reply is read as one line.
                    outMsg = jsonObject.toString();
                    out.write(outMsg);
                    out.flush();

                    // 获取服务器的回应数据
                    String inMsg = in.readLine() + System.getProperty("line.separator");
                    // If the server closes without replying, readLine returns null, which becomes
                    // the text "null" and is not treated as a failure; trim removes the added
                    // separator before the comparison.
                    if (inMsg.trim().equals("fail")) {
                        LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "sent: " + outMsg);
                        LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "received: " + inMsg);
                    }
                } catch (UnknownHostException e) {
                    LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "UnknownHostException: " + outMsg);
                    e.printStackTrace();
                } catch (IOException e) {
                    LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "IOException: " + outMsg);
                    e.printStackTrace();
                } finally {
                    // 关闭通信
                    try {
                        // Closing in finally releases the socket on every path, including connect
                        // and read timeouts.
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The four helpers differ only in the module they pass: "function", "bi", "RequestUrl" or
     * "adjust".
     */
    public static void FunctionSendToPc(final String action, final String msg, final int status) {
        sendToPc("function", action, msg, status);
    }

    public static void BiSendToPc(final String action, final String msg, final int status) {
        sendToPc("bi", action, msg, status);
    }

    public static void RequestUrlSendToPc(final String action, final String msg, final int status) {
        sendToPc("RequestUrl", action, msg, status);
    }

    public static void AdjustSendToPc(final String action, final String msg, final int status) {
        sendToPc("adjust", action, msg, status);
    }

    /**
     * Workers read HOST only when they run, so changing it also redirects sends that are already
     * queued.
     */
    public static void resetHost(String hostIp) {
        HOST = hostIp;
    }

}
