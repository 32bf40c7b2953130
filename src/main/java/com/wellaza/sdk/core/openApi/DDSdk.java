/*
 * Serves as the game-facing entry point of the SDK: a lazily created singleton loaded by class
 * name, whose channel subclass supplies the version, channel id, config reader and channel hooks
 * such as ddInit, ddLogin, ddPay, ddExit and ddLogOut. Most public ddOpen calls pair a step on the
 * shared DDSDKCore with a channel step and relay the outcome to a callback the game registered
 * earlier. Init creates the core, reads config, sets up the BI, RUM, TGA, customer-service and
 * share modules, inits the channel, then shows a splash before reporting initSucceed. The core
 * sits in a static field that setApplicationInited fills, so that call must come before
 * getInstance and the static helpers. The remaining methods invoke methods by reflection, some
 * gated by mSupportMethods, and forward customer-service, share, session and storage calls.
 */
package com.wellaza.sdk.core.openApi;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.wellaza.ddsharelib.DDShareSDK;
import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.DDSdkBase;
import com.wellaza.sdk.core.InternationlApi;
import com.wellaza.sdk.core.bean.AppInfo;
import com.wellaza.sdk.core.bean.UserSession;
import com.wellaza.sdk.core.callback.SDKInternalCallBack;
import com.wellaza.sdk.core.collection.BiTraceManager;
import com.wellaza.sdk.core.collection.rum.DDRumManager;
import com.wellaza.sdk.core.collection.tga.DDTGATraceManager;
import com.wellaza.sdk.core.config.ConfigReader;
import com.wellaza.sdk.core.customer.CustomerServiceManager;
import com.wellaza.sdk.core.customer.Delegate;
import com.wellaza.sdk.core.net.DDJsonRequest;
import com.wellaza.sdk.core.net.NetWorkVolley;
import com.wellaza.sdk.core.net.RemoteManager;
import com.wellaza.sdk.core.param.BaseLoginParams;
import com.wellaza.sdk.core.param.OrderParams;
import com.wellaza.sdk.core.proguardkeep.Proguard;
import com.wellaza.sdk.core.util.LocalStorageUtils;
import com.wellaza.sdk.core.util.LogUtil;
import com.wellaza.sdk.core.util.NetWorkUtil;
import com.wellaza.sdk.core.util.PermissionUtil;
import com.wellaza.sdk.core.util.ReflectUtil;
import com.wellaza.sdk.core.util.SystemUtil;
import com.wellaza.sdk.core.util.ThreadUtils;
import com.wellaza.sdk.core.util.VerificationTool.VerificationUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract: a subclass implements getVersion, getChannelId, ddGetChannelName, getConfigReader,
 * hasLogin, ddSubmitUserInfo and channelHasExistView. The channel hooks this class calls but does
 * not declare (ddInit, ddLogin, ddPay, ddExit, ddLogOut, ddPayExtr, ddDoAfterInit, ddDoAfterLogin,
 * ddInitSupportMethods, ddCallInterApi) are inherited.
 */
public abstract class DDSdk extends DDSdkBase implements Proguard {
    /**
     * 本地的常量
     */
    private static final String FLASH_PIC_LANDSCAPE = "common_flash_landscape.png";
    private static final String FLASH_PIC_PORTRAIT = "common_flash_portrait.png";
    /**
     * The 16x9 and 18x9 variants are optional; tryFlash checks for them in the asset root and
     * falls back to the plain landscape or portrait file when a variant is missing.
     */
    private static final String FLASH_PIC_LANDSCAPE_16x9 = "common_flash_landscape_16x9.png";
    private static final String FLASH_PIC_PORTRAIT_16x9 = "common_flash_portrait_16x9.png";
    private static final String FLASH_PIC_LANDSCAPE_18x9 = "common_flash_landscape_18x9.png";
    private static final String FLASH_PIC_PORTRAIT_18x9 = "common_flash_portrait_18x9.png";
    private static final String TAG = "ddOneSDK--" + DDSdk.class.getName();
    /**
     * Time the splash stays up. tryFlash's timer dismisses the dialog and reports init success
     * this many milliseconds after showing it.
     */
    private static final int FLASH_TIMER_TIME_MILLISECOND = 3000;

    /**
     * Passed unchanged to the channel's ddSubmitUserInfo. ddOpenSubmitUserInfo itself does not
     * branch on the value.
     */
    public enum UserInfoType {
        /**
         * 创建角色信息（展示时机：创角成功/确定按钮后）
         */
        CREATE_ROLE,
        /**
         * 登录信息（展示时机：从服务器获取到角色信息）
         */
        LOGIN,
        /**
         * 角色等级变化（展示时机：角色等级变化）
         */
        ROLE_LEVEL_CHANGE,
        /**
         * 角色退出
         */
        EXIST
    }

    /**
     * 平台支持的语言
     */
    public enum Languages {
        Arabic,
        Dutch,
        English,
        French,
        German,
        Indonesian,
        Italian,
        Japanese,
        Korean,
        Norwegian,
        Polish,
        Portuguese,
        Russian,
        SimplifiedChinese,
        Spanish,
        Swedish,
        Thai,
        TraditionalChinese,
        Turkish,
    }

    /**
     * Maps a method name to the fully qualified class that provides it. ddOpenIsMethodSupported
     * needs both to match exactly, and a null or empty map means nothing is supported. ddOpenInit
     * calls ddInitSupportMethods on every call, before either of its branches.
     */
    public HashMap<String, String> mSupportMethods;
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile DDSdk INSTANCE = null;
    /**
     * Static core shared by every instance and by the static helpers. It stays null until
     * setApplicationInited runs, so getActivity, setDebug and ddOpenInit must come after that
     * call.
     */
    private static DDSDKCore mSDKCore;
    /**
     * Replaced on each ddOpenLogin. All nested login results read this field when they fire, so a
     * second ddOpenLogin made before the first finishes also redirects the first one's result.
     */
    protected SDKInterface.LoginCallBack mLoginCallBack;
    /**
     * Set by ddOpenSetPayCallBack or by a non-null argument to ddOpenPay. A null argument keeps
     * the previous one.
     */
    protected SDKInterface.PayCallBack mPayCallBack;
    /**
     * Receives init results and also logout and switch-account events. Register it through
     * ddOpenRegisterInitCallBack before ddOpenInit or ddOpenLogOut, because their results call it
     * directly.
     */
    protected volatile SDKInterface.InitCallBack mInitCallBack;
    /**
     * Static so the static shareResultCallBack can reach it without an instance. Volatile so a
     * registration made on one thread is seen by whichever thread later delivers a share result.
     */
    protected static volatile SDKInterface.ShareResultCallBack mShareCallBack;

