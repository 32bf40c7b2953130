/*
 * Posts a consume request for a paid order to the consume endpoint and reports the reply through a
 * MoneyCustomeCallBack. getRequestParam copies the order, account and zone fields from the
 * supplied string map, doInBackground posts them without headers, and onPostExecute maps the reply
 * to succeed or failed.
 */
package com.wellaza.sdk.core.task;

import android.app.Activity;

import com.wellaza.sdk.core.callback.SDKInternalCallBack;
import com.wellaza.sdk.core.net.DDHttpClient;
import com.wellaza.sdk.core.net.RemoteManager;
import com.wellaza.sdk.core.net.RequestCallBack;
import com.wellaza.sdk.core.proguardkeep.Proguard;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayConsumeTask extends baseTask<HashMap<String, Object>, Integer, JSONObject> implements Proguard {

    private SDKInternalCallBack.MoneyCustomeCallBack mCallBack;
    private HashMap<String,String> mParams;

    /**
     * Keys shared by the incoming map and the posted form.
     */
    public static String ORDER_ID = "order_id";
    public static String ACCOUNT_TYPE = "account_type";
    public static String OPEN_ID = "openid";
    public static String OPEN_KEY = "openkey";
    public static String PF = "pf";
    public static String PFKEY = "pfkey";
    public static String ZONEID = "zoneid";
    public static String PAY_TOKEN = "pay_token";

    public PayConsumeTask(Activity activity, HashMap<String, String> params, SDKInternalCallBack.MoneyCustomeCallBack payCallBack){
        mParams = params;
        mCallBack = payCallBack;
    }

    @Override
    protected void onPostExecute(JSONObject resp) {
        if(resp == null){
            // -1 is the code for both an empty reply and a parse error.
            mCallBack.failed(-1, "请求返回值为空，请求订单号失败");
        }else {
            try {
                int status = resp.getInt("status");
                // Here status 0 means success, unlike the login and pay tasks, which treat 1 as
                // success. A non-zero status is passed to failed unchanged, along with msg.
                if(status == 0){
                    mCallBack.succeed(resp.getString("msg"));
                }else {
                    mCallBack.failed(status, resp.getString("msg"));
                }
            }catch (JSONException e){
                e.printStackTrace();
                mCallBack.failed(-1, e.getMessage());
            }
        }
    }

    @Override
    protected JSONObject doInBackground(Integer... params) {
        // The reply is read straight after post returns; if none was delivered by then,
        // onPostExecute gets null.
        final JSONObject[] respJson = {null};
        String url = RemoteManager.getInstance().getConsumeUrl();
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
        map.put(ORDER_ID, mParams.get(ORDER_ID));
        map.put(ACCOUNT_TYPE, mParams.get(ACCOUNT_TYPE));
        map.put(OPEN_ID, mParams.get(OPEN_ID));
        map.put(OPEN_KEY, mParams.get(OPEN_KEY));
        map.put(PF, mParams.get(PF));
        map.put(PFKEY,mParams.get(PFKEY));
        // zoneid must parse as an integer, else Integer.valueOf throws NumberFormatException. 0 is
        // replaced by 1, so "0" sends 1 and "7" sends 7.
        int zoneid = Integer.valueOf(mParams.get(ZONEID)) == 0? 1 : Integer.valueOf(mParams.get(ZONEID));
        map.put(ZONEID, zoneid);
        map.put(PAY_TOKEN, mParams.get(PAY_TOKEN));
        return map;
    }
}
