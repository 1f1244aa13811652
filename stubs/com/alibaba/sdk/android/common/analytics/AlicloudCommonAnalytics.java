/*
 * Stand-in for the Alicloud common analytics client (outside code, not served). The builder takes
 * the application, app key, queue size, enabled switch, app version and business id; commitEvent
 * queues the event and a sender thread posts it as JSON to the address in the system property
 * "alicloud.analytics.url". An event is refused (false) when the client is off, no address is
 * set or the queue is full.
 */
package com.alibaba.sdk.android.common.analytics;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AlicloudCommonAnalytics {

    private static final String TAG = "AlicloudCommonAnalytics";

    private final String appKey;
    private final String appVersion;
    private final String bizId;
    private final boolean enabled;
    private final ThreadPoolExecutor sender;

    private AlicloudCommonAnalytics(cga builder) {
        appKey = builder.appKey;
        appVersion = builder.appVersion;
        bizId = builder.bizId;
        enabled = builder.enabled;
        sender = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<Runnable>(Math.max(1, builder.queueSize)));
    }

    public boolean commitEvent(String module, String phase, Map<String, Object> args) {
        final String url = System.getProperty("alicloud.analytics.url");
        if (!enabled || TextUtils.isEmpty(url)) {
            return false;
        }
        final JSONObject event = new JSONObject();
        try {
            event.put("appKey", appKey);
            event.put("appVersion", appVersion);
            event.put("bizId", bizId);
            event.put("module", module);
            event.put("phase", phase);
            event.put("args", args == null ? new JSONObject() : new JSONObject(args));
        } catch (Exception e) {
            return false;
        }
        try {
            sender.execute(new Runnable() {
                @Override
                public void run() {
                    post(url, event.toString());
                }
            });
            return true;
        } catch (java.util.concurrent.RejectedExecutionException e) {
            return false;
        }
    }

    private static void post(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            Log.d(TAG, "event sent: " + connection.getResponseCode());
        } catch (Exception e) {
            Log.e(TAG, "event not sent: " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Builder.
     */
    public static class cga {
        private String appKey;
        private int queueSize = 1;
        private boolean enabled;
        private String appVersion;
        private String bizId;

        /** The stand-in needs nothing of the application. */
        public cga cga(Application application) {
            return this;
        }

        public cga cgn(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public cga cga(int queueSize) {
            this.queueSize = queueSize;
            return this;
        }

        public cga cgc(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public cga cgp(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public cga cgq(String bizId) {
            this.bizId = bizId;
            return this;
        }

        public AlicloudCommonAnalytics build() {
            return new AlicloudCommonAnalytics(this);
        }
    }
}
