/*
 * Sends form-encoded POST requests over HttpURLConnection and hands the parsed JSON reply to a
 * RequestCallBack. post builds the body from the params map, applies default then caller headers,
 * writes the body, and on status 200 reads the reply through readResponse before parsing it as
 * JSON. Everything runs on the calling thread, so post blocks until the reply is read or fails. A
 * single shared instance comes from getInstance, and charset, timeout and log tag are static
 * settings shared by all calls.
 */
package com.wellaza.sdk.core.net;

import com.wellaza.sdk.core.util.CipherUtil;
import com.wellaza.sdk.core.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

public class HttpPostClient {

    private static HttpPostClient instance = null;
    private static String charset = "UTF-8";
    private static int timeoutMillis = 15000;
    private static String logTag = "a";
    /**
     * Per-instance read timeout in milliseconds; 0 means timeoutMillis is used, giving 15000 ms by
     * default.
     */
    private int customReadTimeout = 0;

    private HttpPostClient() {
    }

    /**
     * HTTP请求单例</br>
     *
     * @return instance 返回单例
     */
    public static HttpPostClient getInstance() {
        // The inner check under the lock keeps two threads that both saw null from each building
        // an instance.
        if (instance == null) {
            synchronized (HttpPostClient.class) {
                if (instance == null) {
                    instance = new HttpPostClient();
                }
            }
        }
        return instance;
    }

    /**
     * 读取返回的数据<br/>
     *
     * @param in 数据流
     * @return 解析后的返回字符串
     * @throws IOException 读取数据流出错
     */
    private static String readResponse(InputStream in) throws IOException {
        ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
        byte[] buff = new byte[1024];
        int rc;
        // Copies in 1024-byte chunks until read returns -1, so the whole body is buffered before
        // decoding.
        while ((rc = in.read(buff)) != -1)
            swapStream.write(buff, 0, rc);
        in.close();
        String responseString = swapStream.toString(charset);
        LogUtil.terminal(LogUtil.LogType.d, null, logTag, responseString);
        swapStream.close();
        // The logged text is the reply as received; the returned text is its bytes after
        // CipherUtil.getRealString, and post parses that as JSON.
        responseString = CipherUtil.getRealString(responseString.getBytes());
        return responseString;
    }

    /**
     * 发送POST请求</br>
     * requestUrl 请求的地址; params 参数; headers 请求头部信息，可以为空; callback 返回结果的回调
     */
    public void post(final String requestUrl, HashMap<String, Object> params,
                     final HashMap<String, String> headers, final RequestCallBack callback) {
        final byte[] data;
        if ((params == null) || (params.isEmpty())) {
            data = null;
        } else {
            Set<String> keys = params.keySet();
            StringBuffer sb = new StringBuffer();
            for (String key : keys) {
                try {
                    // Values are URL-encoded in UTF-8 but keys are appended as they are, in
                    // HashMap iteration order. For {a=1, b="x y"} the buffer holds "a=1&b=x+y&" in
                    // some order.
                    sb.append(key + "=" + URLEncoder.encode(String.valueOf(params.get(key)), charset) + "&");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // Drops the trailing '&' left by the loop, so "a=1&b=x+y&" becomes "a=1&b=x+y".
            String body = sb.toString().substring(0, sb.toString().length() - 1);
            LogUtil.terminal(LogUtil.LogType.d, null, logTag, String.format("POST url :%s,params:%s", requestUrl, body));
            byte[] bodyBytes = null;
            if (body != null) {
                try {
                    bodyBytes = body.getBytes(charset);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            data = bodyBytes;
        }
        HttpURLConnection connection = null;
        JSONObject result = null;
        try {
            URL url = new URL(requestUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Charset", charset);
            connection.setRequestProperty("Keep-Alive", "true");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Caller headers are set after the defaults, so a caller key such as Content-Type
            // replaces the default value.
            if (headers != null && headers.size() > 0) {
                for (String key : headers.keySet()) {
                    connection.setRequestProperty(key, headers.get(key));
                }
            }
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setReadTimeout(customReadTimeout == 0 ? timeoutMillis : customReadTimeout);
            connection.setUseCaches(false);
            // With no params data is null and nothing is written, so no body and no Content-Length
            // are sent.
            if (data != null && data.length > 0) {
                connection.setRequestProperty("Content-Length", String.valueOf(data.length));
                OutputStream os = connection.getOutputStream();
                os.write(data);
                os.flush();
                os.close();
            }
            // Only status 200 hands the callback a response. Other codes, and any exception
            // including a JSON parse error, hand it null.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String response = readResponse(connection.getInputStream());
                result = new JSONObject(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Runs once per post, after the connection is closed, on the thread that called post.
        callback.onResponse(result);
    }
}
