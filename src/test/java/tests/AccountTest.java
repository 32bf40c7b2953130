/*
 * Drives the game-facing FFSWellaZaSDK calls against ServerApp's server and checks the onResponse
 * codes the game is sent. Codes 0 to 2 cover login, 5 and 6 logout, 8 to 12 purchase, 13 and 14
 * the agreements, 7 and 17 the user center, 18 to 21 the guest-limit and real-name windows, and 23
 * and 24 orders left from earlier. Channel dialogs are answered with click, and ObterexSdk.setPaid
 * decides whether a confirmed payment counts as paid. Each recorded call reads "onResponse <code>
 * <true|false> <payload>", and last picks the newest one that matches.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.obterex.familyfarm.FFSWellaZaSDK;
import com.obterex.sdk.ObterexSdk;
import com.wellaza.sdk.core.collection.rum.DDRumManager;
import com.wellaza.sdk.core.openApi.DDSdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import sdkserver.SdkServer;

/**
 * The game's account, purchase and channel-window jobs, called on FFSWellaZaSDK as the native game
 * calls them.
 */
@Config(application = ServerApp.class)
public class AccountTest extends AppTest {
    /**
     * serverId is the only number in the purchase; AccountRulesTest shows that a string there is
     * rejected.
     */
    static final String PURCHASE = "{\"orderId\":\"o-1\",\"price\":\"600\",\"serverId\":1,\"productId\":\"p1\","
            + "\"productName\":\"钻石\",\"productDesc\":\"60钻石\",\"through_cargo\":\"cargo-1\",\"balance\":\"10\","
            + "\"vipLv\":\"1\",\"lv\":\"20\",\"userId\":\"u-1\"}";

    @Before
    public void startGame() {
        // Every test starts with payments unpaid; the tests that need a paid order set it
        // themselves.
        ObterexSdk.setPaid(false);
        launchGame();
        // From here on the SDK's requests go to ServerApp's server, where the tests inspect them.
        ServerApp.pointAtServer();
        // The guid becomes the guest account's channel uid, as guestLoginGivesTheAccount checks.
        FFSWellaZaSDK.setGuid("device-guid");
    }

    /**
     * Logs in with the login type and confirms the channel's sign-in dialog.
     */
    static void signIn(int loginType) {
        FFSWellaZaSDK.setLoginType(loginType);
        FFSWellaZaSDK.login();
        // idle lets the posted channel dialog appear before it is clicked.
        idle();
        click(DialogInterface.BUTTON_POSITIVE);
    }

    static String last(String prefix) {
        java.util.List<String> calls = Game.calls(prefix);
        // Failing here names the prefix, rather than ending in an index error on an empty list.
        assertFalse("no " + prefix, calls.isEmpty());
        return calls.get(calls.size() - 1);
    }

    @Test
    public void guestLoginGivesTheAccount() throws Exception {
        signIn(3);

        // The payload after the prefix is the login JSON: its channelId is the fpid and its token
        // the session key that getUserInfo reports.
        JSONObject login = new JSONObject(last("onResponse 0 true ").substring("onResponse 0 true ".length()));
        JSONObject session = new JSONObject(FFSWellaZaSDK.getUserInfo());
        assertEquals("obterex", login.getString("channelName"));
        assertEquals(session.getString("fpid"), login.getString("channelId"));
        assertEquals(session.getString("session_key"), login.getString("token"));
        assertEquals("device-guid", session.getString("channel_uid"));
        assertTrue(FFSWellaZaSDK.isLoggedIn());
        assertEquals(8, FFSWellaZaSDK.getChannelId());
        assertEquals("obterex", FFSWellaZaSDK.getChannelName());
        // Login also tries to send a push token and logs that none is set.
        assertTrue(logged("🍺[centuryGame]🍺-ddOneSDK--DDSDKCore", "sendRegistrationToken push token is null"));

        // a second sign-in of the same account is not new (the analytics client sends in order)
        FFSWellaZaSDK.setGuid("returning-guid");
        signIn(3);
        signIn(3);
        FFSWellaZaSDK.logUserLogin("u-1");
        String fpid = new JSONObject(FFSWellaZaSDK.getUserInfo()).getString("fpid");
        // Events reach the server asynchronously, so waitFor polls until session_start has been
        // counted once for this account.
        waitFor(() -> analytics("session_start", fpid) == 1);
        assertEquals(1, analytics("new_user", fpid));
    }

    /**
     * How many analytics events of this name the server received for the account.
     */
    static int analytics(String event, String fpid) {
        int count = 0;
        try {
            // RumTgaTest.analytics gives the track events of this name; only those whose
            // #account_id is this fpid are counted.
            for (JSONObject data : RumTgaTest.analytics("track", event)) {
                count += fpid.equals(data.optString("#account_id")) ? 1 : 0;
            }
        } catch (Exception e) {
            // Wrapping lets the helper run inside the BooleanSupplier lambdas of waitFor, which
            // cannot throw checked exceptions.
            throw new AssertionError(e);
        }
        return count;
    }

