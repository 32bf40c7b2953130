/*
 * Abstract per-platform backend behind the static FFSWellaZaSDK facade. Subclasses must implement
 * init, rumLogEvent and traceServiceMonitoring. Every other call has a default: actions do
 * nothing, isLoggedIn returns false, getChannelId returns -1, and the name and user info getters
 * return an empty string. The class also defines the public result codes 0 to 24 for login, init,
 * logout, purchase, privacy, account, guest, real-name, minor and trial events. It keeps the
 * owning SDK and the current login type for subclasses to use.
 */
package com.obterex.familyfarm;

/**
 * function for different platform,
 * need override when APK need publish to the different platform.
 */

public abstract class FFSWellaZaService {
    protected static final String TAG                       = "FFSWellaZaService";
    /**
     * Login type codes 1 to 3; the initial mLoginType of 0 matches none of them.
     */
    protected static final int kLoginTypeQQ                 = 1;
    protected static final int kLoginTypeWechat             = 2;
    protected static final int kLoginTypeGuest              = 3;
    /**
     * Channel ids that subclasses can return from getChannelId; both differ from the default of
     * -1.
     */
    protected static final int kOfficialChannelId           = 8;
    protected static final int kHuaweiChannelId             = 1;

    /**
     * Result codes run in sequence from 0 to 24 with no gaps, and unlike the login and channel
     * constants above they are public.
     */
    public static final int kLoginSucceed                   = 0;
    public static final int kLoginFailed                    = 1;
    public static final int kLoginCanceled                  = 2;
    public static final int kInitSucceed                    = 3;
    public static final int kInitFailed                     = 4;
    public static final int kLogOutSucceed                  = 5;
    public static final int kLogOutFailed                   = 6;//登出失败
    public static final int kSwitchAccount                  = 7;//切换账号
    public static final int kPurchaseSucceed                = 8;//支付成功
    public static final int kPurchaseFailed                 = 9;//支付失败
    public static final int kPurchaseCanceled               = 10;//支付被取消
    public static final int kPurchaseOrdered                = 11;//支付下单
    public static final int kPurchaseParamError             = 12;//支付参数错误
    public static final int kAcceptPrivacyAndTerms          = 13;//同意隐私协议
    public static final int kRejectPrivacyAndTerms          = 14;//拒绝隐私协议
    public static final int kUserAccountBind                = 15;//用户绑定账号
    public static final int kUserAccountSwitch              = 16;//用户切换账号
    public static final int kUserAccountBindSucceed         = 17;//用户绑定账号成功
    public static final int kGuestLimitTimeEnd              = 18;//游客限制时间结束
    public static final int kNeedRealNameAuth               = 19;//需要实名认证
    public static final int kRealNameAuthSucceed            = 20;//实名认证成功
    public static final int kMinorOnlineRestrictions        = 21;//未成年人限制上线
    public static final int kTrialTimeOut                   = 22;//试玩体验时长到期
    public static final int kIssueOrderSucceed              = 23;//发货成功,回传orderId
    public static final int kIssueOrderFailed               = 24;//发货失败，回传orderId

    /**
     * Set by the package-private constructor, so only subclasses in this package can be created.
     */
    protected FFSWellaZaSDK mSdk       = null;
    /**
     * Stays 0 until a subclass's setLoginType stores a value, because the default setLoginType
     * ignores its argument.
     */
    protected int mLoginType    = 0;//登录类型
    FFSWellaZaService(FFSWellaZaSDK sdk) {
        mSdk = sdk;
    }

    /**
     * Subclasses must implement these three methods; every method after them has a default body.
     */
    public abstract void rumLogEvent(String event, String log, String eventData);
    public abstract void traceServiceMonitoring(String module, String action, String msg, int status, int gameLevel, int gameEnergy);
    public abstract void init();
    public void logUserLogin(String userId) {}
    public void setGuid(String guid) {}
    public void setLoginType(int type) {}
    public void login(){}
    public boolean isLoggedIn(){return false;}
    public void logout(){}
    public int getChannelId() {return -1;}
    public String getChannelName(){return "";}
    public String getUserInfo(){return "";}
    public void doPurchase(String objectId){}
    public void showPrivacyWindow() {}
    public void showUserServiceWindow() {}
    public void showUserCenter() {}
    public void showGuestLimitedWindow() {}
    public void showRealNameAutWindow() {}
    public void onMinorOnlineRestrictionsCloseGame() {}
    public void onTrialTimeOutShowLogin(){}
    public void loadProducts(int[] productIDs) {}
}
