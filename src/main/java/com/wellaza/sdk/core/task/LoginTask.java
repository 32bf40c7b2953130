/*
 * Sends a channel login to the SDK's login endpoint and turns the reply into the caller's
 * LoginCallBack result. getRequestParam builds the form fields, and doInBackground signs them into
 * an Authorization header and posts them, or makes a status -10 reply when offline. onPostExecute
 * parses the reply, persists the session on success, fires new-user events and reports each
 * outcome to the RUM monitor. getRequestParam is called in both phases, so the fields are rebuilt
 * each time from the current login params and SDK state.
 */
package com.wellaza.sdk.core.task;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.collection.BiTraceManager;
import com.wellaza.sdk.core.collection.rum.DDRumManager;
import com.wellaza.sdk.core.collection.tga.DDTGATraceManager;
import com.wellaza.sdk.core.net.DDHttpClient;
import com.wellaza.sdk.core.net.RemoteManager;
import com.wellaza.sdk.core.net.RequestCallBack;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.SDKInterface;
import com.wellaza.sdk.core.param.BaseLoginParams;
import com.wellaza.sdk.core.util.CipherUtil;
import com.wellaza.sdk.core.util.LogUtil;
import com.wellaza.sdk.core.util.NetWorkUtil;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends baseTask<HashMap<String, Object>, Integer, JSONObject> {
    private BaseLoginParams loginParams;
    private SDKInterface.LoginCallBack mCallBack;
    /**
     * Value of the reply's is_new field that marks a first-time account.
     */
    private static int NEW_USER = 1;

    public LoginTask(BaseLoginParams params,SDKInterface.LoginCallBack loginCallBack){
        loginParams = params;
        mCallBack = loginCallBack;
    }
    @Override
    protected void onPostExecute(JSONObject resp) {
        String rumServiceUrl = RemoteManager.getInstance().getLoginUrl();
        HashMap<String, Object> reqParam = getRequestParam();
        String rumServiceName = "login_with_channel";
        // getRequestParam always puts "method", so the name is "login_with_channel" in practice.
        if(reqParam.containsKey("method")){
            rumServiceName = String.valueOf(reqParam.get("method"));
        }
        String rumTargetUserId = String.valueOf(reqParam.get("platUid"));
        String rumRequestId = UUID.randomUUID().toString();
        long rumRequestTs = System.currentTimeMillis();
        if(resp == null){
            mCallBack.failed("null resp");
        }else {
            LogUtil.terminal(LogUtil.LogType.d, null, "LoginTask", String.format("LoginTask respons:%s", resp.toString()));
            try {
                // Any status other than 1 is a failure. That includes the -10 reply made offline,
                // which reports "网络不可用" through the else branch and is traced like a server error.
                int status = resp.getInt("status");
                if(status == 1){
                    String data = resp.getString("data");
                    JSONObject dataJson = new JSONObject(data);
                    if(dataJson != null){
                        //将玩家登录信息持久化
                        DDSDKCore.getInstance().persistUserSession(dataJson, loginParams.getChannelUid(), loginParams.getChannelToken());
                        // The session is persisted before fpid, session_key and is_new are read. A
                        // reply missing any of them therefore still leaves the session stored
                        // while the JSONException branch reports failure.
                        String uid = dataJson.getString("fpid");
                        String session = dataJson.getString("session_key");
                        int isNew = dataJson.getInt("is_new");
                        if (isNew == NEW_USER){
                            BiTraceManager.getInstance().sendNewUser();
                            DDTGATraceManager.getInstance().sendNewUser(uid);
                        }

                        mCallBack.succeed(uid, session, "成功");

                        // Timing starts at the top of onPostExecute, so the latency covers the
                        // handling in this method; the size is the character length of the
                        // serialized reply.
                        long rumResponseTs = System.currentTimeMillis();
                        int rumRequestLatency = (int) (rumResponseTs - rumRequestTs);
                        int rumResponseSize = resp.toString().length();
                        DDRumManager.getInstance().traceServiceMonitoring(
                                rumServiceName, rumServiceUrl, "success", rumRequestLatency,
                                0, rumResponseSize, rumTargetUserId, rumRequestId, "sdk", rumRequestTs, rumResponseTs);

                    }else {
                        mCallBack.failed("DDSdk获取用户信息失败，请重新登录");
                    }
                }else {
                    String msg = "失败";
                    if(resp.has("msg")){
                        msg = resp.getString("msg");
                    }
                    mCallBack.failed(msg);

                    //Rum 数据上传
                    long rumResponseTs = System.currentTimeMillis();
                    int rumRequestLatency = (int) (rumResponseTs - rumRequestTs);
                    int rumResponseSize = resp.toString().length();
                    DDRumManager.getInstance().traceServiceMonitoring(
                            rumServiceName, rumServiceUrl, String.format("fail:%s", msg), rumRequestLatency,
                            0, rumResponseSize, rumTargetUserId, rumRequestId, "sdk", rumRequestTs, rumResponseTs);
                }
            }catch (JSONException e){
                e.printStackTrace();
                mCallBack.failed(e.getMessage());
                //Rum 数据上传
                long rumResponseTs = System.currentTimeMillis();
                int rumRequestLatency = (int) (rumResponseTs - rumRequestTs);
                int rumResponseSize = resp.toString().length();
                DDRumManager.getInstance().traceServiceMonitoring(
                        rumServiceName, rumServiceUrl, String.format("fail:%s", e.getMessage()), rumRequestLatency,
                        0, rumResponseSize, rumTargetUserId, rumRequestId, "sdk", rumRequestTs, rumResponseTs);
            }
        }
    }
    @Override
    protected JSONObject doInBackground(Integer... params) {
        JSONObject resp = null;
        // Offline, no request is made; the synthetic reply with status -10 flows to onPostExecute
        // like a server answer.
        if(!NetWorkUtil.isNetworkConnected()){
            resp = new JSONObject();
            try {
                resp.put("status",-10);
                resp.put("msg","网络不可用");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            // A one-element array lets the anonymous callback hand the reply out. It is read right
            // after post returns, so only a reply delivered before then is seen; otherwise null
            // reaches onPostExecute and the caller gets "null resp".
            final JSONObject[] respJson = {null};
            String url = RemoteManager.getInstance().getLoginUrl();
            HashMap<String, Object> map = getRequestParam();
            HashMap<String, String> header = new HashMap<String, String>();
            // The signature is computed over the same map that is posted, so any field added to
            // the map after this line would not be covered.
            String sign = CipherUtil.makeSignature(map);
            header.put("Authorization", sign);
            DDHttpClient.getInstance().post(url, map, header, new RequestCallBack() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response != null){
                        respJson[0] = response;
                    }
                }
            });
            if (respJson != null){
                resp = respJson[0];
            }
        }
        return resp;
    }

    @Override
    public HashMap<String, Object> getRequestParam() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("game_id",DDSDKCore.getInstance().getAppInfo().getAppId());
        map.put("platUid", loginParams.getChannelUid());
        map.put("platToken", loginParams.getChannelToken());
        map.put("channelId", DDSdk.getInstance().getChannelId());
        map.put("platform", "1");

        // extraJson is sent only when extra params exist and are non-empty, as a JSON string of
        // that map.
        if(loginParams.getExtraParams() != null && loginParams.getExtraParams().size() > 0){
            map.put("extraJson", new JSONObject(loginParams.getExtraParams()).toString());
        }
        map.put("method","login_with_channel");
        return map;
    }
}