    @Test
    public void qqLoginSignsInAsGuestThenBinds() {
        signIn(1);
        // Login type 1 sends no login response after the first dialog; a second dialog must be
        // confirmed too, after which response 0 succeeds with an empty payload.
        assertTrue(Game.calls("onResponse 0").isEmpty());
        assertTrue(ShadowAlertDialog.getShownDialogs().size() >= 2);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("onResponse 0 true ", last("onResponse 0"));

        signIn(2);
        // Cancelling the dialog for login type 2 gives a failed response 1; a later
        // onBindOrLoginError from the channel gives a failed response 1 again, with a different
        // message.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("onResponse 1 false 取消绑定微信", last("onResponse 1"));
        ObterexSdk.channelCallBack().commonCallBack("{\"type\":\"onBindOrLoginError\"}");
        assertEquals("onResponse 1 false 登录失败", last("onResponse 1"));
    }

    @Test
    public void cancelledLoginGivesCode2() {
        FFSWellaZaSDK.setLoginType(3);
        FFSWellaZaSDK.login();
        idle();
        click(DialogInterface.BUTTON_NEGATIVE);
        // Cancelling gives response 2 with an empty payload and leaves the user logged out.
        assertEquals("onResponse 2 false ", last("onResponse 2"));
        assertFalse(FFSWellaZaSDK.isLoggedIn());
    }

    @Test
    public void logoutAndTrialTimeOut() {
        signIn(3);
        FFSWellaZaSDK.logout();
        assertEquals("onResponse 5 true ", last("onResponse 5"));
        assertFalse(FFSWellaZaSDK.isLoggedIn());
        // A second logout while already logged out answers code 6 with a message instead of code
        // 5.
        FFSWellaZaSDK.logout();
        assertEquals("onResponse 6 true 未登录", last("onResponse 6"));

        signIn(3);
        // Calls are cleared so the list below holds only what the trial timeout sends: two logout
        // responses and no other response.
        Game.calls.clear();
        FFSWellaZaSDK.onTrialTimeOutShowLogin();
        assertEquals(Arrays.asList("onResponse 5 true ", "onResponse 5 true "), Game.calls("onResponse"));
        assertFalse(FFSWellaZaSDK.isLoggedIn());
    }

    @Test
    public void purchaseIsOrderedThenUnpaidPaidOrCancelled() {
        signIn(3);
        FFSWellaZaSDK.doPurchase(PURCHASE);
        // The ordered response carries an order id beginning "OB"; confirming while unpaid then
        // gives response 9 with ERROR_UNPAID.
        assertTrue(last("onResponse 11 true ").startsWith("onResponse 11 true OB"));
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("onResponse 9 false " + ObterexSdk.ERROR_UNPAID, last("onResponse 9"));

        FFSWellaZaSDK.doPurchase(PURCHASE);
        // Cancelling the payment gives response 10 with the purchase's through_cargo value.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("onResponse 10 false cargo-1", last("onResponse 10"));

        // a paid purchase is traced to BI, a core event: the game's user login enters the game server
        FFSWellaZaSDK.logUserLogin("u-1");
        ObterexSdk.setPaid(true);
        FFSWellaZaSDK.doPurchase(PURCHASE);
        click(DialogInterface.BUTTON_POSITIVE);
        // A paid order answers code 8 with JSON whose msg is the through_cargo value.
        assertTrue(last("onResponse 8 true ").endsWith("\"msg\":\"cargo-1\"}"));

        // A purchase JSON with only orderId is rejected with response 12 and an empty payload.
        FFSWellaZaSDK.doPurchase("{\"orderId\":\"o-2\"}");
        assertEquals("onResponse 12 false ", last("onResponse 12"));
    }

    @Test
    public void purchaseWhenLoggedOutFails() {
        signIn(3);
        FFSWellaZaSDK.logout();
        FFSWellaZaSDK.doPurchase(PURCHASE);
        // idle lets any queued reply arrive; the failure is code 9 with a message, and no order is
        // made, so there is no response 11.
        idle();
        assertEquals("onResponse 9 false 未登录，请登录后再试", last("onResponse 9"));
        assertTrue(Game.calls("onResponse 11").isEmpty());
    }

