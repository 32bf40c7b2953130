/*
 * Follows a game session's BI events to the collector: core events, custom events and bizlog
 * entries. events reads every request the test server got on the BI path, keeps those whose tag
 * ends with the given suffix, checks each one's MD5 signature and parses the body. event and
 * waitForEvent sit on top of it to find or wait for one event by name. The first test walks a
 * session from sign-in to leaving the game server. The second checks that a payment made with no
 * running session is kept in local storage and sent on the next activity start.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.DialogInterface;

import com.obterex.familyfarm.FFSWellaZaSDK;
import com.obterex.familyfarm.FamilyFarm;
import com.obterex.sdk.ObterexSdk;
import com.wellaza.sdk.core.collection.BiTraceManager;
import com.wellaza.sdk.core.collection.biException.UnRunSessionStartExcption;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.param.OrderParams;
import com.wellaza.sdk.core.util.LocalStorageUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sdkserver.SdkServer;

/**
 * BI events reaching the collector, as the SDK sends them once the game server is in.
 */
@Config(application = ServerApp.class)
public class BiTest extends AppTest {

    /**
     * The BI events the collector received with this tag suffix, each as its JSON body.
     */
    static List<JSONObject> events(String suffix) {
        // Requests with other tags are skipped without a signature check, and a request with no
        // tag query parameter fails with a NullPointerException.
        List<JSONObject> events = new ArrayList<>();
        for (SdkServer.Request request : ServerApp.server.requests(SdkServer.BI)) {
            Map<String, String> query = SdkServer.parseForm(request.query);
            if (query.get("tag").equals("familyfarm_cn" + suffix)) {
                // The signature must be the MD5 of the tag, the timestamp and "bi-app-key" joined
                // with no separator, so a request with a changed timestamp or tag fails this
                // assertion.
                String expected = md5(query.get("tag") + query.get("timestamp") + "bi-app-key");
                assertEquals(expected, query.get("signature"));
                try {
                    // Each request body must be exactly one JSON object; a body that doesn't parse
                    // fails the test as an AssertionError.
                    events.add(new JSONObject(request.body));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        }
        return events;
    }

    /**
     * The first event of that name (any, for null) sent with this tag suffix, or null.
     */
    static JSONObject event(String suffix, String name) throws Exception {
        // Events come back in the order the server recorded them, so "first" means the earliest
        // request that matches.
        for (JSONObject event : events(suffix)) {
            if (name == null || name.equals(event.optString("event"))) {
                return event;
            }
        }
        return null;
    }

    static void waitForEvent(String suffix, String name) {
        // event throws a checked exception, and the waitFor condition can't throw one, so it is
        // wrapped in an AssertionError.
        waitFor(() -> {
            try {
                return event(suffix, name) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    private static boolean sent(String orderId) {
        // Matches the transaction id as it appears in the raw request text, with no check on tag
        // or signature.
        return received(SdkServer.BI, "\"transaction_id\":\"" + orderId + "\"");
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the digest positive, and %032x pads with leading zeros: a digest
            // whose first byte is 0x0a would otherwise print only 31 hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Builds an order with price "600" and product "p1"; only the order id changes between calls.
     */
    private static OrderParams order(String orderId) {
        OrderParams params = new OrderParams();
        params.setPrice("600");
        params.setProductId("p1");
        params.setOrderId(orderId);
        return params;
    }

    @Test
    public void coreCustomAndBizlogEventsOfAGameSession() throws Exception {
        ActivityController<FamilyFarm> controller = Robolectric.buildActivity(FamilyFarm.class).setup();
        FFSWellaZaSDK.init();
        idle();
        ServerApp.pointAtServer();
        try {
            // Before the game server is in, sendSessionStart throws instead of sending, and
            // nothing may reach the collector.
            BiTraceManager.getInstance().sendSessionStart();
            fail("a core event went out before the game server was in");
        } catch (UnRunSessionStartExcption expected) {
            assertTrue(events(".core").isEmpty());
        }

        FFSWellaZaSDK.setGuid("bi-guid");
        AccountTest.signIn(3);
        waitForEvent(".core", "new_user");
        String fpid = new JSONObject(FFSWellaZaSDK.getUserInfo()).getString("fpid");
        // new_user carries the fpid from the SDK's user info as its user_id.
        assertEquals(fpid, event(".core", "new_user").getString("user_id"));

        FFSWellaZaSDK.logUserLogin("u-1");
        waitForEvent(".core", "session_start");
        JSONObject start = event(".core", "session_start");
        // The session id is "a1008" followed by the fpid and then more text.
        assertTrue(start.getString("session_id").startsWith("a1008" + fpid));

        ObterexSdk.setPaid(true);
        FFSWellaZaSDK.doPurchase(AccountTest.PURCHASE);
        // Confirming the purchase dialog with the positive button lets the payment go through, and
        // that is what raises the payment event.
        click(DialogInterface.BUTTON_POSITIVE);
        waitForEvent(".core", "payment");
        JSONObject payment = event(".core", "payment").getJSONObject("properties");
        assertEquals("6", payment.getString("amount"));
        assertEquals("p1", payment.getString("iap_product_id"));

        // The "{crop" body isn't valid JSON; the test expects no custom event for it.
        BiTraceManager.getInstance().traceCustome("malformed", "{crop");
        BiTraceManager.getInstance().traceCustome("harvest", "{\"crop\":\"corn\"}");
        BiTraceManager.getInstance().sendBIZLog(-7, "broken", "stack", "{\"scene\":\"farm\"}");
        waitForEvent(".custom", "harvest");
        assertEquals("corn", event(".custom", "harvest").getJSONObject("properties").getString("crop"));
        // Checked only after the later harvest event has arrived.
        assertNull(event(".custom", "malformed"));
        // A null name matches any bizlog event, since there is only one.
        waitForEvent(".bizlog", null);
        JSONObject bizlog = event(".bizlog", null);
        // The error code passed to sendBIZLog, negative here, comes through unchanged as
        // error_code.
        assertEquals(-7, bizlog.getInt("error_code"));
        assertEquals("farm", bizlog.getJSONObject("properties").getString("scene"));

        DDSdk.getInstance().ddOpenGameServerOut();
        waitForEvent(".core", "session_end");
        assertTrue(event(".core", "session_end").getJSONObject("properties").getLong("session_length") >= 0);
        // Leaving the game server sends session_end and clears the in-server flag.
        assertFalse(BiTraceManager.isGameServerIn());
        controller.pause().stop();
    }

    @Test
    public void paymentWithoutASessionWaitsForTheNextStart() throws Exception {
        ActivityController<FamilyFarm> controller = Robolectric.buildActivity(FamilyFarm.class).setup();
        FFSWellaZaSDK.init();
        idle();
        FFSWellaZaSDK.setGuid("bi-guid-2");
        AccountTest.signIn(3);
        DDSdk.getInstance().ddOpenGameServerIn();
        // After the game server is in, the activity is paused and stopped, so when the payment
        // below is made no session is running.
        controller.pause().stop();
        idle();

        BiTraceManager.getInstance().sendPayment(order("late-order"));
        // The held payment is stored under "delay_bi_payment" and is not sent.
        assertTrue(LocalStorageUtils.retrieve("delay_bi_payment", "").contains("late-order"));
        assertFalse(sent("late-order"));

        controller.start();
        // Starting the activity again sends the held payment, and the stored entry is then cleared
        // to "".
        waitFor(() -> sent("late-order"));
        assertEquals("", LocalStorageUtils.retrieve("delay_bi_payment", ""));
    }
}
