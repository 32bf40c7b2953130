/*
 * Logs a user in with a channel account: doInBackground posts the signed fields from
 * buildRequestMap to the login URL, and onPostExecute hands the JSON reply to handleLoginResponse
 * on the main thread. On status 1 the reply's data is persisted as the user session, first-time
 * users are reported, and the callback gets fpid and session key. Every other outcome reaches the
 * callback's failed method, and each non-null reply is also traced to RUM service monitoring.
 */
package com.wellaza.sdk.core.task;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.collection.BiTraceManager;
import com.wellaza.sdk.core.collection.rum.DDRumManager;
import com.wellaza.sdk.core.net.HttpPostClient;
import com.wellaza.sdk.core.net.RequestCallBack;
import com.wellaza.sdk.core.net.RemoteManager;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.SDKInterface;
import com.wellaza.sdk.core.param.BaseLoginParams;
import com.wellaza.sdk.core.util.CipherUtil;
import com.wellaza.sdk.core.util.LogUtil;
import com.wellaza.sdk.core.util.NetWorkUtil;
import com.wellaza.sdk.core.util.ReflectUtil;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the raw RequestTask type, so the AsyncTask overrides below use Object signatures and the
 * result is cast back to JSONObject.
 */
public class LoginTask2 extends RequestTask{

    private BaseLoginParams loginParams;
    private SDKInterface.LoginCallBack loginCallBack;

    /**
     * Value of the reply's is_new field that marks a first-time user.
     */
    private static int newUserFlag = 1;

    public LoginTask2(BaseLoginParams loginParams, SDKInterface.LoginCallBack loginCallBack) {
        this.loginParams = loginParams;
        this.loginCallBack = loginCallBack;
    }

    /**
     * Called again by handleLoginResponse for trace fields, so both calls see the same values only
     * while loginParams is unchanged.
     */
    public HashMap<String, Object> buildRequestMap() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("game_id", DDSDKCore.getInstance().getAppInfo().getAppId());

        params.put("platUid", loginParams.getChannelUid());
        params.put("platToken", loginParams.getChannelToken());
        params.put("channelId", DDSdk.getInstance().getChannelId());
        params.put("platform", "1");

        // A null or empty extra map leaves extraJson out entirely.
        if(loginParams.getExtraParams() != null && loginParams.getExtraParams().size() > 0) {
            params.put("extraJson", new JSONObject(loginParams.getExtraParams()).toString());
        }

        params.put("method", "login_with_channel");

