/*
 * Opens the connection through HttpRequestHelper.open with no ip, so the url's own host is used,
 * then reads the whole 200 body into a string for onSuccess. The finally block disconnects on
 * every path, including a non-200 code and an IOException, which reaches onFailure with -1.
 */
package com.alibaba.cloudgame.plugin.httpclient;

import com.alibaba.cloudgame.base.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Blocking GET of a small text answer (the HTTPDNS lookup), on the caller's thread.
 */
public class PluginHttpClient {
    private static final String TAG = "PluginHttpClient";

    public static void get(String url, HttpCallbacks.StringCallback callback) {
        HttpURLConnection connection = null;
        try {
            connection = HttpRequestHelper.open("GET", url, null);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                callback.onFailure(code, "http code " + code);
                return;
            }
            String body;
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                // The body is copied 4096 bytes at a time until end of stream and decoded as UTF-8
                // only when complete, so a character split across two reads stays intact.
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                body = out.toString("UTF-8");
            }
            callback.onSuccess(body);
        } catch (IOException e) {
            LogUtil.e(TAG, "GET " + url + " failed: " + e.getMessage());
            callback.onFailure(-1, String.valueOf(e.getMessage()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
