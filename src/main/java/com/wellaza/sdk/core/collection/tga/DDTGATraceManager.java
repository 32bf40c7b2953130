/*
 * Sends game analytics to the ThinkingAnalytics SDK. initialize creates the shared SDK instance,
 * ties it to a device id and turns on the chosen auto-track events; the other calls that reach the
 * SDK first check that instance and only log when it is absent. Login and logout link tracked
 * events to the session's fpid or drop that link. Custom events and user-property writes pass
 * through getBaseParamsJson, which copies the caller's properties and adds shared device, user,
 * version and session fields. Level and VIP values are kept in two static counters, so an event
 * fires only when a value rises above the last one seen.
 */
package com.wellaza.sdk.core.collection.tga;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.bean.UserSession;
import com.wellaza.sdk.core.collection.BiTraceManager;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.UserInfo;
import com.wellaza.sdk.core.proguardkeep.Proguard;
import com.wellaza.sdk.core.util.DeviceUtils;
import com.wellaza.sdk.core.util.LocalStorageUtils;
import com.wellaza.sdk.core.util.LogUtil;
import com.wellaza.sdk.core.util.SystemUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DDTGATraceManager implements Proguard {

    /**
     * Tag passed to each LogUtil.terminal call in this class.
     */
    private static String LOG_TAG = "ddOneSDK--"
            + DDTGATraceManager.class.getSimpleName();

    /**
     * Set by initialize; while it is null, the methods that would call the SDK write an error log
     * instead.
     */
    private static ThinkingAnalyticsSDK taInstance;

    /**
     * -1 marks that no level has been seen since the class was loaded. The value is static and is
     * never reset here, not even on logout; vipLevel follows the same rule.
     */
    private static AtomicInteger level = new AtomicInteger(-1);

    private static AtomicInteger vipLevel = new AtomicInteger(-1);

    /**
     * Created eagerly when the class loads; getInstance returns this same object on every call.
     */
    private final static DDTGATraceManager instance = new DDTGATraceManager();

    /**
     * getInstance replaces this with a new list of all six auto-track types on every call;
     * initialize uses it when the config asks for "all".
     */
    private static List<ThinkingAnalyticsSDK.AutoTrackEventType> allEventTypeList;

    public static DDTGATraceManager getInstance() {
        allEventTypeList = new ArrayList<>();
        allEventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
        allEventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
        allEventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
        allEventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_VIEW_SCREEN);
        allEventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CLICK);
        allEventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);
        return instance;
    }

    /**
     * 初始化 ThinkingAnalytics 数据统计
     *
     * @param taConfig 参数配置
     */
    public void initialize(JSONObject taConfig) throws Exception {
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[century game] thinking game init\n thinking game library version = "
                + "2.5.2");

        // getString and getJSONArray throw JSONException when a key is missing or has the wrong
        // type, which ends initialize before taInstance is assigned and reaches the caller through
        // the throws clause.
        String taAppId = taConfig.getString("ta_app_id");
        String taServerUrl = taConfig.getString("ta_server_url");
        JSONArray typeListArray = taConfig.getJSONArray("ta_typelist");
        //ta_typelist":["APP_INSTALL","APP_START","APP_END","APP_VIEW_SCREEN","APP_CLICK","APP_CRASH"]
        Context context = DDSDKCore.getInstance().getContext();
        // sharedInstance uses the application context from DDSDKCore; the TDConfig fetched for the
        // same app id and server URL is then given a UTC default time zone.
        taInstance = ThinkingAnalyticsSDK.sharedInstance(context, taAppId, taServerUrl);
        TDConfig config = TDConfig.getInstance(context, taAppId, taServerUrl);
        config.setDefaultTimeZone(TimeZone.getTimeZone("UTC"));

        // 获取设备编号
        String distinctId = DeviceUtils.getUuid(context);
        // The device UUID becomes the distinct id for events sent before any login; getDistinctId
        // calls the same helper later, with the current activity as the context.
        taInstance.identify(distinctId);

        // An entry "all", in any case, turns on every auto-track type and skips the per-name
        // mapping below.
        if (typeListArray.toString().toLowerCase().contains("\"all\"")) {
            // The check runs on the whole serialized array, so ["APP_START","All"] matches after
            // lowercasing and enables all six types even though APP_START was listed alone.
            taInstance.enableAutoTrack(allEventTypeList);
        } else {
            List<ThinkingAnalyticsSDK.AutoTrackEventType> eventTypeList = new ArrayList<>();
            // Names are matched exactly and case-sensitively; unknown names fall to default and
            // are skipped, and a duplicate name adds the same type twice.
            for (int i = 0, length = typeListArray.length(); i < length; i++) {
                switch (typeListArray.getString(i)) {
                    case "APP_INSTALL":
                        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
                        break;
                    case "APP_START":
                        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
                        break;
                    case "APP_END":
                        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
                        break;
                    case "APP_VIEW_SCREEN":
                        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_VIEW_SCREEN);
                        break;
                    case "APP_CLICK":
                        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CLICK);
                        break;
                    case "APP_CRASH":
                        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);
                        break;
                    default:
                        break;
                }
            }
            // If no name matched, enableAutoTrack is not called, so no auto-track type is enabled
            // here.
            if (eventTypeList.size() > 0) {
                taInstance.enableAutoTrack(eventTypeList);
            }
        }

    }

    /**
     * 日志：用户登录
     */
    public void userLogin() {
        if (taInstance != null) {
            final UserSession userSession = DDSDKCore.getInstance().getUserSession();
            String uid = userSession.getFpid();
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[century game] thinking game onUserLogin:" + uid);
            // Passes the session's fpid to the SDK as the login id for later events.
            taInstance.login(uid);
        } else {
            LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "[century game] thinking game module not init or init fail");
        }
    }

    /**
     * 日志：用户登出
     */
    public void userLogout() {
        if (null != taInstance) {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[century game] thinking game onUserLogout");
            // logout only affects the SDK; the level and VIP counters keep their values, so a
            // later account is compared against the last values seen before it.
            taInstance.logout();
        } else {
            LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "[century game] thinking game module not init or init fail");
        }
    }

    /**
     * Refreshes user properties and emits level-up events: super properties are cleared first,
     * then the shared fields from getBaseParamsJson are written as user properties, then level and
     * VIP are compared with their stored counters.
     */
    public void userInfoUpdate(UserInfo userInfo) {
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[century game] thinking game onUserInfoUpdate:" + userInfo.toString());
        if (null != taInstance) {
            taInstance.clearSuperProperties();
            try {
                JSONObject param = new JSONObject();
                taInstance.user_set(getBaseParamsJson(param));

                String lv = userInfo.getLv();
                if (!TextUtils.isEmpty(lv)) {
                    // Integer.parseInt throws NumberFormatException for a non-numeric lv; the
                    // catch below takes any Exception, so that case only logs and also skips the
                    // VIP check.
                    traceLevelUp("level_up", "level", Integer.parseInt(lv), level);
                }
                String vip = userInfo.getVip();
                if (!TextUtils.isEmpty(vip)) {
                    traceLevelUp("viplevel_up", "vip_level", Integer.parseInt(vip), vipLevel);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[century game] thinking game onUserInfoUpdate JSONException:" + e.getMessage());

            }
        } else {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[century game] thinking game module not init or init fail");
        }
    }

    /**
     * The parameter level shadows the static field of the same name; lastLevel is the counter to
     * compare with. Trace: counter -1 and lv 5 stores 5 and sends nothing; then lv 7 sends
     * level_up with {level:7} and stores 7; then lv 6 sends nothing and keeps 7.
     */
    private void traceLevelUp(String eventName, String fieldName, int level, AtomicInteger lastLevel) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[century game] thinking game traceLevelUp:" + lastLevel.get());
        // The first value seen is only recorded as a baseline, so no event is sent for it.
        if (lastLevel.get() == -1) {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[century game] thinking game un traceLevelUp");
            lastLevel.set(level);
        } else if (lastLevel.get() < level) {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[century game] thinking game traceLevelUp");
            // Only a strict rise reaches here; equal or lower values leave the counter as it is,
            // so it never goes down.
            lastLevel.set(level);
            jsonObject.put(fieldName, level);
            // Both level and vip_level are shared keys in getBaseParamsJson, so in the sent event
            // this value is replaced by the one read from DDSDKCore's user info.
            TGTrace(eventName, jsonObject);
        }
    }

    /**
     * Copies the caller's properties into a new object, so the caller's object is not changed,
     * then adds the shared fields; a caller key with the same name as a shared field is
     * overwritten. Returns null if a JSON put fails.
     */
    private JSONObject getBaseParamsJson(JSONObject properties) {
        // This activity is the context for the app version and Android id lookups below.
        Activity activity = DDSdk.getActivity();
        JSONObject paramsJson = null;
        try {
            if (properties != null) {
                paramsJson = new JSONObject();
                // Keys are copied one by one at the top level only; a nested object or array is
                // put by reference, so it is the same object the caller holds.
                Iterator<String> iter = properties.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    Object val = properties.get(key);
                    paramsJson.put(key, val);
                }
            } else {
                paramsJson = new JSONObject();
            }
            // 获取参数
            UserSession session = DDSDKCore.getInstance().getUserSession();
            String uid = null;
            // fpid is added only when a session exists and its fpid is non-empty.
            if (session != null) {
                uid = session.getFpid();
                if (!TextUtils.isEmpty(uid)) {
                    paramsJson.put("fpid", uid);
                }
            }
            paramsJson.put("app_version", DeviceUtils.getGameVersionName(activity));
            // 设备语言
            paramsJson.put("lang", DeviceUtils.getLanguage(Locale.getDefault()));
            // to do：如果使用pc，时间ts 如何处理？？

            // 用户手机设备号
            paramsJson.put("android_id", DeviceUtils.getAndroidId(activity));
            paramsJson.put("os", DeviceUtils.getOsName());
            paramsJson.put("os_version", DeviceUtils.getOsVersion());
            paramsJson.put("device", DeviceUtils.getDeviceName());

            // 游戏服务器ID
            UserInfo userInfo = DDSDKCore.getInstance().getUserInfo();
            // With no user info server_id is skipped; otherwise the zone id is added as text.
            String gameServerId = null == userInfo ? null : String.valueOf(userInfo.getZoneId());
            if (!TextUtils.isEmpty(gameServerId)) {
                paramsJson.put("server_id", gameServerId);
            }

            // The put of sdk_version further down uses the same key and replaces this value with
            // the inner SDK version.
            paramsJson.put("sdk_version", DDSdk.getInstance().getVersion());

            String sdkVersion = DDSDKCore.getInstance().getInerSDKVersion();
            // Falls back to the INER_SDK_VERSION constant when the core returns an empty version.
            if (TextUtils.isEmpty(sdkVersion)) {
                sdkVersion = DDSDKCore.INER_SDK_VERSION;
            }
            paramsJson.put("sdk_version", sdkVersion);
            paramsJson.put("cg_sdk_event_from_frontend", "android_frontend");

            String roleId = null == userInfo ? null : userInfo.getRoleId();
            if (!TextUtils.isEmpty(roleId)) {
                paramsJson.put("role_id", roleId);
            }
            // With no user info, vip_level and level fall back to "0"; an empty or non-numeric
            // string also gives 0.
            String vip = null == userInfo ? "0" : userInfo.getVip();
            // isDigitsOnly rejects a minus sign or spaces, so a vip of "-1" is sent as 0; the same
            // holds for level below.
            if (!TextUtils.isEmpty(vip) && TextUtils.isDigitsOnly(vip)) {
                paramsJson.put("vip_level", Integer.parseInt(vip));
            } else {
                paramsJson.put("vip_level", 0);
            }

            String level = null == userInfo ? "0" : userInfo.getLv();
            if (!TextUtils.isEmpty(level) && TextUtils.isDigitsOnly(level)) {
                paramsJson.put("level", Integer.parseInt(level));
            } else {
                paramsJson.put("level", 0);
            }

            // 增加bi相关的参数
            paramsJson.put("app_id", BiTraceManager.getInstance().getBiConfig().getBiAppTag());
            paramsJson.put("session_id", BiTraceManager.getInstance().getSessionId());
            String currentClientTimeZone = DeviceUtils.getCurrentTimeZone();
            // time_zone is added only when the device reports a non-empty value.
            if (!TextUtils.isEmpty(currentClientTimeZone)) {
                paramsJson.put("time_zone", currentClientTimeZone);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            paramsJson = null;
        }
        return paramsJson;
    }

    /**
     * 日志：新用户
     */
    public void sendNewUser(String uid) {
        // Builds install properties, writes them merged with the shared fields as set-once user
        // properties, then tracks new_user with them.
        if (null != taInstance) {
            Activity context = DDSDKCore.getInstance().getActivity();

            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[century game] thinking game onNewUser:" + uid);
            JSONObject json = new JSONObject();

            try {
                json.put("install_os", DeviceUtils.getOsName());
                json.put("install_device", DeviceUtils.getDeviceName());
                final UserSession userSession = DDSDKCore.getInstance().getUserSession();
                if (null != userSession) {
                    //社交平台类型
                    json.put("social_type", userSession.getChannelName());
                }
                // ts is the app's first install time in milliseconds; it is the install_ts value
                // whenever no matching local record exists.
                long ts = DeviceUtils.getFirstInstallTime(context);
                String createTsJson = LocalStorageUtils.retrieve("created_ts", "");
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[century game] install_ts createTsJson:" + createTsJson);
                // A stored record such as {"created_ts":"100","fpid":"abc"} with uid "abc" gives
                // install_ts from 100 seconds, that is 100000 ms; a different uid or an empty
                // record uses the first install time instead.
                if (!TextUtils.isEmpty(createTsJson)) {
                    JSONObject tsJson = new JSONObject(createTsJson);
                    long createdTs = Long.parseLong(tsJson.getString("created_ts"));
                    String fpid = tsJson.getString("fpid");
                    if (uid != null && uid.equals(fpid)) {
                        // The stored created_ts is in seconds, so it is multiplied by 1000 because
                        // getUtcDate expects milliseconds.
                        json.put("install_ts", getUtcDate(createdTs * 1000));
                    } else {
                        //登录的不是本地记录的用户，使用应用首次安装时间
                        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[century game] install_ts appFirstLaunchTs:" + getUtcDate(ts));
                        json.put("install_ts", getUtcDate(ts));
                    }
                } else {
                    LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[century game] install_ts appFirstLaunchTs 1:" + getUtcDate(ts));
                    json.put("install_ts", getUtcDate(ts));
                }
            } catch (JSONException e) {
                // A JSON failure here leaves json partly filled, and the sends below still go
                // ahead with it.
                e.printStackTrace();
            }
            JSONObject paramsJson = getBaseParamsJson(json);
            // user_setOnce writes the merged properties only where the SDK has no value yet;
            // TGTrace then merges the shared fields again for the event itself.
            taInstance.user_setOnce(paramsJson);
            TGTrace("new_user", json);
            try {
                // distinctId is added after both sends, so it appears only in the log line below
                // and not in the data sent to the SDK.
                paramsJson.put("distinctId", getDistinctId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtil.terminal(LogUtil.LogType.m, LogUtil.NetLogType.rum, LOG_TAG, "event new_user:" + paramsJson.toString());
        } else {
            LogUtil.terminal(LogUtil.LogType.e, LogUtil.NetLogType.rum, LOG_TAG, "[century game] thinking game module not init or init fail：new_user:" + uid);
        }
    }

    /**
     * Tracks an event that carries only the shared fields from getBaseParamsJson.
     */
    public void TGTrace(String eventName) {
        // 扩展json为null
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("[century game] thinking game TGTrace eventname:%s", eventName));
        if (null != taInstance) {
            taInstance.track(eventName, getBaseParamsJson(null));
        } else {
            LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "[century game] thinking game module not init or init fail");
        }
    }

    public void TGTrace(String eventName, JSONObject properties) {
        LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, String.format("[century game] thinking game TGTrace eventname:%s,properties:%s:",
                eventName, properties != null ? properties.toString() : ""));
        if (null != taInstance) {
            // Both branches go through getBaseParamsJson, which treats null as an empty object, so
            // null and {} send the same fields.
            if (properties == null) {
                taInstance.track(eventName, getBaseParamsJson(null));
            } else {
                taInstance.track(eventName, getBaseParamsJson(properties));
            }
        } else {
            LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "[century game] thinking game module not init or init fail");
        }
    }

    public void sendSessionStart() {
        LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "[century game] thinking game onSessionStart");
        JSONObject json = new JSONObject();
        try {
            // last_login_time is stored as a user property first and then also sent in the
            // session_start event; the event is tracked even if the put or user_set fails.
            long ts = SystemUtil.getAppLiveTime();
            json.put("last_login_time", getUtcDate(ts));

            TGUserSet(json, SetUserType.USER_SET);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TGTrace("session_start", json);
    }

    public void sendSessionEnd() {
        LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "[century game] thinking game onSesseionEnd");
        JSONObject properties = new JSONObject();
        try {
            // duration is the session length from BiTraceManager; session_end is still tracked
            // without it if the put fails.
            properties.put("duration", BiTraceManager.getInstance().getSessionLength());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TGTrace("session_end", properties);
    }

    /**
     * Selects which SDK user-property call TGUserSet makes.
     */
    public enum SetUserType {
        USER_SET,//直接设置
        USER_SETONCE,//仅首次设置
        USER_ADD//用户新增计算项
    }

    /**
     * Routes properties unchanged to user_set, user_setOnce or user_add; unlike TGTrace it adds no
     * shared fields. Without init the properties are only written to the log.
     */
    public void TGUserSet(JSONObject properties, SetUserType type) {
        LogUtil.terminal(LogUtil.LogType.d, LogUtil.NetLogType.rum, LOG_TAG,
                String.format("[century game] thinking game TGUserSet ,SetUserType:%s,properties:%s:",
                        type.name(), properties.toString()));
        if (null != taInstance) {
            switch (type) {
                case USER_SET:
                    taInstance.user_set(properties);
                    break;
                case USER_SETONCE:
                    taInstance.user_setOnce(properties);
                    break;
                case USER_ADD:
                    taInstance.user_add(properties);
                    break;
                default:
                    break;
            }
        } else {
            LogUtil.terminal(LogUtil.LogType.m, LogUtil.NetLogType.rum, LOG_TAG,
                    String.format("SetUserType:%s,properties:%s:", type.name(), properties.toString()));
        }
    }

    /**
     * Integer form for callers that pass a JSON string: 0 sets, 1 sets once, 2 adds; any other
     * number parses the JSON but sends nothing. Empty input or invalid JSON only logs.
     */
    public void TGUserSet(final String jsonStr, final int type) {
        if (TextUtils.isEmpty(jsonStr)) {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[century game] thinking game TGUserSet get null jsonStr");
            return;
        }

        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("[century game] thinking game TGUserSet jsonStr:%s,type:%d", jsonStr, type));
        try {
            JSONObject paramsJson = new JSONObject(jsonStr);
            switch (type) {
                case 0:
                    TGUserSet(paramsJson, SetUserType.USER_SET);
                    break;
                case 1:
                    TGUserSet(paramsJson, SetUserType.USER_SETONCE);
                    break;
                case 2:
                    TGUserSet(paramsJson, SetUserType.USER_ADD);
                    break;
            }
        } catch (JSONException e) {
            LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "[century game] thinking game TGUserSet fail:" + e.getMessage());
        }
    }

    /**
     * timestamp is in milliseconds since the epoch.
     */
    private Date getUtcDate(long timestamp) {
        LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "[century game] getUtcDate:" + timestamp);
        Date date = null;
        try {
            // Both formatters use the same pattern and the device's default time zone; the date is
            // formatted to text with millisecond precision and parsed back into a Date.
            SimpleDateFormat utcDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            SimpleDateFormat utc8DateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            date = utc8DateFormat.parse(utcDateFormat.format(new Date(timestamp)));
            LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "[century game] getUtcDate success:" + date.toString());

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "[century game] getUtcDate fail:" + e.getMessage());
            LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "[century game] getUtcDate new date");
            // On any failure the current time is returned in place of timestamp, so the caller always
            // gets a non-null date.
            date = new Date();
        }
        return date;
    }

    /**
     * Computed by the same UUID helper as the id passed to identify in initialize, here with the
     * current activity as the context.
     */
    public String getDistinctId() {
        return DeviceUtils.getUuid(DDSDKCore.getInstance().getActivity());
    }
}
