/*
 * Prepares one HTTP request on a background thread and reports its result through a CallBackUtil.
 * A constructor picks GET or POST and builds the thread without starting it, and execute starts
 * it. Inside the thread, GET parameters are appended to the URL, POST parameters become a form
 * body or the given JSON becomes the body, and RealRequest makes the call. A status of 200 goes to
 * onSeccess and any other code to onError, both on the worker thread.
 */
package com.alibaba.cloudgame.cgplugin.base.httpclient;

import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.Map;

class RequestUtil {
    /**
     * Null until a constructor recognises the request type; a type other than GET or POST leaves
     * it null, so execute does nothing.
     */
    private Thread mThread;


    RequestUtil(final String requestType, final String url, final String ip, final Map<String, String> paramsMap, final Map<String, String> headerMap, final CallBackUtil callBack) {
        switch (requestType) {
            case "GET":
                urlHttpGet(url, ip, paramsMap, headerMap, callBack);
                break;
            case "POST":
                urlHttpPost(url, ip, paramsMap, null, headerMap, callBack);
                break;
        }
    }

    /**
     * For a JSON POST, paramsMap is null, so the JSON string becomes the body and gets the JSON
     * content type.
     */
    RequestUtil(final String url, final String ip, final String json, final Map<String, String> headerMap, final CallBackUtil callBack) {
        urlHttpPost(url, ip, null, json, headerMap, callBack);
    }

    /**
     * Starts the prepared thread; a Thread can be started only once, so a second call throws
     * IllegalThreadStateException.
     */
    void execute() {
        if (mThread != null) {
            mThread.start();
        }
    }

    /**
     * A non-null paramsMap takes precedence over json; with neither, the body is null and postData
     * writes nothing.
     */
    private String getPostBody(Map<String, String> paramsMap, String json) {
        String body = null;
        if (paramsMap != null) {
            body = getPostBodyFormParameMap(paramsMap);
        } else if (!TextUtils.isEmpty(json)) {
            body = json;
        }
        return body;
    }

    /**
     * Follows the same precedence as getPostBody, so the content type always matches the body
     * chosen there.
     */
    private String getPostBodyType(Map<String, String> paramsMap, String json) {
        String bodyType = null;
        if(paramsMap != null) {
            // form body: no explicit content type
        } else if (!TextUtils.isEmpty(json)) {
            bodyType = "application/json;charset=utf-8";
        }
        return bodyType;
    }

    /**
     * Joins entries as key=value separated by & in the map's iteration order, for example {a=1,
     * b=2} gives a=1&b=2.
     */
    private String getPostBodyFormParameMap(Map<String, String> params){
        StringBuilder postparams = new StringBuilder();
        boolean isFirst = true;
        for(Map.Entry<String, String> entry : params.entrySet()){
            if(isFirst){
                isFirst = false;
            }else{
                postparams.append("&");
            }
            postparams.append(entry.getKey());
            postparams.append("=");
            postparams.append(entry.getValue());
        }
        return postparams.toString();
    }

    /**
     * Each pair is appended with a trailing & and the last character is cut afterwards: url with
     * {q=x} becomes url?q=x& and then url?q=x. An empty map adds ? and removes it again, leaving
     * the URL unchanged.
     */
    private String getUrl(String url, Map<String, String> paramsMap) {
        if (paramsMap != null) {
            url += "?";
            for (String key : paramsMap.keySet()) {
                url += key + "=" + paramsMap.get(key) + "&";
            }
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    private void urlHttpGet(final String url, final String ip, final Map<String, String> paramsMap, final Map<String, String> headerMap,
                            final CallBackUtil callBack) {
        this.mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String requestURL = getUrl(url, paramsMap);
                RealRequest realRequest = new RealRequest();
                RealResponse realResponse = realRequest.getData(requestURL, ip, headerMap);
                // Only exactly 200 counts as success; other 2xx codes such as 204 go to onError.
                if (realResponse.code == HttpURLConnection.HTTP_OK) {
                    callBack.onSeccess(realResponse);
                } else {
                    callBack.onError(realResponse);
                }
            }
        });
    }

    private void urlHttpPost(final String url, final String ip, final Map<String, String> paramsMap, final String json, final Map<String, String> headerMap,
                             final CallBackUtil callBack) {
        this.mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                RealRequest realRequest = new RealRequest();
                String body = getPostBody(paramsMap, json);
                String contentType = getPostBodyType(paramsMap, json);
                RealResponse realResponse = realRequest.postData(url, ip, body, contentType, headerMap);
                if (realResponse.code == HttpURLConnection.HTTP_OK) {
                    callBack.onSeccess(realResponse);
                } else {
                    callBack.onError(realResponse);
                }
            }
        });
    }

}
