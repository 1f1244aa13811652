/*
 * Process-wide credentials, written by RetrofitHttpService and read by DefaultRequestHandler on
 * each request.
 */
package com.alibaba.cg.base.retrofit;

public class HttpConfig {
    public static String appKey = "";
    public static String appSecret = "";
    public static String token = "";
}
