/*
 * Builds and resumes the game activity with Robolectric and initialises FFSWellaZaSDK. Each test
 * then calls NFFUtils helpers and checks their effects through shadows of the alarm manager, the
 * notification manager, dialogs, started activities and the process. The controller and activity
 * set in @Before are shared by the test methods, and one test drives the controller through
 * pause() to reach background-only behaviour. The dialog tests answer each box or alert before
 * showing the next, so that every click acts on the newest dialog.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.obterex.familyfarm.FFSWellaZaSDK;
import com.obterex.familyfarm.FamilyFarm;
import com.obterex.familyfarm.Native.NFFUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystem;

/**
 * The game's helpers that show something or start something: notifications, dialogs, the web
 * view, clipboard and intents, the back key, text measuring.
 */
public class GameUiTest extends AppTest {
    /**
     * Kept so that a test can move the activity through its lifecycle, as pause() does before the
     * background notification.
     */
    private ActivityController<FamilyFarm> controller;
    private FamilyFarm farm;

    @Before
    public void startGame() {
        controller = Robolectric.buildActivity(FamilyFarm.class).setup();
        farm = controller.get();
        FFSWellaZaSDK.init();
        idle();
    }

    private NotificationManager notifications() {
        return (NotificationManager) farm.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Sends the PendingIntent of the earliest scheduled alarm directly, as the alarm manager would
     * when the alarm fires, then idles before any check is made.
     */
    private void fireNextAlarm() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) farm.getSystemService(Context.ALARM_SERVICE));
        alarms.getNextScheduledAlarm().operation.send();
        idle();
    }

    @Test
    public void localNotificationIsPostedOnlyInBackground() throws Exception {
        // The delay is given in seconds as text: "60" becomes an RTC_WAKEUP alarm at the current
        // time plus 60000 ms.
        NFFUtils.scheduleLocalNotifications("60", "Your crops are ready");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) farm.getSystemService(Context.ALARM_SERVICE));
        assertEquals(AlarmManager.RTC_WAKEUP, alarms.peekNextScheduledAlarm().type);
        assertEquals(ShadowSystem.currentTimeMillis() + 60000, alarms.peekNextScheduledAlarm().triggerAtTime);

        // Firing the alarm while the activity is still resumed posts no notification.
        fireNextAlarm();
        assertEquals(0, shadowOf(notifications()).size());

        NFFUtils.scheduleLocalNotificationsNew("120", "The barn is full", "harvest");
        // Pausing the activity first puts the game in the background, so this alarm does post a
        // notification.
        controller.pause();
        fireNextAlarm();
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Family Farm", shadowOf(notification).getContentTitle().toString());
        assertEquals("The barn is full", shadowOf(notification).getContentText().toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(FamilyFarm.class.getName(), tap.getComponent().getClassName());
        // The third argument of scheduleLocalNotificationsNew comes back in the tap intent's
        // LOCAL_MESSAGE_PARAM bundle as noti_type.
        Bundle extras = tap.getBundleExtra("LOCAL_MESSAGE_PARAM");
        assertEquals("harvest", extras.getString("noti_type"));

        // Thirty days in seconds, 2592000, must be checked as a long: 2592000000 ms is larger than
        // the int maximum of about 2.1 billion.
        NFFUtils.scheduleLocalNotifications("2592000", "later");
        assertEquals(ShadowSystem.currentTimeMillis() + 2592000000L, alarms.peekNextScheduledAlarm().triggerAtTime);
        // Cancelling also removes the pending alarm, not only the posted notifications.
        NFFUtils.cancelAndClearNotifications();
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void messageBoxShowsLabelledButtonsAndReportsTheClick() {
        // A button whose label is empty is hidden: here the neutral label is empty, so only the
        // positive and negative buttons show.
        NFFUtils.showMessageBox("Title", "Body", "Cancel", "OK", "", 7, 11L, 22L);
        idle();
        assertEquals(View.VISIBLE, alert().getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.VISIBLE, alert().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.GONE, alert().getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        click(DialogInterface.BUTTON_POSITIVE);
        // This box has an empty label in its fourth argument and the next box has null labels, so
        // each box is answered with a button that still carries a label.
        NFFUtils.showMessageBox("Title", "Body", "Cancel", "", "Later", 8, 1L, 2L);
        idle();
        click(DialogInterface.BUTTON_NEGATIVE);
        NFFUtils.showMessageBox("Title", "Body", null, null, "Later", 9, 1L, 2L);
        idle();
        click(DialogInterface.BUTTON_NEUTRAL);
        // The reported fields are not in argument order: for the first box, the arguments 7, 11
        // and 22 come back as "22 7 1 11", where 1 marks the positive button. The second and third
        // boxes show negative as 0 and neutral as 2.
        assertEquals("onMessageButtonClick 22 7 1 11", Game.calls("onMessageButtonClick").get(0));
        assertEquals("onMessageButtonClick 2 8 0 1", Game.calls("onMessageButtonClick").get(1));
        assertEquals("onMessageButtonClick 2 9 2 1", Game.calls("onMessageButtonClick").get(2));
    }

    @Test
    public void alertsOpenTheUrlOrEndTheGame() {
        // The positive button opens the given address with an ACTION_VIEW intent.
        NFFUtils.likeUsAlert("Like us", "Rate the farm", "https://farm.example/rate", "OK", "No");
        idle();
        click(DialogInterface.BUTTON_POSITIVE);
        Intent opened = shadowOf(farm).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://farm.example/rate", opened.getDataString());

        NFFUtils.internetOff();
        assertEquals("Internet Connectivity Error", shadowOf(alert()).getTitle().toString());
        // The single neutral button of the connectivity error kills the app's own process. The
        // kill record is cleared afterwards, so the second check proves that the
        // installation-error dialog killed it as well.
        click(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        ShadowProcess.clearKilledProcesses();
        NFFUtils.linkError();
        assertEquals("Your Family Farm installation is crashed", shadowOf(alert()).getTitle().toString());
        click(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void webViewOverlayAtThePlaceAndSize() {
        // The arguments are left, top, width and height, applied as the WebView's margins and size
        // inside an overlay LinearLayout that is added last to the content view.
        NFFUtils.openWebView("https://farm.example/news", 10, 20, 300, 200);
        idle();
        ViewGroup content = farm.findViewById(android.R.id.content);
        LinearLayout overlay = (LinearLayout) content.getChildAt(content.getChildCount() - 1);
        WebView web = (WebView) overlay.getChildAt(0);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) web.getLayoutParams();
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertEquals(300, params.width);
        assertEquals(200, params.height);
        assertEquals("https://farm.example/news", shadowOf(web).getLastLoadedUrl());
        assertEquals(Color.WHITE, shadowOf(web).getBackgroundColor());
        // A progress bar sits beside the WebView in the same overlay.
        assertTrue(overlay.getChildAt(1) instanceof ProgressBar);

        // Destroying empties the overlay rather than detaching it, so the same layout reference
        // now shows zero children.
        NFFUtils.destroyWebView();
        idle();
        assertEquals(0, overlay.getChildCount());
    }

    @Test
    public void clipboardAndTheIntentsItStarts() {
        // An empty clipboard reads as the empty string, not null.
        assertEquals("", NFFUtils.getClipBoardText());
        NFFUtils.copyToClipBoard("farm code 42");
        idle();
        assertEquals("farm code 42", NFFUtils.getClipBoardText());

        assertTrue(NFFUtils.openURL("https://farm.example/help?q=1"));
        assertEquals("https://farm.example/help?q=1", shadowOf(farm).getNextStartedActivity().getDataString());
        // openURL reports false for text it cannot open, instead of throwing.
        assertFalse(NFFUtils.openURL("not a url"));

        assertTrue(NFFUtils.sendEmail("Hi", "Body", "farmer@farm.example"));
        Intent email = shadowOf(farm).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("farmer@farm.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hi", email.getStringExtra(Intent.EXTRA_SUBJECT));

        // Without the telephony feature, sendSMS returns false. With the feature, it starts an
        // "sms:" intent that carries the text as sms_body.
        shadowOf(farm.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        assertFalse(NFFUtils.sendSMS("join me"));
        shadowOf(farm.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        assertTrue(NFFUtils.sendSMS("join me"));
        Intent sms = shadowOf(farm).getNextStartedActivity();
        assertEquals("sms:", sms.getDataString());
        assertEquals("join me", sms.getStringExtra("sms_body"));

        NFFUtils.gotoAppMarket();
        // The market link ends with the app's package name.
        assertEquals("market://details?id=com.obterex.familyfarm", shadowOf(farm).getNextStartedActivity().getDataString());
    }

    @Test
    public void backKeyShowsTheGamesExitWindowWhichQuits() {
        // The back key shows a dialog whose positive button finishes the activity.
        NFFUtils.onKeyBackDown();
        idle();
        assertNotNull(alert());
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(farm.isFinishing());
    }

    @Test
    public void textIsMeasuredWithTheEngineHelpers() {
        // getActualContentSize takes the text, font name, size and maximum width, where "0" means
        // no limit. It returns "width+height", and width() and height() split that at the plus
        // sign.
        int line = height(NFFUtils.getActualContentSize("Hello", "Arial", "20", "0"));
        // Every line, including the empty one in the middle, adds one line height: three lines
        // give three times the single-line height.
        assertEquals(3 * line, height(NFFUtils.getActualContentSize("Hello\n\nWorld", "Arial", "20", "0")));
        float width = width(NFFUtils.getActualContentSize("Hello World", "Arial", "20", "0"));
        // Half the unwrapped width plus one forces "Hello World" to wrap. For example, a width of
        // 100 gives a limit of 51, so at least two lines must each fit within 51.
        int maxWidth = (int) (width / 2) + 1;
        String wrapped = NFFUtils.getActualContentSize("Hello World", "Arial", "20", String.valueOf(maxWidth));
        assertTrue(height(wrapped) >= 2 * line);
        assertTrue(width(wrapped) <= maxWidth);
    }

    private static float width(String size) {
        // The width can have a fraction and is parsed as a float; the height is parsed as an int,
        // so a fractional height would throw NumberFormatException.
        return Float.parseFloat(size.split("\\+")[0]);
    }

    private static int height(String size) {
        return Integer.parseInt(size.split("\\+")[1]);
    }
}
