/*
 * Static facade over a lazily created singleton. Each public static method calls getInstance, then
 * getService, which builds one FFSWellaZaServiceImp bound to this SDK, and passes its arguments
 * straight to the service. rumLogEvent is the only method that changes an argument: it replaces a
 * null eventData with an empty string. onResponse is an instance method implemented in native
 * code; the service holds this SDK as mSdk, so that reference gives it a way to reach onResponse.
 */
package com.obterex.familyfarm;

/**
 * 点点渠道Game服务
 */

public class FFSWellaZaSDK {
    /**
     * Assigned only in getInstance, on the first call; later calls return the same object.
     */
    protected static FFSWellaZaSDK mInstance       = null;
    private FFSWellaZaService      mService        = null;

    /**
     * Package-private, so code outside this package goes through getInstance.
     */
    FFSWellaZaSDK() {

    }

    public static FFSWellaZaSDK getInstance(){
        if (mInstance == null) {
            mInstance = new FFSWellaZaSDK();
        }
        return mInstance;
    }

    /**
     * Always returns the same FFSWellaZaServiceImp for this SDK instance, creating it on first
     * use.
     */
    FFSWellaZaService getService(){
        // The service is built on first use and passed this SDK, which it stores as mSdk.
        if (mService == null) {
            mService = new FFSWellaZaServiceImp(this);
        }
        return mService;
    }

    public static void init(){
        FFSWellaZaSDK.getInstance().getService().init();
    }

    public static void traceServiceMonitoring(String module, String action, String msg, int status, int gameLevel, int gameEnergy){
        FFSWellaZaSDK.getInstance().getService().traceServiceMonitoring(module,action,msg,status,gameLevel,gameEnergy);
    }

    public static void rumLogEvent(String event, String log, String eventData){
        // A null eventData is sent on as "", so the service never receives null for it through
        // this path.
        if (eventData == null) {
            eventData = "";
        }
        FFSWellaZaSDK.getInstance().getService().rumLogEvent(event,log,eventData);
    }

    public static void logUserLogin(String userId) {
        FFSWellaZaSDK.getInstance().getService().logUserLogin(userId);
    }

    /**
     * Implemented in native code; code and successful describe a result, for example one of the k*
     * codes in FFSWellaZaService.
     */
    native public void onResponse(int code, boolean successful, String message);

    public static void setLoginType(int loginType){
        FFSWellaZaSDK.getInstance().getService().setLoginType(loginType);
    }

    public static void login(){
        FFSWellaZaSDK.getInstance().getService().login();
    }

    public static boolean isLoggedIn(){
        return FFSWellaZaSDK.getInstance().getService().isLoggedIn();
    }

    public static void logout(){
        FFSWellaZaSDK.getInstance().getService().logout();
    }

    /**
     * The default FFSWellaZaService implementation returns -1.
     */
    public static int getChannelId(){
        return FFSWellaZaSDK.getInstance().getService().getChannelId();
    }

    public static String getChannelName(){
        return FFSWellaZaSDK.getInstance().getService().getChannelName();
    }

    public static String getUserInfo(){
        return FFSWellaZaSDK.getInstance().getService().getUserInfo();
    }

    public static void doPurchase(String objectId){
        FFSWellaZaSDK.getInstance().getService().doPurchase(objectId);
    }

    public static void showPrivacyWindow(){
        FFSWellaZaSDK.getInstance().getService().showPrivacyWindow();
    }

    public static void showUserServiceWindow(){
        FFSWellaZaSDK.getInstance().getService().showUserServiceWindow();
    }

    public static void showUserCenter() {
        FFSWellaZaSDK.getInstance().getService().showUserCenter();
    }

    public static void showGuestLimitedWindow() {
        FFSWellaZaSDK.getInstance().getService().showGuestLimitedWindow();
    }

    public static void showRealNameAutWindow(){
        FFSWellaZaSDK.getInstance().getService().showRealNameAutWindow();
    }

    public static void onMinorOnlineRestrictionsCloseGame() {
        FFSWellaZaSDK.getInstance().getService().onMinorOnlineRestrictionsCloseGame();
    }

    public static void onTrialTimeOutShowLogin(){
        FFSWellaZaSDK.getInstance().getService().onTrialTimeOutShowLogin();
    }

    /**
     * The guid is passed unchanged; the default service ignores it.
     */
    public static void setGuid(String guid) { FFSWellaZaSDK.getInstance().getService().setGuid(guid);}

    /**
     * The array is passed as is, without a copy; the default service ignores it.
     */
    public static void loadProducts(int[] productIDs) {
        FFSWellaZaSDK.getInstance().getService().loadProducts(productIDs);
    }
}
