/*
 * Stand-in for the SLS log producer client (outside code, not served). addLog queues the log and
 * a sender thread posts it at once as JSON to "<endpoint>/logstores/<logstore>" (an endpoint
 * without a scheme gets https://), with the project and the access key id and security token in
 * headers, then reports the outcome to the callback: 2xx OK, 401/403 SEND_UNAUTHORIZED, missing
 * endpoint/project/logstore/keys PARAMETERS_INVALID, other answers and failures their own codes.
 */
package com.aliyun.sls.android.producer;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogProducerClient {

    private final LogProducerConfig config;
    private final LogProducerCallback callback;
    private final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "sls-log-sender");
        thread.setDaemon(true);
        return thread;
    });

    public LogProducerClient(LogProducerConfig config, LogProducerCallback callback) throws LogProducerException {
        if (config == null) {
            throw new LogProducerException("config is null");
        }
        this.config = config;
        this.callback = callback;
    }

    public LogProducerResult addLog(Log log) {
        if (log == null) {
            return LogProducerResult.LOG_PRODUCER_INVALID;
        }
        final Map<String, String> content = new java.util.LinkedHashMap<>(log.getContent());
        sender.execute(() -> send(content));
        return LogProducerResult.LOG_PRODUCER_OK;
    }

    private void send(Map<String, String> content) {
        LogProducerConfig.Snapshot c = config.snapshot();
        if (TextUtils.isEmpty(c.endpoint) || TextUtils.isEmpty(c.project) || TextUtils.isEmpty(c.logstore)
                || TextUtils.isEmpty(c.accessKeyId) || TextUtils.isEmpty(c.accessKeySecret)) {
            report(LogProducerResult.LOG_PRODUCER_PARAMETERS_INVALID, "", "endpoint, project, logstore or access key missing", 0);
            return;
        }
        byte[] body;
        try {
            // The body is one JSON log group, while the SLS PutLogs API that the producer library
            // calls takes a protobuf body.
            JSONObject record = new JSONObject();
            for (Map.Entry<String, String> entry : content.entrySet()) {
                record.put(entry.getKey(), entry.getValue());
            }
            record.put("__time__", System.currentTimeMillis() / 1000);
            JSONObject group = new JSONObject();
            group.put("__topic__", c.topic);
            group.put("__tags__", new JSONObject(c.tags));
            group.put("__logs__", new JSONArray().put(record));
            body = group.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            report(LogProducerResult.LOG_PRODUCER_INVALID, "", e.getMessage(), 0);
            return;
        }
        String base = c.endpoint.contains("://") ? c.endpoint : "https://" + c.endpoint;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(base.replaceAll("/+$", "") + "/logstores/" + c.logstore).openConnection();
            connection.setConnectTimeout(c.connectTimeoutSec * 1000);
            connection.setReadTimeout(c.sendTimeoutSec * 1000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("x-log-project", c.project);
            // Only the key id is sent, as a plain header. The secret is checked above for presence
            // but never signs the request, where the SLS producer signs each request with it.
            connection.setRequestProperty("x-log-accesskeyid", c.accessKeyId);
            if (!TextUtils.isEmpty(c.securityToken)) {
                connection.setRequestProperty("x-acs-security-token", c.securityToken);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int code = connection.getResponseCode();
            String requestId = connection.getHeaderField("x-log-requestid");
            InputStream answer = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (answer != null) {
                answer.close();
            }
            LogProducerResult result;
            if (code >= 200 && code < 300) {
                result = LogProducerResult.LOG_PRODUCER_OK;
            } else if (code == 401 || code == 403) {
                result = LogProducerResult.LOG_PRODUCER_SEND_UNAUTHORIZED;
            } else if (code >= 500) {
                result = LogProducerResult.LOG_PRODUCER_SEND_SERVER_ERROR;
            } else {
                result = LogProducerResult.LOG_PRODUCER_SEND_REJECTED;
            }
            report(result, requestId == null ? "" : requestId, code + " " + connection.getResponseMessage(), body.length);
        } catch (IOException e) {
            report(LogProducerResult.LOG_PRODUCER_SEND_NETWORK_ERROR, "", e.getMessage(), body.length);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void report(LogProducerResult result, String requestId, String message, int bytes) {
        if (callback != null) {
            // The raw and compressed sizes are both reported as the same uncompressed length,
            // because this stub compresses nothing.
            callback.onCall(result.ordinal(), requestId, message, bytes, bytes);
        }
    }
}
