/*
 * Keeps the SDK's process-wide state in one lazily created instance: init flags, the logged-in
 * user session, app info, order and pay extras, language and the current activity and application.
 * Login, pay and init hand off to LoginTask and PayTask and then forward their results to the
 * caller's callbacks. The session is written through LocalStorageUtils so it can be restored on
 * create or on auto-login. Activity lifecycle callbacks, filtered to the launch activity, open and
 * close BI and TGA sessions, drive RUM foreground and background events, and start or stop a
 * Handler heartbeat that posts online-time reports every five minutes while the game has
 * monitoring switched on.
 */
package com.wellaza.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.wellaza.ddsharelib.DDShareSDK;
import com.wellaza.sdk.core.bean.AppInfo;
import com.wellaza.sdk.core.bean.UserSession;
import com.wellaza.sdk.core.callback.SDKInternalCallBack;
import com.wellaza.sdk.core.collection.BiTraceManager;
import com.wellaza.sdk.core.collection.rum.DDRumManager;
import com.wellaza.sdk.core.collection.tga.DDTGATraceManager;
import com.wellaza.sdk.core.config.ConfigReader;
import com.wellaza.sdk.core.net.DDJsonRequest;
import com.wellaza.sdk.core.net.NetWorkVolley;
import com.wellaza.sdk.core.net.RemoteManager;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.SDKInterface;
import com.wellaza.sdk.core.openApi.UserInfo;
import com.wellaza.sdk.core.param.BaseLoginParams;
import com.wellaza.sdk.core.param.BaseOrderParams;
import com.wellaza.sdk.core.param.OrderParams;
import com.wellaza.sdk.core.param.Param;
import com.wellaza.sdk.core.proguardkeep.Proguard;
import com.wellaza.sdk.core.task.LoginTask;
import com.wellaza.sdk.core.task.PayTask;
import com.wellaza.sdk.core.util.CipherUtil;
import com.wellaza.sdk.core.util.DeviceUtils;
import com.wellaza.sdk.core.util.LocalStorageUtils;
import com.wellaza.sdk.core.util.LogUtil;
import com.wellaza.sdk.core.util.PermissionUtil;
import com.wellaza.sdk.core.util.ReflectUtil;
import com.wellaza.sdk.core.util.SystemUtil;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DDSdk核心类
 */
public class DDSDKCore extends SDKLeftCycle implements Application.ActivityLifecycleCallbacks, Proguard {
    /**
     * Prefix for every log line written through LogUtil.terminal in this class.
     */
    private static String TAG = "ddOneSDK--" + DDSDKCore.class.getSimpleName();
    //inersdk version
    public static final String INER_SDK_VERSION = "1.1.2.7";
    /**
     * Filled by persistAppInfo, or loaded lazily from storage under "app_info" by getAppInfo.
     */
    private AppInfo mAppInfo;
    //obterex channel
    private static int OBTEREX_CHANNEL_ID = 8;
    /**
     * Together with OBTEREX_CHANNEL_ID (8), a channel id that makes pay report success at once,
     * with empty order id and message, and skip PayTask entirely.
     */
    private static int OBTEREX_INTERNATIONAL_CHANNEL_ID = 24;

    //单例实现
    private static class InstanceHolder {
        /**
         * Holder idiom: the JVM builds the instance on the first getInstance call and class
         * initialisation makes that one-time creation thread-safe. Because heartBeatHandler uses
         * the no-argument Handler constructor, it binds to the Looper of whichever thread makes
         * that first call.
         */
        private static DDSDKCore instance = new DDSDKCore();
    }