        return params;
    }

    /**
     * The varargs are never read. Offline, it returns a synthetic reply with status -10 and a msg;
     * handleLoginResponse treats that like any failing status, so the callback receives that msg.
     */
    protected JSONObject requestLogin(Integer... params) {

        if(!NetWorkUtil.isNetworkConnected()) {
            JSONObject resp = new JSONObject();
            try {
                resp.put("status", -10);
                resp.put("msg", "网络不可用");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return resp;
        }

        // The one-element array lets the anonymous callback store the reply; the method returns
        // what was stored by the time post returns, else null.
        final JSONObject[] result = {null};
        String loginUrl = RemoteManager.getInstance().getLoginUrl();
        HashMap<String, Object> requestParams = buildRequestMap();

        HashMap<String, String> headParams = new HashMap<>();
        // Fields must be in requestParams before this call to be covered by the signature.
        String sign = CipherUtil.makeSignature(requestParams);
        headParams.put("Authorization", sign);

        HttpPostClient.getInstance().post(loginUrl, requestParams, headParams, new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                if(response != null) {
                    result[0] = response;
                }
            }
        });

        return result[0];
    }

    @Override
    public Object getRequestParam() {
        return buildRequestMap();
    }

    /**
     * Null reports "null resp" with no trace. Otherwise the status picks success or failure, and a
     * missing or mistyped status, data, fpid, session_key or is_new lands in the catch.
     */
    protected void handleLoginResponse(JSONObject resp) {

        String url = RemoteManager.getInstance().getLoginUrl();
        HashMap<String, Object> requestMap = buildRequestMap();

        String method = "login_with_channel";
        if(requestMap.containsKey("method")) {
            method = String.valueOf(requestMap.get("method"));
        }
        //服务监测上传参数
        String targetUserId = String.valueOf(requestMap.get("platUid"));
        // A fresh id per handled reply, traced together with the channel uid.
        String requestId = UUID.randomUUID().toString();
        long startTime = System.currentTimeMillis();

        if(resp == null) {
            loginCallBack.failed("null resp");
        } else {
            // only the status is logged; the response data carries the session key
            LogUtil.terminal(LogUtil.LogType.d, null,"LoginTask", String.format("LoginTask respons status:%s", resp.opt("status")));

            try {
                int status = resp.getInt("status");

                // Only status 1 succeeds; the offline reply with -10 goes to the else branch.
                if(status == 1) {
                    //success

                    String data = resp.getString("data");
                    // data arrives as a JSON string, not a nested object, so it is parsed a second
                    // time.
                    JSONObject dataJson = new JSONObject(data);
                    //持久化用户信息
                    DDSDKCore.getInstance().persistUserSession(dataJson, loginParams.getChannelUid(), loginParams.getChannelToken());

                    // These are read after the session is persisted, so a missing key here still
                    // leaves the session stored while the catch reports failure.
                    String fpid = dataJson.getString("fpid");
                    String sessionKey = dataJson.getString("session_key");
                    int isNewUser = dataJson.getInt("is_new");

                    // For a new user, the reflective onRegister call is looked up by class name
                    // and passes the fpid read back from the core's stored session, not from
                    // dataJson.
                    if(isNewUser == newUserFlag) {
                        BiTraceManager.getInstance().sendNewUser();    //上传新用户追踪数据
                        ReflectUtil.invokeFunction("com.tendcloud.appcpa.TalkingDataAppCpa",
                                "onRegister", new Class[] {String.class},
                                DDSDKCore.getInstance().getUserSession().getFpid());
                    }
                    loginCallBack.succeed(fpid, sessionKey, "成功");

                    long endTime = System.currentTimeMillis();
                    // length() counts top-level keys, not bytes; for a reply holding only status
                    // and data the traced size is 2.
                    int size = resp.length();
                    //上传服务监测数据
                    DDRumManager.getInstance().traceServiceMonitoring(method, url,
                            "success", (int) (endTime - startTime), 0,
                            size, targetUserId, requestId,
                            "sdk", startTime, endTime);
                } else {
                    String failMsg = "失败";
                    if(resp.has("msg")) {
                        failMsg = resp.getString("msg");
                    }
                    loginCallBack.failed(failMsg);


                    long endTime = System.currentTimeMillis();
                    int size = resp.length();
                    //上传服务监测数据
                    DDRumManager.getInstance().traceServiceMonitoring(method, url,
                            String.format("fail:%s", failMsg), (int) (endTime - startTime), 0,
                            size, targetUserId, requestId,
                            "sdk", startTime, endTime);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // The exception text goes to the callback and into the trace as fail:<message>.
                loginCallBack.failed(e.getMessage());

                long endTime = System.currentTimeMillis();
                int size = resp.length();
                //上传服务监测数据
                DDRumManager.getInstance().traceServiceMonitoring(method, url,
                        String.format("fail:%s", e.getMessage()), (int) (endTime - startTime), 0,
                        size, targetUserId, requestId,
                        "sdk", startTime, endTime);
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // requestLogin does not read the execute arguments, so none are passed on.
        return requestLogin();
    }

    @Override
    protected void onPostExecute(Object o) {
        // A null result passes the cast unchanged and takes the null-resp branch.
        handleLoginResponse((JSONObject) o);
    }

}
