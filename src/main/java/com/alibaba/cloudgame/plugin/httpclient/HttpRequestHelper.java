/*
 * Builds an HttpURLConnection with open, which PluginHttpClient also uses. request then sends an
 * optional form body, checks for 200 and hands the open response to the ObjectCallback as an
 * HttpResult. On a non-200 code or an IOException the connection is disconnected and onFailure
 * gets the code or -1. On success the connection stays open because the callback reads the body.
 */
package com.alibaba.cloudgame.plugin.httpclient;

import android.text.TextUtils;

import com.alibaba.cloudgame.base.utils.LogUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Blocking HTTP requests of the plug-in framework, run on the caller's thread. A non-empty ip
 * sends the request to that address instead of the url's host; the host then goes in the Host
 * header and the certificate is checked against it.
 */
public class HttpRequestHelper {
    private static final String TAG = "HttpRequestHelper";
    /**
     * Used as both the connect and the read timeout, in milliseconds, so each phase may take up to
     * 20 seconds.
     */
    private static final int TIMEOUT = 20000;

    /**
     * POST with the params as a form body.
     */
    public static void requestWithParams(String url, String ip, Map<String, String> params, HttpCallbacks.ObjectCallback callback) {
        request("POST", url, ip, params, callback);
    }

    /**
     * GET.
     */
    public static void requestWithoutParams(String url, String ip, Map<String, String> params, HttpCallbacks.ObjectCallback callback) {
        // The params argument is ignored here, so a GET never sends a body.
        request("GET", url, ip, null, callback);
    }

    static HttpURLConnection open(String method, String url, String ip) throws IOException {
        URL original = new URL(url);
        final String host = original.getHost();
        // Only the host is swapped; protocol, port and file (path plus query) stay. For example,
        // port 8443 and file /x?y become ip:8443/x?y.
        URL target = TextUtils.isEmpty(ip) ? original : new URL(original.getProtocol(), ip, original.getPort(), original.getFile());
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        if (!TextUtils.isEmpty(ip)) {
            // getPort() is -1 when the url named no port, so the Host header carries a port only
            // when the url gave one.
            connection.setRequestProperty("Host", original.getPort() == -1 ? host : host + ":" + original.getPort());
            // Without this, TLS would compare the certificate with the ip. The verifier checks the
            // session against the url's host using the platform's default rules instead.
            if (connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setHostnameVerifier((hostname, session) ->
                        HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session));
            }
        }
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setRequestMethod(method);
        return connection;
    }

    private static void request(String method, String url, String ip, Map<String, String> params, HttpCallbacks.ObjectCallback callback) {
        HttpURLConnection connection = null;
        try {
            connection = open(method, url, ip);
            // An empty map sends no body, the same as the null a GET passes.
            if (params != null && !params.isEmpty()) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // Closing the stream with try-with-resources finishes the body before
                // getResponseCode reads the answer.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(formBody(params).getBytes("UTF-8"));
                }
            }
            // getResponseCode sends the request if that has not happened yet; a network failure
            // throws an IOException, which the catch below handles.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                callback.onFailure(code, "http code " + code + " for " + url);
                return;
            }
            HttpResult result = new HttpResult();
            // This is -1 when the server sent no Content-Length.
            result.contentLength = connection.getContentLengthLong();
            // The body stream is handed over open and the connection is not disconnected here, so
            // the callback must read and close it.
            result.body = connection.getInputStream();
            callback.onSuccess(result);
        } catch (IOException e) {
            LogUtil.e(TAG, method + " " + url + " failed: " + e.getMessage());
            if (connection != null) {
                connection.disconnect();
            }
            // String.valueOf turns a null exception message into the text "null", so onFailure
            // never gets a null message.
            callback.onFailure(-1, String.valueOf(e.getMessage()));
        }
    }

    private static String formBody(Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            // Keys and values are URL-encoded as UTF-8 and joined with '&', and a null value is
            // sent as empty. For example, {a=1, b=null} gives a=1&b=, in the map's iteration
            // order.
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return body.toString();
    }
}
