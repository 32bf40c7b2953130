/*
 * Checks that core BI events raised while the device has no network are written to files in the
 * app's files directory and sent once a BI config arrives with the network back. The test cuts
 * connectivity, signs in and enters the game server, and expects two cache files holding the
 * new_user and session_start events. It then plants a file named as if written 37 hours ago,
 * restores the network and applies a config that points at the test collector. The planted file
 * must be deleted at once, the others must drain, and the collector must receive two core events
 * and no custom ones.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.obterex.familyfarm.FFSWellaZaSDK;
import com.obterex.familyfarm.FamilyFarm;
import com.wellaza.sdk.core.collection.BiTraceManager;
import com.wellaza.sdk.core.openApi.DDSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import sdkserver.SdkServer;

/**
 * Offline, core BI events are kept in files and replayed by the next BI config.
 */
@Config(application = ServerApp.class)
public class BiOfflineTest extends AppTest {

    /**
     * Collects the BI cache files by their "bi---" name prefix and ignores every other file in the
     * directory.
     */
    private static List<File> cached(File dir) {
        List<File> files = new ArrayList<>();
        for (File file : dir.listFiles()) {
            if (file.getName().startsWith("bi---")) {
                files.add(file);
            }
        }
        return files;
    }

    @Test
    public void offlineCoreEventsAreCachedThenReplayed() throws Exception {
        FamilyFarm farm = launchGame();
        ConnectivityManager connectivity = (ConnectivityManager) farm.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored once the offline part is done.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        FFSWellaZaSDK.setGuid("offline-guid");
        AccountTest.signIn(3);
        // new_user and session_start each go to their own file, so they must not share a
        // millisecond name, or the count of two below would fail.
        Thread.sleep(2); // the cache files are named by the millisecond
        DDSdk.getInstance().ddOpenGameServerIn();
        // A custom event raised offline is expected to leave no file: the count stays at two, and
        // the collector later gets no custom events.
        BiTraceManager.getInstance().traceCustome("harvest", "{}");
        File dir = farm.getFilesDir();
        List<File> files = cached(dir);
        assertEquals(2, files.size());
        String cachedEvents = new String(Files.readAllBytes(files.get(0).toPath()), StandardCharsets.UTF_8)
                + new String(Files.readAllBytes(files.get(1).toPath()), StandardCharsets.UTF_8);
        assertTrue(cachedEvents.contains("\"event\":\"new_user\""));
        assertTrue(cachedEvents.contains("\"event\":\"session_start\""));
        // The name carries a time 37 × 3600 × 1000 ms before now, so it looks like a stale cache
        // file.
        File expired = new File(dir, "bi---" + (System.currentTimeMillis() - 37 * 3600 * 1000L) + ".txt");
        Files.write(expired.toPath(), "{\"event\":\"expired\"}".getBytes(StandardCharsets.UTF_8));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The tag, key and collector URL here are what BiTest.events later uses to filter requests
        // and check their signatures.
        BiTraceManager.getInstance().setBiConfig(new JSONObject()
                .put("bi_app_key", "bi-app-key").put("bi_app_tag", "familyfarm_cn").put("data_version", "1.0")
                .put("debug", "0").put("log_server_url", ServerApp.server.url(SdkServer.BI)));
        // Checked straight after setBiConfig returns, so the stale file is deleted within that
        // call, not by a later send.
        assertFalse(expired.exists());
        // The remaining cache files are deleted as their events are sent, so an empty list means
        // the replay is done.
        waitFor(() -> cached(dir).isEmpty());
        assertEquals(2, BiTest.events(".core").size());
        assertTrue(BiTest.events(".custom").isEmpty());
        assertEquals("session_start", BiTest.event(".core", "session_start").getString("event"));
    }
}
