/*
 * Pulls the collector's config over HTTP and applies each namespace whose version changed. It also
 * decides, from a configured sample rate, whether the built-in endpoint is skipped. sync reads the
 * whole body of baseUrl + "/config" and parses it as JSON. For each namespace whose timestamp
 * differs from the one in TimestampCache, it passes the values to ConfigManager and then records
 * the new timestamp. sync catches and logs any Throwable instead of throwing it.
 */
package com.alibaba.analytics.core.sync;

import com.alibaba.analytics.core.config.ConfigManager;
import com.alibaba.analytics.core.config.timestamp.TimestampCache;
import com.alibaba.analytics.tnet.Ipv6Keys;
import com.alibaba.analytics.utils.Logger;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Syncs the config of the analytics core from the collector. The collector's "/config" answers
 * {namespace: {"timestamp": "...", "values": {key: value}}}; a namespace whose timestamp differs
 * from the stored one is applied.
 */
public class SyncManager {

    private static final SyncManager instance = new SyncManager();
    /**
     * One generator on the singleton serves every shouldSkipEndpoint call.
     */
    private final Random random = new Random();

    public static SyncManager getInstance() {
        return instance;
    }

    /**
     * The built-in endpoint is used for the share of uploads that config "sample_ipv6" (0 to 1)
     * gives; without that config it is always skipped.
     */
    public boolean shouldSkipEndpoint() {
        // Starting at 0 means a missing or unparsable value leaves nothing below the rate, so
        // every call skips.
        float rate = 0;
        try {
            String value = ConfigManager.getInstance().get(Ipv6Keys.SAMPLE_IPV6);
            if (value != null) {
                rate = Float.parseFloat(value);
            }
        } catch (NumberFormatException e) {
        }
        // nextFloat lies in [0, 1). With "0.25", about a quarter of calls draw below 0.25 and
        // return false (endpoint used), and the rest skip.
        return random.nextFloat() >= rate;
    }

    public void sync(String baseUrl) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(baseUrl + "/config").openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // A non-200 code is logged and ends the sync before any config is touched.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.d("SyncManager", "config", conn.getResponseCode());
                return;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // The whole body is collected before parsing, so a partial read never reaches the JSON
            // parser.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            JSONObject config = JSON.parseObject(out.toString("UTF-8"));
            if (config == null) {
                return;
            }
            for (String namespace : config.keySet()) {
                JSONObject item = config.getJSONObject(namespace);
                String timestamp = item == null ? null : item.getString("timestamp");
                // A namespace without a timestamp is never applied; an unchanged one is skipped.
                if (timestamp == null || timestamp.equals(TimestampCache.getInstance().get(namespace))) {
                    continue;
                }
                JSONObject values = item.getJSONObject("values");
                Map<String, String> map = new HashMap<String, String>();
                if (values != null) {
                    for (String key : values.keySet()) {
                        // getString turns non-string values, such as numbers, into their text.
                        map.put(key, values.getString(key));
                    }
                }
                ConfigManager.getInstance().update(map);
                // The timestamp is stored only after update returns, so a namespace whose update
                // throws is retried on the next sync.
                TimestampCache.getInstance().put(namespace, timestamp);
            }
        } catch (Throwable e) {
            Logger.w("SyncManager", "sync", baseUrl, e);
        } finally {
            // This runs on every path, including the early return for a non-200 code.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
