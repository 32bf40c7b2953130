package cn.thinkingdata.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in for the ThinkingData analytics client's config (the client is not served): one config
 * per app id, holding the server URL and the time zone that event times are written in.
 */
public class TDConfig {
    private static final Map<String, TDConfig> CONFIGS = new HashMap<>();

    final String mServerUrl;
    TimeZone mTimeZone = TimeZone.getDefault();

    private TDConfig(String serverUrl) {
        mServerUrl = serverUrl;
    }

    public static synchronized TDConfig getInstance(Context context, String appId, String serverUrl) {
        TDConfig config = CONFIGS.get(appId);
        if (config == null) {
            config = new TDConfig(serverUrl);
            CONFIGS.put(appId, config);
        }
        return config;
    }

    public void setDefaultTimeZone(TimeZone timeZone) {
        mTimeZone = timeZone;
    }
}
