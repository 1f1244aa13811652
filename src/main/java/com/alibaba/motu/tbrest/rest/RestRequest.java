/*
 * Carries a request URL and a parameter map as a mutable bean; the fields are package-private, so
 * same-package code can also set them directly.
 */
package com.alibaba.motu.tbrest.rest;

import java.util.Map;

/**
 *  请求
 *
 */
public  class RestRequest {
    String reqUrl;
    Map<String,Object> params;

    public Map<String, Object> getParams() {
        return params;
    }

    public String getReqUrl() {
        return reqUrl;
    }

    public void setReqUrl(String reqUrl) {
        this.reqUrl = reqUrl;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
