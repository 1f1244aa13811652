package com.alibaba.cloudgame.service.model;

import java.util.HashMap;

/**
 * A request for the SDK's HTTP service (CGHttpRequestProtocol).
 */
public class CGHttpRequest {
    public String apiName;
    public String version;
    public String method;
    /**
     * The analytics chain the request belongs to ("0" init, "10" game, "20" region).
     */
    public String chainType;
    public String appKey;
    public HashMap<String, Object> parameters;
    public boolean needSendErrorEvent;
}
