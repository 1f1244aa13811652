package com.alibaba.cloudgame.flutterkit.prefs;

import android.net.ConnectivityManager;

import com.alibaba.cloudgame.flutterkit.channel.EnvironmentChannel;
import com.quatero.cloudgame.widget.ContextUtil;

/**
 * Network state for the connectivity channel. The method call and the event stream report the same
 * value, by the same rule as the environment channel's fetchNetworkStatus.
 */
public class NetworkInfoProvider {
    private final ConnectivityManager connectivityManager;

    public NetworkInfoProvider(ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;
    }

    public ConnectivityManager getConnectivityManager() {
        return connectivityManager;
    }

    /**
     * @return "NoNetwork" "2G" "3G" "4G" "WIFI" "unknown"
     */
    public String getNetworkType() {
        return new EnvironmentChannel().getNetworkType(ContextUtil.getContext());
    }

    public String getNetworkStatus() {
        return getNetworkType();
    }
}
