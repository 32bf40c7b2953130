/*
 * Volley request that sends form-encoded parameters and parses the reply into a JSONObject. The
 * worker thread records the network time in parseNetworkResponse. deliverResponse later adds that
 * time to the JSON before calling the listener. The two-argument POST constructor uses a 10 s
 * timeout, and the method-taking constructor uses 20 s. Neither retries. Headers start empty and
 * are filled through setAuth.
 */
package com.wellaza.sdk.core.net;

import android.text.TextUtils;

import com.wellaza.sdk.core.proguardkeep.Proguard;
import com.wellaza.sdk.core.util.LogUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DDJsonRequest extends Request<JSONObject> implements Proguard {

    private static final String TAG = DDJsonRequest.class.getSimpleName();
    private Response.Listener<JSONObject> listener;
    private Map<String, String> parameters;
    private Map<String, String> headers;
    /**
     * Written on Volley's worker thread in parseNetworkResponse and read on delivery. At 0 it is
     * left out of the JSON.
     */
    private long netWorkTimeMs = 0;

    public DDJsonRequest(String url,
                         Map<String, String> params,
                         Response.Listener<JSONObject> listener,
                         Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.parameters = params;
        this.headers = new HashMap<>();
        // DefaultRetryPolicy(10000, 0, 1.0F) means a 10 s initial timeout, zero retries and a
        // backoff multiplier of 1.
        setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0F));
    }

    public DDJsonRequest(int method, String url,
                         Map<String, String> params,
                         Response.Listener<JSONObject> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        LogUtil.terminal(LogUtil.LogType.d, null, TAG,"sendPurchase url: " + url);
        this.listener = listener;
        // Unlike the other constructor, null params leave parameters null, and getBody() sends no
        // body.
        if (params != null) {
            this.parameters = params;
        }
        this.headers = new HashMap<>();
        // A 20 s timeout with no retries, twice the POST-only constructor's timeout.
        setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // getBody below does its own encoding, so this map only matters to Volley code that calls
        // getParams directly.
        return parameters;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Joins the pairs with '&' only before each pair after the first. For {a=1, b="x y"} it
        // sends "a=1&b=x+y", in map order. Keys and values are URL-encoded as UTF-8, then the
        // string goes to getBytes() in the platform default charset.
        StringBuilder encodedParams = new StringBuilder();
        byte[] body = null;
        if (parameters == null) {
            return body;
        }
        try {
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                if (encodedParams.length() > 0) {
                    encodedParams.append('&');
                }
                encodedParams.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            LogUtil.terminal(LogUtil.LogType.d, null, TAG,"sendPurchase body: " + encodedParams.toString());
            body = encodedParams.toString().getBytes();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return body;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> result;
        try {
            netWorkTimeMs = response.networkTimeMs;
            // Decodes the body with the charset named in the response headers, then parses it as
            // JSON.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, String.format("sendPurchase report original data:%s", (TextUtils.isEmpty(jsonString)) ? "null" : jsonString));
            result = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            // A charset or JSON failure becomes a ParseError, which Volley passes to the error
            // listener instead of listener.
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        try {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, String.format("sendPurchase deliverResponse:%s", response.toString()));
            // The timing field is added only when Volley reported a positive time. If put fails,
            // the unchanged response is still delivered, so the listener runs exactly once either
            // way.
            if (netWorkTimeMs > 0)
                response.put("network_time_ms", netWorkTimeMs);
            listener.onResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onResponse(response);
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Returns the live map, so setAuth must be called before Volley reads the headers.
        return headers;
    }

    public void setAuth(String auth) {
        this.headers.put("Authorization", auth);
    }
}
