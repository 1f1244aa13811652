package com.alibaba.cloudgame.plugin.network;

import java.util.List;

/**
 * HTTPDNS answer {"dns":[{"host":..,"ips":[..]}]}; mValidTime is the day ("yyyy-MM-dd") it was
 * received, the cached answer is used on that day only.
 */
public class DnsResponse {
    private List<DnsItem> dns;
    public String mValidTime;

    public List<DnsItem> getDns() {
        return dns;
    }

    public void setDns(List<DnsItem> dns) {
        this.dns = dns;
    }
}
