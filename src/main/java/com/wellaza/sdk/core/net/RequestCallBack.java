/*
 * Receives the JSON reply of HttpPostClient.post, or null when it fails.
 */
package com.wellaza.sdk.core.net;

import org.json.JSONObject;

public interface RequestCallBack {
    void onResponse(JSONObject result);
}
