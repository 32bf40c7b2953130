/*
 * Gates Android logcat output behind a global flag that is also forced on when a particular test
 * package is installed, and sends tagged terminal messages both to logcat and, for level m on the
 * rum channel, to a trace event through the RUM manager. Separately, LogToFile builds an in-memory
 * JSON record of method calls keyed by step number, which callers read with getLogMap and reset
 * with clearLogSet. testSwitch is computed once at class load, while setLOG checks the install
 * again on each call.
 */
package com.wellaza.sdk.core.util;

import android.text.TextUtils;
import android.util.Log;

import com.wellaza.sdk.core.collection.rum.DDRumManager;
import com.wellaza.sdk.core.collection.rum.events.RumTraceNormalEvent;
import com.wellaza.sdk.core.proguardkeep.Proguard;
import com.wellaza.sdk.core.util.VerificationTool.VerificationUtils;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 参考Log 打印级别添加到Log函数中
 */

public class LogUtil {

    private static boolean LOG = false;
    /**
     * Evaluated once during class initialisation, so installing or removing the package later has
     * no effect on this flag until the process restarts.
     */
    private static boolean testSwitch = SystemUtil.isAppInstall("com.wellaza.bitestswitch");

    /**
     * Format pattern whose %s is filled with the caller's tag by getTag.
     */
    private static String LOG_TAG = "\uD83C\uDF7A[centuryGame]\uD83C\uDF7A-%s";
    private static boolean traceFile = true;
    private static volatile JSONObject logJson;
    private static String TOSERVER_NAME = "server_log";
    /**
     * Sequence number for rum uploads, starting at 0; each m message on the rum channel takes the
     * next value (0, 1, 2, ...), and the atomic increment keeps concurrent callers from sharing a
     * number.
     */
    private static AtomicInteger STEP = new AtomicInteger(0);

    /**
     * Starts at 1, so the first LogToFile entry is keyed "step:1"; clearLogSet does not reset it,
     * so numbering continues across clears.
     */
    private static AtomicInteger logCount = new AtomicInteger(1);

    public enum NetLogType implements Proguard {
        bi,
        rum,
        bizlog
    }

    public enum LogType implements Proguard {
        v,
        d,
        w,
        e,
        m
    }

    public static void v(String tag, String msg) {
        // Prints when LOG was enabled through setLOG or when the test package was present at class
        // load.
        if (LOG || testSwitch) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (LOG || testSwitch) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (LOG || testSwitch) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (LOG || testSwitch) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (LOG || testSwitch) {
            Log.e(tag, msg, tr);
        }
    }

    /**
     * The argument only takes effect when the test package is absent and the verification check is
     * not running; otherwise LOG is forced to true, e.g. setLOG(false) during a verification check
     * still leaves LOG true.
     */
    public static void setLOG(boolean log) {
        boolean isTestSwitchInstalled = SystemUtil.isAppInstall("com.wellaza.bitestswitch");
        if (isTestSwitchInstalled) {
            LOG = isTestSwitchInstalled;
        } else {
            if (VerificationUtils.isSdkVerifyCheckStart()) {
                LOG = true;
            } else {
                LOG = log;
            }
        }
    }

    public static boolean isLOG() {
        return LOG || testSwitch; // 被测试软件覆盖
    }

    private static String getTag(String tag) {
        return String.format(LOG_TAG, tag);
    }

    /**
     * 进行 terminal 层面的发布 NetLogType 本地日志，BI 埋点， RUM 易观测 控制是否需要传递到网络端
     */
    public static void terminal(LogType type, NetLogType nType, String tag, String msg) {
        // Levels e and m enter the switch even with logging off, so an e message always reaches
        // logcat.
        if (isLOG() || type == LogType.e || type == LogType.m) {
            switch (type) {
                case e:
                    Log.e(getTag(tag), msg);
                    break;
                case w:
                    Log.w(getTag(tag), msg);
                    break;
                case d:
                // m goes through d(), which checks LOG and testSwitch again, so an m message
                // reaches logcat only while logging is on, even though it passed the check above.
                case m:
                    d(getTag(tag), msg);
                    break;
                case v:
                    Log.v(getTag(tag), msg);
                    break;
                default:
                    break;
            }
        }

        // Network forwarding is independent of the logcat gate; a null nType keeps the message
        // local, and the forwarded text carries the tag as a prefix.
        if (nType != null) {
            toServer(nType, tag, type, String.format("formTag:%s\n,msg:%s", tag, msg));
        }
    }

    private static void toServer(NetLogType nType, String tag, LogType type, String msg) {
        /**
         * 只判断日志类型m，进行易观测的上传，其他类型，SDK暂时没有必要上传到易观测
         */
        if (type == LogType.m) {
            // Of the three channels, only rum builds and sends an event here.
            switch (nType) {
                case rum:
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("log", msg);
                    map.put("config_etag", tag);
                    map.put("log_level", type.name());
                    // Each uploaded event carries its own step number, and the caller's tag
                    // travels under config_etag.
                    map.put("step", STEP.getAndIncrement());
                    DDRumManager.getInstance().traceEvent(new RumTraceNormalEvent(TOSERVER_NAME, map));
                    break;
                case bi:
                    break;
                case bizlog:
                    break;
            }
        }
    }

    /**
     * Flattens the map into a JSON object and passes its string form to the String overload, so
     * the entry stores params as text; null params yields "{}".
     */
    public static void LogToFile(HashMap<String, Object> params, String methodName, String className) {
        try {
            JSONObject logJson = new JSONObject();
            if (params != null) {
                Set<String> keys = params.keySet();
                for (String key : keys) {
                    logJson.put(key, params.get(key));
                }
            }
            LogToFile(logJson.toString(), methodName, className);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void LogToFile(String msg, String methodName, String className) {

        if (traceFile) {
            // Created lazily, so the first call after clearLogSet starts a fresh record.
            if (logJson == null) {
                logJson = new JSONObject();
            }
            int step = logCount.getAndIncrement();

            JSONObject params = new JSONObject();
            try {
                params.put("MethodName", methodName);
                params.put("class", className);
                if (!TextUtils.isEmpty(msg)) {
                    params.put("params", msg);
                }
                // Keys follow the shared counter, e.g. the third call overall is stored under
                // "step:3".
                logJson.put(String.format("step:%d", step), params);
            } catch (JSONException e) {

                e.printStackTrace();
            }
            // Echoed to logcat whenever traceFile is true, without checking LOG.
            Log.e("apiTestPrint", "step:" + step + "---类名：" + className + "---方法名：" + methodName + "---参数：" + (TextUtils.isEmpty(msg) ? "" : msg));
        }
    }

    public static void clearLogSet() {
        if (logJson != null) {
            logJson = null;
        }
    }

    /**
     * Returns the live object rather than a copy; it is null before the first LogToFile call and
     * after clearLogSet.
     */
    public static JSONObject getLogMap() {
        return logJson;
    }
}
