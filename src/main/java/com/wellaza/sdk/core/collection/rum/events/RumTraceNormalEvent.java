/*
 * Custom tracking event that builds the base record and then copies the caller's entries into its
 * properties; a key equal to a base field such as os replaces that value.
 */
package com.wellaza.sdk.core.collection.rum.events;

import com.wellaza.sdk.core.proguardkeep.Proguard;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 自定义埋点动作
 * **/

public class RumTraceNormalEvent extends RumBaseEvent implements Proguard {
    public RumTraceNormalEvent(String eventName) {
        super(eventName);
    }

    public RumTraceNormalEvent(String eventName, HashMap<String, Object> properties) {
        super(eventName);

        // A null or empty map leaves only the base properties.
        if (properties != null && !properties.isEmpty()) {
            try {
                for (Map.Entry<String, Object> entry : properties.entrySet()) {
                    this.properties.put(entry.getKey(), entry.getValue());
                }
            } catch (JSONException e) {
                // A failing put ends the copy at that entry, and the entries already copied stay.
                e.printStackTrace();
            }
        }
    }
}
