/*
 * Sends form-encoded POST requests through one shared HttpPoster and hands a JSON reply to a
 * caller's callback. post builds a key=value body from the params map, opens an HttpURLConnection
 * with fixed and caller headers, and writes the body. On HTTP 200, readResponse gathers the reply
 * as UTF-8 text and passes it through CipherUtil.getRealString before post parses it into a
 * JSONObject. Exceptions are printed rather than reported, and an opened connection is
 * disconnected in every case.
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

public class HttpPoster {
	private static HttpPoster instance;
	private static String TAG = HttpPoster.class.getSimpleName();
	private static String charset = "UTF-8";
	/**
	 * Zero makes post use DEFAULT_TIMEOUT, 15000 ms, as the read timeout.
	 */
	private int timeout = 0;
	private static int DEFAULT_TIMEOUT = 15000;

	private HttpPoster() {
	}

	/**
	 * Checks twice around the class lock so concurrent first calls end up with one instance.
	 */
	public static HttpPoster getInstance() {
		if (instance == null) {
			synchronized (HttpPoster.class) {
				if (instance == null) {
					instance = new HttpPoster();
				}
			}
		}
		return instance;
	}

	private static String readResponse(InputStream input) throws IOException {
		ByteArrayOutputStream buff = new ByteArrayOutputStream();
		byte[] tmp = new byte[1024];
		int len;
		// Copies 1024-byte chunks until end of stream, and len limits each write to the bytes
		// actually read.
		while((len = input.read(tmp)) != -1) {
			buff.write(tmp, 0, len);
		}

		input.close();
		String result = buff.toString(charset);
		LogUtil.terminal(LogUtil.LogType.d, null, TAG, result);
		buff.close();
		return CipherUtil.getRealString(result.getBytes());
	}

	public void post(String path, HashMap<String, Object> params, HashMap<String, String> headers, RequestCallBack callback) {
		HttpURLConnection conn = null;
		byte[] data = null;
		if (params != null && !params.isEmpty()) {
			Set<String> keySet = params.keySet();
			StringBuffer sb = new StringBuffer();
			for(String key : keySet) {
				try {
					// Each value is URL-encoded in UTF-8 and followed by '&'; {a=1, b=x y} gives
					// "a=1&b=x+y&" in HashMap iteration order.
					sb.append(key + "=" + URLEncoder.encode(String.valueOf(params.get(key)), charset) + "&");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			// Drops the trailing '&', so "a=1&b=x+y&" becomes "a=1&b=x+y".
			String body = sb.toString().substring(0, sb.toString().length() - 1);
			LogUtil.terminal(LogUtil.LogType.d, null, TAG, String.format("POST url :%s,params:%s", path, body));
			if(body != null) {
				try {
					data = body.getBytes(charset);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

		try {
			URL url = new URL(path);
			conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", charset);
			conn.setRequestProperty("Keep-Alive", "true");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
			if (headers != null && headers.size() > 0) {
				for(String key : headers.keySet()) {
					conn.setRequestProperty(key, headers.get(key));
				}
			}

			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setReadTimeout(timeout==0?DEFAULT_TIMEOUT:timeout);
			conn.setUseCaches(false);
			// With no params there is no body, so neither Content-Length nor any bytes are
			// written.
			if (data != null && data.length > 0) {
				conn.setRequestProperty("Content-Length", String.valueOf(data.length));
				OutputStream output = conn.getOutputStream();
				output.write(data);
				output.flush();
				output.close();
			}

			// Only HTTP 200 reaches the callback; other status codes end the call with no
			// callback.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream input = conn.getInputStream();
				String result = readResponse(input);
				JSONObject json = new JSONObject(result);
				callback.onResponse(json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
