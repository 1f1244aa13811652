package com.alibaba.cloudgame.plugin.httpclient;

/**
 * Results of the plug-in HTTP requests: onFailure gets the HTTP code (-1 when none came) and a
 * message.
 */
public class HttpCallbacks {

    /**
     * Gets the open response as an HttpResult; the receiver reads and closes its body.
     */
    public abstract static class ObjectCallback {
        public abstract void onFailure(int code, String message);

        public abstract void onSuccess(Object result);
    }

    /**
     * Gets the whole response body as text.
     */
    public abstract static class StringCallback {
        public abstract void onFailure(int code, String message);

        public abstract void onSuccess(String result);
    }
}
