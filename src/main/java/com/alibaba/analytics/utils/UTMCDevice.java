/*
 * Stores the device's current access type, taken from the ConnectivityManager's active network, so
 * any thread can read the last value.
 */
package com.alibaba.analytics.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Keeps the device's current access type ("Wi-Fi", "Mobile", ..., "Unknown") for the logs.
 */
public class UTMCDevice {

    /**
     * volatile lets readers on other threads see the latest write without locking.
     */
    private static volatile String networkStatus = "Unknown";

    public static void updateUTMCDeviceNetworkStatus(Context context) {
        String status = "Unknown";
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                // Wi-Fi gets a fixed label; every other connected type uses the platform's type
                // name.
                status = info.getType() == ConnectivityManager.TYPE_WIFI ? "Wi-Fi" : info.getTypeName();
            }
        } catch (Throwable e) {
            Logger.w("UTMCDevice", "e", e);
        }
        // This is written even after a failure, so a failed lookup resets the status to "Unknown".
        networkStatus = status;
        Logger.d("UTMCDevice", "networkStatus", status);
    }

    public static String getNetworkStatus() {
        return networkStatus;
    }
}
