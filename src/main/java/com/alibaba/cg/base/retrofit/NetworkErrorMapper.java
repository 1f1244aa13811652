/*
 * Classifies a network Throwable into a numeric code and a Chinese user message, which
 * RetryingCallback puts into the HttpResponse it reports on final failure. The message is derived
 * from the code, so both methods agree for the same Throwable.
 */
package com.alibaba.cg.base.retrofit;

import java.io.InterruptedIOException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

public class NetworkErrorMapper {

    public static final int ERROR_UNKNOWN = 100;
    public static final int ERROR_SSL_HANDSHAKE = -402;
    public static final int ERROR_DNS_RESOLVE = -405;
    public static final int ERROR_UNKNOWN_HOST = -406;
    public static final int ERROR_TIMEOUT = -400;

    /**
     * Checks run in order, so the first matching type wins, and null or any other type gives
     * ERROR_UNKNOWN. For example, a java.net.SocketTimeoutException is an InterruptedIOException
     * and maps to -400.
     */
    public static int getErrorCode(Throwable throwable) {
        if (throwable == null) {
            return ERROR_UNKNOWN;
        }

        if (throwable instanceof SSLHandshakeException) {
            return ERROR_SSL_HANDSHAKE;
        }

        if (throwable instanceof UnknownHostException) {
            return ERROR_UNKNOWN_HOST;
        }

        if (throwable instanceof InterruptedIOException) {
            return ERROR_TIMEOUT;
        }

        return ERROR_UNKNOWN;
    }

    public static String getErrorMessage(Throwable throwable) {
        int errorCode = getErrorCode(throwable);
        String errorMessage = "未知错误";
        switch (errorCode) {
            case ERROR_SSL_HANDSHAKE:
                errorMessage = "签名检验失败";
                break;
            case ERROR_DNS_RESOLVE:
                errorMessage = "域名解析失败";
                break;
            case ERROR_UNKNOWN_HOST:
                errorMessage = "网络未连接";
                break;
            case ERROR_TIMEOUT:
                errorMessage = "请求连接超时";
                break;
            default:
                break;
        }

        return errorMessage;
    }
}
