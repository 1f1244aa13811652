package com.alibaba.cloudgame.plugin.httpclient;

import java.io.InputStream;

/**
 * A 200 answer: its open body and its length (-1 when unknown).
 */
public class HttpResult {
    public InputStream body;
    public long contentLength;
}
