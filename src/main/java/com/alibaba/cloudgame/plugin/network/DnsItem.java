package com.alibaba.cloudgame.plugin.network;

import java.util.List;

/**
 * One host of an HTTPDNS answer and its addresses.
 */
public class DnsItem {
    public String host;
    private List<String> ips;

    public List<String> getIps() {
        return ips;
    }

    public void setIps(List<String> ips) {
        this.ips = ips;
    }
}
