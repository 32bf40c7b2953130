/*
 * Each test launches the game, clears ObterexSdk's paid flag, names the Unity object, inits
 * through DDSdkUnityWrapper and sets a guid through ddOpenRunSupportedMethod, so every test begins
 * logged out. Calls then go in through the wrapper's static methods. What each call sends back to
 * Unity is read per method name with unity and last. The tests cover login and account changes,
 * paying, user data and queries, and the data collectors, which are read back from BiTest's event
 * lists and the requests SdkServer received.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.obterex.sdk.ObterexSdk;
import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.collection.BiTraceManager;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import sdkserver.SdkServer;

/**
 * The bridge for Unity games: each result goes back to Unity through UnitySendMessage.
 */
@Config(application = ServerApp.class)
public class UnityTest extends AppTest {
    /**
     * A full pay request. Its through_cargo comes back in pay results, as throught_cargo on
     * failure and as msg on success, and its productId p1 reappears in the collected payment
     * event.
     */
    static final String ORDER = "{\"orderNum\":\"u-1\",\"amount\":\"600\",\"appserverid\":1,\"exchangeRate\":10,"
            + "\"productId\":\"p1\",\"productCount\":1,\"productName\":\"gems\",\"productDesc\":\"60 gems\","
            + "\"through_cargo\":\"cargo-u\",\"balance\":\"0\",\"vip\":\"1\",\"lv\":\"3\",\"partyName\":\"\","
            + "\"roleName\":\"Ann\",\"roleId\":\"r1\",\"serverName\":\"s1\",\"company\":\"c\",\"currencyName\":\"RC\"}";

    @Before
    public void startUnityGame() {
        launch();
        // The flag is static, so it is set here to keep one test's paid state out of the next.
        ObterexSdk.setPaid(false);
        DDSdkUnityWrapper.setGameObject("unity");
        DDSdkUnityWrapper.ddOpenSDKInit();
        idle();
        ServerApp.pointAtServer();
        // Names the method, then the class to run it on, then its arguments: here setGuid on
        // ObterexSdk with unity-guid.
        DDSdkUnityWrapper.ddOpenRunSupportedMethod("setGuid", ObterexSdk.class.getName(), "unity-guid");
    }

    /**
     * Fails with the method's name when Unity got nothing from it; otherwise gives the newest
     * message.
     */
    private static String last(String method) {
        List<String> messages = unity(method);
        assertFalse("nothing sent to " + method, messages.isEmpty());
        return messages.get(messages.size() - 1);
    }

