/*
 * Decides whether a RUM event is sent, using lists from the sampling config and a per-device
 * sampling decision. initialize loads the rate and the lists, then settles whether this device is
 * sampled out, reusing the stored decision while the rate is unchanged. isEventShouldBeSent
 * applies the user blacklist first, then the event, service-name and user whitelists, and falls
 * back to the sampling decision only when none of them matched.
 */
package com.wellaza.sdk.core.collection.rum;

import com.wellaza.sdk.core.collection.rum.events.RumBaseEvent;
import com.wellaza.sdk.core.util.LocalStorageUtils;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class RumSampler {
    private static final String LOG_TAG = RumSampler.class.getSimpleName();

    private static final String KEY_RUM_IS_SAMPLED_OUT = "rum_is_sampled_out";
    private static final String KEY_RUM_SAMPLE_RATE = "rum_sample_rate";

    private static final RumSampler instance = new RumSampler();
    /**
     * Fraction of devices kept, where 1 keeps all; it stays as is when the config has no
     * sample_rate.
     */
    private double sampleRate = 1;
    /**
     * A null list means that list is not configured, and it matches nothing.
     */
    private ArrayList<String> eventWhiteList = null;
    private ArrayList<String> serviceNameWhiteList = null;
    private ArrayList<String> userWhiteList = null;
    private ArrayList<String> userBlackList = null;
    private boolean isSampledOut = false;

    public static RumSampler getInstance() { return instance; }

    /**
     * Returns null for a null array, so an absent key leaves the list unset rather than empty.
     */
    private ArrayList<String> convertJSONArrayToArrayList(JSONArray jsonArr) {
        ArrayList<String> arrayList = null;
        if (jsonArr != null) {
            arrayList = new ArrayList<>();
            for (int i = 0; i < jsonArr.length(); i++) {
                String item = jsonArr.optString(i);
                if (item != null) {
                    arrayList.add(item);
                }
            }
        }
        return arrayList;
    }

    /**
     * The lists are replaced on every call with a non-null config, and a list missing from the
     * config becomes null. With a null config, the rate and lists keep their previous values.
     */
    public void initialize(JSONObject config) throws Exception {
        if (config != null) {
            if(config.has("sample_rate")){
                this.sampleRate = config.optDouble("sample_rate", 1.0);
            }
            this.eventWhiteList = convertJSONArrayToArrayList(config.optJSONArray("event_white_list"));
            this.serviceNameWhiteList = convertJSONArrayToArrayList(config.optJSONArray("service_name_white_list"));
            this.userWhiteList = convertJSONArrayToArrayList(config.optJSONArray("user_white_list"));
            this.userBlackList = convertJSONArrayToArrayList(config.optJSONArray("user_black_list"));
        }
        this.isSampledOut = this.isUserSampledOut();
    }

    /**
     * The stored rate is compared as a float. A changed rate redraws the decision and stores both
     * values; otherwise the stored decision is reused, which keeps the device in or out across
     * launches.
     */
    private boolean isUserSampledOut() {
        boolean isSampledOut = false;
        boolean isSampledOutCache = LocalStorageUtils.retrieveBoolean(KEY_RUM_IS_SAMPLED_OUT, false);
        float sampleRateCache = LocalStorageUtils.retrieveFloat(KEY_RUM_SAMPLE_RATE, 1.0f);
        if (sampleRateCache != (float) this.sampleRate) {
            // 0.25 has two decimals, so baseNumber is 100 and r runs from 1 to 100. Only r of 25 or
            // less is kept, which is 25 percent. A rate of 1.0 gives 10 and keeps everyone.
            int baseNumber = (int) Math.pow(10, this.calculateDigitsAfterFloatingPoint(this.sampleRate));

            Random rand = new Random();
            int r = rand.nextInt(baseNumber) + 1;

            if (r > this.sampleRate * baseNumber) {
                isSampledOut = true;
            }
            LocalStorageUtils.save(KEY_RUM_IS_SAMPLED_OUT, isSampledOut);
            LocalStorageUtils.save(KEY_RUM_SAMPLE_RATE, (float) this.sampleRate);
        } else {
            isSampledOut = isSampledOutCache;
        }
        return isSampledOut;
    }

    /**
     * Counts the characters after the decimal point in Double.toString: 0.25 gives 2 and 1.0 gives
     * 1.
     */
    private int calculateDigitsAfterFloatingPoint(double num) {

        String str = Double.toString(num);
        int index = str.indexOf('.');
        if (index < 0) {
            return 0;
        }
        return str.length() - index - 1;
    }

    /**
     * The lists are checked only when both attributes and properties exist; a missing key reads as
     * an empty string and never matches. A blacklisted user is rejected even if the event or
     * service is whitelisted, and a whitelist match sends the event even when the device is
     * sampled out.
     */
    public boolean isEventShouldBeSent(RumBaseEvent event) {
        if (event.getAttributes() != null && event.getProperties() != null) {
            String userId = event.getAttributes().optString("user_id");
            if(this.userBlackList != null && !userId.isEmpty() && this.userBlackList.contains(userId)) {
                return false;
            }
            String eventName = event.getAttributes().optString("event");
            if(this.eventWhiteList != null && !eventName.isEmpty() && this.eventWhiteList.contains(eventName)) {
                return true;
            }
            String serviceName = event.getProperties().optString("service_name");
            if((this.serviceNameWhiteList != null && !serviceName.isEmpty() && this.serviceNameWhiteList.contains(serviceName))
                || (this.userWhiteList != null && !userId.isEmpty() && this.userWhiteList.contains(userId))) {
                return true;
            }
        }

        return !this.isSampledOut;
    }
}
