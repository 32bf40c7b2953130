/*
 * Requests an order id for an in-app purchase and reports it through a PayCallBack.
 * getRequestParam assembles the order form from the pay config's appid, the logged-in user's fpid
 * and the order params, and doInBackground posts it without headers. onPostExecute reads order_id
 * and extra_data from a status 1 reply and traces every parsed outcome to the RUM monitor. A user
 * session must exist before the request is built, since its fpid is read directly.
 */
package com.wellaza.sdk.core.task;

import android.text.TextUtils;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.callback.SDKInternalCallBack;
import com.wellaza.sdk.core.collection.rum.DDRumManager;
import com.wellaza.sdk.core.net.DDHttpClient;
import com.wellaza.sdk.core.net.RemoteManager;
import com.wellaza.sdk.core.net.RequestCallBack;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.param.BaseOrderParams;
import com.wellaza.sdk.core.param.Param;
import com.wellaza.sdk.core.util.LogUtil;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PayTask extends baseTask<HashMap<String, Object>, Integer, JSONObject> {


    private SDKInternalCallBack.PayCallBack mCallBack;
    private BaseOrderParams orderParams;
    private static String TAG = "ddOneSDK--"+PayTask.class.getSimpleName();
    private static int NEW_USER = 1;

    public PayTask(BaseOrderParams params, SDKInternalCallBack.PayCallBack payCallBack){
        orderParams = params;
        mCallBack = payCallBack;
    }

    @Override
    protected void onPostExecute(JSONObject resp) {
        String rumServiceUrl = RemoteManager.getInstance().getmPayUrl();
        HashMap<String, Object> map = getRequestParam();
        String rumServiceName = "request_pay_order_id";
        // The map never carries "method", so the name stays "request_pay_order_id"; the target
        // user id is the whole request map's text.
        if(map.containsKey("method")){
            rumServiceName = String.valueOf(map.get("method"));
        }
        String rumTargetUserId = map.toString();
        String rumRequestId = UUID.randomUUID().toString();
        long rumRequestTs = System.currentTimeMillis();
        if(resp == null){
            // Error code "0" covers an empty reply and a non-1 status; "-1" marks a parse error.
            mCallBack.failed("0","请求返回值为空，请求订单号失败");
        }else {
            LogUtil.terminal(LogUtil.LogType.d, null, "PayTask", String.format("PayTask respons:%s", resp.toString()));
            try {
                int status = resp.getInt("status");
                if(status == 1){
                    String orderId = resp.getString("order_id");
                    if(orderId != null){
                        // getString throws when extra_data is absent, so a status 1 reply without
                        // it ends in the JSONException branch with code "-1".
                        String extraData = resp.getString("extra_data");
                        // A non-empty extra_data is passed to the caller in place of msg; e.g.
                        // extra_data "" and msg "ok" gives "ok".
                        String msg = TextUtils.isEmpty(extraData)? resp.getString("msg"):extraData;
                        mCallBack.succeed(orderId, msg);
                    }else {
                        mCallBack.failed("0","请求DD订单号失败");
                    }

                    long rumResponseTs = System.currentTimeMillis();
                    int rumRequestLatency = (int) (rumResponseTs - rumRequestTs);
                    // length() counts top-level keys, not characters:
                    // {"status":1,"order_id":"a","extra_data":"","msg":"ok"} gives 4.
                    int rumResponseSize = resp.length();
                    DDRumManager.getInstance().traceServiceMonitoring(
                            rumServiceName, rumServiceUrl, String.format("success:%s", orderId), rumRequestLatency,
                            0, rumResponseSize, rumTargetUserId, rumRequestId, "sdk", rumRequestTs, rumResponseTs);

                }else {
                    mCallBack.failed("0","请求订单号失败");

                    long rumResponseTs = System.currentTimeMillis();
                    int rumRequestLatency = (int) (rumResponseTs - rumRequestTs);
                    int rumResponseSize = resp.length();
                    // Failed statuses are traced as "fail:errorcode:<status>", e.g. status 3 gives
                    // "fail:errorcode:3".
                    DDRumManager.getInstance().traceServiceMonitoring(
                            rumServiceName, rumServiceUrl, String.format("fail:errorcode:%s", status), rumRequestLatency,
                            0, rumResponseSize, rumTargetUserId, rumRequestId, "sdk", rumRequestTs, rumResponseTs);
                }
            }catch (JSONException e){
                e.printStackTrace();
                mCallBack.failed("-1", e.getMessage());

                long rumResponseTs = System.currentTimeMillis();
                int rumRequestLatency = (int) (rumResponseTs - rumRequestTs);
                int rumResponseSize = resp.length();
                DDRumManager.getInstance().traceServiceMonitoring(
                        rumServiceName, rumServiceUrl, String.format("fail:%s", e.getMessage()), rumRequestLatency,
                        0, rumResponseSize, rumTargetUserId, rumRequestId, "sdk", rumRequestTs, rumResponseTs);
            }
        }
    }


    @Override
    protected JSONObject doInBackground(Integer... params) {
            // Read directly after post returns; a reply not delivered by then leaves null for
            // onPostExecute.
            final JSONObject[] respJson = {null};
            String url = RemoteManager.getInstance().getmPayUrl();
            HashMap<String, Object> map = getRequestParam();
            DDHttpClient.getInstance().post(url, map, null, new RequestCallBack() {
                @Override
                public void onResponse(JSONObject response) {
                if (response != null){
                    respJson[0] = response;
                }
                }
            });
        JSONObject resp = null;
        if (respJson != null){
            resp = respJson[0];
        }
        return resp;
    }

    @Override
    public HashMap<String, Object> getRequestParam() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        String appid = ((Param) DDSdk.getInstance().getConfigReader().getPayConfig().get("appid")).getStringValue();
        map.put("appid",appid);
        // Logs whether a session exists just before its fpid is read on the next line.
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, DDSDKCore.getInstance().getUserSession()==null?"paytask session==null":"paytask session!=null");
        map.put("uid",DDSDKCore.getInstance().getUserSession().getFpid());
        map.put("amount",""+orderParams.getPrice());
        map.put("channel_id",DDSdk.getInstance().getChannelId());
        map.put("product_id", orderParams.getProductId());
        // app_order is added only for a non-empty game order number.
        if(!TextUtils.isEmpty(orderParams.getOrderNum())){
            map.put("app_order",orderParams.getOrderNum());
        }
        // Concatenating with "" never yields an empty string, so appservid is always added; e.g.
        // server id 0 is sent as "0".
        if(!TextUtils.isEmpty(""+orderParams.getAppServerId())){
            map.put("appservid",String.valueOf(orderParams.getAppServerId()));
        }
        map.put("through_cargo",orderParams.getGameExtra());
        // Extra pay fields held on DDSDKCore are sent as one JSON string only when present and
        // non-empty.
        HashMap<String,String> extraMap = DDSDKCore.getInstance().mPayExtra;
        if(extraMap != null && extraMap.size() > 0) {
            map.put("extra_json", new JSONObject(extraMap).toString());
        }
        return map;
    }
}