    @Test
    public void unfinishedPaymentsAreReportedAtTheNextLogin() {
        signIn(3);
        FFSWellaZaSDK.doPurchase(PURCHASE);
        click(DialogInterface.BUTTON_POSITIVE);
        // The order id is the text after the code 11 prefix, matched later in the next login's
        // report.
        String order = last("onResponse 11").substring("onResponse 11 true ".length());
        signIn(3);
        // An order left unpaid is listed under code 24 at the next login.
        assertTrue(last("onResponse 24 true ").contains(order));

        FFSWellaZaSDK.doPurchase(PURCHASE);
        click(DialogInterface.BUTTON_POSITIVE);
        order = last("onResponse 11").substring("onResponse 11 true ".length());
        ObterexSdk.setPaid(true);
        // Paid is set before the next login, so this left-over order is reported under code 23
        // instead.
        signIn(3);
        assertTrue(last("onResponse 23 true ").contains(order));
    }

    @Test
    public void agreementWindows() {
        FFSWellaZaSDK.showPrivacyWindow();
        idle();
        click(DialogInterface.BUTTON_POSITIVE);
        // The privacy window answers code 13 when confirmed; the user service window answers code
        // 14 even when cancelled.
        assertEquals(1, Game.calls("onResponse 13 true").size());
        FFSWellaZaSDK.showUserServiceWindow();
        idle();
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, Game.calls("onResponse 14 true").size());
    }

    @Test
    public void userCenterBindsSwitchesAndForcesLogout() throws Exception {
        signIn(3);
        String before = new JSONObject(FFSWellaZaSDK.getUserInfo()).getString("fpid");

        FFSWellaZaSDK.showUserCenter();
        idle();
        // Item 0 of the user center list binds (code 17), item 1 switches to another account (code
        // 7) and item 2 logs out (code 5).
        shadowOfLatest().clickOnItem(0);
        idle();
        assertEquals("onResponse 17 true 绑定成功", last("onResponse 17"));

        FFSWellaZaSDK.showUserCenter();
        idle();
        shadowOfLatest().clickOnItem(1);
        // The switch answers from another thread, so waitFor keeps running the looper until code 7
        // arrives.
        waitFor(() -> !Game.calls("onResponse 7").isEmpty());
        JSONObject switched = new JSONObject(last("onResponse 7 true ").substring("onResponse 7 true ".length()));
        assertEquals(new JSONObject(FFSWellaZaSDK.getUserInfo()).getString("fpid"), switched.getString("uid"));
        // The switched uid is the session's new fpid and differs from the one before.
        assertFalse(before.equals(switched.getString("uid")));

        FFSWellaZaSDK.showUserCenter();
        idle();
        shadowOfLatest().clickOnItem(2);
        idle();
        assertEquals("onResponse 5 true ", last("onResponse 5"));
        assertFalse(FFSWellaZaSDK.isLoggedIn());
    }

    @Test
    public void guestLimitAndRealNameWindows() {
        FFSWellaZaSDK.showGuestLimitedWindow();
        idle();
        // The guest-limit window answers code 18; the real-name window answers 19 on cancel, 20 on
        // confirm, and a failed 21 with 1001 on the neutral button.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, Game.calls("onResponse 18 true").size());

        FFSWellaZaSDK.showRealNameAutWindow();
        idle();
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, Game.calls("onResponse 19 true").size());
        FFSWellaZaSDK.showRealNameAutWindow();
        idle();
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, Game.calls("onResponse 20 true").size());
        FFSWellaZaSDK.showRealNameAutWindow();
        idle();
        click(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("onResponse 21 false 1001", last("onResponse 21"));
    }

    @Test
    public void productIdsAreHandedToTheSdk() {
        FFSWellaZaSDK.loadProducts(new int[]{1001, 1002});
        // The int ids come back as strings, in the order given.
        assertEquals(Arrays.asList("1001", "1002"), DDSdk.getInstance().getProductIds());
    }

    @Test
    public void rumLogAndServiceMonitoringReachTheRumQueue() {
        // A null third argument is sent as an empty "module" string.
        FFSWellaZaSDK.rumLogEvent("ANR", "slow frame", null);
        FFSWellaZaSDK.traceServiceMonitoring("shop", "buy", "POST", 200, 3, 4);
        // flush sends the queued RUM events now; waitFor then polls the server until the service
        // monitoring event arrives.
        DDRumManager.getInstance().flush();
        waitFor(() -> received(SdkServer.RUM, "\"service_name\":\"shop\""));
        assertTrue(received(SdkServer.RUM, "\"event\":\"ANR\""));
        assertTrue(received(SdkServer.RUM, "\"log\":\"slow frame\""));
        assertTrue(received(SdkServer.RUM, "\"module\":\"\""));
    }

    private static org.robolectric.shadows.ShadowAlertDialog shadowOfLatest() {
        // The shadow gives clickOnItem for the list items of the user center.
        return org.robolectric.Shadows.shadowOf(alert());
    }
}