    /**
     * 登录类型的枚举
     */
    public enum LoginType {
        /**
         * qq登录
         */
        QQ,
        /**
         * 微信登录
         */
        WECHAT,
        /**
         * 游客登录
         */
        GUEST,
        /**
         * goole登录
         */
        GOOGLE,
        FACEBOOK,
        NAVER,
        /**
         * 默认登录方式，现在弹出一个窗口，让用户选择登录的方式
         */
        UI,
        /**
         * 手机号，验证码快速登录
         */
        MOBILE,
    }

    /**
     * 登录类型默认是UI
     */
    private LoginType mLoginType = LoginType.UI;

    /**
     * Static, so a list set through any instance is shared. The reference is stored, not a copy.
     */
    private static ArrayList<String> productIds = null;

    /**
     * Protected: callers get instances through getInstance, which loads the concrete class by
     * name.
     */
    protected DDSdk() {
    }

    /**
     * application 初始化时调用设置
     *
     * @param application
     */
    public static void setApplicationInited(Application application) {
        // Must run before getInstance, because getInstanceImpl reads the application from the core
        // to load the dex and the channel class.
        mSDKCore = DDSDKCore.getInstance();
        mSDKCore.setApplication(application);
    }

    /**
     * Get the singleton instance of {@link DDSdk}.
     *
     * @return the singleton instance
     */
    public static DDSdk getInstance() {
        // Double-checked locking: the unsynchronized read keeps later calls cheap, and the second
        // check inside the lock stops two threads from both creating an instance.
        if (INSTANCE == null) {
            synchronized (DDSdk.class) {
                if (INSTANCE == null) {
                    INSTANCE = getInstanceImpl();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Reads the manifest meta-data key channel_class_path. When present, that class is loaded and
     * cast to DDSdk, so it must be a DDSdk subclass or the cast throws ClassCastException. Without
     * meta-data or the key, or when the package lookup fails, the base class is requested from the
     * same loader.
     */
    private static DDSdk getInstanceImpl() {
        // 动态获取onesdk渠道类
        Context context = DDSDKCore.getInstance().getApplication();
        // loadDex runs first so that both loadClass calls below use the loader after it has loaded
        // the dex.
        com.wellaza.sdk.core.util.ClassLoader.getInstance().loadDex(context);
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none; the check avoids dereferencing it
            // and falls through to the base class.
            String channelPath = ai.metaData == null ? null : ai.metaData.getString("channel_class_path");
            if (channelPath != null) {
                LogUtil.d(TAG, "[DDSdk Debug]:channel_class_path :" + channelPath);
                return (DDSdk) com.wellaza.sdk.core.util.ClassLoader.getInstance().loadClass(channelPath);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "[DDSdk Error]:param mate data not exist or parse fail");
        }

        return com.wellaza.sdk.core.util.ClassLoader.getInstance().loadClass(DDSdk.class);
    }

    /**
     * register init callback
     *
     * @param initCallBack
     */
    public void ddOpenRegisterInitCallBack(SDKInterface.InitCallBack initCallBack) {
        mInitCallBack = initCallBack;
    }

    public SDKInterface.InitCallBack ddOpenGetInitCallBack() {
        return mInitCallBack;
    }

    /**
     * 设置 debug 模式的开启或者关闭
     *
     * @param isDebug true 开启 debug 模式 ，false 表示关闭
     */
    public static void setDebug(boolean isDebug) {
        // Static and reads mSDKCore, so it throws NullPointerException if setApplicationInited has
        // not run.
        mSDKCore.setDebug(isDebug);
    }

    /**
     * 设置远程服务地址
     *
     * @param passport
     * @param payment
     */
    public static void setRemoteUrl(String passport, String payment) {
        // Unlike setDebug, this does not touch the core and can be called before
        // setApplicationInited.
        RemoteManager.getInstance().setRemotUrl(passport, payment);
    }

    /**
     * 子类实现，子类负责初始化自己的channel号，以及渠道sdk的版本号
     *
     * @return
     */
    public abstract String getVersion();

    /**
     * ddOpenLogin and ddOpenPay compare this id with 8 and 24 to choose channel-specific steps.
     */
    public abstract int getChannelId();

    public abstract String ddGetChannelName();

    /**
     * 配置文件实现
     *
     * @return
     */
    public abstract ConfigReader getConfigReader();

    public static Activity getActivity() {
        return mSDKCore.getActivity();
    }

    /**
     * 调用此函数后会在 initCallBack 中收到事件
     */
    public void ddOpenInit() {

        // Read once at the start, so a repeat call after a successful core init skips the
        // credential check, core Init and the whole config path.
        final boolean isChannelInited = mSDKCore.isDDSdkInited();

        // Runs before the branch, so the support map is set on both the first call and repeat
        // calls.
        ddInitSupportMethods();

        // Already inited: only the post-init hook and the splash run. The splash path ends in
        // reportInitSucceed, so the game gets initSucceed again on every repeat call.
        if (isChannelInited) {
            LogUtil.terminal(LogUtil.LogType.d,null, TAG, "isChannelInited call tryFlash");
            ddDoAfterInit();
            //启闪屏
            tryFlash();
        } else {
            final int appId = AppInfo.getInstance().getAppId();
            final String appkey = AppInfo.getInstance().getAppKey();
            boolean isDebug = AppInfo.getInstance().isDebug();
            // Fails fast on missing credentials. For example, appId 0 or an empty app key throws a
            // RuntimeException to the caller synchronously, before any network or config step.
            if (appId == 0 || TextUtils.isEmpty(appkey)) {
                throw new RuntimeException("app id or app key is null");
            }

            // Applied before Init so the core starts with AppInfo's debug flag. That flag later
            // decides between sandbox and production config.
            mSDKCore.setDebug(isDebug);

            LogUtil.terminal(LogUtil.LogType.d,null, TAG, "inited start");
            mSDKCore.Init(new SDKInternalCallBack.InitCallBack() {

                @Override
                public void initFailed() {
                    // Only the core flag is cleared. No config is read and the channel is never
                    // inited on this path.
                    mSDKCore.setDDSdkInitState(false);
                    mInitCallBack.initFailed("dd sdk init fail");
                }

                @Override
                public void initSucceed() {
                    LogUtil.terminal(LogUtil.LogType.d,null, TAG, "inited success");
                    // Marked before config is read, so the check in reportInitSucceed passes once
                    // the channel init and splash finish.
                    mSDKCore.setDDSdkInitState(true);
                    try {
                        // readConfig loads ddSetting.config into the channel's ConfigReader, and
                        // getInitCommon below reads from that same reader, so this order matters.
                        // A null initCommon skips every module setup but still goes on to ddInit.
                        mSDKCore.readConfig(appId, appkey, getVersion(), "ddSetting.config", getConfigReader());
                        JSONObject jsonObject = getConfigReader().getInitCommon();
                        if (jsonObject != null) {
                            // The debug flag is read back from the core here. It picks the sandbox
                            // or production section for bi and rum.
                            boolean isDebug = DDSDKCore.getInstance().getDebug();
                            JSONObject biConfig;
                            // A bi config with a sandbox key holds both environments. With debug
                            // false and {sandbox:{…},production:{…}}, the production object is
                            // used; without a sandbox key the whole object is used. A missing
                            // production key makes getJSONObject throw JSONException, which the
                            // outer catch turns into initFailed.
                            if (jsonObject.has("bi") && ((biConfig = jsonObject.getJSONObject("bi")) != null)) {
                                if (biConfig.has("sandbox")) {
                                    if (isDebug) {
                                        BiTraceManager.getInstance().setBiConfig(biConfig.getJSONObject("sandbox"));
                                    } else {
                                        BiTraceManager.getInstance().setBiConfig(biConfig.getJSONObject("production"));
                                    }
                                } else {
                                    BiTraceManager.getInstance().setBiConfig(biConfig);
                                }

                                // A push payload stored under push_reback is sent once as a custom
                                // BI event and then wiped, so a later init does not send it again.
                                // It is handled only when a bi config exists.
                                String pushBackExtra = LocalStorageUtils.retrieve("push_reback", "");
                                if (!TextUtils.isEmpty(pushBackExtra)) {
                                    BiTraceManager.getInstance().traceCustome("push_reback", pushBackExtra);
                                    LocalStorageUtils.wipe("push_reback");
                                }
                            } else {
                                LogUtil.terminal(LogUtil.LogType.d,null, TAG, "error ：bi config 是 null，请检查配置，否则bi无法正常使用");
                            }


                            JSONObject rumConfig;
                            // RUM uses the same sandbox/production rule as bi. Its initialize gets
                            // either the chosen section or the whole object.
                            if (jsonObject.has("rum")) {
                                rumConfig = jsonObject.getJSONObject("rum");
                                if (rumConfig != null) {
                                    if (rumConfig.has("sandbox")) {
                                        if (isDebug) {
                                            DDRumManager.getInstance().initialize(rumConfig.getJSONObject("sandbox"));
                                        } else {
                                            DDRumManager.getInstance().initialize(rumConfig.getJSONObject("production"));
                                        }
                                    } else {
                                        DDRumManager.getInstance().initialize(rumConfig);
                                    }
                                } else {
                                    LogUtil.terminal(LogUtil.LogType.d,null, TAG, "error ：rum config 是 null，请检查配置，否则rum无法正常使用");
                                }

                            } else {
                                LogUtil.terminal(LogUtil.LogType.d,null, TAG, "error ：rum config 是 null，请检查配置，否则rum无法正常使用");
                            }

                            JSONObject tgaConfig;

                            // TGA takes its config as given, with no sandbox split.
                            if (jsonObject.has("tga")) {
                                tgaConfig = jsonObject.getJSONObject("tga");
                                if (tgaConfig != null) {
                                    DDTGATraceManager.getInstance().initialize(tgaConfig);
                                } else {
                                    LogUtil.terminal(LogUtil.LogType.d,null, TAG, "error ：tga config 是 null，请检查配置，否则tga无法正常使用");
                                }

                            } else {
                                LogUtil.terminal(LogUtil.LogType.d,null, TAG, "error ：tga config 是 null，请检查配置，否则tga无法正常使用");
                            }

                            JSONObject helpshiftConfig;
                            // Customer service is set up only when PermissionUtil reports the
                            // named package as available and a helpshift section exists; otherwise
                            // only a log line is written.
                            if (PermissionUtil.isHelpShiftValiable("com.helpshift.core")) {
                                if (jsonObject.has("helpshift")) {
                                    helpshiftConfig = jsonObject.getJSONObject("helpshift");
                                    if (helpshiftConfig != null) {
                                        LogUtil.terminal(LogUtil.LogType.d,null, TAG, "helpshift:" + helpshiftConfig);
                                        CustomerServiceManager.getInstance().init(helpshiftConfig);
                                    } else {
                                        LogUtil.terminal(LogUtil.LogType.d,null, TAG, "error ：helpshift config 是 null，请检查配置，否则rum无法正常使用");
                                    }

                                } else {
                                    LogUtil.terminal(LogUtil.LogType.d,null, TAG, "error ：helpshift config 是 null，请检查配置，否则rum无法正常使用");
                                }
                            } else {
                                LogUtil.terminal(LogUtil.LogType.d,null, TAG, "error ：helpshift config 是 null，请检查配置，否则rum无法正常使用");
                            }

                            JSONObject shareConfig;
                            // The share section goes to DDShareSDK as a JSON string. The
                            // DDShareSDK instance is obtained with the application from the core.
                            if (jsonObject.has("share")) {
                                shareConfig = jsonObject.getJSONObject("share");
                                if (shareConfig != null) {
                                    LogUtil.terminal(LogUtil.LogType.d,null, TAG, "share:" + shareConfig);
                                    DDShareSDK.getInstance(DDSDKCore.getInstance().getApplication()).setConfig(shareConfig.toString());
                                } else {
                                    LogUtil.terminal(LogUtil.LogType.d,null, TAG, "error ：share config 是 null，请检查配置，否则share无法正常使用");
                                }
                            } else {
                                LogUtil.terminal(LogUtil.LogType.d,null, TAG, "error ：share config 是 null，请检查配置，否则share无法正常使用");
                            }
                        }

                        // The channel init runs only after core init and config. Its result
                        // callbacks stay attached for the app's lifetime and carry logout and
                        // switch-account events as well as the init outcome.
                        ddInit(new SDKInterface.InitCallBack() {
                            @Override
                            public void initSucceed(String msg) {
                                mSDKCore.setChannelSdkInitState(true);
                                // Posted to the UI thread because tryFlash creates and shows a
                                // Dialog.
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LogUtil.terminal(LogUtil.LogType.d,null, TAG, "ddInit call tryFlash");
                                        tryFlash();
                                    }
                                });

                            }

                            @Override
                            public void initFailed(String msg) {
                                LogUtil.terminal(LogUtil.LogType.d,null, TAG, "initFailed");
                                mSDKCore.setChannelSdkInitState(false);
                                // A channel failure reaches the game with the channel's message.
                                // The core stays marked inited, so ddOpenCheckInit still returns
                                // true.
                                mInitCallBack.initFailed(msg);
                            }

                            @Override
                            public void LogoutSucceed() {
                                LogUtil.terminal(LogUtil.LogType.d,null, TAG, "LogoutSucceed success");
                                // The core logout runs before the game is told, so the game's
                                // LogoutSucceed sees the core already logged out.
                                mSDKCore.LogOut();
                                mInitCallBack.LogoutSucceed();
                            }

                            @Override
                            public void LogoutFailed(String msg) {
                                mInitCallBack.LogoutFailed(msg);
                            }

                            @Override
                            public void switchAccount(boolean status, String uid, String token, String msg) {
                                // A failed switch is reported with a null uid and token. A
                                // successful one exchanges the channel uid and token for a core
                                // login, and the game receives the uid and token that the core
                                // Login returns, not the channel's.
                                if (!status) {
                                    mInitCallBack.switchAccount(false, null, null, msg);
                                } else {
                                    Log.e("switchaccount", "switchaccount in");
                                    // Anonymous params that add no extra fields: addExtraParams
                                    // returns null.
                                    BaseLoginParams baseLoginParams = new BaseLoginParams() {
                                        @Override
                                        protected HashMap<String, String> addExtraParams(HashMap<String, String> params) {
                                            return null;
                                        }
                                    };
                                    baseLoginParams.setBasicParams(uid, token);
                                    DDSDKCore.getInstance().Login(baseLoginParams, new SDKInterface.LoginCallBack() {
                                        @Override
                                        public void succeed(String uid, String token, String msg) {
                                            // A game-server session still marked open is closed
                                            // before the new account is reported.
                                            if (BiTraceManager.isGameServerIn()) {
                                                DDSDKCore.getInstance().gameServerOut();
                                            }

                                            mInitCallBack.switchAccount(true, uid, token, "账号切换成功");
                                        }

                                        @Override
                                        public void failed(String msg) {
                                            mInitCallBack.switchAccount(false, null, null, msg);
                                        }

                                        // A cancelled core login during a switch sends nothing to
                                        // the game.
                                        @Override
                                        public void cancelled() {

                                        }
                                    });
                                }
                            }

                            @Override
                            public void commonCallBack(String msg) {
                                mInitCallBack.commonCallBack(msg);
                            }
                        });
                    } catch (Exception e) {
                        // Any exception from config reading or module setup, JSONException
                        // included, becomes initFailed with the exception's message. If it is
                        // thrown before ddInit, the channel init never starts.
                        mInitCallBack.initFailed(e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * handle calibrate phone time
     */
    public static void handleCalibrate() {
        // A GET with no body. The stored open time is the server "ts" when positive,
        // otherwise the local clock. Only a positive ts is passed to ThinkingAnalytics
        // calibrateTime through reflection.
        DDJsonRequest request = new DDJsonRequest(Request.Method.GET, "https://devops-ts.example/ts", null, new Response.Listener<JSONObject>() {
            // Runs when Volley delivers the response, not inside handleCalibrate itself.
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getLong throws when ts is absent or not a number. The catch then skips both
                    // saving the time and calibrating.
                    long time = response.getLong("ts");
                    //先保存一份服务器时间，无效时使用本地时间
                    SystemUtil.saveApkOpenTime(time > 0 ? time : System.currentTimeMillis());
                    if (time > 0) {
                        LogUtil.terminal(LogUtil.LogType.d,null, TAG, "current calibrate time: " + time);
                        ReflectUtil.invokeFunction("cn.thinkingdata.android.ThinkingAnalyticsSDK", "calibrateTime", new Class[]{long.class}, time);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.terminal(LogUtil.LogType.e,null, TAG, "time calibrate error!");
            }
        });

        // Volley policy: a 2500 ms timeout per attempt and up to 2 retries. The backoff multiplier
        // of 1.0 keeps every attempt at 2500 ms. After the last attempt the error listener only
        // logs.
        request.setRetryPolicy(new DefaultRetryPolicy(2500, 2, 1.0F));
        // The request is queued, not sent inline; the method returns before any response.
        NetWorkVolley.getINSTANCE().addRquest(request);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, SDKInterface.CompleteCallBack completeCallBack) {
        // Goes straight to the core and not to super, unlike the other lifecycle overrides here.
        DDSDKCore.getInstance().onActivityResult(requestCode, resultCode, data, completeCallBack);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * These lifecycle overrides only delegate to the superclass. onResume also logs at error level
     * on entry and exit.
     */
    @Override
    public void onResume(Activity activity, SDKInterface.CompleteCallBack completeCallBack) {
        Log.e(TAG, "onResume()：in");
        super.onResume(activity, completeCallBack);
        Log.e(TAG, "onResume()：out");
    }

    @Override
    public void onStart(Activity activity, SDKInterface.CompleteCallBack completeCallBack) {
        super.onStart(activity, completeCallBack);
    }

    @Override
    public void onPause(Activity activity, SDKInterface.CompleteCallBack completeCallBack) {
        super.onPause(activity, completeCallBack);
    }

    @Override
    public void onStop(Activity activity, SDKInterface.CompleteCallBack completeCallBack) {
        super.onStop(activity, completeCallBack);
    }

    @Override
    public void onDestroy(Activity activity, SDKInterface.CompleteCallBack completeCallBack) {
        super.onDestroy(activity, completeCallBack);
    }

    /**
     * 执行登录操作
     *
     * @param loginCallBack
     */
    public void ddOpenLogin(final SDKInterface.LoginCallBack loginCallBack) {
        // Stored before ddLogin starts, because every nested callback reports through this field
        // rather than through the parameter.
        mLoginCallBack = loginCallBack;
        // ddLogin is always started on the UI thread, whatever thread calls ddOpenLogin.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ddLogin(new SDKInternalCallBack.LoginCallBack() {
                    @Override
                    public void succeed(BaseLoginParams loginParams, String extraInfo) {
                        // Branches on the channel's hasLogin. When it is false, the channel's
                        // extraInfo is used directly as session data and persisted without a core
                        // Login call. When it is true, a core Login request is made with the
                        // channel's params.
                        if (!hasLogin()) {
                            ddDoAfterLogin();
                            mSDKCore.setLogin(true);
                            try {
                                // extraInfo must be JSON. If parsing fails, the error is only
                                // printed and the flow still reports success using whatever
                                // session the core holds.
                                mSDKCore.persistUserSession(new JSONObject(extraInfo), loginParams.getChannelUid(), loginParams.getChannelToken());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            DDTGATraceManager.getInstance().userLogin();

                            // For channel ids 8 and 24 only, is_new true in extraInfo sends
                            // new-user events to BI and to TGA with the session's fpid. A missing
                            // is_new counts as false.
                            if (getChannelId() == 8 || getChannelId() == 24) {
                                try {
                                    JSONObject json = new JSONObject(extraInfo);
                                    boolean isNew = false;
                                    if (json.has("is_new")) {
                                        isNew = json.getBoolean("is_new");
                                    }

                                    if (isNew) {
                                        BiTraceManager.getInstance().sendNewUser();
                                        DDTGATraceManager.getInstance().sendNewUser(mSDKCore.getUserSession().getFpid());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            DDSDKCore.getInstance().sendRegistrationToken();
                            // The game receives the core session's fpid and session key, not the
                            // channel uid and token.
                            mLoginCallBack.succeed(mSDKCore.getUserSession().getFpid(), mSDKCore.getUserSession().getSessionKey(), "登录成功");
                        } else {
                            mSDKCore.Login(loginParams, new SDKInterface.LoginCallBack() {
                                @Override
                                public void succeed(String uid, String session, String msg) {
                                    // In this branch the login flag is set before ddDoAfterLogin,
                                    // and the game callback fires before the TGA login event.
                                    mSDKCore.setLogin(true);
                                    ddDoAfterLogin();
                                    mLoginCallBack.succeed(uid, session, msg);
                                    DDTGATraceManager.getInstance().userLogin();
                                }

                                @Override
                                public void failed(String msg) {
                                    // If the core login fails, the SDK's own user login is opened
                                    // as a fallback. Its result, not the original failure message,
                                    // reaches the game, and the login flag stays false even if
                                    // that fallback succeeds.
                                    mSDKCore.setLogin(false);
                                    mSDKCore.openUserLogin(new SDKInterface.OpenUserCallBack() {
                                        @Override
                                        public void succeed(String uid, String session, String msg) {
                                            mLoginCallBack.succeed(uid, session, msg);
                                        }

                                        @Override
                                        public void failed(String msg) {
                                            mLoginCallBack.failed(msg);
                                        }
                                    });
                                }

                                @Override
                                public void cancelled() {
                                    mSDKCore.setLogin(false);
                                    mLoginCallBack.cancelled();
                                }
                            });
                        }
                    }

                    @Override
                    public void failed(String msg) {
                        // Channel failure and cancel both clear the core login flag before telling
                        // the game.
                        mSDKCore.setLogin(false);
                        LogUtil.d(TAG, "ddsdk login failed:" + msg);
                        mLoginCallBack.failed(msg);
                    }

                    @Override
                    public void cancelled() {
                        mSDKCore.setLogin(false);
                        mLoginCallBack.cancelled();
                    }
                });
            }
        });
    }

    /**
     * 打开用户中心
     *
     * @param openUserCallBack
     */
    private void ddOpenUser(final SDKInterface.OpenUserCallBack openUserCallBack) {
        mSDKCore.openUserLogin(openUserCallBack);
    }

    /**
     * 获取 fpId，sessionKey 等参数
     *
     * @return
     */
    public String ddOpenGetUserSession() {

        // Returns the string form of the core's current session; its format comes from
        // UserSession.toString.
        return mSDKCore.getUserSession().toString();
    }

    /**
     * 设置支付回调函数
     *
     * @param payCallBack
     */
    public void ddOpenSetPayCallBack(SDKInterface.PayCallBack payCallBack) {
        mPayCallBack = payCallBack;
    }

    /**
     * @param params
     * @param payCallBack
     */
    public void ddOpenPay(final OrderParams params, SDKInterface.PayCallBack payCallBack) {
        // A null callback keeps the previously set one. Every branch below reports through
        // mPayCallBack.
        if (payCallBack != null) {
            mPayCallBack = payCallBack;
        }

        // Two pre-checks, each showing a toast and failing without contacting the server: first
        // network, then login. Channel 24 skips the login check.
        if (!NetWorkUtil.isNetworkConnected()) {
            showToast("当前网络不可用，请稍后再试");
            mPayCallBack.failed("当前网络不可用，请稍后再试");
        } else if (!DDSDKCore.getInstance().isLogin() && this.getChannelId() != 24) {
            showToast("未登录，请登录后再试");
            mPayCallBack.failed("未登录，请登录后再试");
        } else {
            // The order params and the channel's ddPayExtr value are stored on the core before the
            // order request starts.
            DDSDKCore.getInstance().mDDSdkOrderParams = params;
            DDSDKCore.getInstance().setPayExtra(ddPayExtr());
            // Two stages: mSDKCore.pay creates the order, and its success starts ddPay, the
            // channel payment, with the extra the core returned.
            mSDKCore.pay(params, new SDKInternalCallBack.PayCallBack() {
                @Override
                public void succeed(String orderId, String extra) {
                    // A non-empty order id from the core is written into params, and params are
                    // stored on the core again. An empty id leaves any id the caller set.
                    if (!TextUtils.isEmpty(orderId)) {
                        params.setOrderId(orderId);
                        DDSDKCore.getInstance().mDDSdkOrderParams = params;
                    }

                    ddPay(params, extra, new SDKInterface.PayCallBack() {
                        @Override
                        public void succeed(String orderId, String extra) {
                            // On success the game's own gameExtra replaces the channel's extra
                            // when it is non-empty. For example, gameExtra "g1" and extra "c9"
                            // report "g1". The BI payment event is sent after the game's callback.
                            String throughCargo = params.getGameExtra();
                            String cargo = extra;
                            if (!TextUtils.isEmpty(throughCargo)) {
                                cargo = throughCargo;
                            }

                            mPayCallBack.succeed(orderId, cargo);
                            BiTraceManager.getInstance().sendPayment(params);
                        }

                        @Override
                        public void failed(String msg) {
                            String throughCargo = params.getGameExtra();
                            // Failures are wrapped as JSON so the game gets its pass-through data
                            // back. For example, gameExtra "g1" and msg "timeout" give
                            // {"throught_cargo":"g1","err_msg":"timeout"}. With an empty gameExtra
                            // only err_msg is present.
                            JSONObject cargo = new JSONObject();
                            try {
                                if (!TextUtils.isEmpty(throughCargo)) {
                                    cargo.put("throught_cargo", throughCargo);
                                }

                                cargo.put("err_msg", msg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            mPayCallBack.failed(cargo.toString());
                        }

                        @Override
                        public void cancelled(String msg) {
                            String throughCargo = params.getGameExtra();
                            // Cancellation follows the success rule: a non-empty gameExtra
                            // replaces the channel's message.
                            String cargo = msg;
                            if (!TextUtils.isEmpty(throughCargo)) {
                                cargo = throughCargo;
                            }
                            mPayCallBack.cancelled(cargo);
                        }

                        @Override
                        public void ordered(String orderId) {
                            // ordered is forwarded unchanged, with the channel's order id.
                            mPayCallBack.ordered(orderId);
                        }
                    });
                }

                @Override
                public void failed(String orderId, String msg) {
                    // A failure to create the order uses the same JSON shape as a channel failure.
                    // The orderId given to this callback is not reported.
                    String throughCargo = params.getGameExtra();
                    JSONObject cargo = new JSONObject();
                    try {
                        if (!TextUtils.isEmpty(throughCargo)) {
                            cargo.put("throught_cargo", throughCargo);
                        }

                        cargo.put("err_msg", msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    mPayCallBack.failed(cargo.toString());
                }
            });
        }
    }

    public void ddOpenLogOut() {
        // Logout results go to the init callback, so ddOpenRegisterInitCallBack must have run.
        ddLogOut(new SDKInterface.LogoutCallBack() {
            @Override
            public void succeed() {
                mSDKCore.LogOut();
                mInitCallBack.LogoutSucceed();
            }

            @Override
            public void failed(String msg) {
                mInitCallBack.LogoutFailed(msg);
            }
        });
    }

    /**
     * submit extral info and game server in
     * <p>
     * enum UserInfoType explain:
     * UserInfoType {
     * CREATE_ROLE,             //创建角色信息///（展示时机：创角成功/确定按钮后）
     * LOGIN,                   //登录信息（展示时机：从服务器获取到角色信息）
     * ROLE_LEVEL_CHANGE,       //角色等级变化（展示时机：角色等级变化）
     * EXIST                    //角色退出（展示时机：执行退出游戏方法时）
     * }
     *
     * @param type             see enum UserInfoType
     * @param userInfo         agent info
     * @param completeCallBack call back
     */
    public void ddOpenSubmitUserInfo(DDSdk.UserInfoType type, UserInfo userInfo, final SDKInterface.CompleteCallBack completeCallBack) {

        // The channel always receives the call, even with a null userInfo. The core stores and
        // forwards to third-party SDKs only a non-null one, after the channel call.
        ddSubmitUserInfo(type, userInfo, completeCallBack);
        if (userInfo != null) {
            mSDKCore.setUserInfo(userInfo);
            mSDKCore.reportUserInfoToThirdSDK(userInfo);
        }
    }

    public String ddOpenGetUid() {
        UserSession userSession = mSDKCore.getUserSession();
        // Returns null instead of throwing when the core has no session.
        return userSession != null ? userSession.getFpid() : null;
    }

    public String ddOpenGetToken() {
        UserSession userSession = mSDKCore.getUserSession();
        return userSession != null ? userSession.getSessionKey() : null;
    }

    public boolean ddOpenCheckInit() {
        // Reports only the core flag, which can be true even when the channel init failed.
        return mSDKCore.isDDSdkInited();
    }

    public abstract boolean hasLogin();

    public boolean ddOpenCheckLogin() {
        // Reads the core flag that the login callbacks set, not the channel's hasLogin.
        return mSDKCore.isLogin();
    }

    /**
     * submit data to bi server
     */
    public void ddOpenGameServerIn() {
        // Logs the calling thread id at error level. The null check skips the core call when
        // setApplicationInited never ran.
        Log.e("suiyi", "gameserverin:" + Thread.currentThread().getId());
        if (null != mSDKCore) {
            mSDKCore.gameServerIn();
        }
    }

    /**
     * submit off line to ddsdk bi
     */
    public void ddOpenGameServerOut() {
        if (null != mSDKCore) {
            mSDKCore.gameServerOut();
        }
    }

    /**
     * 向渠道提交用户信息
     */
    public abstract void ddSubmitUserInfo(UserInfoType type, UserInfo userInfo, SDKInterface.CompleteCallBack completeCallBack);


    @Override
    public void onBackPressed(final SDKInterface.ExitCallBack exitCallBack) {
        // Wraps the caller's exit callback and relays both outcomes unchanged.
        ddExit(new SDKInterface.ExitCallBack() {
            @Override
            public void onChannelHasExitView() {
                exitCallBack.onChannelHasExitView();
            }

            @Override
            public void onGameHasExitView() {
                exitCallBack.onGameHasExitView();
            }
        });
    }


    /**
     * 渠道是否有退出框
     *
     * @return 有例如九游，google返回true；没有的返回false
     */
    public abstract boolean channelHasExistView();

    public AppInfo getappInfo() { return mSDKCore.getAppInfo(); }

    /**
     * Shows a full-screen splash from assets for FLASH_TIMER_TIME_MILLISECOND and then reports
     * initSucceed. With no image it reports at once. initSucceed is sent only while the DD SDK is
     * still marked inited. If an exception occurs while building the splash, it is logged, and the
     * splash is skipped with initSucceed sent at once, as without an image.
     */
    private void tryFlash() {
        try {
            // The core's current activity supplies both the configuration and the Dialog context.
            // A null activity throws here, and the catch still reports success.
            final Context context = DDSDKCore.getInstance().getActivity();
            Configuration config = context.getResources().getConfiguration(); //获取横竖屏状态

            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            // getRealMetrics includes the system decoration areas, so the ratio describes the full
            // display.
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
            int screenHeight = displayMetrics.heightPixels;
            int screenWidth = displayMetrics.widthPixels;
            //宽高比
            float wh = new BigDecimal(Double.toString(screenWidth))
                    .divide(new BigDecimal(Double.toString(screenHeight)), 2, BigDecimal.ROUND_HALF_UP).floatValue();
            // wh is width divided by height, rounded half-up to two decimals. For example,
            // 1920x1080 gives 1.78 and 2340x1080 gives 2.17.
            String imageName;
            // For each orientation, a ratio between about 1.7 and 1.8 selects the 16x9 image, and
            // one above 1.8 selects the 18x9 image. Any other ratio, or a missing variant, uses
            // the plain image; e.g. landscape 1.78 selects 16x9 and 2.17 selects 18x9. An
            // undefined orientation uses the plain portrait image.
            if(config.orientation == Configuration.ORIENTATION_PORTRAIT){
                //竖屏
                if(wh < 1.8 && wh > 1.7) {
                    imageName = FLASH_PIC_PORTRAIT_16x9;
                    if(!isFileExists(imageName)) {
                        imageName = FLASH_PIC_PORTRAIT;
                    }
                } else if (wh > 1.8) {
                    imageName = FLASH_PIC_PORTRAIT_18x9;
                    if(!isFileExists(imageName)) {
                        imageName = FLASH_PIC_PORTRAIT;
                    }
                } else {
                    imageName = FLASH_PIC_PORTRAIT;
                }

            } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if(wh < 1.8 && wh > 1.7) {
                    imageName = FLASH_PIC_LANDSCAPE_16x9;
                    if(!isFileExists(imageName)) {
                        imageName = FLASH_PIC_LANDSCAPE;
                    }
                } else if (wh > 1.8) {
                    imageName = FLASH_PIC_LANDSCAPE_18x9;
                    if(!isFileExists(imageName)) {
                        imageName = FLASH_PIC_LANDSCAPE;
                    }
                } else {
                    imageName = FLASH_PIC_LANDSCAPE;
                }

            } else {
                imageName = FLASH_PIC_PORTRAIT;

            }
            LogUtil.terminal(LogUtil.LogType.d,null, TAG, "ddInit call tryFlash :" + imageName);
            // Checked again for the final name, because the plain fallback can be missing too.
            // With no image nothing is shown and the success report is posted to the UI thread.
            boolean isFileExist = isFileExists(imageName);
            LogUtil.terminal(LogUtil.LogType.d,null, TAG, "ddInit call tryFlash :" + isFileExist);
            if(!isFileExist){
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.terminal(LogUtil.LogType.d,null, TAG, "flash failed");
                        reportInitSucceed();
                    }
                });


                return;
            }
            // The image is read from the asset root. An exception while opening or decoding goes
            // to the catch, which still reports success.
            InputStream inputStream = context.getAssets().open(imageName);
            final BitmapDrawable image = new BitmapDrawable(getActivity().getResources(), BitmapFactory.decodeStream(inputStream));
            inputStream.close();
            // A non-cancelable full-screen Dialog with a MATCH_PARENT layout holding the image as
            // its background, so a back press cannot close the splash early.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            LinearLayout linearLayout = new LinearLayout(context);
            //设置宽高填满屏幕，否则会出现两边黑屏的现象
            linearLayout.setBackgroundDrawable(image);
            dialog.setContentView(linearLayout, new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
            dialog.setCancelable(false);
            //设置背景透明
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.show();
            // A one-shot Timer fires on its own thread after 3000 ms. The task cancels the timer
            // to end that thread, then posts the dismissal and success report to the UI thread.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            LogUtil.terminal(LogUtil.LogType.d,null, TAG, "flash finished");
                            reportInitSucceed();
                        }
                    });
                }
            }, FLASH_TIMER_TIME_MILLISECOND);
        } catch (Exception e) {
            LogUtil.terminal(LogUtil.LogType.d,null, TAG, e.getLocalizedMessage());
            reportInitSucceed();
        }
    }

    /**
     * The end of tryFlash on every path: initSucceed goes to the game only while the DD SDK is
     * still marked inited.
     */
    private void reportInitSucceed() {
        if(mSDKCore.isDDSdkInited()){
            mInitCallBack.initSucceed("成功");
        }
    }

    /**
     * Looks only at the top level of the APK assets, comparing each listed name with the trimmed
     * path, so a name inside a subfolder is never found. An IOException counts as missing. Every
     * asset name is logged while scanning.
     */
    private boolean isFileExists(String filePath) {
        boolean isExist = false;
        AssetManager assetManager = DDSDKCore.getInstance().getApplication().getAssets();
        try {
            String[] names = assetManager.list("");
            for (int i = 0; i < names.length; i++) {
                LogUtil.terminal(LogUtil.LogType.d,null, TAG, names[i]);
                if (names[i].equals(filePath.trim())) {
                    System.out.println(filePath + "存在");
                    isExist = true;
                    return isExist;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println(filePath + "不存在");
            return isExist;
        }
        System.out.println(filePath + "不存在");
        return isExist;
    }

    /**
     * display toast msg
     *
     * @param msg
     */
    private void showToast(final String msg) {
        // Posted to the UI thread with the application context, so it can be called from any
        // thread.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DDSDKCore.getInstance().getApplication(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * set login type, you can use the specify login type instead of select diaolog
     *
     * @param loginType
     */
    public void setLoginType(int loginType) {
        // Maps 1 QQ, 2 WECHAT, 3 GUEST, 4 GOOGLE, 5 FACEBOOK, 6 NAVER and 7 MOBILE. Any other
        // number, including 0, restores UI. Subclasses read the result through getLoginType.
        switch (loginType) {
            case 1:
                mLoginType = LoginType.QQ;
                break;
            case 2:
                mLoginType = LoginType.WECHAT;
                break;
            case 3:
                mLoginType = LoginType.GUEST;
                break;
            case 4:
                mLoginType = LoginType.GOOGLE;
                break;
            case 5:
                mLoginType = LoginType.FACEBOOK;
                break;
            case 6:
                mLoginType = LoginType.NAVER;
                break;
            case 7:
                mLoginType = LoginType.MOBILE;
                break;
            default:
                mLoginType = LoginType.UI;
                break;
        }
    }

    public void setProductIds(ArrayList<String> productIds) {
        // Writes the static field, so every instance shares the list, held by reference.
        DDSdk.productIds = productIds;
    }

    public ArrayList<String> getProductIds() {
        return productIds;
    }

    /**
     * True only when mSupportMethods maps methodName to exactly className. For example,
     * {"share":"a.B"} supports ("share","a.B") but not ("share","a.C") or an unknown name.
     */
    public boolean ddOpenIsMethodSupported(String methodName, String className) {
        boolean result = false;
        if (mSupportMethods != null && mSupportMethods.size() > 0) {
            String realMethodClass = mSupportMethods.get(methodName);
            if (realMethodClass != null) {
                if (realMethodClass.equals(className)) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Throws NoSuchMethodException when the pair is unsupported. Otherwise the class is found by
     * name and a new instance is made through its public no-argument constructor on every call.
     * The method is chosen among public methods by name and parameter count only, and the last
     * match wins. Reflection errors are printed and swallowed; a wrong argument type throws
     * IllegalArgumentException to the caller.
     */
    public void ddOpenRunSupportedMethod(String methodName, String className, Object... methodParams) throws NoSuchMethodException {

        if (!ddOpenIsMethodSupported(methodName, className)) {
            throw new NoSuchMethodException("method not support in DDSDK");
        }

        // paramsCount is the argument count plus one and is compared with the parameter count plus
        // one, so only the arity must match. Two arguments give 3, matching a two-parameter
        // method. A null array leaves 0, which no method matches, so nothing runs; calling with no
        // varargs passes an empty array and matches a no-parameter method.
        int paramsCount = 0;
        if (methodParams != null) {
            paramsCount = methodParams.length + 1;
        }

        try {
            Class<?> clazz = Class.forName(className);
            Object instance = clazz.newInstance();
            Method[] methods = clazz.getMethods();
            Method runMethod = null;
            for (Method method : methods) {
                if (method.getName().equals(methodName)) {
                    Class<?>[] params = method.getParameterTypes();
                    if (paramsCount == params.length + 1) {
                        runMethod = method;
                    }
                }
            }
            if (runMethod != null) {
                runMethod.invoke(instance, methodParams);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same support check and lookup as ddOpenRunSupportedMethod, but returns the invoked method's
     * result. Returns null when no method matched, when a reflection error was swallowed, or when
     * the method returns null or is void.
     */
    public Object ddOpenRunSupportedMethodHasReturn(String methodName, String className, Object... methodParams) throws NoSuchMethodException {
        if (!ddOpenIsMethodSupported(methodName, className)) {
            throw new NoSuchMethodException("method not support in DDSDK");
        }

        int paramsCount = 0;
        if (methodParams != null) {
            paramsCount = methodParams.length + 1;
        }

        try {
            Class<?> clazz = Class.forName(className);
            Object instance = clazz.newInstance();
            Method[] methods = clazz.getMethods();
            Method runMethod = null;
            for (Method method : methods) {
                if (method.getName().equals(methodName)) {
                    Class<?>[] params = method.getParameterTypes();
                    if (paramsCount == params.length + 1) {
                        runMethod = method;
                    }
                }
            }
            if (runMethod != null) {
                return runMethod.invoke(instance, methodParams);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same lookup and invocation with no mSupportMethods check, so any public class with a public
     * no-argument constructor can be called. Returns null on no match or a swallowed error.
     */
    public Object ddOpenCallMethodHasReturn(String methodName, String className, Object... methodParams) throws NoSuchMethodException {
        int paramsCount = 0;
        if (methodParams != null) {
            paramsCount = methodParams.length + 1;
        }

        try {
            Class<?> clazz = Class.forName(className);
            Object instance = clazz.newInstance();
            Method[] methods = clazz.getMethods();
            Method runMethod = null;
            for (Method method : methods) {
                if (method.getName().equals(methodName)) {
                    Class<?>[] params = method.getParameterTypes();
                    if (paramsCount == params.length + 1) {
                        runMethod = method;
                    }
                }
            }
            if (runMethod != null) {
                return runMethod.invoke(instance, methodParams);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Void form of ddOpenCallMethodHasReturn, also with no support check. Reflection errors are
     * printed and not rethrown.
     */
    public void ddOpenCallMethod(String methodName, String className, Object... methodParams) throws NoSuchMethodException {
        int paramsCount = 0;
        if (methodParams != null) {
            paramsCount = methodParams.length + 1;
        }

        try {
            Class<?> clazz = Class.forName(className);
            Object instance = clazz.newInstance();
            Method[] methods = clazz.getMethods();
            Method runMethod = null;
            for (Method method : methods) {
                if (method.getName().equals(methodName)) {
                    Class<?>[] params = method.getParameterTypes();
                    if (paramsCount == params.length + 1) {
                        runMethod = method;
                    }
                }
            }
            if (runMethod != null) {
                runMethod.invoke(instance, methodParams);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    public void ddOpenClientFAQs() {
        // The customer-service calls forward to CustomerServiceManager. ddOpenInit calls its init
        // only when a helpshift section exists and PermissionUtil reports the package as
        // available.
        CustomerServiceManager.getInstance().showFAQs();
    }

    public void ddOpenClientConversition() {
        CustomerServiceManager.getInstance().showConversation();
    }

    public void ddOpenClientDelegate(Delegate delegate) {
        CustomerServiceManager.getInstance().setDelegate(delegate);
    }

    public void ddOpenClientRequestUnreadMessageCount() {
        CustomerServiceManager.getInstance().requestUnreadMessageCount(true);
    }

    public void ddOpenRegisterShareCallBack(SDKInterface.ShareResultCallBack shareCallBack) {
        // Overwrites any earlier share callback. The stored callback is static and shared across
        // instances.
        mShareCallBack = shareCallBack;
    }

    /**
     * Static so share results can be delivered without an instance. With no callback registered,
     * the result is only logged and dropped.
     */
    public static void shareResultCallBack(SDKInterface.SharePlatform platformId, SDKInterface.ShareRespType shareRespType) {
        if (mShareCallBack != null) {
            LogUtil.terminal(LogUtil.LogType.d,null, TAG, "share callback is not null");
            mShareCallBack.onResp(platformId, shareRespType);
        } else {
            LogUtil.terminal(LogUtil.LogType.d,null, TAG, "share callback is null");
        }
    }

    protected LoginType getLoginType() {
        // For subclasses; it is UI until setLoginType picks another type.
        return mLoginType;
    }

    /**
     * 获取国际化接口
     *
     * @return the {@link InternationlApi} instance
     */
    public InternationlApi ddOpenInternationalApi() {
        // Delegates to the inherited ddCallInterApi.
        return ddCallInterApi();
    }

    /**
     * This must be called in activity's onCreate
     *
     * @param activity
     */
    @Override
    public void onCreate(Activity activity) {
        // The core receives the activity first. getActivity and tryFlash later read the activity
        // from the core.
        mSDKCore.onCreate(activity);
        super.onCreate(activity);
        String datastr =
                activity.getIntent().getDataString();
        LogUtil.terminal(LogUtil.LogType.e,null, TAG, "datastr:" + datastr);
        // Launch data starting with sdk_check_settings passes the whole string and the activity to
        // VerificationUtils. Other or missing data is only logged.
        if(datastr != null && datastr.startsWith("sdk_check_settings")){
            VerificationUtils.staticCheckStart(datastr, activity);
        }
    }

    public void persistUserSession(JSONObject extraInfo, String channelUid, String channelToken) {
        if (null != mSDKCore) {
            // Skipped silently when the core was never set up; otherwise the same persist step
            // that the login flow uses.
            mSDKCore.persistUserSession(extraInfo, channelUid, channelToken);
        }
    }

    /**
     * open user online monitctor,this can set user off line time and user online time.
     * and send user status info off line,online,
     *
     * @param isOpen : open or close this function 
     */
    public void ddOpenUserOnlineMonitor(boolean isOpen) {
        LogUtil.terminal(LogUtil.LogType.d,null, TAG, "ddOpenUserOnlineMonitor:" + isOpen);
        // Forwards the on/off switch to the core. This method keeps no state of its own.
        mSDKCore.userOnlineMonitor(isOpen);
    }


    /**
     * save idcard verify status 
     *
     * @param status idcard verify status
     */
    public void saveVerifyIdCardStatus(int status){
        LogUtil.terminal(LogUtil.LogType.d,null, TAG, String.format("saveVerifyIdCardStatus:%d", status));
        // Stored in LocalStorageUtils under the key idcard_verify_status.
        LocalStorageUtils.save("idcard_verify_status", status);
    }

    /**
     * save user PI
     *
     * @param pi idcard PI
     */
    public void saveUserIdcardPI(String pi){
        LogUtil.terminal(LogUtil.LogType.d,null, TAG, String.format("saveUserIdcardPI:%s", pi));
        // The value is logged in full, then saved under the key idcard_verify_PI.
        LocalStorageUtils.save("idcard_verify_PI", pi);
    }
}