    //在线时长统计相关
    private Handler heartBeatHandler = new Handler() {
        // Heartbeat loop. Each USER_ONLINE_REPORT_RUN message either sends one report or, when
        // reporting is skipped, re-posts itself five minutes later. The next tick is normally
        // scheduled from onLineMonitorReport's response listeners.
        @Override
        public void handleMessage(Message msg) {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "heartBeatHandler " + msg.what);
            switch (msg.what) {
                case USER_ONLINE_REPORT_RUN:
                    LogUtil.terminal(LogUtil.LogType.d, null, TAG, "heartBeatHandler USER_ONLINE_REPORT_RUN");
                    // When the stored "idcard_verify_status" is 2, the report is skipped but the
                    // loop stays alive. A missing value reads as 0, so a report is sent.
                    if (LocalStorageUtils.retrieveInteger("idcard_verify_status", 0) != 2) {
                        onLineMonitorReport();
                    } else {
                        // The hasMessages guard keeps a single pending tick, so repeated messages
                        // never stack into parallel timers.
                        if (!heartBeatHandler.hasMessages(USER_ONLINE_REPORT_RUN)) {
                            heartBeatHandler.sendEmptyMessageDelayed(USER_ONLINE_REPORT_RUN, ONLINE_MONITOR_DELAY_TIME);
                        }
                    }
                    break;
            }

        }
    };

    //支付事件类型
    public enum PayEventType {
        PAY_REQUEST,
        PAY_SUCCESS
    }

    public enum CollectPayType {
        PAY_REQUEST,
        PAY_SUCCESS
    }

    //初始化状态
    private enum InitState {
        /**
         * Every state starts at process. Only the matching setter moves it to success or fail, so
         * isDDSdkInited stays false until both the SDK and the channel setters have reported
         * success.
         */
        success,
        process,
        fail
    }

    /**
     * The what code of the only message heartBeatHandler handles.
     */
    private final static int USER_ONLINE_REPORT_RUN = 66;
    //在线监测
    private static final long ONLINE_MONITOR_DELAY_TIME = 5 * 60 * 1000;
    /**
     * ONLINE_MONITOR_DELAY_TIME is 300000 ms, the gap between reports. This 60000 ms limit is the
     * longest background stay after which the next report still continues the same backend
     * session.
     */
    private static final long ONLINE_MONITOR_TIMEOUT = 60 * 1000;
    /**
     * When true, the next report sends is_login=1. It is cleared after the first successful report
     * that returns a session_id, and set again by clearOnLineStatus or by a background stay longer
     * than the timeout.
     */
    private static boolean isOnlineMonitorFirst = true;
    /**
     * Set only by userOnlineMonitor. onActivityStarted checks it before restarting the heartbeat,
     * so returning to the foreground does not start reports the game never enabled.
     */
    private static boolean isGameStartOnlineMonitor = false;
    /**
     * Time in ms when the launch activity last stopped. onActivityStarted compares it with
     * ONLINE_MONITOR_TIMEOUT.
     */
    private static long onlineMonitorbackTimeStamp = 0;
    /**
     * Session id returned by the behaviorData endpoint. It is sent back as session_id on later
     * reports until it is cleared.
     */
    private static String backEndSessionId = null;
    private SDKInternalCallBack.InitCallBack mInitCallBack;
    /**
     * Built by setPayExtra: caller extras merged with the current order params.
     */
    public HashMap<String, String> mPayExtra;
    public boolean mDebugFlag = false;
    /**
     * When non-empty, readConfig loads the config from this path instead of using the file name.
     */
    public String mConfigFilePath = "";//配置文件路径
    public OrderParams mDDSdkOrderParams = null;
    /**
     * Filled by pushInitComplete. sendRegistrationToken also fills it by reflection when it is
     * empty.
     */
    private String mPushRegisterId = null;//推送注册后的id
    /**
     * Created or emptied on every Init call.
     */
    private List<String> mPermissionList = null;
    private InitState mChannelInitState = InitState.process;
    private InitState mDDSdkInitState = InitState.process;
    private InitState mDDSdkInitApplicationState = InitState.process;
    public ConfigReader mConfigReader = null;
    /**
     * Volatile so a flag written on a network callback thread is seen by callers on the UI thread.
     */
    private volatile boolean mIsLogin = false;
    private UserSession mUserSession = null;
    private Activity mActivity = null;
    private Application mApplication = null;
    private UserInfo mUserInfo = null;
    /**
     * Default language code, read from SimplifiedChinese, until setCurrentLanguage replaces it.
     */
    private String currentLanguage = SystemUtil.getLanguageCode(DDSdk.Languages.SimplifiedChinese);


    /**
     * Private so that getInstance is the only way to obtain the singleton.
     */
    private DDSDKCore() {
    }

    public static DDSDKCore getInstance() {
        return InstanceHolder.instance;
    }


    /**
     * 设置debug 模式
     *
     * @param debug deubg标志
     */
    public void setDebug(boolean debug) {
        // Also switches LogUtil output, so debug logging follows this flag.
        mDebugFlag = debug;
        LogUtil.setLOG(mDebugFlag);
    }

    /**
     * 获取debug 标识
     *
     * @return debug标志
     */
    public boolean getDebug() {
        return mDebugFlag;
    }

    /**
     * 获取核心版本
     *
     * @return 版本字符串
     */
    public String getInerSDKVersion() {
        String versionName;
        try {
            // Needs setApplication to have been called first, because mApplication is dereferenced
            // here.
            ApplicationInfo appInfo = mApplication.getPackageManager()
                    .getApplicationInfo(mApplication.getPackageName(),
                            PackageManager.GET_META_DATA);
            versionName = appInfo.metaData.getString("dd_sdk_version");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = String.format("native:%s", INER_SDK_VERSION);
        }
        return versionName;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setApplication(Application application) {
        this.mApplication = application;
    }

    public Application getApplication() {
        return mApplication;
    }

    public Context getContext() {
        return mApplication;
    }

    public Activity getActivity() {
        return mActivity;
    }


    /**
     * 初始化DDSdk，保存初始化配置到本地
     *
     * @param callBack 初始化回调
     */
    public void Init(SDKInternalCallBack.InitCallBack callBack) {
        // The callback must be stored before persistAppInfo, which reports through it
        // synchronously.
        this.mInitCallBack = callBack;
        // Keeps one list across repeated Init calls and empties it instead of allocating a new one
        // each time.
        if (mPermissionList == null) {
            mPermissionList = new ArrayList<>();
        } else if (!mPermissionList.isEmpty()) {
            mPermissionList.clear(); //清空List
        }
        // Init finishes in this call: persistAppInfo calls initSucceed or initFailed before Init
        // returns.
        persistAppInfo();
    }

    /**
     * 登录
     * 成功后发送推送令牌
     */
    public void Login(BaseLoginParams params, final SDKInterface.LoginCallBack loginCallBack) {
        // Wraps the caller's callback so every outcome of LoginTask is forwarded unchanged;
        // success adds one push-token upload first.
        new LoginTask(params, new SDKInterface.LoginCallBack() {
            @Override
            public void succeed(String channelUid, String channelToken, String extraData) {
                // sendRegistrationToken returns early unless mUserSession already holds a fpid, so
                // the token is only uploaded if the session has been set before this success
                // callback runs.
                sendRegistrationToken();
                loginCallBack.succeed(channelUid, channelToken, extraData);//登录成功
            }

            @Override
            public void failed(String msg) {
                loginCallBack.failed(msg);//登录失败
            }

            @Override
            public void cancelled() {
                loginCallBack.cancelled(); //取消登录
            }
        }).execute();
    }

    /**
     * 自动登录
     *
     * @param openUserCallBack 回调函数
     */
    public void openUserLogin(SDKInterface.OpenUserCallBack openUserCallBack) {
        // Auto-login checks the in-memory session first and falls back to the copy stored under
        // "user_session". A session whose expiry (epoch ms) is at or before the current time fails
        // with the relogin message and clears mIsLogin.
        if (mUserSession != null) {
            long nowTime = System.currentTimeMillis(); //获取当前时间戳
            long sessionInTime = mUserSession.getExpireIn(); //获取过期时间戳
            // Example: a session persisted at t=1000000 with session_expire_in 3600 expires at
            // 4600000, so a check at 4600000 already fails because the comparison is <=.
            if (sessionInTime <= nowTime) {
                mIsLogin = false; //修改登录状态
                openUserCallBack.failed("用户账号失效，请重新登录");
            } else {
                mIsLogin = true; //修改登录状态
                openUserCallBack.succeed(mUserSession.getFpid(), mUserSession.getSessionKey(), "成功");
            }
        } else {
            // Loading from storage also caches the result in mUserSession, so later calls use the
            // in-memory branch.
            mUserSession = (UserSession) LocalStorageUtils.readObject("user_session");  //获取本地存储的session
            if (mUserSession != null) {
                long nowTime = System.currentTimeMillis(); //获取当前时间戳
                long sessionInTime = mUserSession.getExpireIn(); //获取过期时间戳
                if (sessionInTime <= nowTime) {
                    mIsLogin = false; //修改登录状态
                    openUserCallBack.failed("用户账号失效，请重新登录");
                } else {
                    mIsLogin = true; //修改登录状态
                    openUserCallBack.succeed(mUserSession.getFpid(), mUserSession.getSessionKey(), "成功");
                }
            } else {
                // No stored session at all gives the same failure message as an expired one.
                mIsLogin = false; //修改登录状态
                openUserCallBack.failed("用户账号失效，请重新登录");
            }
        }
    }

    /**
     * 用户是否处于登录状态
     *
     * @return boolean 标识
     */
    public boolean isLogin() {
        return mIsLogin;
    }

    public void setLogin(boolean login) {
        this.mIsLogin = login;
    }

    /**
     * 支付
     *
     * @param orderParams 创建订单需要的参数
     * @param payCallBack 回调函数
     */
    public void pay(BaseOrderParams orderParams, SDKInternalCallBack.PayCallBack payCallBack) {
        // Channels 8 and 24 bypass PayTask and report success with empty order id and message.
        if (
                DDSdk.getInstance().getChannelId() == OBTEREX_CHANNEL_ID
                        || DDSdk.getInstance().getChannelId() == OBTEREX_INTERNATIONAL_CHANNEL_ID) {
            payCallBack.succeed("", "");
            return;
        }
        // Forwards both outcomes of PayTask to the caller unchanged.
        new PayTask(orderParams, new SDKInternalCallBack.PayCallBack() {
            @Override
            public void succeed(String commonOrderId, String msg) {
                payCallBack.succeed(commonOrderId, msg);
            }

            @Override
            public void failed(String commonOrderId, String msg) {
                payCallBack.failed(commonOrderId, msg);
            }
        }).execute();

    }

    /**
     * 登出
     */
    public void LogOut() {
        // Wipes the stored session first, so a later onCreate or openUserLogin cannot restore it.
        LocalStorageUtils.wipe("user_session");
        // Runs while the BI session id is still set, so the session-end events can be sent before
        // the id is cleared.
        gameServerOut();
        mUserSession = null;
        mIsLogin = false;
        DDTGATraceManager.getInstance().userLogout();
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "DDSDKCore logout success");
        // Stops the heartbeat but leaves isGameStartOnlineMonitor as it is, so a later
        // onActivityStarted restarts reports if the game enabled them.
        internalUserOnlineMonitor(false);
        //清除游戏在线时长信息
        clearOnLineStatus();
    }

    /**
     * 获取用户sessionInfo
     *
     * @return UserSession对象
     */
    public UserSession getUserSession() {
        // Lazy read from storage. It still returns null when nobody is logged in.
        if (mUserSession == null) {
            mUserSession = (UserSession) LocalStorageUtils.readObject("user_session");
        }
        return mUserSession;
    }

    /**
     * 获取本地调试的appinfo
     *
     * @return AppInfo 对象
     */
    public AppInfo getAppInfo() {
        // Lazy read of the persisted app info. Null means neither persistAppInfo nor an earlier
        // run stored it.
        if (mAppInfo == null) {
            mAppInfo = (AppInfo) LocalStorageUtils.readObject("app_info");
            if (mAppInfo == null) {
                return null;
            }
        }
        return mAppInfo;
    }

    /**
     * 保存当前APPINFO
     **/
    private void persistAppInfo() {
        // Takes the AppInfo singleton and persists it. The init callback result depends only on
        // whether that singleton is non-null.
        mAppInfo = AppInfo.getInstance();

        // Writes to storage before reporting success, so getAppInfo can reload it in later
        // sessions.
        if (mAppInfo != null) {
            LocalStorageUtils.writeObject("app_info", mAppInfo);
            //注册成功
            mInitCallBack.initSucceed();
        } else {
            //注册失败
            mInitCallBack.initFailed();
        }
    }

    /**
     * 持久化用户Session信息
     *
     * @param userJson     保存用户的SDK和游戏token，以及过期时间
     * @param channelUid   用户调用渠道接口获取的用户Id
     * @param channelToken 渠道返回的用户token
     */
    public void persistUserSession(JSONObject userJson, String channelUid, String channelToken) {
        // Null JSON is ignored and leaves the previous session and login flag untouched. A
        // JSONException, for example a missing fpid or session_key, also leaves them unchanged.
        if (userJson != null) {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "userJson:" + userJson.toString());
            try {
                // fpid and session_key are required (getString throws when they are absent).
                // session_expire_in, created_ts and extra_data are optional.
                String fpid = userJson.getString("fpid");
                String sessionKey = userJson.getString("session_key");
                int channelId = DDSdk.getInstance().getChannelId();
                String channelTokenName = DDSdk.getInstance().ddGetChannelName();
                long expireInTemp = 0;
                if (userJson.has("session_expire_in")) {
                    expireInTemp = userJson.getLong("session_expire_in");
                }
                // The server sends a lifetime in seconds, which is turned into an absolute
                // epoch-ms deadline. Example: 7200 at now=1700000000000 gives 1700007200000. When
                // the field is absent the lifetime is 0, so the session counts as expired on any
                // later openUserLogin check.
                long expireIn = System.currentTimeMillis() + expireInTemp * 1000;
                long createdTs = 0;
                if (userJson.has("created_ts")) {
                    createdTs = userJson.getLong("created_ts");
                }
                //存储角色的值,并且用户是否为新用户
                JSONObject creatJsonObject = new JSONObject();
                // Stored separately under "created_ts" as a small JSON object pairing fpid with
                // its creation time, kept apart from the serialized session.
                creatJsonObject.put("fpid", fpid);
                creatJsonObject.put("created_ts", createdTs);
                //存储是否是新用户
                LocalStorageUtils.save("created_ts", creatJsonObject.toString());
                // extra_data is optional and stays null when absent.
                String cargoBuffer = null;
                if (userJson.has("extra_data")) {
                    cargoBuffer = userJson.getString("extra_data");
                }
                // Channel id and name are taken from DDSdk at persist time and stored with the
                // session.
                mUserSession = new UserSession(fpid, sessionKey, channelUid, channelToken, channelId, channelTokenName, expireIn, createdTs, cargoBuffer);
                // Persisted before the login flag is set, so storage already holds the session
                // once mIsLogin becomes true.
                LocalStorageUtils.writeObject("user_session", mUserSession);
                mIsLogin = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 读取配置文件工具
     *
     * @param gameId            游戏Id
     * @param gameKey           游戏Key
     * @param version           版本
     * @param configFile        配置文件名称
     * @param configReader      配置读取器
     * @throws JSONException
     */
    public void readConfig(int gameId, String gameKey, String version,
                           String configFile, ConfigReader configReader) throws JSONException {
        // Replaces any earlier reader. setBasic must run before either read method.
        mConfigReader = configReader;
        mConfigReader.setBasic(gameId, gameKey, version);
        //优先判断是否配置本地配置文件路径
        if (!TextUtils.isEmpty(mConfigFilePath)) {
            // An explicit config path, when set, takes precedence over the file name passed in.
            mConfigReader.readConfigFilePath(mConfigFilePath);
        } else {
            mConfigReader.readConfigFileName(configFile);
        }
    }


    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.mUserInfo = userInfo;
    }

    public void setInitInApplication(boolean isSuc) {
        // Records the result of application-level init. getInitApplication is true only after a
        // successful call.
        mDDSdkInitApplicationState = isSuc ? InitState.success : InitState.fail;
    }

    public boolean getInitApplication() {
        // Still false while the state is process, i.e. before setInitInApplication has been
        // called.
        return mDDSdkInitApplicationState == InitState.success;
    }

    public void setDDSdkInitState(boolean isSuc) {
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "setDDSdkInitState:" + isSuc);
        // Only half of the check in isDDSdkInited. The channel state must also be success.
        mDDSdkInitState = isSuc ? InitState.success : InitState.fail;
    }

    public void setChannelSdkInitState(boolean isSuc) {
        mChannelInitState = isSuc ? InitState.success : InitState.fail;
    }

    public boolean isDDSdkInited() {
        // Both the SDK and the channel init must have reported success. A fail or an unset process
        // state in either gives false.
        return mDDSdkInitState == InitState.success && mChannelInitState == InitState.success;
    }

    //玩家是否进入角色服务器
    public void gameServerIn() {
        // Starts a BI/TGA session when the player enters a game server, creating a session id only
        // when none exists.
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "gameServerIn");
        // The id is created only when absent, so calling this again does not replace a live
        // session.
        if (TextUtils.isEmpty(BiTraceManager.getInstance().getSessionId())) {
            BiTraceManager.getInstance().createSessionId();
        }
        // Re-checked because createSessionId may still leave the id empty. In that case nothing is
        // marked or sent.
        if (!TextUtils.isEmpty(BiTraceManager.getInstance().getSessionId())) {
            BiTraceManager.setIsGameServerIn(true);
            BiTraceManager.getInstance().sendSessionStart();
            DDTGATraceManager.getInstance().sendSessionStart();
        }
    }

    /**
     * Closes the BI and TGA sessions opened by gameServerIn. Nothing is sent unless an id exists
     * and the player is marked as in a server.
     */
    public void gameServerOut() {
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "gameServerOut");
        if (TextUtils.isEmpty(BiTraceManager.getInstance().getSessionId())) {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "sessioniD==NULL");
        }

        // Both conditions are needed so repeated calls, or a call with no session, send no
        // duplicate session-end events.
        if (!TextUtils.isEmpty(BiTraceManager.getInstance().getSessionId()) && BiTraceManager.isGameServerIn()) {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "gameServerOut in");
            BiTraceManager.getInstance().sendSessionEnd();
            DDTGATraceManager.getInstance().sendSessionEnd();
            BiTraceManager.setIsGameServerIn(false);
            BiTraceManager.getInstance().ClearSessionId();
        }
    }

    public void setPayExtra(HashMap<String, String> payExtra) {
        // A null map is replaced by an empty one, so callers may pass null.
        if (payExtra == null)
            payExtra = new HashMap<>();
        // A caller-supplied accountId is kept. Otherwise it is filled from the session's channel
        // uid, which requires a logged-in session.
        if (!payExtra.containsKey("accountId")) {
            payExtra.put("accountId", getUserSession().getChannelUid());
        }
        // Requires mDDSdkOrderParams to be set. Every order param is copied in and overwrites a
        // caller value with the same key.
        HashMap<String, Param> channelpayParam = mDDSdkOrderParams.toHashMap();
        for (String key : channelpayParam.keySet()) {
            // Example: order params {amount=6, through_cargo=x} merged into {accountId=a} give
            // {accountId=a, amount=6}; through_cargo is never copied.
            if (key.equals("through_cargo")) {
                continue;
            }
            payExtra.put(key, channelpayParam.get(key).getStringValue());
        }
        // Stores the caller's map object itself, with the merged keys added into it.
        mPayExtra = payExtra;
    }

    @Override
    public void onCreate(Activity activity) {
        // Registers this instance for all activity lifecycle callbacks of the application and
        // restores any stored session.
        mActivity = activity;
        // Registering from onCreate means a second onCreate without a matching unregister would
        // add the same callbacks again.
        mActivity.getApplication().registerActivityLifecycleCallbacks(this);
        // Login state follows only whether a stored session exists. Expiry is not checked here;
        // openUserLogin does that.
        mUserSession = (UserSession) LocalStorageUtils.readObject("user_session");
        if (mUserSession != null) {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "login true");
            mIsLogin = true;
        } else {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "login false");
            mIsLogin = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, SDKInterface.CompleteCallBack completeCallBack) {
        // The caller's completion callback runs before the share module handles the result.
        completeCallBack.onComplete();
        DDShareSDK.getInstance(mApplication).onActivityResult(requestCode, resultCode, data);
    }

    public void reportUserInfoToThirdSDK(UserInfo userInfo) {
        //自己的数据平台
        DDTGATraceManager.getInstance().userInfoUpdate(userInfo);
        //bugly数据
        try {
            // Reflection lets this work whether or not that class is on the classpath. Any
            // failure, including ClassNotFoundException, is only logged.
            Class<?> buglyClass = Class.forName("com.wellaza.ddbugly.DDBugly");
            Method reportUserId = buglyClass.getMethod("reportUserId", String.class);
            // Calls the static reportUserId with the role id (null receiver).
            reportUserId.invoke(null, userInfo.getRoleId());
        } catch (Exception e) {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "reportUserId Exception:" + e.getMessage());
        }
    }

    //推送注册初始化完成
    public void pushInitComplete(String registerId) {
        // Stored for sendRegistrationToken. It can also be filled there by reflection if this was
        // never called.
        mPushRegisterId = registerId;
    }

    /**
     * 发送tpush注册令牌到BI
     */
    public void sendRegistrationToken() {
        // Uploads the push registration token together with device and user fields, signed with an
        // md5 over the sorted field values.
        LogUtil.terminal(LogUtil.LogType.e, LogUtil.NetLogType.rum, TAG, "sendRegistrationToken start");
        // Needs a session with a non-empty fpid, otherwise nothing is sent.
        if (mUserSession == null || TextUtils.isEmpty(mUserSession.getFpid())) {
            LogUtil.terminal(LogUtil.LogType.e, LogUtil.NetLogType.rum, TAG, "sendRegistrationToken push token register fail, not login");
            return;
        }
        Bundle parameters = new Bundle();
        //保存game_id和fpid到sp文件中
        LocalStorageUtils.save("game_id", getAppInfo().getAppId() + "");
        // game_id and fpid are also saved to local storage alongside the request.
        LocalStorageUtils.save("fpid", mUserSession.getFpid());
        // getAppInfo must return non-null here, i.e. persistAppInfo has run in this or an earlier
        // run.
        parameters.putString("game_id", getAppInfo().getAppId() + "");
        parameters.putString("obterex_id", mUserSession.getFpid());
        if (mUserInfo != null && mUserInfo.getRoleId() != null) {
            parameters.putString("game_user_id", mUserInfo.getRoleId());
        }
        // push_type, os_type and lang are fixed values rather than read from the device.
        parameters.putString("push_type", "tpush");
        parameters.putString("os_type", "Android");
        parameters.putString("os_version", DeviceUtils.getOsVersion());
        parameters.putString("device_info", DeviceUtils.getDeviceName());
        parameters.putString("lang", "zh_CN");
        parameters.putString("channel_id", DDSdk.getInstance().getChannelId() + "");
        // If no register id has been delivered yet, it is read from the push manager by
        // reflection. A null return leaves it empty.
        if (TextUtils.isEmpty(mPushRegisterId)) {
            Object registerId = ReflectUtil.reflectReturn("com.wellaza.ddTencentpush.DDPushManager", "getInstance", "getRegisterId", "Push", null);
            getInstance().pushInitComplete(registerId == null ? null : String.valueOf(registerId));
        }
        // Stops without a network call when neither source produced a token.
        if (TextUtils.isEmpty(mPushRegisterId)) {
            LogUtil.terminal(LogUtil.LogType.e, LogUtil.NetLogType.rum, TAG, "sendRegistrationToken push token is null");
            return;
        }
        parameters.putString("push_token", mPushRegisterId);
        parameters.putString("client_version", Integer.toString(DeviceUtils.getGameVersionCode(mApplication)));
        String timezone = DeviceUtils.getCurrentTimeZone();
        // timezone is optional. When it is absent it is also left out of the signature.
        if (timezone != null) {
            parameters.putString("timezone", timezone);
        }

        // 按键名排序后用 # 拼接各值并加盐生成签名
        List<String> keys = new ArrayList<String>(parameters.keySet());
        // Sorting by key fixes the order of values, so the server can rebuild the same string.
        // Example: channel_id=3 and game_id=7 give "3#7", then more values follow in key order.
        Collections.sort(keys);
        List<String> values = new ArrayList<String>();
        for (String k : keys) {
            values.add(parameters.getString(k));
        }
        // TextUtils.join puts "#" between values. A null value would appear in the string as
        // "null".
        String param = TextUtils.join("#", values);
        // The salt is appended after one more "#", and the md5 of the whole string becomes the
        // signature.
        String s = DeviceUtils.md5(param + "#" + "PUSH_SIGN_SALT_PLACEHOLDER");
        // s is added after the digest is computed, so it is not part of its own input.
        parameters.putString("s", s);
        // Copies every Bundle entry, including s, into the JSON request body.
        JSONObject jsonObject = new JSONObject();
        try {
            for (String key : parameters.keySet()) {
                jsonObject.put(key, parameters.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        String registerUrl = RemoteManager.getInstance().getPushRegisterUrl();
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "SendRegistrationTokenToBI registerUrl = " + registerUrl + " params = " + parameters.toString());
        // With a non-null JSON body this Volley JsonObjectRequest is sent as a POST. Both
        // listeners only log, and no retry is scheduled here.
        JsonObjectRequest pushRequest = new JsonObjectRequest(registerUrl, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.terminal(LogUtil.LogType.d, null, TAG,
                        String.format("Succeed to send registration token to server:%s ,response:%s", mPushRegisterId, response != null ? response.toString() : "null"));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                LogUtil.terminal(LogUtil.LogType.e, null, TAG, "Failed to send registration token to server");
            }
        });
        // Queued on the shared Volley queue, so the response arrives asynchronously after this
        // method returns.
        NetWorkVolley.getINSTANCE().addRquest(pushRequest);
    }


    /**
     * 获取当前语言
     *
     * @return 当前语言的字符串
     */
    public String getCurrentLanguage() {
        return currentLanguage;
    }

    /**
     * 设置当前语言
     */
    public void setCurrentLanguage(String currentLanguage) {
        this.currentLanguage = currentLanguage;
    }

    /**
     * Game-level switch for online reporting. Turning it off also clears stored verification data
     * and the backend session, so the next enable starts with is_login=1.
     */
    public void userOnlineMonitor(boolean isOpen) {
        // The flag lets onActivityStarted restart the heartbeat after the app returns to the
        // foreground.
        if (isOpen) {
            isGameStartOnlineMonitor = true;
        } else {
            isGameStartOnlineMonitor = false;
            clearOnLineStatus();
        }
        internalUserOnlineMonitor(isOpen);
    }


    /**
     * Starts or stops the heartbeat without touching isGameStartOnlineMonitor. Lifecycle callbacks
     * and LogOut use it for pauses that should not change the game's choice.
     */
    private void internalUserOnlineMonitor(boolean isOpen) {
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "internalUserOnlineMonitor");
        // Stopping removes only the pending tick. A report already in flight can still re-arm the
        // loop from its response listener.
        if (!isOpen) {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "internalUserOnlineMonitor mTimer cancel");
            //结束当前心跳
            if (heartBeatHandler != null && heartBeatHandler.hasMessages(USER_ONLINE_REPORT_RUN)) {
                heartBeatHandler.removeMessages(USER_ONLINE_REPORT_RUN);
            }
        } else {
            // Starts with an immediate tick, and only if none is pending, so calling this twice
            // still leaves one loop.
            if (heartBeatHandler != null && !heartBeatHandler.hasMessages(USER_ONLINE_REPORT_RUN)) {
                LogUtil.terminal(LogUtil.LogType.d, null, TAG, "internalUserOnlineMonitor heartBeatHandler start");
                heartBeatHandler.sendEmptyMessage(USER_ONLINE_REPORT_RUN);
            } else {
                LogUtil.terminal(LogUtil.LogType.d, null, TAG, "internalUserOnlineMonitor heartBeatHandler start fail");
            }
        }
    }

    /**
     * Resets the verification fields and the backend session so the next report counts as a fresh
     * login.
     */
    private void clearOnLineStatus() {
        LocalStorageUtils.wipe("idcard_verify_PI");
        LocalStorageUtils.wipe("idcard_verify_status");
        isOnlineMonitorFirst = true;
        backEndSessionId = null;
    }


    /**
     * Sends one behaviorData report and, from its listeners, schedules the next heartbeat tick.
     */
    private void onLineMonitorReport() {
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "onLineMonitorReport");
        String loginUrl = RemoteManager.getInstance().getLoginUrl();
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "onLineMonitorReport Url = " + loginUrl);
        // Every field is set before setAuth below, because the signature is computed over this
        // same map.
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "behaviorData");
        params.put("game_id", getAppInfo().getAppId() + "");
        params.put("l", DeviceUtils.getLanguage(Locale.getDefault()));
        UserSession userSession = getUserSession();
        if (userSession != null) {
            params.put("fpid", getUserSession().getFpid());
        }
        // "1" marks the first report of a backend session, "0" a follow-up.
        params.put("is_login", isOnlineMonitorFirst ? "1" : "0");
        params.put("verify_idcard_status", LocalStorageUtils.retrieveInteger("idcard_verify_status", 0) + "");
        // Falls back to the device GUID for the user field when no verification value is stored.
        String PI = LocalStorageUtils.retrieve("idcard_verify_PI", null);
        // TextUtils.isEmpty covers both an absent entry (the null default) and an empty stored
        // string.
        if (TextUtils.isEmpty(PI)) {
            PI = DeviceUtils.getGuid(getActivity());
        }
        params.put("user", PI);

        // Only sent once a previous response has provided an id. The first report goes without it.
        if (!TextUtils.isEmpty(backEndSessionId)) {
            params.put("session_id", backEndSessionId);
        }
        // POST to the login URL with the params map. The response is read as JSON with status and
        // data.
        DDJsonRequest behaviorRequest = new DDJsonRequest(Request.Method.POST, loginUrl, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response == null) {
                            LogUtil.terminal(LogUtil.LogType.e, null, TAG, "fail to send behaviorData");
                        } else {
                            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "Succeed to send onLineMonitorReport: " + response.toString());
                            try {
                                // A response without status throws JSONException, which is only
                                // printed.
                                int status = response.getInt("status");
                                // status 1 is success: the session id is taken from data and the
                                // next tick is posted. Any other status still posts the next tick.
                                if (status == 1) {
                                    JSONObject dataJson = response.getJSONObject("data");
                                    if (dataJson.has("session_id")) {
                                        // Saves the backend session id so later reports can send
                                        // it back as session_id.
                                        backEndSessionId = dataJson.getString("session_id");
                                    }
                                    LogUtil.terminal(LogUtil.LogType.d, null, TAG, "Succeed to send isOnlineMonitorFirst: " + isOnlineMonitorFirst);
                                    // The first-login flag is cleared only once a session id is
                                    // known, so is_login=1 is repeated until the server returns
                                    // one.
                                    if (isOnlineMonitorFirst && !TextUtils.isEmpty(backEndSessionId)) {
                                        isOnlineMonitorFirst = false;
                                    }
                                    // Posts the next tick 300000 ms later, keeping the five-minute
                                    // cadence.
                                    heartBeatHandler.sendEmptyMessageDelayed(USER_ONLINE_REPORT_RUN, ONLINE_MONITOR_DELAY_TIME);
                                } else {
                                    heartBeatHandler.sendEmptyMessageDelayed(USER_ONLINE_REPORT_RUN, ONLINE_MONITOR_DELAY_TIME);
                                    LogUtil.terminal(LogUtil.LogType.d, null, TAG, "Succeed to send onLineMonitorReport status: " + status);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                LogUtil.terminal(LogUtil.LogType.e, null, TAG, "time calibrate error!");
                // A network error also re-arms the loop, so one failed report does not end
                // monitoring.
                heartBeatHandler.sendEmptyMessageDelayed(USER_ONLINE_REPORT_RUN, ONLINE_MONITOR_DELAY_TIME);
            }
        });
        // Volley policy: 2500 ms initial timeout, 2 retries, multiplier 1.0, so up to three
        // attempts of 2.5 s each.
        behaviorRequest.setRetryPolicy(new DefaultRetryPolicy(2500, 2, 1.0f));
        // Computed from the final params map. Adding a field after this line would leave it out of
        // the signature.
        behaviorRequest.setAuth(CipherUtil.makeSignatureString(params));
        NetWorkVolley.getINSTANCE().addRquest(behaviorRequest);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    /**
     * Acts only for the launch activity, so moving between other activities does not count as a
     * foreground switch.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        //从后台切换到前台
        String launchActivty = SystemUtil.getLaunchActivityName();
        // The launch activity's name is compared with the started activity's class name.
        if (!TextUtils.isEmpty(launchActivty) && launchActivty.equals(activity.getClass().getName())) {
            if (BiTraceManager.isGameServerIn()) {
                LogUtil.terminal(LogUtil.LogType.d, null, TAG, "onActivityStarted");
                if (TextUtils.isEmpty(BiTraceManager.getInstance().getSessionId())) {
                    BiTraceManager.getInstance().createSessionId();
                } else {
                    LogUtil.terminal(LogUtil.LogType.d, null, TAG, "onActivityStarted sessionId  not create");
                }
                if (!TextUtils.isEmpty(BiTraceManager.getInstance().getSessionId())) {
                    BiTraceManager.getInstance().sendSessionStart();
                } else {
                    LogUtil.terminal(LogUtil.LogType.d, null, TAG, "onActivityStarted sessionId is null");
                }

                // A payment stored while backgrounded is sent once a BI session is available again
                // and removed from storage first, so it is sent only once.
                String delayBiPayment = LocalStorageUtils.retrieve("delay_bi_payment", null);
                if (!TextUtils.isEmpty(delayBiPayment)) {
                    LogUtil.terminal(LogUtil.LogType.d, null, TAG, "delayBiPayment:" + delayBiPayment);
                    LocalStorageUtils.wipe("delay_bi_payment");
                    BiTraceManager.getInstance().sendPayment(delayBiPayment);
                }
            }
            // RUM gets the foreground event whether or not a game server session exists.
            DDRumManager.getInstance().appForeGround();
            // Example: stopped at 0, started at 90000 gives 90000 > 60000, so the next report
            // starts a new backend session with is_login=1. A start at 40000 keeps the old one.
            long nowTimeStamp = System.currentTimeMillis();
            // On the first foreground after process start onlineMonitorbackTimeStamp is 0, so the
            // difference exceeds the limit and the session resets.
            if ((nowTimeStamp - onlineMonitorbackTimeStamp) > ONLINE_MONITOR_TIMEOUT) {
                isOnlineMonitorFirst = true;
                backEndSessionId = null;
            }
            // Resumes reports only if the game turned monitoring on. The pending check in
            // internalUserOnlineMonitor prevents a second loop.
            if (isGameStartOnlineMonitor) {
                internalUserOnlineMonitor(true);
            }
        } else {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "onActivityDestroyed()：return");
        }
    }

    /**
     * Runs on every resume of any activity: permissions are requested again and the push service
     * start is attempted by reflection with the activity as a Context.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        //每次回到Activity的回调接口
        //申请和授予权限
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "onActivityResumed");
        // Called on every resume, not only the first.
        PermissionUtil.requestPermission(activity);
        // The trailing Context.class is passed along with the activity argument to the reflective
        // call.
        ReflectUtil.reflectReturn("com.wellaza.ddjgpush.DDPushManager", "getInstance", "tryStartPushService", "Push", new Object[]{activity}, Context.class);
    }

    /**
     * Forwards every pause to the push manager's onPause by reflection.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        //每次离开应用的回调接口
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "onActivityPaused");
        // A null argument array is passed for the no-argument onPause call.
        ReflectUtil.reflectReturn("com.wellaza.ddjgpush.DDPushManager", "getInstance", "onPause", "Push", null);
    }

    /**
     * The background counterpart of onActivityStarted, also limited to the launch activity.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        //从前台切入后台的回调接口
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "onActivityStopped");
        String launchActivty = SystemUtil.getLaunchActivityName();
        // Pausing other activities is ignored here, as in onActivityStarted.
        if (!TextUtils.isEmpty(launchActivty) && launchActivty.equals(activity.getClass().getName())) {
            // Ends the session and clears its id but leaves isGameServerIn set, so
            // onActivityStarted opens a new session when the app returns.
            if (!TextUtils.isEmpty(BiTraceManager.getInstance().getSessionId())) {
                // Both conditions must hold so that no session end is sent for a session never
                // started.
                if (BiTraceManager.isGameServerIn()) {
                    DDTGATraceManager.getInstance().sendSessionEnd();
                    BiTraceManager.getInstance().sendSessionEnd();
                    BiTraceManager.getInstance().ClearSessionId();
                }
            }
            // Buffered RUM data is flushed before the background event is recorded.
            DDRumManager.getInstance().flush();
            DDRumManager.getInstance().appBackGround();
            // The stop time is recorded for the timeout check in onActivityStarted.
            onlineMonitorbackTimeStamp = System.currentTimeMillis();
            // Only pauses the heartbeat. isGameStartOnlineMonitor stays set so foregrounding can
            // resume it.
            internalUserOnlineMonitor(false);
        } else {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "onActivityDestroyed()：return");
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        //保存实例的资源接口,横竖屏切换
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "onActivitySaveInstanceState");
    }

    /**
     * Undoes the registration made in onCreate when the launch activity is destroyed.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        //销毁应用的回调
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "onActivityDestroyed");
        String launchActivty = SystemUtil.getLaunchActivityName();
        // Destroying other activities leaves the callbacks registered.
        if (!TextUtils.isEmpty(launchActivty) && launchActivty.equals(activity.getClass().getName())) {
            // After this no lifecycle events reach this instance until onCreate registers it
            // again.
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        } else {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "onActivityDestroyed()：return");
        }
    }

}
