/*
 * Volley POST request that sends a caller-supplied string body with caller-supplied headers. The
 * reply is decoded into a string and passed, along with the request's tag, to a BiTagListener, so
 * one listener can tell several requests apart. The timeout is 10 s and failed requests are not
 * retried.
 */
package com.wellaza.sdk.core.net;

import com.wellaza.sdk.core.collection.BiTagListener;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class DDStringRequest extends Request<String> {
    private BiTagListener<String> listener;
    private String body;
    private Map<String, String> headers;

    public DDStringRequest(String url,
                           String body,
                           HashMap<String, String> headers,
                           BiTagListener<String> listener,
                           Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.body = body;
        // Stored by reference rather than copied. getHeaders returns this map and setAuth writes
        // into it, so it must be non-null and mutable, and the caller sees the Authorization
        // entry.
        this.headers = headers;
        setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0F));
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Response<String> result;
        try {
            String responseText = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            result = Response.success(responseText, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected void deliverResponse(String response) {
        // Passes along whatever tag the caller set on the request, or null if none was set.
        listener.onTagResponse(response, getTag());
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    @Override
    public byte[] getBody() {
        // body must be non-null. It is encoded with the platform default charset, not a declared
        // one.
        return body.getBytes();
    }

    public void setAuth(String auth) {
        this.headers.put("Authorization", auth);
    }
}
