/*
 * Singleton entry point of the RUM module. initialize reads the JSON config, sets up the sampler
 * and the network tracker, and creates the event queue; after that, traceEvent filters each event
 * and hands it to the queue. The traceServiceMonitoring overloads, onNetworkChange and the
 * foreground and background hooks build property maps into normal events and call trace on them.
 * Every tracing method does nothing, or only logs, until initialize has succeeded, which mIsInit
 * records.
 */
package com.wellaza.sdk.core.collection.rum;

import android.text.TextUtils;
import android.util.Log;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.collection.rum.events.RumBaseEvent;
import com.wellaza.sdk.core.collection.rum.events.RumTraceNormalEvent;
import com.wellaza.sdk.core.util.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class DDRumManager {
    private static final String LOG_TAG = DDRumManager.class.getSimpleName();

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final DDRumManager instance = new DDRumManager();
    /**
     * Set only by initialize, and before mIsInit becomes true, so whenever mIsInit is true this
     * queue is non-null.
     */
    private RumEventQueue eventQueue;
    private boolean mIsInit = false;

    public static DDRumManager getInstance() {
        return instance;
    }

    /**
     * Five string keys are required; a missing one makes getString throw, and the catch below logs
     * it and leaves mIsInit false. A null config is logged, then fails at the first getString and
     * ends in the same catch, so nothing escapes despite the throws clause.
     */
    public void initialize(JSONObject rumConfig) throws Exception {
        if(rumConfig == null){
            Log.e(LOG_TAG, "RUM module initialize failed config ==null");
        }
        try {
            String rumAppId = rumConfig.getString("rum_app_id");
            String appTag = rumConfig.getString("rum_app_tag");
            String appKey = rumConfig.getString("rum_app_key");
            String rumVersion = rumConfig.getString("rum_version");
            String logServerUrl = rumConfig.getString("log_server_url");
            // Defaults to 1, which makes the queue flush on every added event; a cache_threshold
            // entry overrides it.
            int cacheThreshold = 1;
            if (rumConfig.has("cache_threshold")) {
                cacheThreshold = rumConfig.getInt("cache_threshold");
            }
            // optJSONObject gives null when sampling is absent; the sampler then keeps its current
            // rate and lists.
            JSONObject samplingSection = rumConfig.optJSONObject("sampling");
            RumSampler.getInstance().initialize(samplingSection);
            // Stores the current active network as the baseline that later change broadcasts are
            // compared against.
            NetworkChangeReceiver.initialize(DDSDKCore.getInstance().getApplication());
            this.eventQueue = new RumEventQueue(rumAppId, appTag, appKey, rumVersion, logServerUrl, cacheThreshold);
            mIsInit = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(LOG_TAG, "RUM module initialize failed");
        }
    }

    /**
     * Before initialize the queue is null and this does nothing; otherwise every queued event is
     * sent at once.
     */
    public void flush() {
        if (eventQueue != null) {
            eventQueue.forceFlush();
        }
    }

    public void traceEvent(RumBaseEvent event) {
        if(!mIsInit){
            LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "rum module can`t be useful, unInit error");
        }else {
            // Events rejected by the sampler are dropped, except those whose eventName is the
            // crash event, which are queued regardless of sampling.
            if (eventQueue == null || !RumSampler.getInstance().isEventShouldBeSent(event)) {
                if (TextUtils.isEmpty(event.eventName) || !event.eventName.equals(RumType.CRASH_EVENT)) {
                    return;
                }
            }
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("RUM module traceEvent event:%s,", event.toString()));
            eventQueue.add(event);
        }
    }

    public void traceServiceMonitoring(String serviceName, String url, String statusCode,
                                       int latency, int requestSize, int responseSize) {
        if(!mIsInit){
            return;
        }
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("service_name", serviceName);
        properties.put("http_url", url);
        properties.put("http_status", statusCode);
        properties.put("http_latency", latency);
        properties.put("request_size", requestSize);
        properties.put("response_size", responseSize);
        // Label from the receiver's cached network state, such as WIFI, LTE or NONE.
        properties.put("current_state", NetworkChangeReceiver.getCurrentNetworkType());
        RumTraceNormalEvent serviceMonitoringEvent = new RumTraceNormalEvent(RumType.SERVER_MONITORIN_EVENT, properties);
        serviceMonitoringEvent.trace();
    }

    /**
     * Same as the shorter overload, plus the target user, request id, game server id and the
     * request and receive timestamps.
     */
    public void traceServiceMonitoring(String serviceName, String url, String statusCode,
                                       int latency, int requestSize, int responseSize,
                                       String targetUserId, String requestId, String gameserverId,
                                       long requestTs, long receivedTs) {
        if(!mIsInit){
            return;
        }
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("service_name", serviceName);
        properties.put("http_url", url);
        properties.put("http_status", statusCode);
        properties.put("http_latency", latency);
        properties.put("request_size", requestSize);
        properties.put("response_size", responseSize);
        properties.put("current_state", NetworkChangeReceiver.getCurrentNetworkType());
        properties.put("target_user_id", targetUserId);
        properties.put("req_id", requestId);
        properties.put("gameserver_id", gameserverId);
        properties.put("request_ts",requestTs);
        properties.put("received_ts",receivedTs);
        RumTraceNormalEvent serviceMonitoringEvent = new RumTraceNormalEvent(RumType.SERVER_MONITORIN_EVENT, properties);
        serviceMonitoringEvent.trace();
    }

    /**
     * Called by the network receiver on every connectivity broadcast; the old and new labels
     * become source_state and current_state.
     */
    public void onNetworkChange(String staleNetwork, String currentNetwork) {
        if(!mIsInit){
            return;
        }
        Log.i(LOG_TAG, "Network changed: " + staleNetwork + "-->" + currentNetwork);
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("source_state", staleNetwork);
        properties.put("current_state", currentNetwork);
        RumTraceNormalEvent networkSwitchEvent = new RumTraceNormalEvent(RumType.NETWORK_EVENT, properties);
        networkSwitchEvent.trace();
    }

    /**
     * Foreground and background events carry only their event name, with no property map.
     */
    public void appForeGround() {
        if(!mIsInit){
            return;
        }
        RumTraceNormalEvent event = new RumTraceNormalEvent(RumType.FOREGRAOUND_EVENT);
        event.trace();
    }

    public void appBackGround() {
        if(!mIsInit){
            return;
        }
        RumTraceNormalEvent event = new RumTraceNormalEvent(RumType.BACKGRAOUND_EVENT);
        event.trace();
    }

    /**
     * Event names used by this module; traceEvent compares against CRASH_EVENT so that crashes
     * bypass sampling.
     */
    public class RumType {
        public static final String CRASH_EVENT = "app_crash_event";
        public static final String FOREGRAOUND_EVENT = "app_foreground";
        public static final String BACKGRAOUND_EVENT = "app_background";
        public static final String NETWORK_EVENT = "network_switch";
        public static final String SERVER_MONITORIN_EVENT = "service_monitoring";
    }

}
