package com.alibaba.cloudgame.plugin.network;

/**
 * A failed plug-in request or download: the HTTP or downloader code and its message.
 */
public class ErrorResponseException extends Exception {
    public final int code;

    public ErrorResponseException(int code, String message) {
        super(code + ":" + message);
        this.code = code;
    }
}
