package com.taobao.downloader.api;

import com.taobao.downloader.inner.INetConnection;
import com.taobao.downloader.inner.IRetryPolicy;

/**
 * Settings of the request queue, fixed by the first DLFactory.init.
 */
public class QueueConfig {
    /**
     * Whether a running request is paused when the network changes to one its policy does not
     * allow. Without it the policy is only checked when a request starts.
     */
    final boolean allowStop;
    /**
     * Whether requests paused by the network policy go back into the queue once the network fits.
     */
    final boolean autoResumeLimitReq;
    /**
     * Transport for requests that name none; null means the engine's plain HttpURLConnection one.
     */
    final Class<? extends INetConnection> netConnection;
    /**
     * The least network every request needs, on top of its own Request.network.
     */
    final Request.Network network;
    /**
     * Retry policy for requests that carry none; null means the engine's defaults.
     */
    final IRetryPolicy retryPolicy;

    private QueueConfig(Build build) {
        allowStop = build.allowStop;
        autoResumeLimitReq = build.autoResumeLimitReq;
        netConnection = build.netConnection;
        network = build.network;
        retryPolicy = build.retryPolicy;
    }

    public static class Build {
        private boolean allowStop = false;
        private boolean autoResumeLimitReq = true;
        private Class<? extends INetConnection> netConnection;
        private Request.Network network = Request.Network.NONE;
        private IRetryPolicy retryPolicy;

        public Build setAllowStop(boolean allowStop) {
            this.allowStop = allowStop;
            return this;
        }

        public Build setAutoResumeLimitReq(boolean autoResumeLimitReq) {
            this.autoResumeLimitReq = autoResumeLimitReq;
            return this;
        }

        public Build setNetworkConnection(Class<? extends INetConnection> netConnection) {
            this.netConnection = netConnection;
            return this;
        }

        public Build setNetwork(Request.Network network) {
            if (network != null) {
                this.network = network;
            }
            return this;
        }

        public Build setRetryPolicy(IRetryPolicy retryPolicy) {
            this.retryPolicy = retryPolicy;
            return this;
        }

        public QueueConfig build() {
            return new QueueConfig(this);
        }
    }
}
