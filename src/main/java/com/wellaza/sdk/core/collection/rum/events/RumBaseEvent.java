/*
 * Base RUM event that fills a two-level JSON record when it is constructed. The top-level
 * attributes identify the app, event, device, session, time and user, and the nested properties
 * describe app version, device, OS, IP and carrier. Subclasses add their own properties after
 * calling this constructor. trace logs both objects and hands the event to DDRumManager, and
 * toString merges properties into attributes to build the upload string.
 */
package com.wellaza.sdk.core.collection.rum.events;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.bean.UserSession;
import com.wellaza.sdk.core.collection.BiTraceManager;
import com.wellaza.sdk.core.collection.rum.DDRumManager;
import com.wellaza.sdk.core.collection.rum.NetworkChangeReceiver;
import com.wellaza.sdk.core.collection.rum.RumEventQueue;
import com.wellaza.sdk.core.util.DeviceUtils;
import com.wellaza.sdk.core.util.SystemUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * rum数据基类
 * **/

public class RumBaseEvent {
    private static final String LOG_TAG = RumBaseEvent.class.getSimpleName();
    //RUM数据一级字段
    protected JSONObject attributes;

    //RUM数据二级字段
    protected JSONObject properties;

    public String eventName;

    public RumBaseEvent(String eventName) {
        this.eventName = eventName;
        // Reads the application and session from the SDK singleton, so the SDK must be set up
        // before any event is built.
        Context context = DDSDKCore.getInstance().getApplication();
        UserSession userSession = DDSDKCore.getInstance().getUserSession();
        // Stays empty when there is no user session, so user_id is sent as an empty string.
        String userId = "";
        if (userSession != null) {
            userId = DDSDKCore.getInstance().getUserSession().getFpid();
        }
        String versionName = DeviceUtils.getGameVersionName(context);
        int versionCode = DeviceUtils.getGameVersionCode(context);
        String version = versionName + "." + versionCode;

        // The fields have no initializer, so each event gets fresh objects here.
        if (attributes == null) {
            attributes = new JSONObject();
        }

        if (properties == null) {
            properties = new JSONObject();
        }

        try {

            //app id
            attributes.put("app_id", RumEventQueue.getAppId());

            attributes.put("data_version", RumEventQueue.getRumVersion());
            //事件标识
            attributes.put("event", eventName);
            //用户唯一标识 androidId
            attributes.put("rum_id", DeviceUtils.getAndroidId(context));

            // Stored as a millisecond count in string form, not as a number.
            attributes.put("ts", String.valueOf(System.currentTimeMillis()));

            attributes.put("session_id", BiTraceManager.getInstance().getSessionId());

            attributes.put("user_id", userId);

            properties.put("app_version", version);

            properties.put("device", DeviceUtils.getDeviceName());

            properties.put("os", DeviceUtils.getOsName());

            properties.put("os_version", DeviceUtils.getOsVersion());

            properties.put("ip", DeviceUtils.getIPAddress(context));

            properties.put("device_id", DeviceUtils.getAndroidId(context));
            String carrier = NetworkChangeReceiver.getCarrierName(context);
            // Carrier is kept only on a mobile connection with a non-empty carrier name; otherwise
            // any carrier key is removed.
            if ((SystemUtil.getNetworkState(context) == SystemUtil.NETWORK_MOBILE) && !TextUtils.isEmpty(carrier) ) {
                properties.put("carrier", carrier);
            } else {
                properties.remove("carrier");
            }

        } catch (JSONException e) {
            // A failed put leaves the fields written before it in place and the later ones
            // missing.
            e.printStackTrace();
        }


    }

    public void trace() {
        Log.i(LOG_TAG, "RUM Trace event: " + eventName +  " attributes = " + attributes.toString() + " properties = " + properties.toString());
        DDRumManager.getInstance().traceEvent(this);
    }

    public JSONObject getAttributes() {
        return attributes;
    }

    public JSONObject getProperties() {
        return properties;
    }

    //组装RUM数据
    @Override
    public String toString() {
        String result = "";
        try {
            // Writes properties into attributes itself, so after the first call getAttributes also
            // carries a properties key, which later calls overwrite.
            attributes.put("properties", properties);
            result = attributes.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


}
