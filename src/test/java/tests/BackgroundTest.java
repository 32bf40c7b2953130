/*
 * Tests the SDK work that runs apart from the game's direct calls, each against ServerApp's server
 * after launchGame. It covers the online monitor's reports on the main looper, an account switch
 * through the channel callback, order ids from the payment server, LoginTask2, requests that fail,
 * optional modules found by reflection, time calibration, the push-reback broadcast, the splash
 * activity, and the verification report sent over a socket. Some tests reach private state by
 * reflection, and background answers are awaited with waitFor, which keeps running the main
 * looper.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.obterex.familyfarm.FFSWellaZaSDK;
import com.obterex.familyfarm.FamilyFarm;
import com.obterex.sdk.ObterexSdk;
import com.wellaza.sdk.core.DDSDKCore;
import com.android.volley.Request;
import com.wellaza.sdk.core.callback.SDKInternalCallBack;
import com.wellaza.sdk.core.collection.rum.DDRumManager;
import com.wellaza.sdk.core.net.DDHttpClient;
import com.wellaza.sdk.core.net.DDJsonRequest;
import com.wellaza.sdk.core.net.HttpPostClient;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.SDKInterface;
import com.wellaza.sdk.core.param.BaseLoginParams;
import com.wellaza.sdk.core.param.OrderParams;
import com.wellaza.sdk.core.receiver.CommonReceiver;
import com.wellaza.sdk.core.splashActivity.DDSDKSplashActivity;
import com.wellaza.sdk.core.task.LoginTask2;
import com.wellaza.sdk.core.task.PayTask;
import com.wellaza.sdk.core.util.ReflectUtil;
import com.wellaza.sdk.core.util.VerificationTool.VerificationUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.lang.reflect.Field;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdkserver.SdkServer;

/**
 * The SDK's background jobs: online monitor, account switch, orders, time calibration, the
 * push-reback receiver, the splash activity and the verification check.
 */
@Config(application = ServerApp.class)
public class BackgroundTest extends AppTest {

    @Before
    public void startGame() {
        launchGame();
        ServerApp.pointAtServer();
    }

    private static List<Map<String, String>> monitorReports() {
        List<Map<String, String>> reports = new ArrayList<>();
        // Only passport requests whose form method is behaviorData count as monitor reports, and
        // each must carry an authorization header.
        for (SdkServer.Request request : ServerApp.server.requests(SdkServer.PASSPORT)) {
            Map<String, String> form = request.form();
            if ("behaviorData".equals(form.get("method"))) {
                assertTrue(request.headers.containsKey("authorization"));
                reports.add(form);
            }
        }
        return reports;
    }

