package com.alibaba.motu.tbrest;

import android.content.Context;

import com.alibaba.motu.tbrest.rest.RestSender;

/**
 * Entry of the REST sending: records are batched per app key and URL and posted to the URL.
 */
public class SendService {

    private static final SendService instance = new SendService();

    public Context context;

    public static SendService getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * Queues one record; false when sampling drops it.
     */
    public boolean sendRequest(String appKey, String url, int eventId, String data) {
        return RestSender.addRecord(eventId, appKey, context, url, data);
    }

    /**
     * Sends every batch that is still open.
     */
    public void flush() {
        RestSender.flush();
    }
}
