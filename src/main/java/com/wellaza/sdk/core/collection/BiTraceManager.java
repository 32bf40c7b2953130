/*
 * Collects analytics events and posts them, one per request, to a collector server whose URL, tag
 * and signing key come from the configuration given to setBiConfig. Session start/end, payment,
 * new-user and custom events pass through traceEvent, which builds a JSON body with makeJson from
 * the user session, user info and device data, then queues a Volley request. When offline,
 * non-custom events are written to timestamped files in the app files directory, and setBiConfig
 * replays them later. Error records take a separate path through traceZLogEvent to a ".bizlog"
 * tag. The singleton's shared state is the config and ready flag, the session id and its start
 * time, and the static game-server flag; nothing is sent until setBiConfig has run.
 */
package com.wellaza.sdk.core.collection;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.bean.UserSession;
import com.wellaza.sdk.core.collection.biException.UnRunSessionStartExcption;
import com.wellaza.sdk.core.net.DDStringRequest;
import com.wellaza.sdk.core.net.NetWorkVolley;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.UserInfo;
import com.wellaza.sdk.core.param.OrderParams;
import com.wellaza.sdk.core.util.CipherUtil;
import com.wellaza.sdk.core.util.DeviceUtils;
import com.wellaza.sdk.core.util.FileUtil;
import com.wellaza.sdk.core.util.LocalStorageUtils;
import com.wellaza.sdk.core.util.LogUtil;
import com.wellaza.sdk.core.util.NetWorkUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description : KPI日志上报服务器
 **/
public class BiTraceManager {
    private static String TAG = "ddOneSDK--" + BiTraceManager.class.getSimpleName();
    private static BiTraceManager INSTANCE;

    // 缓存的bi事件有效期 (36小时)
    private static long BI_FILE_EXPIRE_MS = 129600000L;

    /**
     * Gates every non-custom event except new_user: while this is false, traceEvent throws
     * UnRunSessionStartExcption for those kinds.
     */
    public static void setIsGameServerIn(boolean isIn) {
        isGameServerIn = isIn;
    }

    public static boolean isGameServerIn() {
        return isGameServerIn;
    }

    /**
     * Static, so it is shared by every caller, not only the singleton; it starts false.
     */
    private static boolean isGameServerIn = false;

    /**
     * Null until setBiConfig runs; makeSignedUrl and makeJson dereference it without checking.
     */
    private BiConfig mBiConfig;

    // 游戏登录session ，bi数据字段
    private String sessionId;
    /**
     * Static start time in epoch milliseconds, set only by createSessionId; it stays 0 until a
     * session id is created, and getSessionLength subtracts it from the current time.
     */
    private static long sessionStartTs;
    private Gson gson = null;
    /**
     * Set to true by setBiConfig and never reset here; every public sender returns at once while
     * it is false.
     */
    private Boolean mIsReady = false;
    /**
     * Stops sendSessionStart from firing twice in one session; ClearSessionId resets it.
     */
    private Boolean mIsSessionStarted = false;
    /**
     * Resolved when the singleton is built, so DDSDKCore must already hold its Application;
     * offline events are cached here, and setBiConfig lists the same directory for replay.
     */
    private String biFilePath = DDSDKCore.getInstance().getApplication().getFilesDir().getAbsolutePath();

    private BiTraceManager() {
        gson = new GsonBuilder().create();
    }

