/*
 * Loads the SDK's JSON config from a file path or from the app's assets into one JSONObject and
 * hands out its "common" and "pay" sections. A missing file leaves the config null, and then both
 * getters return empty results. Malformed JSON throws JSONException to the caller. Each read
 * replaces any earlier config.
 */
package com.wellaza.sdk.core.config;

import android.util.Log;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.param.Param;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取 SDK 配置文件（默认 assets/ddSetting.config）。文件是一个 JSON 对象：
 * "common" 里是初始化各模块的配置（bi、rum、tga、helpshift、share），"pay" 里是支付配置（appid）。
 */
public class ConfigReader {
    private static final String TAG = "ddOneSDK--ConfigReader";

    /**
     * Null until a read succeeds, and again after a read that fails with an IOException.
     */
    private JSONObject mConfig;

    /**
     * The file names its own sections, so this reader needs neither the game id, key nor version.
     */
    public void setBasic(int gameId, String gameKey, String version) {
    }

    /**
     * 读取本地路径下的配置文件；文件不存在时配置为空。
     */
    public void readConfigFilePath(String path) throws JSONException {
        try {
            mConfig = parse(new FileInputStream(path));
        } catch (IOException e) {
            Log.e(TAG, "config file not found: " + path);
            mConfig = null;
        }
    }

    /**
     * 读取 assets 下的配置文件；文件不存在时配置为空。
     */
    public void readConfigFileName(String fileName) throws JSONException {
        try {
            // Needs DDSDKCore's application to be set before this is called.
            mConfig = parse(DDSDKCore.getInstance().getApplication().getAssets().open(fileName));
        } catch (IOException e) {
            Log.e(TAG, "config asset not found: " + fileName);
            mConfig = null;
        }
    }

    public JSONObject getInitCommon() {
        // Null when there is no config or no "common" object in it.
        return mConfig == null ? null : mConfig.optJSONObject("common");
    }

    /**
     * Each entry of the "pay" section as a Param; empty without a config.
     */
    public HashMap<String, Object> getPayConfig() {
        HashMap<String, Object> payConfig = new HashMap<>();
        JSONObject pay = mConfig == null ? null : mConfig.optJSONObject("pay");
        if (pay != null) {
            Iterator<String> keys = pay.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns non-string values into text, e.g. {"appid":123} gives appid
                // mapped to a Param holding "123".
                payConfig.put(key, new Param(pay.optString(key)));
            }
        }
        return payConfig;
    }

    private static JSONObject parse(InputStream in) throws IOException, JSONException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        // The whole stream is read into memory and decoded as UTF-8 before parsing.
        return new JSONObject(out.toString("UTF-8"));
    }
}
