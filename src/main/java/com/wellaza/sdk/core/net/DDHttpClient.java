/*
 * Blocking form-POST helper built on HttpURLConnection and shared as a singleton. post URL-encodes
 * params into the body, adds the caller's headers, and reads the reply only on HTTP 200. The reply
 * is passed through CipherUtil.getRealString and parsed as JSON. The callback then runs once on
 * the calling thread. The read timeout set through setDefaultTimeOut applies to every caller,
 * because the instance is shared.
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

public class DDHttpClient {
    private static String TAG = DDHttpClient.class.getSimpleName();
    private static String CHARSET = "UTF-8";
    private static DDHttpClient mClient;
    /**
     * 0 means use DEFAULT_TIME_OUT, which is 15 × 1000 = 15000 ms. Only the read timeout uses
     * this, so the connect timeout keeps the connection's default.
     */
    private int mTimeOut = 0;
    private static int DEFAULT_TIME_OUT = 15 * 1000;

    private DDHttpClient() {

    }

    public static DDHttpClient getInstance() {
        if (mClient == null) {
            synchronized (DDHttpClient.class) {
                if (mClient == null) {
                    mClient = new DDHttpClient();
                }
            }
        }
        return mClient;
    }

    /**
     * 表单提交
     *
     * @param url
     * @param params
     */
    public void post(String url,
                     HashMap<String, Object> params,
                     HashMap<String, String> headers,
                     RequestCallBack callBack) {
        byte[] postBody = null;
        // With null or empty params, no body is written and no Content-Length is sent.
        if (params != null && !params.isEmpty()) {
            Set<String> keys = params.keySet();
            StringBuffer buffer = new StringBuffer();
            // Pairs follow HashMap iteration order. Keys are appended unencoded, and values go
            // through String.valueOf, so a null value is sent as "null". For {a=1, b="x y"} the
            // buffer holds "a=1&b=x+y&" in some order.
            for (String key : keys) {
                try {
                    buffer.append(key).append("=")
                            .append(URLEncoder.encode(String.valueOf(params.get(key)), CHARSET))
                            .append("&");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // Drops the trailing '&'. The buffer is non-empty here because params has at least one
            // key.
            String body = buffer.toString().substring(0, buffer.toString().length() - 1);
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, String.format("POST url :%s,params:%s", url, body));
            if (body != null) {
                try {
                    postBody = body.getBytes(CHARSET);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        /**
         * 用HttpURLConnection进行网络请求，要开启子线程，不能在主线程操作，否则主线程会卡死
         */
        HttpURLConnection conn = null;
        JSONObject response = null;
        try {
            URL requestUrl = new URL(url);
            //获取HttpURLConnection对象
            conn = (HttpURLConnection) requestUrl.openConnection();
            //设置请求方式
            conn.setRequestMethod("POST");
            //设置请求的字符编码
            conn.setRequestProperty("Charset", CHARSET);
            //设置保持长连接
            conn.setRequestProperty("Keep-Alive", "true");
            //设置请求的数据类型
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            //动态添加需要的请求头
            if (headers != null && headers.size() > 0) {
                Set<String> key = headers.keySet();
                for (String s : key) {
                    conn.setRequestProperty(s, headers.get(s));
                }
            }
            //设置可读可写
            conn.setDoOutput(true);
            conn.setDoInput(true);
            //设置读取超时的时间
            conn.setReadTimeout(mTimeOut == 0 ? DEFAULT_TIME_OUT : mTimeOut);
            //关闭缓存
            conn.setUseCaches(false);
            //设置POST请求的请求数据的长度
            if (postBody != null && postBody.length > 0) {
                // The length is counted in UTF-8 bytes, not characters, so "é" counts as 2.
                conn.setRequestProperty("Content-Length", String.valueOf(postBody.length));
                OutputStream stream = conn.getOutputStream();
                stream.write(postBody);
                stream.flush();
                stream.close();
            }
            // The callback gets the JSON only on HTTP 200 with a body that parses as JSON. Other
            // codes and any exception give it null.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                String result = getStringFromInputStream(is);
                response = new JSONObject(result);
            }
        } catch (Exception e) {
            // Every exception is swallowed here. The callback still runs after disconnect, with
            // response still null, so callBack must be non-null.
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        callBack.onResponse(response);
    }

    /**
     * Changes the timeout for all later requests on the shared client. Passing 0 restores the 15 s
     * default.
     */
    public void setDefaultTimeOut(int timeOut) {
        this.mTimeOut = timeOut;
    }

    /**
     * 字节流转字符串
     */
    private static String getStringFromInputStream(InputStream is) throws IOException {
        // Reads 1024-byte chunks until read returns -1 and decodes the bytes as UTF-8. The text is
        // logged before conversion, then re-encoded with getBytes() in the platform default
        // charset and passed to CipherUtil.getRealString, whose result is returned.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = is.read(buffer)) != -1) {
            baos.write(buffer, 0, len);
        }
        // The caller's stream is closed here, even though the caller opened it.
        is.close();
        String text = baos.toString(CHARSET);
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, text);
        baos.close();
        return  CipherUtil.getRealString(text.getBytes());
    }
}
