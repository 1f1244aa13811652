/*
 * Static entry points that hand each request to a new RequestUtil and start it at once, so every
 * call returns immediately and the outcome arrives later through the callback on a worker thread.
 * The shorter overloads pass null for the missing IP, parameters or headers, which means a direct
 * connection, an unchanged URL and no extra headers.
 */
package com.alibaba.cloudgame.cgplugin.base.httpclient;

import java.util.Map;

/**
 * HttpURLConnection请求工具类
 */
public class UrlHttpUtil {
    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";
    public static final String DNS_API="http://203.107.1.33/YOUR_ACCOUNT_ID/resolve?host=files.host-one.example,update.host-two.example,update.host-three.example,update.host-four.example";


    /**
     * Plain GET of url with no IP override, no query parameters and no extra headers.
     */
    public static void get(String url, CallBackUtil callBack) {
        get(url, null, null, null, callBack);
    }

    /**
     * Form POST without extra headers; paramsMap becomes an ampersand-joined body.
     */
    public static void post(String url, String ipStr, Map<String, String> paramsMap, CallBackUtil callBack) {
        post(url, ipStr, paramsMap, null, callBack);
    }

    public static void get(String url, String ipStr, Map<String, String> paramsMap, CallBackUtil callBack) {
        get(url, ipStr, paramsMap, null, callBack);
    }

    public static void post(String url, String ipStr, Map<String, String> paramsMap, Map<String, String> headers, CallBackUtil callBack) {
        new RequestUtil(METHOD_POST, url, ipStr, paramsMap, headers, callBack).execute();
    }

    public static void get(String url, String ipStr, Map<String, String> paramsMap, Map<String, String> headers, CallBackUtil callBack) {
        new RequestUtil(METHOD_GET, url, ipStr, paramsMap, headers, callBack).execute();
    }


}
