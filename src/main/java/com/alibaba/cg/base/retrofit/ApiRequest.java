/*
 * Mutable holder for one outgoing call: RetrofitHttpService fills it from an HttpRequest,
 * DefaultRequestHandler reads and rewrites it, and RetryingCallback stamps responseTimeMillis when
 * the final result arrives.
 */
package com.alibaba.cg.base.retrofit;

import java.util.HashMap;
import java.util.Map;

public class ApiRequest {
    public String apiName;
    public String method;
    public boolean needEncode = false;
    public Map<String, Object> parameters;
    public String version;
    public boolean needSendErrorEvent = true;
    public String requestId;
    public String chainType;
    public Map<String, Object> headerSystemMap = new HashMap<>();
    public String appKey;
    public long timeoutMilliseconds;
    public long requestTimeMillis;
    public String accountId;
    public int priority;
    public boolean cache;
    public String url;
    public boolean clusterForce;
    /**
     * A value of -1 keeps the retry limit passed to RetryingCallback; any other value replaces it.
     */
    public int retryCount;
    public String domain;
    public long responseTimeMillis; //回复时间
}
