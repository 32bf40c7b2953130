/*
 * Points the RUM manager and the TGA trace manager at the server that ServerApp starts, and checks
 * what arrives there. RUM requests are JSON events separated by newlines, with a num query field.
 * The helpers read only the requests after a recorded count, because the server keeps every
 * request from setup and earlier steps. Sending happens on other threads, so checks either poll
 * with waitFor or pause through settle() before asserting that nothing more arrived.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obterex.familyfarm.FFSWellaZaSDK;
import com.obterex.familyfarm.FamilyFarm;
import com.wellaza.sdk.core.collection.rum.DDRumManager;
import com.wellaza.sdk.core.collection.rum.RumSampler;
import com.wellaza.sdk.core.collection.rum.events.RumTraceNormalEvent;
import com.wellaza.sdk.core.collection.tga.DDTGATraceManager;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sdkserver.SdkServer;

/**
 * The RUM queue and sampler, and the TGA analytics through the ThinkingData replacement.
 */
@Config(application = ServerApp.class)
public class RumTgaTest extends AppTest {
    /**
     * Held so that the RUM test can pause and stop the activity, which triggers a flush in the
     * background.
     */
    private ActivityController<FamilyFarm> controller;

    @Before
    public void startGame() {
        controller = Robolectric.buildActivity(FamilyFarm.class).setup();
        FFSWellaZaSDK.init();
        idle();
    }

    /**
     * cache_threshold is the number of queued events that triggers a send, and the optional
     * sampling object sets the rate and the white lists. The flush right after initialising sends
     * whatever was already queued, so counts taken afterwards start clean.
     */
    private static void initializeRum(int threshold, JSONObject sampling) throws Exception {
        JSONObject config = new JSONObject().put("rum_app_id", "familyfarm_cn").put("rum_app_tag", "familyfarm_cn.rum")
                .put("rum_app_key", "rum-app-key").put("rum_version", "1.0")
                .put("log_server_url", ServerApp.server.url(SdkServer.RUM)).put("cache_threshold", threshold);
        if (sampling != null) {
            config.put("sampling", sampling);
        }
        DDRumManager.getInstance().initialize(config);
        DDRumManager.getInstance().flush();
    }

    /**
     * The RUM batches received after the first skip ones, each as its event names.
     */
    private static List<List<String>> batches(int skip) throws Exception {
        List<List<String>> batches = new ArrayList<>();
        List<SdkServer.Request> requests = ServerApp.server.requests(SdkServer.RUM);
        // Requests before index skip belong to earlier steps and are left out.
        for (SdkServer.Request request : requests.subList(skip, requests.size())) {
            List<String> names = new ArrayList<>();
            for (String line : request.body.split("\n")) {
                names.add(new JSONObject(line).getString("event"));
            }
            // Each batch's num query parameter must equal the number of event lines in its body.
            assertEquals(String.valueOf(names.size()), SdkServer.parseForm(request.query).get("num"));
            batches.add(names);
        }
        return batches;
    }

    private static List<String> sentNames(int skip) throws Exception {
        List<String> names = new ArrayList<>();
        for (List<String> batch : batches(skip)) {
            names.addAll(batch);
        }
        return names;
    }

    private static void settle() throws InterruptedException {
        // Gives the background senders time to act, so a check that nothing was sent does not pass
        // merely because a send was still pending.
        Thread.sleep(300);
        idle();
    }

    @Test
    public void rumEventsQueueToTheThresholdAndFlushOnBackground() throws Exception {
        initializeRum(10, null);
        settle();
        int before = ServerApp.server.requests(SdkServer.RUM).size();
        // Two events stay below the threshold of 10 until the explicit flush sends them as one
        // batch.
        new RumTraceNormalEvent("a").trace();
        new RumTraceNormalEvent("b").trace();
        DDRumManager.getInstance().flush();
        waitFor(() -> ServerApp.server.requests(SdkServer.RUM).size() > before);
        // Nine more events leave the queue one short of 10, so no request follows. The tenth, e9,
        // fills the queue and all ten go out in one batch.
        for (int i = 0; i < 9; i++) {
            new RumTraceNormalEvent("e" + i).trace();
        }
        settle();
        assertEquals(1, batches(before).size());
        new RumTraceNormalEvent("e9").trace();
        waitFor(() -> ServerApp.server.requests(SdkServer.RUM).size() > before + 1);
        assertEquals(List.of("a", "b"), batches(before).get(0));
        assertEquals(10, batches(before).get(1).size());
        assertEquals("e0", batches(before).get(1).get(0));

        new RumTraceNormalEvent("late").trace();
        // Moving to the background flushes the single queued event without reaching the threshold.
        controller.pause().stop();
        waitFor(() -> ServerApp.server.requests(SdkServer.RUM).size() > before + 2);
        assertEquals("late", batches(before + 2).get(0).get(0));
    }

