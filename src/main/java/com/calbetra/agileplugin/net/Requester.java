/*
 * Abstracts the transport that sends a request and reports either an open response or an exception
 * to a ResponseCallback.
 */
package com.calbetra.agileplugin.net;

import java.util.Map;

/**
 * 网络请求
 */
public interface Requester {

    /**
     * GET 或 POST，由 params 是否为空决定
     */
    void request(String url, Map<String, String> params, ResponseCallback callback);

    interface ResponseCallback {

        void onResponse(HttpResponse response);

        void onError(Exception e);

    }
}
