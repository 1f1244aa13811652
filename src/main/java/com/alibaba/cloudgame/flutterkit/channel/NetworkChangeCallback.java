/*
 * Forwards both network-available and network-lost callbacks to the connectivity channel's
 * notifyNetworkChanged. Either change leads to the same notification.
 */
package com.alibaba.cloudgame.flutterkit.channel;

import android.net.ConnectivityManager;
import android.net.Network;

class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {
    final ACGFlutterConnectivityChannel channel;

    NetworkChangeCallback(ACGFlutterConnectivityChannel channel) {
        this.channel = channel;
    }

    public void onAvailable(Network network) {
        this.channel.notifyNetworkChanged();
    }

    public void onLost(Network network) {
        this.channel.notifyNetworkChanged();
    }
}