    @Test
    public void samplerDropsSampledOutEventsButKeepsTheWhitelisted() throws Exception {
        // A sample rate of 0 drops ordinary events. An event named in event_white_list, and
        // service monitoring for a service named in service_name_white_list, are still sent, and
        // the threshold of 1 sends each of them alone.
        initializeRum(1, new JSONObject().put("sample_rate", 0.0)
                .put("event_white_list", new JSONArray().put("vip_event"))
                .put("service_name_white_list", new JSONArray().put("pay")));
        settle();
        int before = ServerApp.server.requests(SdkServer.RUM).size();
        new RumTraceNormalEvent("normal").trace();
        new RumTraceNormalEvent("vip_event").trace();
        DDRumManager.getInstance().traceServiceMonitoring("pay", "http://pay", "200", 1, 2, 3);
        // The shop service is not on the white list, so this call is dropped.
        DDRumManager.getInstance().traceServiceMonitoring("shop", "http://shop", "200", 1, 2, 3);
        waitFor(() -> ServerApp.server.requests(SdkServer.RUM).size() >= before + 2);
        settle();
        // each event went out in a request of its own, and requests may arrive in any order
        List<String> sent = sentNames(before);
        Collections.sort(sent);
        assertEquals(List.of("service_monitoring", "vip_event"), sent);

        // each new rate draws again, and a rate of 1% or 3% keeps about that share of devices
        int kept = 0;
        for (int i = 0; i < 1500; i++) {
            for (double rate : new double[]{0.01, 0.03}) {
                RumSampler.getInstance().initialize(new JSONObject().put("sample_rate", rate));
                kept += RumSampler.getInstance().isEventShouldBeSent(new RumTraceNormalEvent("normal")) ? 1 : 0;
            }
        }
        // 3000 draws at an average rate of 2% keep about 60. The bounds only rule out keeping
        // none, or far more than the rates allow.
        assertTrue(kept > 0 && kept < 200);
    }

    @Test
    public void networkChangeIsTraced() throws Exception {
        initializeRum(1, null);
        settle();
        int before = ServerApp.server.requests(SdkServer.RUM).size();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Making Wi-Fi the active network and broadcasting the connectivity change makes the
        // manager trace a network_switch event whose previous state differs from WIFI.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> ServerApp.server.requests(SdkServer.RUM).size() > before);
        // With a threshold of 1 the event arrives alone, so the whole body parses as one JSON
        // object.
        JSONObject event = new JSONObject(ServerApp.server.requests(SdkServer.RUM).get(before).body);
        assertEquals("network_switch", event.getString("event"));
        assertEquals("WIFI", event.getJSONObject("properties").getString("current_state"));
        assertFalse("WIFI".equals(event.getJSONObject("properties").getString("source_state")));
    }

