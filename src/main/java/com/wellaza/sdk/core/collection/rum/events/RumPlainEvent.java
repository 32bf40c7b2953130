/*
 * Standalone RUM event with the same record layout as the base event but not derived from it,
 * taking app id and data version from RumEventBuffer; RumEventFilter inspects this type. The
 * constructor fills attributes and properties at creation, toString merges them into one JSON
 * string, and trace logs the event and forwards it to DDRumManager.
 */
package com.wellaza.sdk.core.collection.rum.events;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.bean.UserSession;
import com.wellaza.sdk.core.collection.BiTraceManager;
import com.wellaza.sdk.core.collection.rum.DDRumManager;
import com.wellaza.sdk.core.collection.rum.NetworkChangeReceiver;
import com.wellaza.sdk.core.collection.rum.RumEventBuffer;
import com.wellaza.sdk.core.util.DeviceUtils;
import com.wellaza.sdk.core.util.SystemUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RumPlainEvent {
    private static final String LOG_TAG = "a";

    //RUM数据一级字段
    protected JSONObject attributes;

    //RUM数据二级字段
    protected JSONObject properties;

    public String eventName;

    public RumPlainEvent(String eventName) {
        this.eventName = eventName;

        // Needs DDSDKCore to hold the application and session before any event is created.
        Application application = DDSDKCore.getInstance().getApplication();
        String userId;
        UserSession userSession = DDSDKCore.getInstance().getUserSession();
        if (userSession != null) {
            userId = DDSDKCore.getInstance().getUserSession().getFpid();
        } else {
            // Without a session, user_id is empty and the filter's user blacklist and whitelist
            // never match it.
            userId = "";
        }

        String pkgName = DeviceUtils.getGameVersionName(application);
        int pkgCode = DeviceUtils.getGameVersionCode(application);
        // For example, name "2.0" and code 15 give "2.0.15".
        String version = pkgName + "." + pkgCode;

        if (attributes == null) {
            attributes = new JSONObject();
        }

        if (properties == null) {
            properties = new JSONObject();
        }

        try {

            attributes.put("app_id", RumEventBuffer.getAppId());

            attributes.put("data_version", RumEventBuffer.getRumVersion());

            // RumEventFilter matches this value against its event whitelist.
            attributes.put("event", eventName);

            attributes.put("rum_id", DeviceUtils.getAndroidId(application));

            attributes.put("ts", String.valueOf(System.currentTimeMillis()));

            attributes.put("session_id", BiTraceManager.getInstance().getSessionId());

            // RumEventFilter checks this value against both user lists.
            attributes.put("user_id", userId);

            properties.put("app_version", version);

            properties.put("device", DeviceUtils.getDeviceName());

            properties.put("os", DeviceUtils.getOsName());

            properties.put("os_version", DeviceUtils.getOsVersion());

            properties.put("ip", DeviceUtils.getIPAddress(application));

            properties.put("device_id", DeviceUtils.getAndroidId(application));

            String carrier = NetworkChangeReceiver.getCarrierName(application);
            // Carrier is kept only when the network state equals 5 and the name is non-empty;
            // otherwise it is removed.
            if ((SystemUtil.getNetworkState(application) == 5) && !TextUtils.isEmpty(carrier) ) {
                properties.put("carrier", carrier);
            } else {
                properties.remove("carrier");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    public JSONObject getAttributes() {
        return attributes;
    }

    public JSONObject getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        String result;
        try {
            // Nests properties inside attributes, so attributes keeps that key after the call.
            attributes.put("properties", properties);
            result = attributes.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // Returns an empty string on failure rather than partial JSON.
            result = "";
        }
        return result;
    }

    public void trace() {
        Log.i(LOG_TAG, "RUM Trace event: " + eventName + " attributes = " + attributes.toString() + " properties = " + properties.toString());
        DDRumManager.getInstance().traceEvent(this);
    }

}
