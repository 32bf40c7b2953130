/*
 * Replaces the shipped ddSetting.config with a copy whose BI, RUM and TGA collectors send to
 * SdkServer, then lets FFSApplication start with that copy. Afterwards it points passport and
 * payment at the same server. The settings path is set on DDSDKCore before super.onCreate(), and
 * subclasses trim sections through leaveOut before the copy is written.
 */
package tests;

import com.obterex.familyfarm.FFSApplication;
import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.openApi.DDSdk;

import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.Scanner;

import sdkserver.SdkServer;

/**
 * The app pointed at the local server stand-in through its own settings: a settings file
 * (DDSDKCore.mConfigFilePath) made from the shipped one with the collectors on the server, and
 * DDSdk.setRemoteUrl for passport and payment.
 */
public class ServerApp extends FFSApplication {
    /**
     * Started once and kept for the whole run, so later application instances and tests share one
     * server and its request log.
     */
    public static SdkServer server;

    @Override
    public void onCreate() {
        try {
            if (server == null) {
                server = SdkServer.start();
            }
            InputStream in = getAssets().open("ddSetting.config");
            // The "\\A" delimiter makes next() return the whole stream as a single token.
            JSONObject settings = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            JSONObject common = settings.getJSONObject("common");
            common.getJSONObject("bi").put("log_server_url", server.url(SdkServer.BI));
            common.getJSONObject("rum").put("log_server_url", server.url(SdkServer.RUM));
            common.getJSONObject("tga").put("ta_server_url", server.url(SdkServer.ANALYTICS));
            // Runs after the URLs are rewritten and before the file is written, so anything it
            // removes is absent from the copy.
            leaveOut(common);
            File file = new File(getFilesDir(), "settings.json");
            try (FileWriter writer = new FileWriter(file)) {
                writer.write(settings.toString());
            }
            // Set before super.onCreate() so that start-up uses the rewritten copy and not the
            // shipped file.
            DDSDKCore.getInstance().mConfigFilePath = file.getPath();
        } catch (Exception e) {
            // Any failure while preparing settings stops the application from starting, as an
            // assertion error.
            throw new AssertionError(e);
        }
        super.onCreate();
        pointAtServer();
    }

    /**
     * Sections of the shipped settings to leave out; none here.
     */
    protected void leaveOut(JSONObject common) {
    }

    /**
     * The app without the help desk and share sections in its settings.
     */
    public static class WithoutServices extends ServerApp {
        @Override
        protected void leaveOut(JSONObject common) {
            common.remove("helpshift");
            common.remove("share");
        }
    }

    /**
     * Public and static so that tests can apply the passport and payment URLs again outside
     * onCreate.
     */
    public static void pointAtServer() {
        DDSdk.setRemoteUrl(server.url(SdkServer.PASSPORT), server.url(SdkServer.PAYMENT));
    }
}
