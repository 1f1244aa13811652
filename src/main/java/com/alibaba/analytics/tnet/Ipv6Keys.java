/*
 * Setting keys for IPv6 collection; TnetConfig reads the host-port key from app metadata and
 * stored settings.
 */
package com.alibaba.analytics.tnet;

public class Ipv6Keys {

    public static final String TNET_HOST_PORT_IPV6 = "utanalytics_tnet_host_port_ipv6";
    public static final String CLOSE_DETECT_IPV6 = "close_detect_ipv6";
    public static final String SAMPLE_IPV6 = "sample_ipv6";

}
