/*
 * Checks edge rules of the game-facing SDK after the game has launched, each read from the game's
 * recorded onResponse calls. A purchase JSON that lacks any key, or has a wrongly typed value, is
 * rejected with response 12. Pay failures pass on an error code when the answer nests one. Login
 * type codes pick the login kind shown in the channel dialog. Supported methods are matched to
 * their class, and a persisted session is reused only while it has a lifetime.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obterex.familyfarm.FFSWellaZaSDK;
import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.SDKInterface;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules the account and purchase jobs rest on.
 */
public class AccountRulesTest extends AppTest {

    @Before
    public void startGame() {
        launchGame();
    }

    @Test
    public void purchaseJsonNeedsEveryKeyWithItsType() throws Exception {
        String[] keys = {"orderId", "price", "serverId", "productId", "productName", "productDesc",
                "through_cargo", "balance", "vipLv", "lv", "userId"};
        // Each key is removed from a fresh copy, one at a time, so a rejection can be pinned to
        // that key; the key is also the assertion message.
        for (String key : keys) {
            JSONObject purchase = new JSONObject(AccountTest.PURCHASE);
            purchase.remove(key);
            FFSWellaZaSDK.doPurchase(purchase.toString());
            assertEquals(key, 1, Game.calls("onResponse 12 false").size());
            // Clearing after each round keeps the count at exactly one per missing key.
            Game.calls.clear();
        }
        // Every key present but serverId given as a string instead of a number is still rejected.
        FFSWellaZaSDK.doPurchase(new JSONObject(AccountTest.PURCHASE).put("serverId", "one").toString());
        assertEquals(1, Game.calls("onResponse 12 false").size());
    }

    @Test
    public void payFailureForwardsTheErrorCodeElseTheRawAnswer() throws Exception {
        // The private pay callback that DDSdk holds is read by reflection, so the test can feed it
        // answers as if they came from the channel.
        Field field = DDSdk.class.getDeclaredField("mPayCallBack");
        field.setAccessible(true);
        SDKInterface.PayCallBack game = (SDKInterface.PayCallBack) field.get(DDSdk.getInstance());

        // Here err_msg holds JSON with errorCode 102, so only "102" is forwarded; an err_msg that
        // is not JSON, or an answer that is not JSON at all, is forwarded whole.
        game.failed("{\"throught_cargo\":\"c\",\"err_msg\":\"{\\\"errorCode\\\":102}\"}");
        game.failed("{\"err_msg\":\"timeout\"}");
        game.failed("not json");
        List<String> failures = Game.calls("onResponse 9");
        assertEquals("onResponse 9 false 102", failures.get(0));
        assertEquals("onResponse 9 false {\"err_msg\":\"timeout\"}", failures.get(1));
        assertEquals("onResponse 9 false not json", failures.get(2));
    }

    @Test
    public void loginTypeCodesMapToTheSdkLoginTypes() {
        // Codes 0 to 7 each name a login kind; code 8, past the known ones, falls back to "UI"
        // like code 0.
        String[] expected = {"UI", "QQ", "WECHAT", "GUEST", "GOOGLE", "FACEBOOK", "NAVER", "MOBILE", "UI"};
        List<String> shown = new ArrayList<>();
        for (int code = 0; code < expected.length; code++) {
            DDSdk.getInstance().setLoginType(code);
            DDSdk.getInstance().ddOpenLogin(null);
            idle();
            // The dialog message carries a fixed prefix before the login type name, and the prefix
            // is stripped so the names alone are compared.
            shown.add(org.robolectric.Shadows.shadowOf(alert()).getMessage().toString().replace("登录方式：", ""));
            // Dismissing lets the next round's alert() find the dialog that round opened.
            alert().dismiss();
        }
        assertEquals(java.util.Arrays.asList(expected), shown);
    }

    @Test
    public void supportedMethodMustMatchItsClass() {
        DDSdk sdk = DDSdk.getInstance();
        assertTrue(sdk.ddOpenIsMethodSupported("showUserCenter", "com.obterex.sdk.account.ObterexAccount"));
        assertFalse(sdk.ddOpenIsMethodSupported("showUserCenter", "com.obterex.sdk.ObterexSdk"));
        assertFalse(sdk.ddOpenIsMethodSupported("unknownMethod", "com.obterex.sdk.ObterexSdk"));
        try {
            // Running a known method under the wrong class throws NoSuchMethodException, and no
            // dialog has been shown.
            sdk.ddOpenRunSupportedMethod("showUserCenter", "com.obterex.sdk.ObterexSdk");
            throw new AssertionError("ran a method of another class");
        } catch (NoSuchMethodException expectedFailure) {
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    @Test
    public void persistedSessionExpiresAfterItsLifetime() throws Exception {
        DDSDKCore core = DDSDKCore.getInstance();
        final List<String> results = new ArrayList<>();
        SDKInterface.OpenUserCallBack record = new SDKInterface.OpenUserCallBack() {
            @Override
            public void succeed(String uid, String session, String msg) {
                results.add("succeed " + uid + " " + session);
            }

            @Override
            public void failed(String msg) {
                results.add("failed");
            }
        };

        // With session_expire_in 3600 the saved session is reused by openUserLogin, which succeeds
        // with its fpid and session key.
        core.persistUserSession(new JSONObject("{\"fpid\":\"f1\",\"session_key\":\"k1\",\"session_expire_in\":3600}"), "uid", "token");
        core.openUserLogin(record);
        assertEquals("succeed f1 k1", results.get(0));
        assertEquals("uid", core.getUserSession().getChannelUid());

        // Without session_expire_in the saved session is not reused: openUserLogin fails and the
        // core is no longer logged in.
        core.persistUserSession(new JSONObject("{\"fpid\":\"f2\",\"session_key\":\"k2\"}"), "uid", "token");
        core.openUserLogin(record);
        assertEquals("failed", results.get(1));
        assertFalse(core.isLogin());

        // A session answer without fpid keeps the fpid saved before.
        core.persistUserSession(new JSONObject("{\"session_key\":\"k3\"}"), "uid", "token");
        assertEquals("f2", core.getUserSession().getFpid());
    }
}