    /**
     * The positive button confirms the login dialog; initLoginLogoutSwitchAndCommonCallBack uses
     * the negative one to cancel it.
     */
    private static void login() {
        DDSdkUnityWrapper.ddOpenSDKLogin();
        idle();
        click(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void initLoginLogoutSwitchAndCommonCallBack() throws Exception {
        assertEquals("成功", last("onDDSdkInitSuccess"));

        DDSdkUnityWrapper.ddOpenSDKLogin();
        idle();
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("cannel", last("onDDSdkLoginCancel"));
        // Paying after the cancel fails, since no one is logged in.
        DDSdkUnityWrapper.ddOpenSDKPay(ORDER);
        idle();
        assertEquals("未登录，请登录后再试", last("onDDSdkPayFail"));

        login();
        JSONObject session = new JSONObject(last("onDDSdkLoginSuccess"));
        assertEquals(DDSdkUnityWrapper.ddOpenSDKGetUid(), session.getString("fpid"));
        assertEquals(DDSdkUnityWrapper.ddOpenSDKGetToken(), session.getString("sessionKey"));

        // The switch is reported later, hence waitFor rather than a single idle.
        ObterexSdk.channelCallBack().switchAccount(true, "wx-user", "wx-token", "switch");
        waitFor(() -> !unity("onDDSdkSwitchAccount").isEmpty());
        JSONObject switched = new JSONObject(last("onDDSdkSwitchAccount"));
        assertTrue(switched.getBoolean("isSuccess"));
        assertEquals(DDSdkUnityWrapper.ddOpenSDKGetUid(), switched.getString("fpid"));

        DDSdkUnityWrapper.ddOpenRunSupportedMethod("showPrivacyWindow", ObterexSdk.class.getName());
        idle();
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("{\"type\":\"onProtocolAgree\"}", last("onDDSdkCommonCallBack"));

        // The first logout succeeds with an empty message; the second fails because the first
        // ended the login.
        DDSdkUnityWrapper.ddOpenSDKLogout();
        assertEquals("", last("onDDSdkLogoutSuccess"));
        DDSdkUnityWrapper.ddOpenSDKLogout();
        assertEquals("未登录", last("onDDSdkLogoutFailed"));
    }

    @Test
    public void payIsOrderedThenFailsUnpaidOrSucceedsWhenPaid() throws Exception {
        login();
        DDSdkUnityWrapper.ddOpenSDKPay(ORDER);
        idle();
        // The order number reaches Unity before the pay dialog is confirmed.
        assertTrue(last("onDDSdkPayOrdered").startsWith("OB"));
        click(DialogInterface.BUTTON_POSITIVE);
        JSONObject failure = new JSONObject(last("onDDSdkPayFail"));
        assertEquals("cargo-u", failure.getString("throught_cargo"));
        // err_msg holds a JSON text of its own, which is parsed again to get errorCode.
        assertEquals(ObterexSdk.ERROR_UNPAID, new JSONObject(failure.getString("err_msg")).getInt("errorCode"));

        DDSdkUnityWrapper.ddOpenSDKGameServerIn();
        ObterexSdk.setPaid(true);
        DDSdkUnityWrapper.ddOpenSDKPay(ORDER);
        idle();
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("cargo-u", new JSONObject(last("onDDSdkPaySuccess")).getString("msg"));

        // An order without amount fails at once, before any dialog, with org.json's message for a
        // missing key.
        DDSdkUnityWrapper.ddOpenSDKPay("{\"orderNum\":\"u-2\"}");
        assertEquals("No value for amount", last("onDDSdkPayFail"));
    }

    @Test
    public void userInfoExitProductsAndQueries() throws Exception {
        login();
        DDSdkUnityWrapper.ddOpenSDKSubmitUserInfo(2, HelpDeskTest.USER);
        assertEquals("success", last("onDDSDKComplete"));
        assertEquals("r-42", DDSDKCore.getInstance().getUserInfo().getRoleId());
        // Submitting again as type 3 is checked through the log line it writes.
        DDSdkUnityWrapper.ddOpenSDKSubmitUserInfo(3, HelpDeskTest.USER);
        assertTrue(logged("ObterexSdk", "user info EXIST"));

        DDSdkUnityWrapper.ddOpenSDKExit();
        assertEquals("GameHasExitView", last("onDDSdkGameHasExitView"));

        // Each entry becomes text, so the number 300 comes back as the string 300.
        DDSdkUnityWrapper.ddOpenSDKSetProductIds("[\"gems60\", 300]");
        assertEquals(Arrays.asList("gems60", "300"), DDSdk.getInstance().getProductIds());

        JSONObject session = new JSONObject(DDSdkUnityWrapper.ddOpenSDKGetUserSession());
        assertEquals(DDSdkUnityWrapper.ddOpenSDKGetUid(), session.getString("fpid"));
        assertTrue(DDSdkUnityWrapper.ddOpenSDKCheckInit());
        assertTrue(DDSdkUnityWrapper.ddOpenSDKCheckLogin());
        assertEquals(8, DDSdkUnityWrapper.ddOpenSDKGetChannelId());
        assertEquals("obterex", DDSdkUnityWrapper.ddOpenSDKGetChannelName());

        String account = "com.obterex.sdk.account.ObterexAccount";
        assertTrue(DDSdkUnityWrapper.ddOpenIsMethodSupported("showUserCenter", account));
        // The result arrives as text, here the word null; showUserCenter asked of ObterexSdk gives
        // Java null instead.
        assertEquals("null", DDSdkUnityWrapper.ddOpenMethodReturnStr("confirmHandleOnlineRestriction", account));
        assertNull(DDSdkUnityWrapper.ddOpenMethodReturnStr("showUserCenter", ObterexSdk.class.getName()));
    }

    @Test
    public void collectorCallsReachTheirCollectors() throws Exception {
        login();
        DDSdkUnityWrapper.ddOpenSDKGameServerIn();
        DDSdkUnityWrapper.ddOpenSDKBiSessionStart();
        DDSdkUnityWrapper.ddOpenSDKBiCustome("plant", "{\"crop\":\"corn\"}");
        // Empty properties: the later size check finds one custom event, so this call had sent
        // none by then.
        DDSdkUnityWrapper.ddOpenSDKBiCustome("plant", "");
        DDSdkUnityWrapper.ddOpenSDKBiPayment(ORDER);
        DDSdkUnityWrapper.ddOpenSDKBiZLog(-3, "oops", "stack", null);
        DDSdkUnityWrapper.ddOpenSDKBiNewUser();
        BiTest.waitForEvent(".custom", "plant");
        BiTest.waitForEvent(".core", "payment");
        BiTest.waitForEvent(".core", "new_user");
        BiTest.waitForEvent(".bizlog", null);
        assertEquals(1, BiTest.events(".custom").size());
        assertEquals("p1", BiTest.event(".core", "payment").getJSONObject("properties").getString("iap_product_id"));
        DDSdkUnityWrapper.ddOpenSDKBiSessionEnd();
        BiTest.waitForEvent(".core", "session_end");
        // Ending the session clears its id; the next start makes the second session_start.
        assertNull(BiTraceManager.getInstance().getSessionId());
        DDSdkUnityWrapper.ddOpenSDKBiSessionStart();
        waitFor(() -> count(".core", "session_start") == 2);
        // Leaving the game server also ends the session, which gives the second session_end.
        DDSdkUnityWrapper.ddOpeSDKGameServerOut();
        waitFor(() -> count(".core", "session_end") == 2);
        assertFalse(BiTraceManager.isGameServerIn());

        DDSdkUnityWrapper.ddOpenSDKTGATrace("water", "{\"times\":2}");
        DDSdkUnityWrapper.ddOpenSDKTGAUserSet("{\"gold\":9}", 0);
        // Both the trace and the user set reach the analytics endpoint, carrying the distinct id
        // the wrapper reports.
        waitFor(() -> received(SdkServer.ANALYTICS, "\"#event_name\":\"water\"") && received(SdkServer.ANALYTICS, "\"gold\":9"));
        assertTrue(received(SdkServer.ANALYTICS, "\"#distinct_id\":\"" + DDSdkUnityWrapper.ddOpenSDKGetDistinctId() + "\""));

        // Switching the monitor on sends a behaviorData request to the passport server; it is
        // switched off afterwards.
        DDSdkUnityWrapper.ddOpenUserOnlineMonitor(true);
        waitFor(() -> passport("behaviorData"));
        DDSdkUnityWrapper.ddOpenUserOnlineMonitor(false);

        // Asking for English leaves the SDK language at zh_CN.
        DDSdkUnityWrapper.setSDKLanguage(DDSdk.Languages.English);
        assertEquals("zh_CN", DDSDKCore.getInstance().getCurrentLanguage());
    }

    /**
     * Counts the events of one name in a collector's list; optString gives a non-matching default
     * where event is missing, so such entries are skipped.
     */
    private static int count(String suffix, String event) {
        int count = 0;
        for (JSONObject sent : BiTest.events(suffix)) {
            count += event.equals(sent.optString("event")) ? 1 : 0;
        }
        return count;
    }

    /**
     * True once any request to the passport endpoint carried this method in its form; calling
     * equals on the argument keeps a missing form field from throwing.
     */
    private static boolean passport(String method) {
        for (SdkServer.Request request : ServerApp.server.requests(SdkServer.PASSPORT)) {
            if (method.equals(request.form().get("method"))) {
                return true;
            }
        }
        return false;
    }
}
