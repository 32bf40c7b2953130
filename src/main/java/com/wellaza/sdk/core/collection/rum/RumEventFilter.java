/*
 * Decides whether each RUM event may be reported. A user blacklist drops events outright;
 * event-name, service-name and user whitelists let events through regardless of sampling; every
 * other event follows one per-device sampling decision. loadConfig must run first to fill the
 * lists and compute that decision, and until then isEventAllowed returns true for every event. The
 * decision is stored locally together with the rate it was drawn for, so it stays the same across
 * launches until the configured rate changes.
 */
package com.wellaza.sdk.core.collection.rum;

import com.wellaza.sdk.core.util.LocalStorageUtils;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import com.wellaza.sdk.core.collection.rum.events.RumPlainEvent;

/**
 * 上报采样、筛选
 * <p>
 * RUM数据后台分析字段user_id在userBlackList的事件不上报
 * <p>
 * 不做采样
 * 1、事件在eventWhiteList
 * 2、RUM数据后台分析字段service_name在serviceNameWhiteList
 * 3、RUM数据后台分析字段user_id在userWhiteList
 * <p>
 * 其余事件做采样
 * **/

public class RumEventFilter {


    private static final String LOG_TAG = "b";

    /**
     * Fraction of devices whose sampled events are kept; the default 1.0 keeps all, and it is
     * replaced only when the config carries sample_rate.
     */
    private double sampleRate = 1.0d;

    /**
     * A null list means this check is skipped, not that nothing matches.
     */
    private ArrayList<String> eventWhiteList = null;

    private ArrayList<String> serviceNameWhiteList = null;
    private ArrayList<String> userWhiteList = null;

    private ArrayList<String> userBlackList = null;

    /**
     * Sampling result from the last loadConfig; it stays false before that, so no event is dropped
     * by sampling.
     */
    private boolean sampledOut = false;
    private static final RumEventFilter INSTANCE  = new RumEventFilter();

    /**
     * Counts the digits after the point in the Double.toString output, e.g. 0.25 gives 2 and 1.0
     * gives 1; shouldSampleOut uses the count to size its random draw.
     */
    private int countDecimalPlaces(double value){
        String str = Double.toString(value);
        int index = str.indexOf('.');
        if (index < 0) return 0;
        else return (str.length() - index -1);
    }



    public static RumEventFilter getInstance() {
         return INSTANCE;
    }

    /**
     * A null array returns null so the matching check stays disabled, while an empty array yields
     * an empty list that matches nothing.
     */
    private ArrayList<String> parseStringList (JSONArray array) {
            if (array != null) {
                ArrayList<String> items = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    String item = array.optString(i);
                    if (item != null) {
                        items.add(item);
                    }
                }
                return items;
            }
            return null;
    }
    private boolean shouldSampleOut () {
        // The previous decision and the rate it was drawn for; the defaults mean "kept at rate
        // 1.0".
        boolean result = LocalStorageUtils.retrieveBoolean("rum_is_sampled_out", false);
        float cachedRate = LocalStorageUtils.retrieveFloat("rum_sample_rate", 1.0f);

        // Compared as float because the rate is stored as float; an unchanged rate reuses the
        // stored decision instead of drawing again.
        if (cachedRate == (float) sampleRate) {
            return result;
        } else {
            int decimalPlaces = countDecimalPlaces(sampleRate);
            // Example: 0.25 prints as "0.25", which has two decimal places, so step is 100. A draw
            // of 1..100 above 25 (0.25 × 100) is sampled out, keeping 25 of 100. A rate of 1.0
            // gives step 10 and threshold 10, so nothing is sampled out.
            int step = (int) Math.pow(10, decimalPlaces);
            int targetIndex = new Random().nextInt(step) + 1;
            result = (targetIndex > sampleRate * step);

            // Both values are saved so the next load with the same rate takes the cached branch.
            LocalStorageUtils.save("rum_is_sampled_out", result);
            LocalStorageUtils.save("rum_sample_rate", (float) sampleRate);

            return result;
        }
    }

    public void loadConfig (JSONObject params) throws Exception {
        if (params != null) {
            if (params.has("sample_rate")) {
                // A missing key leaves the previous rate in place; a value that is not a number
                // falls back to 1.0.
                sampleRate = params.optDouble("sample_rate", 1.0);
            }

            // Each list is replaced on every call, so a list absent from this config becomes null
            // and its check is turned off.
            eventWhiteList = parseStringList(params.optJSONArray("event_white_list"));

            serviceNameWhiteList = parseStringList(params.optJSONArray("service_name_white_list"));

            userWhiteList = parseStringList(params.optJSONArray("user_white_list"));

            userBlackList = parseStringList(params.optJSONArray("user_black_list"));
        }
        // Runs even when params is null, so the decision is still read from or written to storage.
        sampledOut = shouldSampleOut();
    }

    /**
     * The checks run in a fixed order: blacklist, then the event, service and user whitelists,
     * then sampling. The blacklist comes first so a blacklisted user is dropped even when a
     * whitelist also matches.
     */
    public boolean isEventAllowed (RumPlainEvent event) {
        boolean result = true;

        // If either object is missing, no list is consulted and sampling alone decides.
        if (event.getAttributes() != null && event.getProperties() != null) {
            // optString yields an empty string for an absent key, which the isEmpty guards below
            // skip.
            String userId = event.getAttributes().optString("user_id");

            if (userBlackList != null) {
                if (!userId.isEmpty()) {
                    if (userBlackList.contains(userId)) {
                        result = false;
                        return result;
                    }
                }
            }

            String eventName = event.getAttributes().optString("event");
            if (eventWhiteList != null) {
                if (!eventName.isEmpty()) {
                    if (eventWhiteList.contains(eventName)) {
                        return true;
                    }
                }
            }

            String serviceName = event.getProperties().optString("service_name");
            if (serviceNameWhiteList != null) {
                if (!serviceName.isEmpty()) {
                    if (serviceNameWhiteList.contains(serviceName)) {
                        return true;
                    }
                }
            }

            if (userWhiteList != null) {
                if (!userId.isEmpty()) {
                    if (userWhiteList.contains(userId)) {
                        return true;
                    }
                }
            }
        }

        // Neither blacklisted nor whitelisted: the event is kept only if this device was not
        // sampled out.
        return !sampledOut;
    }

}
