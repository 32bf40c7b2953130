/*
 * Tracks the device's active network in a static field and turns it into readable labels for RUM
 * events. initialize stores the first snapshot. Each broadcast then swaps in a fresh snapshot and
 * reports the old and new labels to DDRumManager. getCurrentNetworkType and getCarrierName read
 * that same snapshot, so they reflect the last initialize or broadcast rather than a live query.
 */
package com.wellaza.sdk.core.collection.rum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.wellaza.sdk.core.DDSDKCore;

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Shared by every instance and by the static helpers; null means no active network, which is
     * labelled NONE.
     */
    private static NetworkInfo currentNetworkInfo;

    /**
     * If this has not run before the first broadcast, that change is reported with NONE as the
     * previous network.
     */
    public static void initialize(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        currentNetworkInfo = cm.getActiveNetworkInfo();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // A null context falls back to the SDK application, so the system services can still be
        // looked up.
        if (context == null) {
            context = DDSDKCore.getInstance().getApplication();
        }
        try {
            // The previous snapshot is kept before the shared one is replaced, so that both labels
            // can be computed. A change is reported on every broadcast, even when both labels are
            // equal.
            NetworkInfo oldNetworkInfo = currentNetworkInfo;

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            currentNetworkInfo = cm.getActiveNetworkInfo();

            String staleNetwork = getNetworkType(context, oldNetworkInfo);
            String currentNetwork = getNetworkType(context, currentNetworkInfo);

            DDRumManager.getInstance().onNetworkChange(staleNetwork, currentNetwork);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the application context, so it can be called outside a broadcast.
     */
    public static String getCurrentNetworkType() {
        return getNetworkType(DDSDKCore.getInstance().getApplication(), currentNetworkInfo);
    }

    /**
     * Returns null when no network is cached or it is not mobile; otherwise it returns the
     * operator name from TelephonyManager.
     */
    public static String getCarrierName(Context context) {
        String carrierName = null;

        if (currentNetworkInfo != null) {
            // Skip WiFi and other non-mobile networks, which make no sense for a carrier
            if (currentNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);

                carrierName = tm.getNetworkOperatorName();
            }
        }

        return carrierName;
    }

    /**
     * Maps a connectivity type to a label: null gives NONE, mobile is refined into its radio
     * technology, and a type without a case stays UNKNOWN.
     */
    private static String getNetworkType(Context context, NetworkInfo networkInfo) {

        String networkType = "UNKNOWN";

        if (networkInfo == null) {
            networkType = "NONE";
        } else {
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_ETHERNET:
                    networkType = "ETHERNET";
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    networkType = "WIFI";
                    break;

                case ConnectivityManager.TYPE_MOBILE:
                    TelephonyManager tm = (TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    // For mobile networks the label names the radio, for example LTE or HSPA+,
                    // rather than a generic mobile label.
                    networkType = getCurrentTelephonyNetworkType(tm.getNetworkType());

                    break;
                case ConnectivityManager.TYPE_BLUETOOTH:
                    networkType = "BLUETOOTH";

                    break;
                case ConnectivityManager.TYPE_DUMMY:
                    networkType = "DUMMY";

                    break;
                case ConnectivityManager.TYPE_VPN:
                    networkType = "VPN";

                    break;
                case ConnectivityManager.TYPE_WIMAX:
                    networkType = "WIMAX";
                    break;

                default:
                    break;
            }

        }

        return networkType;
    }

    /**
     * Translates a TelephonyManager radio constant into a short label; any code without a case
     * falls through to UNKNOWN.
     */
    private static String getCurrentTelephonyNetworkType(int telephonyNetworkType) {
        String networkType = "UNKNOWN";

        switch (telephonyNetworkType) {

            case TelephonyManager.NETWORK_TYPE_1xRTT:
                networkType = "1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                networkType = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                networkType = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                networkType = "eHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                networkType = "EVD0 rev. 0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                networkType = "EVD0 rev. A";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                networkType = "EVD0 rev. B";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                networkType = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                networkType = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                networkType = "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                networkType = "HSPA+";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                networkType = "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                networkType = "iDen";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                networkType = "LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                networkType = "UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                networkType = "UNKNOWN";
                break;
            default:
                break;

        }
        return networkType;
    }

}
