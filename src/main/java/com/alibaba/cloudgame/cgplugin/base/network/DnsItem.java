package com.alibaba.cloudgame.cgplugin.base.network;

import java.util.List;

/**
 * One host of an HTTPDNS answer with its addresses.
 */
public class DnsItem {
    public String host;
    public List<String> ips;
}
