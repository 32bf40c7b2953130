/*
 * Routes tracking calls from static entry points to the handler instance that FamilyFarm holds,
 * which forwards them to a TrackingServiceImp. The Kochava, Amazon and Localytics methods have
 * empty bodies, so only the Adjust user id, events, push token and lifecycle calls reach the
 * service. onStart, onStop and onDestroy are skipped when NFFUtils reports no network, while
 * onResume and onPause always go through.
 */
package com.obterex.familyfarm;

import com.obterex.familyfarm.Native.NFFUtils;

public class TrackingServiceHandler {
    /**
     * The mService field initializer runs before this constructor body, so the null it sets is
     * replaced here.
     */
    TrackingServiceHandler() {
        mService = new TrackingServiceImp();
    }

    public native void setMatId(String id);

    public static void setKochavaUserId(String uid) {

    }

    public static void tagKochavaEvent(String e) {

    }

    public static void tagAmazonAnalyticsEvent(String whichEvent) {

    }

    public static void tagLocalyticsEvent(String whichEvent) {

    }

    /**
     * Static entry points need FamilyFarm.sharedInstance().getTrackingHandler() to be non-null
     * when called.
     */
    public static void setAdjustUserId(String uid) {
        FamilyFarm.sharedInstance().getTrackingHandler()._setAdjustUserId(uid);
    }

    public static void onAdjustEvent(String eventToken) {
        FamilyFarm.sharedInstance().getTrackingHandler()._onAdjustEvent(eventToken);
    }

// Instance functions:

    private TrackingService mService = null;

    public void initialize() {
        mService.initialize();
    }

    public String getAdId() {
        return mService.getAdId();
    }

    public void onGetPushToken(String token) {
        mService.onGetPushToken(token);
    }

    private void _setKochavaUserId(String uid) {

    }

    private void _tagKochavaEvent(String e) {

    }

    private void _tagAmazonAnalyticsEvent(String whichEvent) {

    }

    private void _tagLocalyticsEvent(String whichEvent) {

    }

    private void _setAdjustUserId(String uid) {
        mService.onSetUserId(uid);
    }

    private void _onAdjustEvent(String eventToken) {
        mService.onEvent(eventToken);
    }

    /**
     * With no network, the start event is dropped rather than deferred.
     */
    public void onStart() {
        if (!NFFUtils.isNetworkAvailable()) {
            return;
        }
        mService.onStart();
    }

    public void onBackPressed() {

    }

    public void onStop() {
        if (!NFFUtils.isNetworkAvailable()) {
            return;
        }
        mService.onStop();
    }

    public void onResume() {
        mService.onResume();
    }

    public void onPause() {
        mService.onPause();
    }

    public void onDestroy() {
        if (!NFFUtils.isNetworkAvailable()) {
            return;
        }
        mService.onDestroy();
    }
}
