/*
 * Both public methods read the active network through one helper. It answers null when
 * ConnectivityManager is missing or the call throws. Both treat null, or a network that isn't
 * connected, as offline.
 */
package com.alibaba.cg.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state read from ConnectivityManager, without probing any host.
 */
public class NetworkUtil {

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            // no ACCESS_NETWORK_STATE permission
            return null;
        }
    }

    public static boolean isNetworkConnectedWithoutPing(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that is active but still connecting counts as not connected.
        return info != null && info.isConnected();
    }

    /**
     * The connected network's kind: "wifi", "mobile", "ethernet" or "other"; "none" without one.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any other type, such as TYPE_BLUETOOTH or TYPE_VPN, gives "other".
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            default:
                return "other";
        }
    }
}
