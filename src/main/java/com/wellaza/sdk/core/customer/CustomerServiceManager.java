/*
 * Wraps the Helpshift support SDK for the game SDK. init reads the Helpshift credentials and
 * options from a JSON config, installs the SDK and sets initialized. showConversation, showFAQs
 * and requestUnreadMessageCount all return early until initialized is set. Both screens attach
 * metadata built from the user, app and session objects held by DDSDKCore, with ids optionally
 * prefixed by prefix. showFAQs also builds one contact-us conversation flow per category, each
 * with its own extra tag. Unread counts arrive asynchronously on countHandler, which passes them
 * to the static delegate set through setDelegate.
 */
package com.wellaza.sdk.core.customer;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.UserInfo;
import com.wellaza.sdk.core.util.LogUtil;
import com.wellaza.sdk.core.util.ResourceLoader;
import com.helpshift.All;
import com.helpshift.Core;
import com.helpshift.InstallConfig;
import com.helpshift.exceptions.InstallException;
import com.helpshift.support.ApiConfig;
import com.helpshift.support.Metadata;
import com.helpshift.support.Support;
import com.helpshift.support.flows.ConversationFlow;
import com.helpshift.support.flows.Flow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerServiceManager {
    private static String TAG = "ddOneSDK--" + CustomerServiceManager.class.getSimpleName();


    /**
     * Created lazily by the double-checked lock in getInstance, so every caller shares the same
     * configuration fields.
     */
    private static CustomerServiceManager instance = null;

    /**
     * Stays null unless the config has "helpshift_prefix". When it is non-empty, the metadata ids
     * become strings that start with it.
     */
    private String prefix = null;
    private String helpshiftDomain;
    private String helpshiftAppKey;
    private String helpshiftAppId;
    /**
     * Read from the required "orientation" key. install turns it into sensor-landscape or
     * sensor-portrait for the Helpshift screens.
     */
    private boolean landscape = false;
    /**
     * Set to true only after every required key has been read and install has returned. A missing
     * key leaves it false.
     */
    private Boolean initialized = false;
    /**
     * Defaults to true and can be overridden by "has_email". When false, showConversation hides
     * the name and email fields instead of requiring an email.
     */
    private Boolean requireEmail = true;

    /**
     * Static so that the static countHandler can reach it. While it is null, unread counts are
     * logged and then dropped.
     */
    private static Delegate delegate;

    /**
     * Receives the unread-count result that Support.getNotificationCount delivers and hands the
     * count to the delegate. A no-argument Handler binds to the Looper of the thread that first loads this class, so
     * that thread needs one.
     */
    private static Handler countHandler = new Handler() {//HelpShsiftSDK未读消息数回调

        @Override
        public void handleMessage(Message msg) {
            Log.e(TAG, "HelpShsiftSDK未读消息数回调");
            super.handleMessage(msg);
            if (delegate != null) {
                delegate.unreadCount(((Bundle) msg.obj).getInt("value"));
            }
        }
    };

    /**
     * Only logs the failure. The delegate is not told that the count request failed.
     */
    private static Handler countErrorHandler = new Handler() {//HelpShsiftSDK未读消息数回调异常
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.e(TAG, "HelpShsiftSDK未读消息数回调异常");
        }
    };

    private CustomerServiceManager() {
    }

    public static CustomerServiceManager getInstance() {

        if (instance == null) {
            synchronized (CustomerServiceManager.class) {
                if (instance == null) {
                    instance = new CustomerServiceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the custom metadata from the current user, the app id and the session fpid. The user
     * info must be non-null, because getVip is called on it with no check.
     */
    private HashMap<String, Object> buildMetadataMap() {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        ArrayList<String> tagList = new ArrayList<String>();

        UserInfo userInfo = DDSDKCore.getInstance().getUserInfo();
        tagList.add("zh_CN");

        String vipLevel = userInfo.getVip();
        if (vipLevel != null) {
            tagList.add("vip" + vipLevel);
        }

        int gameId = DDSDKCore.getInstance().getAppInfo().getAppId();
        String fpid = DDSDKCore.getInstance().getUserSession().getFpid();
        String vip = userInfo.getVip();

        // With prefix "ab", app id 7, zone "3" and role "9", the map gets "abid7", "abserver3" and
        // "abuser9", and the fpid is stored as "ab" plus the fpid. With no prefix, the raw values
        // are stored, so "Game ID" holds an int.
        hashMap.put("Game ID", TextUtils.isEmpty(prefix)? gameId:(prefix+"id"+gameId));
        hashMap.put("Obterex ID", TextUtils.isEmpty(prefix)? fpid:(prefix+fpid));
        hashMap.put("Game Server ID", TextUtils.isEmpty(prefix)? userInfo.getZoneId():(prefix+"server"+userInfo.getZoneId()));
        hashMap.put("Game User ID", TextUtils.isEmpty(prefix)? userInfo.getRoleId():(prefix+"user"+userInfo.getRoleId()));
        hashMap.put("Game User Name", userInfo.getRoleName());
        // A null or empty VIP value is stored as "". The tag above, though, is added whenever
        // getVip is non-null, so "" yields the tag "vip".
        hashMap.put("Game User VIP Level", TextUtils.isEmpty(vip)? "":vip);
        hashMap.put("Game User Level", userInfo.getLv());

        // For VIP "2" this gives ["zh_CN", "vip2"]. The callers also pass buildTags() separately
        // into Metadata.
        hashMap.put("hs-tags", tagList.toArray(new String[tagList.size()]));
        return  hashMap;
    }

    /**
     * Same tag rule as buildMetadataMap, but the first tag is "Simplified Chinese" instead of
     * "zh_CN". For VIP "2" it returns ["Simplified Chinese", "vip2"].
     */
    private String[] buildTags() {

        ArrayList<String> tagList = new ArrayList<String>();
        UserInfo userInfo = DDSDKCore.getInstance().getUserInfo();
        tagList.add("Simplified Chinese");

        String vipLevel = userInfo.getVip();
        if (vipLevel != null) {
            tagList.add("vip" + vipLevel);
        }
        return tagList.toArray(new String[tagList.size()]);
    }

    /**
     * Set in the channel-24 branch of showFAQs from the resources' configuration just before
     * applyLocale changes it.
     */
    private Locale originalLocale;

    /**
     * Edits the Configuration that res returns in place, then applies it and returns the same
     * Resources object. "zh_CN" and "zh_TW" map to the Locale constants, and anything else goes to
     * new Locale(lang), so "fr" gives language fr with no country. A null lang throws at
     * lang.equals.
     */
    Resources applyLocale(Resources res, String lang) {
        @SuppressWarnings("deprecation")
        final DisplayMetrics dm = res.getDisplayMetrics();
        @SuppressWarnings("deprecation")
        android.content.res.Configuration conf = res.getConfiguration();
        if(lang.equals("zh_CN")){
            conf.locale = Locale.SIMPLIFIED_CHINESE;
        }else if(lang.equals("zh_TW")){
            conf.locale = Locale.TRADITIONAL_CHINESE;
        }else{
            conf.locale = new Locale(lang);
        }

        res.updateConfiguration(conf, dm);
        return res;
    }

    /**
     * d must be non-null. d.getClass() throws NullPointerException before the assignment, and only
     * JSONException is caught.
     */
    public void setDelegate(Delegate d){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("delegate", d.getClass());
            LogUtil.LogToFile(jsonObject.toString(), "setDelegate", TAG);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        delegate = d;
    }

    /**
     * The four keys app id, app key, domain and orientation are required and are read in order. If
     * a later key is missing, the fields read before it stay set, install is skipped and
     * initialized becomes false. Optional keys that are absent keep their previous values.
     */
    public void init(JSONObject jconfig){
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "helpshift library version = 6.4.1");
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "biconfig:"+jconfig.toString());
        try {
            helpshiftAppId = jconfig.getString("helpshift_app_id");
            helpshiftAppKey = jconfig.getString("helpshift_app_key");
            helpshiftDomain = jconfig.getString("helpshift_domain");
            landscape = jconfig.getBoolean("orientation");
            if(jconfig.has("helpshift_prefix")){
                prefix = jconfig.getString("helpshift_prefix");
            }
            if(jconfig.has("has_email")){
                requireEmail = jconfig.getBoolean("has_email");
            }
            install();
            initialized = true;
        } catch (JSONException e) {
            e.fillInStackTrace();
            initialized = false;
        }
    }

    /**
     * isServer is only written to the log file. The count is delivered later on countHandler, or
     * countErrorHandler is notified.
     */
    public void requestUnreadMessageCount(boolean isServer) {
        if(!initialized) {
            Log.e(TAG, "客服系统未初始化，无法使用");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("isServer", isServer);
            LogUtil.LogToFile(jsonObject.toString(), "RequestUnreadMessageCount", TAG);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "RequestUnreadMessageCount getNotificationCount START");
        Support.getNotificationCount(countHandler, countErrorHandler);
        Log.e(TAG, "RequestUnreadMessageCount getNotificationCount END");
    }

    /**
     * Core.init must run before Core.install. An InstallException is only logged, so the language
     * and user identifier below are still set afterwards, and init still marks the manager
     * initialized.
     */
    public void install() {

        InstallConfig installConfig = new InstallConfig.Builder()
                .setEnableInAppNotification(true)
                .setScreenOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT).build();
        Core.init(All.getInstance());
        try {
            Application application = DDSDKCore.getInstance().getApplication();
            // Also false when the application is null, in which case Core.install is skipped
            // without any log.
            if (application instanceof Application) {
                Core.install(application, helpshiftAppKey, helpshiftDomain, helpshiftAppId, installConfig);
            }
        } catch (InstallException e) {
            Log.e(TAG, "InstallException:" + e.getMessage());
            e.printStackTrace();
        }
        Support.setSDKLanguage("zh_CN");
        final UserInfo userInfo = DDSDKCore.getInstance().getUserInfo();
        // The Helpshift user identifier is the role id, not the fpid.
        if (userInfo != null) {
            Support.setUserIdentifier(userInfo.getRoleId());
        }
    }

    public void showConversation() {
        if(!initialized) {
            Log.e(TAG, "客服系统未初始化，无法使用");
            return;
        }

        LogUtil.LogToFile("", "showConversation", TAG);

        HashMap<String, Object> metadataMap = buildMetadataMap();
        ApiConfig.Builder configBuilder = new ApiConfig.Builder();
        // With email required, the name and email fields stay visible. Otherwise they are hidden.
        // Both branches share the same search, resolution-question and metadata settings.
        if(requireEmail) {
            configBuilder.setRequireEmail(requireEmail).setShowSearchOnNewConversation(true).setShowConversationResolutionQuestion(false).setCustomMetadata(new Metadata(metadataMap, buildTags()));
        }else {
            configBuilder.setHideNameAndEmail(true).setShowSearchOnNewConversation(true).setShowConversationResolutionQuestion(false).setCustomMetadata(new Metadata(metadataMap, buildTags()));
        }
        ApiConfig apiConfig = configBuilder.build();

        // Overrides the "zh_CN" set in install with the SDK's current language each time the
        // screen opens.
        Support.setSDKLanguage(DDSDKCore.getInstance().getCurrentLanguage());
        Support.showConversation(DDSDKCore.getInstance().getActivity(), apiConfig);
    }

    public void showFAQs() {
        if(!initialized) {
            Log.e(TAG, "客服系统未初始化，无法使用");
            return;
        }

        LogUtil.LogToFile("", "showFAQs", TAG);
        // Must be non-null, because getResources is called on it below.
        Activity activity = DDSDKCore.getInstance().getActivity();

        HashMap<String, Object> metadataMap = buildMetadataMap();
        ApiConfig.Builder configBuilder = new ApiConfig.Builder();
        ApiConfig apiConfig = configBuilder.setRequireEmail(requireEmail).setShowSearchOnNewConversation(true).setEnableContactUs(Support.EnableContactUs.AFTER_VIEWING_FAQS).setCustomMetadata(new Metadata(metadataMap, buildTags())).build();
        // Snapshot of the base config, which each flow copies and then changes.
        Map<String, Object> configMap = apiConfig.toMap();
        // Switch the activity's resources to Simplified Chinese
        Resources resources = activity.getResources();
        android.content.res.Configuration configDefault = resources.getConfiguration();
        configDefault.locale = Locale.SIMPLIFIED_CHINESE;
        resources.updateConfiguration(configDefault, resources.getDisplayMetrics());

        // The two arrays are paired by index. The loop below uses the shorter length, so any extra
        // entries in the longer array are ignored.
        String[] categoryNames = { "支付", "账号", "异常", "不满", "意见", "问题", "其他" };
        String[] tagNames = { "payments", "accounts", "bugs", "complaints", "suggestions", "queries", "other" };

        // For channel id 24, both arrays are replaced by the localized "helpshift_categories" and
        // "helpshift_tags" resource arrays after the resources are switched to the current
        // language.
        if (DDSdk.getInstance().getChannelId() == 24) {
            Configuration originalConfig = resources.getConfiguration();
            originalLocale = originalConfig.locale;
            resources = applyLocale(resources, DDSDKCore.getInstance().getCurrentLanguage());
            categoryNames = resources.getStringArray(ResourceLoader.getArrayId(activity,"helpshift_categories"));
            tagNames = resources.getStringArray(ResourceLoader.getArrayId(activity,"helpshift_tags"));
        }
        List<Flow> conversationFlowList = new ArrayList<>();
        for (int i=0; i<Math.min(tagNames.length, categoryNames.length); ++i) {
            // Each flow gets its own copy so its tags don't leak into metadataMap or into other
            // flows. For VIP "2" and tag "bugs", hs-tags becomes ["Simplified Chinese", "vip2",
            // "bugs"], replacing the "zh_CN" form.
            Map<String, Object> flowMetadata = new HashMap<>(metadataMap);
            String[] tags = buildTags();
            tags = Arrays.copyOf(tags, tags.length + 1);
            tags[tags.length - 1] = tagNames[i];
            flowMetadata.put("hs-tags", tags);
            Map<String, Object> flowConfig = new HashMap<>(configMap);
            flowConfig.put("hs-custom-metadata", flowMetadata);
            conversationFlowList.add(new ConversationFlow(categoryNames[i], flowConfig));
        }
        // The same builder already produced configMap. It is built again here with the base map as
        // extras and the per-category flows attached.
        configBuilder.setExtras(configMap);
        configBuilder.setCustomContactUsFlows(conversationFlowList);
        Support.setSDKLanguage(DDSDKCore.getInstance().getCurrentLanguage());
        Support.showFAQs(activity, configBuilder.build());
    }

}
