/*
 * Takes every request through one handler registered on "/", which records it in a copy-on-write
 * list before picking an answer by path prefix, so requests() can read it while other requests are
 * still arriving. Answers for PASSPORT and PAYMENT are synchronized, because they share the
 * account map and the order counter. Call start() first, then build URLs with url(), since the
 * port is chosen when the server binds. Call stop() at the end.
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK's servers (not rebuilt here): one small HTTP server on this machine's
 * loopback address that answers from what it is sent and keeps every request it received.
 * <ul>
 * <li>PASSPORT: form posts. method=login_with_channel signs the channel account (platUid,
 * platToken) in: {"status":1,"data":"{fpid,session_key,session_expire_in,is_new,created_ts}"},
 * the fpid derived from platUid, is_new 1 the first time; an empty platToken gives status 0.
 * method=behaviorData (online monitor) answers {"status":1,"data":{"session_id":...}}, keeping a
 * session_id that was sent.</li>
 * <li>PAYMENT + "/payment/generate_channel_order/": an order id for a positive amount, status 0
 * otherwise. Sign-in and billing stay plain: no payment is ever taken here.</li>
 * <li>BI and RUM: the collectors answer "OK"; ANALYTICS (the ThinkingData receiver) answers
 * {"code":0}.</li>
 * </ul>
 * Point the SDK at it through its own settings: DDSdk.setRemoteUrl(url(PASSPORT),
 * url(PAYMENT)), and a settings file (DDSDKCore.mConfigFilePath) whose collector URLs are
 * url(BI), url(RUM) and url(ANALYTICS).
 */
public class SdkServer {
    public static final String PASSPORT = "/passport/client_api.php";
    public static final String PAYMENT = "/payment";
    public static final String BI = "/bi";
    public static final String RUM = "/rum";
    public static final String ANALYTICS = "/analytics";

    /**
     * One request as it arrived.
     */
    public static class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, String> headers;
        public final String body;

        Request(String method, String path, String query, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        /**
         * The body read as a form, or the query when there is no body.
         */
        public Map<String, String> form() {
            return parseForm(body.isEmpty() ? query : body);
        }
    }

    private final HttpServer mServer;
    private final List<Request> mRequests = new CopyOnWriteArrayList<>();
    private final Map<String, Long> mAccounts = new HashMap<>();
    private int mOrderCount = 0;

    private SdkServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
    }

    public static SdkServer start() throws IOException {
        SdkServer server = new SdkServer();
        server.mServer.start();
        return server;
    }

    public void stop() {
        mServer.stop(0);
    }

    public String url(String path) {
        return "http://" + mServer.getAddress().getHostString() + ":" + mServer.getAddress().getPort() + path;
    }

    /**
     * The requests received so far whose path starts with pathPrefix.
     */
    public List<Request> requests(String pathPrefix) {
        List<Request> found = new ArrayList<>();
        for (Request request : mRequests) {
            if (request.path.startsWith(pathPrefix)) {
                found.add(request);
            }
        }
        return found;
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
        }
        String query = exchange.getRequestURI().getRawQuery();
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                query == null ? "" : query, headers, read(exchange.getRequestBody()));
        mRequests.add(request);
        String response;
        int status = 200;
        try {
            if (request.path.startsWith(PASSPORT)) {
                response = passport(request.form());
            } else if (request.path.startsWith(PAYMENT)) {
                response = payment(request.form());
            } else if (request.path.startsWith(BI) || request.path.startsWith(RUM)) {
                response = "OK";
            } else if (request.path.startsWith(ANALYTICS)) {
                response = "{\"code\":0}";
            } else {
                status = 404;
                response = "not found";
            }
        } catch (JSONException e) {
            status = 500;
            response = e.getMessage();
        }
        byte[] bytes = response.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private synchronized String passport(Map<String, String> form) throws JSONException {
        JSONObject answer = new JSONObject();
        String method = form.get("method");
        if ("login_with_channel".equals(method)) {
            String platUid = form.get("platUid");
            String platToken = form.get("platToken");
            if (platUid == null || platUid.isEmpty() || platToken == null || platToken.isEmpty()) {
                return answer.put("status", 0).put("msg", "invalid channel account").toString();
            }
            String fpid = "fp" + UUID.nameUUIDFromBytes(platUid.getBytes(StandardCharsets.UTF_8)).toString().substring(0, 8);
            boolean isNew = !mAccounts.containsKey(fpid);
            if (isNew) {
                mAccounts.put(fpid, System.currentTimeMillis() / 1000);
            }
            JSONObject data = new JSONObject()
                    .put("fpid", fpid)
                    .put("session_key", UUID.randomUUID().toString())
                    .put("session_expire_in", 7 * 24 * 3600)
                    .put("is_new", isNew ? 1 : 0)
                    .put("created_ts", mAccounts.get(fpid));
            return answer.put("status", 1).put("data", data.toString()).toString();
        }
        if ("behaviorData".equals(method)) {
            String sessionId = form.get("session_id");
            if (sessionId == null) {
                sessionId = UUID.randomUUID().toString();
            }
            return answer.put("status", 1).put("data", new JSONObject().put("session_id", sessionId)).toString();
        }
        return answer.put("status", 0).put("msg", "unknown method").toString();
    }

    private synchronized String payment(Map<String, String> form) throws JSONException {
        JSONObject answer = new JSONObject();
        double amount;
        try {
            amount = Double.parseDouble(form.get("amount"));
        } catch (RuntimeException e) {
            amount = 0;
        }
        if (amount <= 0) {
            return answer.put("status", 0).put("msg", "bad amount").toString();
        }
        mOrderCount++;
        return answer.put("status", 1).put("order_id", "DD" + mOrderCount).put("extra_data", "").put("msg", "ok").toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toString("UTF-8");
    }

    public static Map<String, String> parseForm(String text) {
        Map<String, String> form = new HashMap<>();
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
