package com.alibaba.cloudgame.cgplugin.base.network;

/**
 * A failed request or download with its code (an HTTP status or a downloader error code).
 */
public class ErrorResponse extends Exception {
    public final int code;

    public ErrorResponse(int code, String message) {
        super(code + ":" + message);
        this.code = code;
    }
}
