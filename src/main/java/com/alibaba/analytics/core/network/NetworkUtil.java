package com.alibaba.analytics.core.network;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.alibaba.analytics.utils.Logger;

import java.net.NetworkInterface;

public class NetworkUtil {

    /**
     * The Wi-Fi MAC address ("aa:bb:..."), from interface wlan0 or else from the Wi-Fi service;
     * null when neither gives one.
     */
    public static String A(Context context) {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac != null && mac.length > 0) {
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi != null && wifi.getConnectionInfo() != null) {
                return wifi.getConnectionInfo().getMacAddress();
            }
        } catch (Throwable e) {
            Logger.w("NetworkUtil", "mac", e);
        }
        return null;
    }
}
