/*
 * Posts each SendBatch on one background thread and reports the outcome through SendCallback. The
 * executor has a single thread, so posts run one at a time in the order they were submitted. The
 * callback runs on that thread after the connection is closed.
 */
package com.alibaba.motu.tbrest.rest;

import com.alibaba.motu.tbrest.data.SendBatch;
import com.alibaba.motu.tbrest.log.TraceLogger;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Posts a batch's body to its URL on a sending thread; a 2xx answer is a success.
 */
class SendDispatcher {

    interface SendCallback {
        void onSendSucceed(SendBatch batch);

        void onSendFail(SendBatch batch);
    }

    private static final Executor sender = Executors.newSingleThreadExecutor();

    void send(final SendBatch batch, final SendCallback callback) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(batch.getUrl()).openConnection();
                    // Ten-second connect and read timeouts bound how long one stalled post can
                    // hold up the posts queued behind it.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(batch.getBody());
                    out.close();
                    int code = conn.getResponseCode();
                    // Only codes 200 to 299 count as success. Any other code, like any exception,
                    // ends in onSendFail.
                    ok = code >= 200 && code < 300;
                    TraceLogger.log("send", "url", batch.getUrl(), "code", code);
                } catch (Exception e) {
                    TraceLogger.log("send", "url", batch.getUrl(), "error", e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // The callback runs outside the try, so an exception it throws is not caught or
                // logged here.
                if (ok) {
                    callback.onSendSucceed(batch);
                } else {
                    callback.onSendFail(batch);
                }
            }
        });
    }
}
