package com.taobao.downloader.impl;

/**
 * Outcome of a request, read by Request.finish for the listener.
 */
public class Response {
    public boolean fromCache;
    public int errorCode;
    public String errorMsg;
}
