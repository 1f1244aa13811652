/*
 * Maps the active connection to a short type name: getNetworkType asks the ConnectivityManager for
 * the active network, and for mobile links getMobileType turns the radio subtype into a generation
 * label.
 */
package com.alibaba.cloudgame.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network type names sent with the SDK's system info.
 */
public class NetworkUtils {
    private static final String TAG = "NetworkUtils";

    /**
     * "WIFI", "5G", "4G", "3G", "2G", "ETHERNET", "NoNetwork" or "unknown". Without the
     * network-state permission the answer is "unknown".
     */
    public static String getNetworkType(Context context) {
        if (context == null) {
            return "unknown";
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return "unknown";
            }
            NetworkInfo info = manager.getActiveNetworkInfo();
            // A network that is present but not connected counts as NoNetwork, not unknown.
            if (info == null || !info.isConnected()) {
                return "NoNetwork";
            }
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return "WIFI";
                case ConnectivityManager.TYPE_ETHERNET:
                    return "ETHERNET";
                // Only mobile links look at the subtype; connectivity types not listed here, such
                // as VPN or Bluetooth, fall to unknown.
                case ConnectivityManager.TYPE_MOBILE:
                    return getMobileType(info.getSubtype());
                default:
                    return "unknown";
            }
        } catch (SecurityException e) {
            // The exception is logged and swallowed, so a SecurityException reaches callers as
            // "unknown" rather than as a throw.
            LogUtil.e(TAG, "getNetworkType: " + e.getMessage());
            return "unknown";
        }
    }

    public static String getMobileType(int subType) {
        // Subtypes not named here, including GPRS, EDGE, unknown or newer ones, all fall to 2G;
        // e.g. NETWORK_TYPE_HSPAP gives 3G, while NETWORK_TYPE_IWLAN gives 2G.
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "3G";
            default:
                return "2G";
        }
    }
}
