package com.alibaba.cloudgame.cgplugin.base.httpclient;

import java.io.InputStream;

/**
 * Outcome of one RealRequest: the status with the body stream (200) or the error stream, or the
 * exception that stopped the request.
 */
public class RealResponse {
    public int code;
    public long contentLength;
    public InputStream inputStream;
    public InputStream errorStream;
    public Exception exception;
}