    /**
     * Creates the single instance lazily, and takes the class lock only while no instance exists
     * yet.
     */
    public static BiTraceManager getInstance() {
        if (INSTANCE == null) {
            synchronized (BiTraceManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BiTraceManager();
                }
            }
        }
        return INSTANCE;
    }


    public BiConfig getBiConfig() {
        return mBiConfig;
    }

    public Boolean BiIsReady() {
        return mIsReady;
    }

    /**
     * Replaces the config and marks the manager ready before replaying, because the replay
     * overload returns early while it is not ready.
     */
    public void setBiConfig(JSONObject biConfig) {
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "biconfig:" + biConfig.toString());
        this.mBiConfig = new BiConfig(biConfig);
        this.mIsReady = true;
        //保存失败bi
        List<String> biFiles = FileUtil.getListFiles(DDSDKCore.getInstance().getApplication().getFilesDir());
        for (String file : biFiles) {
            // Each file from the listing goes to the replay overload, which reads the write time
            // from the name and sends the stored body asynchronously; a file is removed only on
            // expiry or an "OK" reply.
            traceEvent(FileUtil.readFileContent(file), file);
        }
    }

    /**
     * Main send path: check the gates, build the tag, build and serialize the body, then either
     * cache it (offline) or queue a signed request.
     */
    private void traceEvent(KPIType kpiType, String event, String params) {
        if (!mIsReady) return;
        // Custom events and new_user may be sent before the game server is entered; any other kind
        // throws here instead of being dropped.
        if (kpiType != KPIType.customer && event != "new_user" && !isGameServerIn) {
            throw new UnRunSessionStartExcption();
        }
        if (mBiConfig == null) return;
        String appKey = mBiConfig.getBiAppTag();
        // The bare tag is saved to local storage under "bi_app_key" before the suffix is added.
        LocalStorageUtils.save("bi_app_key", appKey);
        // The suffix picks the stream, e.g. tag "X" becomes "X.custom" for custom events and
        // "X.core" for all others.
        if (kpiType == KPIType.customer) {
            appKey = appKey + ".custom";
        } else {
            appKey = appKey + ".core";
        }
        // sessionStart payment sessionEnd bi tag定义
        switch (kpiType) {
            case sessionStart:
                event = "session_start";
                break;
            case sessionEnd:
                event = "session_end";
                break;
            case payment:
                event = "payment";
                break;
        }

        String paramsString = null;
        try {
            // params must be empty or a JSON object string. An empty value adds no caller
            // properties, and malformed JSON rejects the event. A JSON array or primitive makes
            // getAsJsonObject throw IllegalStateException, which this catch does not handle.
            JsonObject data = makeJson(event, TextUtils.isEmpty(params) ? null : new JsonParser().parse(params).getAsJsonObject());
            paramsString = gson.toJson(data);
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "params:" + paramsString);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return;
        }
        // Offline custom events are dropped; other kinds are kept on disk as the serialized body.
        if (!NetWorkUtil.isNetworkConnected()) {
            if (kpiType == KPIType.customer) {
                return;
            }
            //保存失败bi数据
            String eventFile = biFilePath + File.separator + "bi---" + System.currentTimeMillis() + ".txt";
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "traceEvent:" + paramsString);
            FileUtil.writeContentToFile(eventFile, paramsString);
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "SAVE KPI EVENT:" + eventFile);
            return;
        }
        String url = makeSignedUrl(appKey);
        // Parses the serialized body again before sending; on JsonIOException, an error record
        // with code -1024 is sent through the bizlog path instead of the event.
        try {
            JsonParser jsonParser = new JsonParser();
            jsonParser.parse(paramsString).getAsJsonObject();
        }catch (JsonIOException e){
            e.printStackTrace();
            traceZLogEvent(-1024, "bi trace data parser error", e.fillInStackTrace().toString(),null);
            return;
        }



        // Fire-and-forget: the response and any error are only logged, so a live event that fails
        // online is neither retried nor cached.
        DDStringRequest request = new DDStringRequest(url, paramsString, new HashMap<String, String>(), new BiTagListener<String>() {
            @Override
            public void onTagResponse(String response, Object tag) {
                LogUtil.terminal(LogUtil.LogType.d, null, TAG, "onResponse:" + response);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtil.terminal(LogUtil.LogType.d, null, TAG, "onErrorResponse:" + volleyError.getMessage());
            }
        });
        NetWorkVolley.getINSTANCE().addRquest(request);
    }

    /**
     * Builds an error record with the code, message and stack text at the top level, and the
     * caller's extras plus device details under "properties". It is sent only when online;
     * offline, the record is discarded rather than cached.
     */
    private void traceZLogEvent(int errorCode, String errorMsg, String stackInfo, String extraParam) {
        if (!mIsReady || mBiConfig == null) {  // BI配置未就绪，本次数据放弃上报
            return;
        }

        // With tag "X", the record goes to the "X.bizlog" stream.
        String appKey = String.format("%s.bizlog" ,mBiConfig.getBiAppTag());
        String paramsString = null;
        JsonObject params = new JsonObject();
        try {
            JsonObject extra = null ;
            /** 本地化参数， 动态参数***/
            JsonObject properties = new JsonObject();
            // extraParam must be empty or a JSON object string; when empty, no caller properties
            // are added.
            if (!TextUtils.isEmpty(extraParam)) {
                extra = new JsonParser().parse(extraParam).getAsJsonObject();
            }
            UserSession userSession = DDSDKCore.getInstance().getUserSession();
            Context context = DDSDKCore.getInstance().getApplication();
            UserInfo userInfo = DDSDKCore.getInstance().getUserInfo();

            LogUtil.terminal(LogUtil.LogType.d, null, TAG, userSession == null ? "session==null" : "session!=null");

            String userId = userSession == null ? null : userSession.getFpid();

            String userLevel = userInfo == null ? null : userInfo.getLv();

            String gameUserId = userInfo == null ? null : userInfo.getRoleId();

            String gameVersionName = DeviceUtils.getGameVersionName(DDSDKCore.getInstance().getApplication());
            int versionCode = DeviceUtils.getGameVersionCode(DDSDKCore.getInstance().getApplication());
            String appVersion = gameVersionName + "." + versionCode;
            try {
                String channelName = DDSdk.getInstance().ddGetChannelName();
                params.addProperty("app_id", mBiConfig.getBiAppTag());
                long timeStamp = System.currentTimeMillis();
                Log.e(TAG, "bi ts :" + timeStamp);

                params.addProperty("ts", timeStamp);
                // With no session id, a placeholder made of "a@" followed by the current
                // milliseconds is used, so records without a session still carry a non-empty id.
                params.addProperty("session_id", TextUtils.isEmpty(sessionId) ? String.format("a@%s", System.currentTimeMillis()) : sessionId);
                params.addProperty("user_id", userId);
                params.addProperty("error_msg",errorMsg);
                params.addProperty("error_code",errorCode);
                params.addProperty("log_content",stackInfo);

                params.addProperty("clientIP", DeviceUtils.getIPAddress(context));
				params.addProperty("uid",gameUserId);
				params.addProperty("level",userLevel);



                /**
                 * params属性
                 */
                if (extra != null) {
                    Set<String> keySet = extra.keySet();
                    // Caller extras are copied first, so the device fields added after them
                    // replace any extra key with the same name.
                    for (String key : keySet) {
                        try {
                            // param中的属性将分层次
                            properties.add(key, extra.get(key));
                        } catch (JsonIOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                properties.addProperty("android_id", DeviceUtils.getAndroidId(context)); // androidId
                properties.addProperty("device", DeviceUtils.getDeviceName()); // 移动设备名称
                String availableMemoryInfo = DeviceUtils.getSystemAvaialbeMemorySize();
                if (availableMemoryInfo != null) {
                    properties.addProperty("available_memory", availableMemoryInfo); // 可用内存
                }

                properties.addProperty("app_version", appVersion); // 游戏版本号
                properties.addProperty("os", DeviceUtils.getOsName()); // 操作系统名称
                properties.addProperty("os_version", DeviceUtils.getOsVersion()); // 移动设备系统的版本号
                properties.addProperty("device_lang", DeviceUtils.getLanguage(Locale.getDefault())); // 移动设备使用的语言
                properties.addProperty("channel_name",channelName);
                properties.addProperty("channel_id",DDSdk.getInstance().getChannelId());

            } catch (JsonIOException e) {
                e.printStackTrace();
            }
            params.add("properties", properties);

            // paramsString is used only for the log line; the request below sends
            // params.toString() of the same object.
            paramsString = gson.toJson(params);
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "bizlog params:" + paramsString);

        } catch (JsonParseException e) {
            e.printStackTrace();
            return;
        }

        /**
         * 有网络连接情况,可以请求bi后台
         */
        if (NetWorkUtil.isNetworkConnected()) {
            String url = makeSignedUrl(appKey);
            DDStringRequest request = new DDStringRequest(url, params.toString(), new HashMap<String, String>(), new BiTagListener<String>() {
                @Override
                public void onTagResponse(String response, Object tag) {
                    LogUtil.terminal(LogUtil.LogType.d, null, TAG, "onResponse:" + response);
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    LogUtil.terminal(LogUtil.LogType.d, null, TAG, "onErrorResponse:" + volleyError.getMessage());
                }
            });
            NetWorkVolley.getINSTANCE().addRquest(request);
        }
    }


    /**
     * Replay path for one cached file: drop it if it has expired; otherwise resend its stored body
     * and delete it once the server answers "OK".
     */
    private void traceEvent(String paramsString, final String filePath) {
        if (!mIsReady) return;

        // Only the last path segment is used; for example, ".../bi---5000.txt" yields the
        // timestamp text "5000".
        String[] pathParts = filePath.split(File.separator);
        String fileTimeStamp = pathParts[pathParts.length - 1]
                .replace("bi---", "")
                .replace(".txt", "");
        File file = new File(filePath);
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "traceEvent:" + fileTimeStamp);
        // Cached events expire 36 hours after they were written: 36 × 3,600,000 ms = 129,600,000
        // ms (BI_FILE_EXPIRE_MS). Files at or past that age are deleted without being sent.
        if (System.currentTimeMillis() - Long.valueOf(fileTimeStamp) >= BI_FILE_EXPIRE_MS) {
            file.delete();
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "traceEvent bi timeout ,so delete:" + filePath);
            return;
        }
        // When offline, the file is left in place for the next replay.
        if (!NetWorkUtil.isNetworkConnected()) return;
        // Only non-custom events are ever cached, so replays always go to the ".core" stream.
        String appKey = mBiConfig.getBiAppTag();
        appKey = appKey + ".core";
        String url = makeSignedUrl(appKey);
        DDStringRequest request = new DDStringRequest(url, paramsString, new HashMap<String, String>(), new BiTagListener<String>() {
            @Override
            public void onTagResponse(String response, Object tag) {
                //删除事件日志
                if (response.equals("OK")) {
                    String eventPath = (String) tag;
                    if (!TextUtils.isEmpty(eventPath)) {
                        File file = new File(eventPath);
                        if (file.exists()) file.delete();
                    }
                }
                LogUtil.terminal(LogUtil.LogType.d, null, TAG, "onResponse:" + response);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtil.terminal(LogUtil.LogType.d, null, TAG, "onErrorResponse:" + volleyError.getMessage());
            }
        });
        // The file path travels as the request tag, so the callback knows which file to delete.
        request.setTag(filePath);
        NetWorkVolley.getINSTANCE().addRquest(request);
    }

    /**
     * The collector URL for one event under the given tag, signed with the BI app key. The
     * timestamp put in the URL is the same value that was signed. num=1 because each request
     * carries a single event.
     */
    private String makeSignedUrl(String appKey) {
        long timeStamp = System.currentTimeMillis();
        String signature = CipherUtil.makeSignature(appKey, String.valueOf(timeStamp), mBiConfig.getBiAppKey());
        String url = mBiConfig.getBiServerUrl() + "?tag=" + appKey + "&timestamp=" + timeStamp + "&num=" + 1 + "&signature=" + signature;
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "url:" + url);
        return url;
    }

    /**
     * Entry point for custom events; params must be empty or a JSON object string. These events
     * skip the game-server gate and are dropped when offline.
     */
    public void traceCustome(String eventName, String params) {
        if (!mIsReady) return;

        traceEvent(KPIType.customer, eventName, params);
    }

    /**
     * 填入必需项,其他项目为动态参数,在param中以json的格式传递过来
     *
     * @param event        该字段必填
     * @param propertyJson
     * @return
     */
    public JsonObject makeJson(String event, JsonObject propertyJson) {
        // Builds the event body: event name, app id, data version, timestamp, session id and user
        // id at the top level, and caller properties plus user, device and install details under
        // "properties".
        UserSession userSession = DDSDKCore.getInstance().getUserSession();
        Context context = DDSDKCore.getInstance().getApplication();
        UserInfo userInfo = DDSDKCore.getInstance().getUserInfo();

        LogUtil.terminal(LogUtil.LogType.d, null, TAG, userSession == null ? "session==null" : "session!=null");

        // Ending a session with no user session also sends an error record (code -666) carrying
        // the app id, time, event name and the caller's properties; the event itself is still
        // built.
        if(userSession == null && event.equals("session_end")){
            JSONObject extra = new JSONObject();
            try {
                extra.put("gameId",DDSDKCore.getInstance().getAppInfo().getAppId());
                extra.put("ts",System.currentTimeMillis());
                extra.put("event",event);
                if (propertyJson!=null){
                    extra.put("property",propertyJson.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendBIZLog(-666, "bi trace event session is null", "sessionNullException",extra.toString());
        }

        // Each user field is null when its session or user info is missing; the optional ones
        // below are then left out.
        String userId = userSession == null ? null : userSession.getFpid();
        String gameserverId = userInfo == null ? null : String.valueOf(userInfo.getZoneId());
        String userLevel = userInfo == null ? null : userInfo.getLv();
        String vipLevel = userInfo == null ? null : userInfo.getVip();
        String gameUserId = userInfo == null ? null : userInfo.getRoleId();
        String userIdCreateTs = userSession == null ? null : String.valueOf(userSession.getFpidCreateTs());

        String gameVersionName = DeviceUtils.getGameVersionName(DDSDKCore.getInstance().getApplication());
        int versionCode = DeviceUtils.getGameVersionCode(DDSDKCore.getInstance().getApplication());

        String appVersion = gameVersionName + "." + versionCode;

        JsonObject params = new JsonObject();
        JsonObject properties = new JsonObject();

        try {
            String channelName = DDSdk.getInstance().ddGetChannelName();
            LocalStorageUtils.save("bi_app_key", mBiConfig.getBiAppTag());

            params.addProperty("event", event);

            /**
             * 按文档要求添加参数
             */
            params.addProperty("app_id", mBiConfig != null ? mBiConfig.getBiAppTag() : null);
            params.addProperty("data_version", mBiConfig != null ? mBiConfig.getDataVersion() : null);

            long timeStamp = System.currentTimeMillis();
            Log.e(TAG, "bi ts :" + timeStamp);
            // ts is sent here as a string, while the bizlog path sends it as a number.
            params.addProperty("ts", timeStamp > 0 ? String.valueOf(timeStamp) : String.valueOf(System.currentTimeMillis()));
            params.addProperty("session_id", TextUtils.isEmpty(sessionId) ? String.format("a@s_emptySessionId", System.currentTimeMillis()) : sessionId);
            params.addProperty("user_id", userId);

            /**
             * params属性
             */
            if (propertyJson != null) {
                Set<String> keySet = propertyJson.keySet();
                // Caller properties go in first; any fixed key added later with the same name
                // replaces the caller's value.
                for (String key : keySet) {
                    try {
                        // param中的属性将分层次
                        properties.add(key, propertyJson.get(key));
                    } catch (JsonIOException e) {
                        e.printStackTrace();
                    }
                }
            }
            properties.addProperty("android_id", DeviceUtils.getAndroidId(context)); // androidId
            properties.addProperty("device", DeviceUtils.getDeviceName()); // 移动设备名称
            String sdkVersionName = DDSDKCore.getInstance().getInerSDKVersion() ;
            if(TextUtils.isEmpty(sdkVersionName)){
                sdkVersionName = DDSDKCore.INER_SDK_VERSION;
            }
            properties.addProperty("sdk_version", sdkVersionName); // SDK 版本
            properties.addProperty("data_from", "android_phone"); // 提交数据来源

            if (gameserverId != null)
                properties.addProperty("gameserver_id", gameserverId); // 游戏服id
            if (userLevel != null)
                properties.addProperty("level", userLevel); // 角色等级
            if (vipLevel != null)
                properties.addProperty("vip_level", vipLevel); // vip 等级
            String availableMemoryInfo = DeviceUtils.getSystemAvaialbeMemorySize();
            if (availableMemoryInfo != null) {
                properties.addProperty("available_memory", availableMemoryInfo); // 可用内存
            }

            properties.addProperty("app_version", appVersion); // 游戏版本号
            properties.addProperty("os", DeviceUtils.getOsName()); // 操作系统名称
            properties.addProperty("os_version", DeviceUtils.getOsVersion()); // 移动设备系统的版本号
            properties.addProperty("ip", DeviceUtils.getIPAddress(context)); // ip地址
            Locale systemLocale = context.getResources().getConfiguration().locale;
            // lang is the display name of the configured locale's language, shown in the default
            // locale, while device_lang comes from DeviceUtils.
            String language = systemLocale.getDisplayLanguage(Locale.getDefault());
            if (language != null) {
                properties.addProperty("lang", language); // 游戏语言
            }
            String adid = LocalStorageUtils.retrieve("FP_MARKETING_ADJUST_ID", null);
            if (!TextUtils.isEmpty(adid)) {
                properties.addProperty("adid", adid); // Adjust id
            }
            properties.addProperty("device_lang", DeviceUtils.getLanguage(Locale.getDefault())); // 移动设备使用的语言
            properties.addProperty("install_source", channelName);
            properties.addProperty("channel_name",channelName);
            properties.addProperty("channel_id",DDSdk.getInstance().getChannelId());
            properties.addProperty("game_user_id", gameUserId); // game_user_id
            properties.addProperty("app_install_ts", DeviceUtils.getFirstInstallTime(context));
            String cachedFpidCreateTsJson = LocalStorageUtils.retrieve("created_ts", "");
            // The cached value is a JSON object with "fpid" and "created_ts". If its fpid matches
            // the current user, that timestamp fills both fpid_create_ts and install_ts; on a
            // mismatch or with no user, neither is set. With no cache entry, install_ts comes from
            // the session's fpid creation time, or from the first install time when there is no
            // session.
            if (!TextUtils.isEmpty(cachedFpidCreateTsJson)) {
                // json { "fpid" :"userId","created_ts" : "缓存的时间戳" }
                JsonObject cachedFpidCreateTsJsonObject = new JsonParser().parse(cachedFpidCreateTsJson).getAsJsonObject();
                if (userId == null || !userId.equals(cachedFpidCreateTsJsonObject.get("fpid").getAsString())) {
                }else{
                    userIdCreateTs = cachedFpidCreateTsJsonObject.get("created_ts").getAsString();
                    Log.e(TAG, "userIdCreateTs:" + userIdCreateTs);
                    properties.addProperty("fpid_create_ts", userIdCreateTs);
                    properties.addProperty("install_ts", userIdCreateTs);
                }
            } else {
                properties.addProperty("install_ts", TextUtils.isEmpty(userIdCreateTs) ?
                        String.valueOf(DeviceUtils.getFirstInstallTime(context)) :
                        userIdCreateTs); // 应用安装时间/usersession中获取的fpid时间
            }
            String timeZone = DeviceUtils.getCurrentTimeZone();
            if (timeZone != null)
                properties.addProperty("time_zone", timeZone); // 时区
            String imei = DeviceUtils.getDeviceId(context);
            if (imei != null) {
                properties.addProperty("imei", imei);
            }
            // Adds channel_id and channel_name again with the same values, replacing the earlier
            // entries.
            properties.addProperty("channel_id",DDSdk.getInstance().getChannelId());
            properties.addProperty("channel_name",channelName);

            // Only session_end carries session_length, which is the milliseconds since
            // createSessionId last ran.
            if (event.equals("session_end")){
                properties.addProperty("session_length",getSessionLength());
            }
        } catch (JsonIOException e) {
            e.printStackTrace();
        }

        try {
            params.add("properties", properties);
        } catch (JsonIOException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Maps order fields to payment properties, with currency fixed to CNY.
     */
    private JsonObject makePayParam(OrderParams params) {
        JsonObject payJson = new JsonObject();
        try {
            payJson.addProperty("iap_product_id", params.getProductId());
            // The price string is parsed as an integer and divided by 100 using integer division,
            // e.g. "600" becomes "6"; a non-numeric price throws NumberFormatException, which this
            // catch does not handle.
            payJson.addProperty("amount", String.valueOf(Integer.parseInt(params.getPrice())/100));
            payJson.addProperty("iap_product_name", params.getProductName());
            payJson.addProperty("transaction_id", params.getOrderId());
            payJson.addProperty("currency", "CNY");
			int productCount=params.getProductCount();
			// product_count is left out when the count is 0.
			if (productCount!=0){
				payJson.addProperty("product_count",params.getProductCount());
			}
            payJson.addProperty("gameuserid", params.getRoleId());
            payJson.addProperty("server_id",params.getServerId());
            payJson.addProperty("server_name",params.getServerName());
            payJson.addProperty("user_name",params.getRoleName());
            payJson.addProperty("payment_processor",DDSdk.getInstance().ddGetChannelName());
        } catch (JsonIOException e) {
            e.printStackTrace();
        }
        return payJson;
    }

    public String getSessionId() {
        return sessionId;
    }

    // 重新生成sessionId
    public void createSessionId() {

        // Needs a user session with a non-empty fpid; without one, the old id and start time are
        // kept.
        UserSession session = DDSDKCore.getInstance().getUserSession();

        if (session == null || TextUtils.isEmpty(session.getFpid())) {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "CREATE SESSION ID FAIL ,BECAUSE FPID IS NULL" );
            return;
        }
        sessionStartTs = System.currentTimeMillis();
        // The id is "a" + app id + fpid + start milliseconds, e.g. app "g", fpid "u", start 5000
        // gives "agu5000".
        sessionId = String.format("a%s%s%d",
                DDSDKCore.getInstance().getAppInfo().getAppId(),
                session.getFpid(),sessionStartTs);
    }

    /**
     * For example, a start of 1000 and a current time of 61000 return "60000"; with no session
     * ever created, the result is the current epoch milliseconds.
     */
    public String getSessionLength(){
        long ts = System.currentTimeMillis();
        return String.valueOf(ts - sessionStartTs);
    }

    /**
     * The next sendSessionStart will create a fresh id; sessionStartTs is not reset here.
     */
    public void ClearSessionId() {
        this.sessionId = null;
        mIsSessionStarted = false;
    }

    /**
     * Sends session_start at most once per session, and creates the id first if needed so the
     * event carries it.
     */
    public void sendSessionStart() {
        if (!mIsReady || mIsSessionStarted) return;
        if (TextUtils.isEmpty(sessionId)) {
            createSessionId();
        }
        traceEvent(KPIType.sessionStart, "session_start", null);
        // Set after traceEvent returns, even if the event was cached offline; if traceEvent throws
        // because the game server is not entered, the flag stays false and a later call can retry.
        mIsSessionStarted = true;
    }

    public void sendSessionEnd() {
        if (!mIsReady) return;
        // Sent before the id is cleared, so session_id and session_length still describe the
        // ending session.
        traceEvent(KPIType.sessionEnd, "session_end", null);
        ClearSessionId();
    }

    /**
     * Turns an order into payment properties. Without a session id, the JSON is saved under
     * "delay_bi_payment" and not sent here; otherwise it is sent at once.
     */
    public void sendPayment(OrderParams params) {
        if (!mIsReady) return;
        JsonObject payParams = makePayParam(params);
        if (TextUtils.isEmpty(sessionId)) {
             //延迟上报
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "delay pay bi:" + gson.toJson(payParams));
            LocalStorageUtils.save("delay_bi_payment", gson.toJson(payParams));
            return;
        }
        sendPayment(gson.toJson(payParams));
    }

    /**
     * params must be empty or a JSON object string, which becomes the payment event's properties.
     */
    public void sendPayment(String params) {
        if (!mIsReady) return;
        traceEvent(KPIType.payment, "payment", params);
    }

    public void sendNewUser() {
        if (!mIsReady) return;
        if (TextUtils.isEmpty(sessionId)) {
            // Creates a session id first when none exists, so new_user carries one if a user
            // session with an fpid is present.
            BiTraceManager.getInstance().createSessionId();
        }
        traceEvent(KPIType.newUser, "new_user", null);
    }

    /**
     * Public entry for error records; it is ignored until setBiConfig has run.
     */
    public void sendBIZLog(int errorCode, String errorMsg, String stackInfo, String extraParam) {
        if (!mIsReady) return;
        traceZLogEvent(errorCode,errorMsg,stackInfo,extraParam);
    }

    /**
     * Each kind decides the tag suffix (custom vs core), whether the game-server gate applies,
     * whether the event is cached offline, and for three kinds the fixed event name.
     */
    public enum KPIType {
        sessionStart,
        sessionEnd,
        payment,
        newUser,
        customer
    }
}
