/*
 * Builds MD5 request signatures from sorted parameters or from a tag and timestamp, and cleans
 * response bodies into text.
 */
package com.wellaza.sdk.core.util;

import com.wellaza.sdk.core.bean.AppInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 请求签名工具。
 */
public class CipherUtil {

    /**
     * 参数签名：按键名排序，拼成 key=value&key=value，再接上 app key 取 md5。
     * Example: {b=2, a=1} with app key "k" signs "a=1&b=2k".
     */
    public static String makeSignature(Map<String, ?> params) {
        List<String> keys = new ArrayList<>(params.keySet());
        // Sorting makes the signature independent of the map's iteration order.
        Collections.sort(keys);
        StringBuilder builder = new StringBuilder();
        for (String key : keys) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            // Values are appended through String.valueOf, so a null value is written as "null".
            builder.append(key).append('=').append(params.get(key));
        }
        AppInfo appInfo = AppInfo.getInstance();
        // Without AppInfo, the joined parameters are hashed with no key appended.
        String appKey = appInfo == null ? "" : appInfo.getAppKey();
        return DeviceUtils.md5(builder + appKey);
    }

    /**
     * BI/RUM 上报地址的签名：md5(tag + timestamp + key)。
     */
    public static String makeSignature(String tag, String timestamp, String key) {
        // Plain concatenation with no separator, e.g. tag "bi", timestamp "100" and key "k" hash
        // "bi100k".
        return DeviceUtils.md5(tag + timestamp + key);
    }

    /**
     * The Authorization header of a form request: the parameter signature.
     */
    public static String makeSignatureString(Map<String, String> params) {
        return makeSignature(params);
    }

    /**
     * 服务器返回的正文：UTF-8 文本，去掉 BOM 与首尾空白。
     */
    public static String getRealString(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8);
        // A leading byte-order mark would otherwise stay as the first character of the text.
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        return text.trim();
    }
}
