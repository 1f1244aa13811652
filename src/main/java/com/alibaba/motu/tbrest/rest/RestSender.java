/*
 * Static front that hands every record and flush to one RestBlockHandler, created when the class
 * loads, so all callers share that one handler's state.
 */
package com.alibaba.motu.tbrest.rest;

import android.content.Context;

/**
 * Public door to the package's one RestBlockHandler.
 */
public class RestSender {

    private static final RestBlockHandler handler = new RestBlockHandler();

    public static boolean addRecord(int eventId, String appKey, Context context, String url, String data) {
        return handler.addRecord(eventId, appKey, context, url, data);
    }

    public static void flush() {
        handler.flush();
    }
}
