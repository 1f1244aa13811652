/*
 * Resolves the host and port of the IPv6 collector. The constructor starts from built-in defaults,
 * then applies a host:port string from app metadata and then one from stored settings, so the
 * stored value wins when both parse. Any non-empty source marks the config as explicit, and
 * getEndpoint then returns it whatever the sync manager says.
 */
package com.alibaba.analytics.tnet;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.analytics.runtime.AnalyticsManager;
import com.alibaba.analytics.core.sync.SyncManager;
import com.alibaba.analytics.utils.AppInfoUtil;
import com.alibaba.analytics.utils.SpSetting;

public class TnetConfig {

    /**
     * Set by any non-empty source, even one that later fails to parse.
     */
    private boolean hasConfig = false;

    public static class Endpoint {
        private String host = "ipv6-collector.example";
        private int port = 443;

        public String getHost() {
            return host;
        }

        public int getPort() {
            return port;
        }
    }

    private Endpoint endpoint = new Endpoint();

    public TnetConfig() {
        try {
            Context context = AnalyticsManager.getInstance().getContext();

            String metaData = AppInfoUtil.getString(context, Ipv6Keys.TNET_HOST_PORT_IPV6);
            if (!TextUtils.isEmpty(metaData)) {
                hasConfig = true;
            }
            // Caught on its own so that a bad metadata port still lets the stored setting be read;
            // a bad stored port ends in the outer catch.
            try {
                parseHostPort(metaData);
            } catch (NumberFormatException e) {
            }

            String spData = SpSetting.get(context, Ipv6Keys.TNET_HOST_PORT_IPV6);
            if (!TextUtils.isEmpty(spData)) {
                hasConfig = true;
            }
            parseHostPort(spData);

        } catch (Throwable e) {
        }
    }

    // Expects "host:port"; the port is everything after the first colon.
    private synchronized void parseHostPort(String hostPort) {
        if (!TextUtils.isEmpty(hostPort)) {
            String trimmed = hostPort.trim();
            int index = trimmed.indexOf(":");
            if (index != -1) {
                String host = trimmed.substring(0, index);
                index++;
                // For "example:8080" the host is "example" and the port is 8080; a missing or
                // non-numeric port throws, and an empty host or a port of zero or less keeps the
                // old endpoint.
                int port = Integer.parseInt(trimmed.substring(index, trimmed.length()));
                if (!TextUtils.isEmpty(host) && port > 0) {
                    this.endpoint.host = host;
                    this.endpoint.port = port;
                }
            }
        }
    }

    // Without an explicit configuration, returns null when the sync manager says to skip.
    public Endpoint getEndpoint() {
        if (hasConfig) {
            return endpoint;
        }
        if (SyncManager.getInstance().shouldSkipEndpoint()) {
            return null;
        }
        return endpoint;

    }

}
