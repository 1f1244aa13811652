package com.alibaba.cloudgame.service.model;

/**
 * Answer of the SDK's HTTP service; dataJson holds the response body's data as JSON text.
 */
public class CGHttpResponse {
    public String dataJson;
}
