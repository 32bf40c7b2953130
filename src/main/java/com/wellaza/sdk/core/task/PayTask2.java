/*
 * Requests a server order id for a purchase: doInBackground posts the fields from buildPayParams
 * to the pay URL with no extra headers, and onPostExecute passes the JSON reply to
 * handlePayResponse. Status 1 with an order_id gives succeed(orderId, data). Other outcomes give
 * failed with code "0", or "-1" on a JSON parse error. Each non-null reply is also traced to RUM
 * service monitoring.
 */
package com.wellaza.sdk.core.task;

import android.text.TextUtils;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.callback.SDKInternalCallBack;
import com.wellaza.sdk.core.collection.rum.DDRumManager;
import com.wellaza.sdk.core.net.HttpPostClient;
import com.wellaza.sdk.core.net.RequestCallBack;
import com.wellaza.sdk.core.net.RemoteManager;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.param.Param;
import com.wellaza.sdk.core.param.PayParams;
import com.wellaza.sdk.core.util.LogUtil;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PayTask2 extends RequestTask {

	private static String logTag = "ddOneSDK--" + PayTask2.class.getSimpleName();
    private PayParams payParams;
    private SDKInternalCallBack.PayCallBack payCallBack;
	/**
	 * The only reply status treated as success.
	 */
	private static int successStatus = 1;

	public PayTask2(PayParams payParams, SDKInternalCallBack.PayCallBack payCallBack) {
		this.payParams = payParams;
		this.payCallBack = payCallBack;
	}

	/**
	 * Reads the pay-config appid, the session fpid and the core's mPayExtra map at call time;
	 * handlePayResponse calls it again, so the traced fields reflect state when the reply is
	 * handled.
	 */
	public HashMap<String, Object> buildPayParams() {
		HashMap<String, Object> params = new HashMap<>();

		params.put("appid", ((Param) DDSdk.getInstance().getConfigReader().getPayConfig().get("appid")).getStringValue());
		LogUtil.terminal(LogUtil.LogType.d, null, logTag,
				DDSDKCore.getInstance().getUserSession() == null ? "paytask session==null" : "paytask session!=null");

		params.put("uid", DDSDKCore.getInstance().getUserSession().getFpid());
		params.put("amount", payParams.getPrice()+"");
		params.put("channel_id", DDSdk.getInstance().getChannelId());
		params.put("product_id", payParams.getProductId());

		// app_order is sent only when an order number is set.
		if(!TextUtils.isEmpty(payParams.getOrderNum())) {
			params.put("app_order", payParams.getOrderNum());
		}

		if(!TextUtils.isEmpty(payParams.getAppServerId()+"")) {
			params.put("appservid", String.valueOf(payParams.getAppServerId()));
		}

		params.put("through_cargo", payParams.getGameExtra());

		HashMap<String, String> payExtra = DDSDKCore.getInstance().mPayExtra;
		// extra_json is added only when mPayExtra has entries.
		if(payExtra!=null && payExtra.size()>0) {
			params.put("extra_json", new JSONObject(payExtra).toString());
		}
		return params;
	}

    /**
     * There is no connectivity check or signature header here; the reply is whatever the callback
     * stored before post returned, otherwise null.
     */
    protected JSONObject requestPayOrder(Integer... params) {
		final JSONObject[] result = {null};
		String url = RemoteManager.getInstance().getmPayUrl();
		HashMap<String, Object> payParams = buildPayParams();

		HttpPostClient.getInstance().post(url, payParams, null, new RequestCallBack() {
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
		return buildPayParams();
	}

    /**
     * buildPayParams never puts a method key, so the trace always uses request_pay_order_id. The
     * request map's string form fills the trace slot that login fills with the uid.
     */
    protected void handlePayResponse(JSONObject resp) {

        String url = RemoteManager.getInstance().getmPayUrl();
        HashMap<String, Object> requestMap = buildPayParams();

        String method = "request_pay_order_id";
        if(requestMap.containsKey("method")) {
            method = String.valueOf(requestMap.get("method"));
        }
        //服务监测上传参数
        String params = requestMap.toString();
        String requestId = UUID.randomUUID().toString();
        long startTime = System.currentTimeMillis();

		if(resp == null) {
			payCallBack.failed("0", "请求返回值为空，请求订单号失败");
		} else {
			LogUtil.terminal(LogUtil.LogType.d, null,"PayTask", String.format("PayTask respons:%s", resp.toString()));

			try {
				int status = resp.getInt("status");

				if(status==successStatus) {
					// getString throws when order_id or extra_data is missing, so either case
					// reports code "-1" from the catch.
					String ddOrderId = resp.getString("order_id");

					if(ddOrderId != null) {
						String extraData = resp.getString("extra_data");
						String autoNum = null;
						// An empty extra_data falls back to the reply's msg as the second succeed
						// argument.
						if(TextUtils.isEmpty(extraData)) {
							autoNum = resp.getString("msg");
						} else {
							//拿到额外数据extradate 交给接入方 sdk不解析
							autoNum = extraData;
						}
						payCallBack.succeed(ddOrderId, autoNum);
					} else {
						payCallBack.failed("0", "请求DD订单号失败");
					}

					long endTime = System.currentTimeMillis();
					int size = resp.length();
					//上传服务监测数据
					DDRumManager.getInstance().traceServiceMonitoring(method, url,
							String.format("success:%s", ddOrderId), (int) (endTime - startTime), 0,
							size, params, requestId,
							"sdk", startTime, endTime);
				} else {
					// The callback code is "0" whatever the status; the status appears only in the
					// trace text, e.g. status 3 gives fail:errorcode:3.
					payCallBack.failed("0", "请求订单号失败");


					long endTime = System.currentTimeMillis();
					int size = resp.length();
					//上传服务监测数据
					int errorCode = status;
					DDRumManager.getInstance().traceServiceMonitoring(method, url,
							String.format("fail:errorcode:%s", errorCode), (int) (endTime - startTime), 0,
							size, params, requestId,
							"sdk", startTime, endTime);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// Parse errors use "-1", distinct from the "0" used for null or failing replies.
				payCallBack.failed("-1", e.getMessage());

				long endTime = System.currentTimeMillis();
				int size = resp.length();
				//上传服务监测数据
				DDRumManager.getInstance().traceServiceMonitoring(method, url,
						String.format("fail:%s", e.getMessage()), (int) (endTime - startTime), 0,
						size, params, requestId,
						"sdk", startTime, endTime);
			}
		}
    }

	@Override
	protected Object doInBackground(Object[] objects) {
		return requestPayOrder();
	}

	@Override
	protected void onPostExecute(Object o) {
		// A null from requestPayOrder survives the cast and reports the empty-reply failure.
		handlePayResponse((JSONObject) o);
	}
}
