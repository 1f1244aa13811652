/*
 * When run, pushes the connectivity channel's current network status from networkMonitor into that
 * channel's eventSink.
 */
package com.alibaba.cloudgame.flutterkit.channel;

class ConnectivityReplyTask implements Runnable {
    final ACGFlutterConnectivityChannel channel;

    ConnectivityReplyTask(ACGFlutterConnectivityChannel channel) {
        this.channel = channel;
    }

    public void run() {
        this.channel.eventSink.success(this.channel.networkMonitor.getNetworkStatus());
    }
}