    /**
     * Whether the online monitor's next report is scheduled (after the last answer arrived).
     */
    private static boolean nextReportScheduled() {
        try {
            // heartBeatHandler is private in DDSDKCore; the next report counts as pending while it
            // holds a message with what 66.
            Field field = DDSDKCore.class.getDeclaredField("heartBeatHandler");
            field.setAccessible(true);
            return ((Handler) field.get(DDSDKCore.getInstance())).hasMessages(66);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void onlineMonitorReportsEveryFiveMinutesUntilOff() {
        FFSWellaZaSDK.setGuid("monitor-guid");
        AccountTest.signIn(3);
        DDSdk.getInstance().ddOpenUserOnlineMonitor(true);
        // The first report goes out as soon as the monitor is on; the test also waits until the
        // next one is scheduled, so the minutes counted below start from that point.
        waitFor(() -> monitorReports().size() == 1 && nextReportScheduled());
        Map<String, String> first = monitorReports().get(0);
        // The first report has is_login "1", game_id "1008" and no session_id.
        assertEquals("1", first.get("is_login"));
        assertEquals("1008", first.get("game_id"));
        assertNull(first.get("session_id"));

        // Four minutes of looper time send nothing more; the fifth minute brings the second
        // report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertEquals(1, monitorReports().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        waitFor(() -> monitorReports().size() == 2 && nextReportScheduled());
        Map<String, String> second = monitorReports().get(1);
        // The later report has is_login "0" and carries a session_id.
        assertEquals("0", second.get("is_login"));
        assertTrue(second.get("session_id").length() > 0);

        DDSdk.getInstance().ddOpenUserOnlineMonitor(false);
        // With the monitor off, ten more minutes bring no third report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(2, monitorReports().size());
    }

    @Test
    public void switchedAccountIsLoggedInAtThePassport() throws Exception {
        // The channel reports a switch to account qq-user-1 with a token; the SDK logs that
        // account in at the passport and answers code 7.
        ObterexSdk.channelCallBack().switchAccount(true, "qq-user-1", "qq-token-1", "switch");
        waitFor(() -> !Game.calls("onResponse 7").isEmpty());
        JSONObject switched = new JSONObject(Game.calls("onResponse 7 true ").get(0).substring("onResponse 7 true ".length()));
        JSONObject session = new JSONObject(FFSWellaZaSDK.getUserInfo());
        assertEquals(session.getString("fpid"), switched.getString("uid"));
        assertEquals("qq-user-1", session.getString("channel_uid"));
        // The first passport request carries the channel uid as platUid and channelId "8".
        Map<String, String> login = ServerApp.server.requests(SdkServer.PASSPORT).get(0).form();
        assertEquals("qq-user-1", login.get("platUid"));
        assertEquals("8", login.get("channelId"));
        assertTrue(FFSWellaZaSDK.isLoggedIn());
        // the passport login is monitored under the channel account, without its token
        DDRumManager.getInstance().flush();
        waitFor(() -> received(SdkServer.RUM, "\"service_name\":\"login_with_channel\""));
        // The RUM trace names the channel uid as its target_user_id.
        assertTrue(received(SdkServer.RUM, "\"target_user_id\":\"qq-user-1\""));

        // An empty token makes the passport login fail, answered as a failed code 7 whose msg is
        // "invalid channel account".
        ObterexSdk.channelCallBack().switchAccount(true, "qq-user-2", "", "switch");
        waitFor(() -> !Game.calls("onResponse 7 false").isEmpty());
        assertEquals("onResponse 7 false {\"msg\":\"invalid channel account\"}", Game.calls("onResponse 7 false").get(0));
    }

    @Test
    public void orderIdComesFromThePaymentServer() throws Exception {
        FFSWellaZaSDK.setGuid("order-guid");
        AccountTest.signIn(3);
        final List<String> results = new ArrayList<>();
        // Each PayTask outcome is recorded as text, so both its order and its content can be
        // checked.
        SDKInternalCallBack.PayCallBack record = new SDKInternalCallBack.PayCallBack() {
            @Override
            public void succeed(String orderId, String msg) {
                results.add("succeed " + orderId + " " + msg);
            }

            @Override
            public void failed(String orderId, String msg) {
                results.add("failed " + orderId + " " + msg);
            }
        };
        OrderParams order = new OrderParams();
        order.setPrice("600");
        order.setProductId("p1");
        order.setOrderNum("game-order-1");
        order.setGameExtra("cargo");
        // PayTask asks the payment server for an order id; the answer comes from another thread,
        // hence waitFor.
        new PayTask(order, record).execute();
        waitFor(() -> results.size() == 1);
        assertEquals("succeed DD1 ok", results.get(0));
        Map<String, String> sent = ServerApp.server.requests(SdkServer.PAYMENT).get(0).form();
        // The request carries pay-app-id as appid, the game order number as app_order and the fpid
        // as uid.
        assertEquals("pay-app-id", sent.get("appid"));
        assertEquals("game-order-1", sent.get("app_order"));
        assertEquals(new JSONObject(FFSWellaZaSDK.getUserInfo()).optString("fpid"), sent.get("uid"));

        // A price of 0 gets no order id: the task fails with order id "0".
        order.setPrice("0");
        new PayTask(order, record).execute();
        waitFor(() -> results.size() == 2);
        assertEquals("failed 0 请求订单号失败", results.get(1));
    }

    @Test
    public void loginTaskVersionSignsInOrFailsOnAnAnswerWithoutStatus() {
        final List<String> results = new ArrayList<>();
        SDKInterface.LoginCallBack record = new SDKInterface.LoginCallBack() {
            @Override
            public void succeed(String uid, String token, String msg) {
                results.add("succeed " + msg);
            }

            @Override
            public void failed(String msg) {
                results.add("failed " + msg);
            }

            @Override
            public void cancelled() {
                results.add("cancelled");
            }
        };
        // An anonymous BaseLoginParams whose addExtraParams returns null; it carries just the uid
        // and token set below.
        BaseLoginParams account = new BaseLoginParams() {
            @Override
            protected HashMap<String, String> addExtraParams(HashMap<String, String> params) {
                return null;
            }
        };
        account.setBasicParams("task-user", "task-token");
        new LoginTask2(account, record).execute();
        waitFor(() -> results.size() == 1);
        // Against the passport the task succeeds with the success message.
        assertEquals("succeed 成功", results.get(0));

        // setRemoteUrl points the SDK's remote urls at the analytics and payment paths, so the
        // same task now gets an answer without status and fails.
        DDSdk.setRemoteUrl(ServerApp.server.url(SdkServer.ANALYTICS), ServerApp.server.url(SdkServer.PAYMENT));
        new LoginTask2(account, record).execute();
        waitFor(() -> results.size() == 2);
        assertTrue(results.get(1).startsWith("failed "));
    }

    @Test
    public void failedRequestsAnswerTheirCallbackWithNothing() throws Exception {
        int closedPort;
        // Binding port 0 gets a free port, and closing it at once leaves a port that nothing
        // listens on.
        try (ServerSocket free = new ServerSocket(0)) {
            closedPort = free.getLocalPort();
        }
        List<JSONObject> answers = new ArrayList<>();
        // Both clients answer null for a failed request: here a refused connection, and below a
        // path the server does not have.
        DDHttpClient.getInstance().post("http://127.0.0.1:" + closedPort + "/", new HashMap<>(), null, answers::add);
        HttpPostClient.getInstance().post(ServerApp.server.url("/missing"), new HashMap<>(), null, answers::add);
        // The list is checked right after the posts, without waitFor, so both null answers have
        // arrived by the time post returns.
        assertEquals(Arrays.asList(null, null), answers);
        // With null params the request body is null.
        assertNull(new DDJsonRequest(Request.Method.POST, ServerApp.server.url("/missing"), null, response -> { }, error -> { }).getBody());
    }

    /**
     * An optional module as the SDK finds it by name: a singleton whose methods take arguments.
     */
    public static class PushModule {
        /**
         * getInstance always returns this one object, whose started field the test reads.
         */
        static final PushModule INSTANCE = new PushModule();
        /**
         * Holds the argument of the last tryStartPushService call.
         */
        String started;

        public static PushModule getInstance() {
            return INSTANCE;
        }

        public void tryStartPushService(String context) {
            started = context;
        }

        public String getRegisterId(String prefix) {
            return prefix + "-id";
        }
    }

    @Test
    public void optionalModulesAreCalledWithTheirArguments() {
        // reflectWith loads the class by name, gets the instance through getInstance, and calls
        // tryStartPushService with "ctx" typed as String.
        ReflectUtil.reflectWith(PushModule.class.getName(), "getInstance", "tryStartPushService", "Push", new Object[]{"ctx"}, String.class);
        assertEquals("ctx", PushModule.INSTANCE.started);
        // reflectReturn takes the same path but returns the method's result, "reg" + "-id".
        assertEquals("reg-id", ReflectUtil.reflectReturn(PushModule.class.getName(), "getInstance", "getRegisterId", "Push", new Object[]{"reg"}, String.class));
    }

    @Test
    public void timeCalibrationFailsOnItsFixedHost() {
        // The calibration request goes to a host the test does not redirect, so it fails; waitFor
        // waits for the error logged under DDSdk's tag.
        DDSdk.handleCalibrate();
        waitFor(() -> logged("🍺[centuryGame]🍺-ddOneSDK--" + DDSdk.class.getName(), "time calibrate error!"));
    }

    @Test
    public void pushRebackIsTracedOrKeptForTheNextInitThenTheGameStarts() throws Exception {
        // The broadcast carries the push data as JSON text under push_back_data.
        Intent reback = new Intent(CommonReceiver.ACTION_WELLAZA_PUSH_REBACK).putExtra("push_back_data", "{\"msg_id\":\"m1\"}");
        RuntimeEnvironment.getApplication().sendBroadcast(reback);
        idle();
        // With the SDK initialized, the reback becomes one BI custom event, push_reback, carrying
        // msg_id, and the launcher activity is started.
        waitFor(() -> BiTest.events(".custom").size() == 1);
        assertEquals("push_reback", BiTest.events(".custom").get(0).getString("event"));
        assertEquals("m1", BiTest.events(".custom").get(0).getJSONObject("properties").getString("msg_id"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FamilyFarm.class.getName(), started.getComponent().getClassName());

        // With the SDK marked uninitialized, the next reback is held instead of traced.
        DDSDKCore.getInstance().setDDSdkInitState(false);
        RuntimeEnvironment.getApplication().sendBroadcast(reback.putExtra("push_back_data", "{\"msg_id\":\"m2\"}"));
        idle();
        // The pause gives any background send time to happen, so a count still at one shows that
        // m2 was held.
        Thread.sleep(200);
        assertEquals(1, BiTest.events(".custom").size());
        // Initializing again sends the held event.
        DDSdk.getInstance().ddOpenInit();
        waitFor(() -> BiTest.events(".custom").size() == 2);
        assertEquals("m2", BiTest.events(".custom").get(1).getJSONObject("properties").getString("msg_id"));
    }

    @Test
    public void splashActivityHandsItselfToTheSdk() {
        DDSDKSplashActivity splash = Robolectric.buildActivity(DDSDKSplashActivity.class).setup().get();
        // Creating the splash activity makes it the SDK core's current activity, and the activity
        // does not finish itself.
        assertSame(splash, DDSDKCore.getInstance().getActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void verificationCheckSendsTheAppFactsToTheHost() throws Exception {
        // The check connects to port 9999 on the host named in the intent, so the test listens
        // there before opening the game.
        try (ServerSocket listener = new ServerSocket(9999)) {
            Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("sdk_check_settings:127.0.0.1"));
            Robolectric.buildActivity(FamilyFarm.class, open).setup();
            try (Socket socket = listener.accept()) {
                StringBuilder received = new StringBuilder();
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                JSONObject report = null;
                // The report has no terminator, so characters are read one at a time until the
                // text parses as a whole JSON object.
                while (report == null) {
                    received.append((char) in.read());
                    try {
                        report = new JSONObject(received.toString());
                    } catch (org.json.JSONException incomplete) {
                        report = null;
                    }
                }
                OutputStream out = socket.getOutputStream();
                // A reply line is written back before the report's content is checked.
                out.write("ok\n".getBytes(StandardCharsets.UTF_8));
                out.flush();
                assertEquals("static_test_begin", report.getString("module"));
                // action is JSON text nested as a string, holding versionName, SdkVersion and
                // environment.
                JSONObject facts = new JSONObject(report.getString("action"));
                assertEquals("6.8.100", facts.getString("versionName"));
                assertEquals("1.0.0", facts.getString("SdkVersion"));
                assertEquals("production", facts.getString("environment"));
            }

            // a host that never answers holds no sender for good: the sixth report still goes out
            List<Socket> silent = new ArrayList<>();
            // Each accept waits at most 15 seconds, so a report that never connects fails the test
            // instead of hanging it.
            listener.setSoTimeout(15000);
            for (int i = 0; i < 6; i++) {
                VerificationUtils.sendToPc("check", "report", String.valueOf(i), 1);
            }
            for (int i = 0; i < 6; i++) {
                // All six connections must arrive, although none of them is ever answered.
                silent.add(listener.accept());
            }
            for (Socket socket : silent) {
                // Closing the sockets ends the senders' waits.
                socket.close();
            }
        }
    }
}
