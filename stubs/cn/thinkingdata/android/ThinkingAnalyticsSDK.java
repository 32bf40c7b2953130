package cn.thinkingdata.android;

import android.content.Context;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Small working replacement for the ThinkingData analytics client (not served). Each tracked event
 * and each user-property operation is sent, with the distinct id and the account id, as one JSON
 * object POSTed to the server URL the instance was given, on a background thread:
 * {"#app_id", "#type" (track, user_set, user_setOnce, user_add), "#event_name" (track only),
 * "#time" (calibrated, in the config's time zone), "#distinct_id", "#account_id", "properties"}.
 * Auto-tracking sends ta_app_install and ta_app_start when enabled; the other auto-track types
 * are recorded only.
 */
public class ThinkingAnalyticsSDK {
    private static final String TAG = "ThinkingAnalyticsSDK";
    private static final Map<String, ThinkingAnalyticsSDK> INSTANCES = new HashMap<>();
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();
    private static volatile long sTimeOffset = 0;

    public enum AutoTrackEventType {
        APP_INSTALL,
        APP_START,
        APP_END,
        APP_VIEW_SCREEN,
        APP_CLICK,
        APP_CRASH
    }

    private final String mAppId;
    private final TDConfig mConfig;
    /**
     * Null until identify is called. org.json drops a key whose value is null, so events then
     * carry no #distinct_id. The ThinkingData client, by contrast, starts with a generated
     * distinct id.
     */
    private String mDistinctId;
    private String mAccountId;

    private ThinkingAnalyticsSDK(String appId, TDConfig config) {
        mAppId = appId;
        mConfig = config;
    }

    public static synchronized ThinkingAnalyticsSDK sharedInstance(Context context, String appId, String serverUrl) {
        ThinkingAnalyticsSDK instance = INSTANCES.get(appId);
        if (instance == null) {
            instance = new ThinkingAnalyticsSDK(appId, TDConfig.getInstance(context, appId, serverUrl));
            INSTANCES.put(appId, instance);
        }
        return instance;
    }

    /**
     * Event times are then written as if the clock read timestamp (ms) now.
     */
    public static void calibrateTime(long timestamp) {
        sTimeOffset = timestamp - System.currentTimeMillis();
    }

    /**
     * Kept in memory only, so it is lost when the process ends; the ThinkingData client stores the
     * distinct id and the account id across launches.
     */
    public void identify(String distinctId) {
        mDistinctId = distinctId;
    }

    public void login(String accountId) {
        mAccountId = accountId;
    }

    public void logout() {
        mAccountId = null;
    }

    public void enableAutoTrack(List<AutoTrackEventType> types) {
        if (types.contains(AutoTrackEventType.APP_INSTALL)) {
            track("ta_app_install", null);
        }
        if (types.contains(AutoTrackEventType.APP_START)) {
            track("ta_app_start", null);
        }
    }

    /**
     * This replacement keeps no super properties, so there is nothing to clear.
     */
    public void clearSuperProperties() {
    }

    public void track(String eventName, JSONObject properties) {
        send("track", eventName, properties);
    }

    public void user_set(JSONObject properties) {
        send("user_set", null, properties);
    }

    public void user_setOnce(JSONObject properties) {
        send("user_setOnce", null, properties);
    }

    public void user_add(JSONObject properties) {
        send("user_add", null, properties);
    }

    private void send(String type, String eventName, JSONObject properties) {
        final JSONObject data = new JSONObject();
        try {
            data.put("#app_id", mAppId);
            data.put("#type", type);
            data.put("#event_name", eventName);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
            format.setTimeZone(mConfig.mTimeZone);
            data.put("#time", format.format(new Date(System.currentTimeMillis() + sTimeOffset)));
            data.put("#distinct_id", mDistinctId);
            data.put("#account_id", mAccountId);
            data.put("properties", copy(properties));
        } catch (JSONException e) {
            Log.e(TAG, "bad data: " + e.getMessage());
            return;
        }
        final String serverUrl = mConfig.mServerUrl;
        // Each event is posted at once in its own request, whereas the ThinkingData client keeps
        // events in a local store and uploads them in batches.
        SENDER.execute(new Runnable() {
            @Override
            public void run() {
                post(serverUrl, data.toString());
            }
        });
    }

    private static JSONObject copy(JSONObject properties) throws JSONException {
        JSONObject copy = new JSONObject();
        if (properties != null) {
            Iterator<String> keys = properties.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                copy.put(key, properties.get(key));
            }
        }
        return copy;
    }

    private static void post(String serverUrl, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(serverUrl).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
            Log.d(TAG, "sent " + body + " -> " + conn.getResponseCode());
        } catch (Exception e) {
            Log.e(TAG, "send failed: " + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
