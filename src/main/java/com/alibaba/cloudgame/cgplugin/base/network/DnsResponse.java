package com.alibaba.cloudgame.cgplugin.base.network;

import java.util.List;

/**
 * HTTPDNS answer {"dns":[{"host":..,"ips":[..]}]}; mValidTime is the day (yyyy-MM-dd) it was
 * fetched, stored with it in the preferences.
 */
public class DnsResponse {
    public List<DnsItem> dns;
    public String mValidTime;
}