    /**
     * The analytics records received so far of this type (and event name, for track).
     */
    static List<JSONObject> analytics(String type, String event) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (SdkServer.Request request : ServerApp.server.requests(SdkServer.ANALYTICS)) {
            JSONObject data = new JSONObject(request.body);
            // optString gives an empty string when #event_name is missing, so a null event matches
            // records of any name, such as user_add.
            if (data.getString("#type").equals(type) && (event == null || event.equals(data.optString("#event_name")))) {
                found.add(data);
            }
        }
        return found;
    }

    /**
     * Waits for the record of this type (and event name) whose properties have key; null key
     * takes any.
     */
    private static JSONObject waitForAnalytics(String type, String event, String key) {
        JSONObject[] found = new JSONObject[1];
        waitFor(() -> {
            try {
                for (JSONObject data : analytics(type, event)) {
                    // The loop keeps overwriting the match, so the newest record that qualifies is
                    // the one returned.
                    if (key == null || data.getJSONObject("properties").has(key)) {
                        found[0] = data;
                    }
                }
            } catch (Exception e) {
                // Parse failures are wrapped in AssertionError, so the condition throws no checked
                // exception and the test still fails with the cause.
                throw new AssertionError(e);
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void analyticsEventsAndUserPropertiesReachTheReceiver() throws Exception {
        JSONObject start = waitForAnalytics("track", "ta_app_start", null);
        // The start record is sent under the manager's own distinct id.
        assertEquals(DDTGATraceManager.getInstance().getDistinctId(), start.getString("#distinct_id"));
        // a type list naming the install alone turns on the install alone
        int installs = analytics("track", "ta_app_install").size();
        int starts = analytics("track", "ta_app_start").size();
        // Initialising again with a ta_typelist that names only APP_INSTALL sends one more install
        // record and no further start record.
        DDTGATraceManager.getInstance().initialize(new JSONObject().put("ta_app_id", "ta-app-id")
                .put("ta_server_url", ServerApp.server.url(SdkServer.ANALYTICS)).put("ta_typelist", new JSONArray().put("APP_INSTALL")));
        DDTGATraceManager.getInstance().TGTrace("after_init");
        waitForAnalytics("track", "after_init", null);
        assertEquals(installs + 1, analytics("track", "ta_app_install").size());
        assertEquals(starts, analytics("track", "ta_app_start").size());

        FFSWellaZaSDK.setGuid("tga-guid");
        AccountTest.signIn(3);
        // The fpid of the signed-in user becomes the #account_id of the new_user record.
        String fpid = new JSONObject(FFSWellaZaSDK.getUserInfo()).getString("fpid");
        JSONObject newUser = waitForAnalytics("track", "new_user", null);
        assertEquals(fpid, newUser.getString("#account_id"));
        assertEquals("obterex", newUser.getJSONObject("properties").getString("social_type"));

        DDSdkUnityWrapper.ddOpenSDKSubmitUserInfo(1, "{\"balance\":\"1\",\"lv\":\"5\",\"partyName\":\"p\","
                + "\"roleCreateTime\":\"0\",\"roleId\":\"r1\",\"roleName\":\"Ann\",\"vip\":\"2\",\"zoneId\":3,\"zoneName\":\"z\"}");
        // Submitting type 2 with lv raised from 5 to 6 yields level_up with level 6. vip stays at
        // 2, so no viplevel_up is sent.
        DDSdkUnityWrapper.ddOpenSDKSubmitUserInfo(2, "{\"balance\":\"1\",\"lv\":\"6\",\"partyName\":\"p\","
                + "\"roleCreateTime\":\"0\",\"roleId\":\"r1\",\"roleName\":\"Ann\",\"vip\":\"2\",\"zoneId\":3,\"zoneName\":\"z\"}");
        JSONObject levelUp = waitForAnalytics("track", "level_up", null);
        assertEquals(6, levelUp.getJSONObject("properties").getInt("level"));
        assertEquals("r1", levelUp.getJSONObject("properties").getString("role_id"));
        assertTrue(analytics("track", "viplevel_up").isEmpty());

        DDTGATraceManager.getInstance().TGTrace("plant", new JSONObject().put("crop", "corn"));
        assertEquals("corn", waitForAnalytics("track", "plant", null).getJSONObject("properties").getString("crop"));
        // The second argument selects the operation: 2 sends user_add and 1 sends user_setOnce.
        DDTGATraceManager.getInstance().TGUserSet("{\"coins\":5}", 2);
        assertEquals(5, waitForAnalytics("user_add", null, "coins").getJSONObject("properties").getInt("coins"));
        DDTGATraceManager.getInstance().TGUserSet("{\"first\":\"day1\"}", 1);
        assertEquals("day1", waitForAnalytics("user_setOnce", null, "first").getJSONObject("properties").getString("first"));

        // Entering the game server sends session_start with last_login_time, and leaving it sends
        // session_end with duration.
        DDSdk.getInstance().ddOpenGameServerIn();
        assertTrue(waitForAnalytics("track", "session_start", null).getJSONObject("properties").has("last_login_time"));
        DDSdk.getInstance().ddOpenGameServerOut();
        assertTrue(waitForAnalytics("track", "session_end", null).getJSONObject("properties").has("duration"));

        // a vip level that is not a number is sent as 0
        DDSdkUnityWrapper.ddOpenSDKSubmitUserInfo(2, "{\"balance\":\"1\",\"lv\":\"6\",\"partyName\":\"p\","
                + "\"roleCreateTime\":\"0\",\"roleId\":\"r1\",\"roleName\":\"Ann\",\"vip\":\"gold\",\"zoneId\":3,\"zoneName\":\"z\"}");
        // The count is taken before entering, so waiting for one more separates the new
        // session_start from the earlier one.
        int sessions = AccountTest.analytics("session_start", fpid);
        DDSdk.getInstance().ddOpenGameServerIn();
        waitFor(() -> AccountTest.analytics("session_start", fpid) > sessions);
        // waitForAnalytics returns the newest session_start, which carries the vip level from the
        // last submission.
        assertEquals(0, waitForAnalytics("track", "session_start", null).getJSONObject("properties").getInt("vip_level"));

        FFSWellaZaSDK.logout();
        // After logout, new records carry no #account_id.
        DDTGATraceManager.getInstance().TGTrace("after_logout");
        assertFalse(waitForAnalytics("track", "after_logout", null).has("#account_id"));
    }
}
