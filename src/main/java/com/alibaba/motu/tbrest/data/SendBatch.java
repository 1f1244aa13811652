package com.alibaba.motu.tbrest.data;

/**
 * An encoded batch ready to post: its body and how many records it holds.
 */
public class SendBatch {
    private final String appKey;
    private final String url;
    private final int count;
    private final byte[] body;

    public SendBatch(String appKey, String url, int count, byte[] body) {
        this.appKey = appKey;
        this.url = url;
        this.count = count;
        this.body = body;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getUrl() {
        return url;
    }

    public int getCount() {
        return count;
    }

    public byte[] getBody() {
        return body;
    }
}
