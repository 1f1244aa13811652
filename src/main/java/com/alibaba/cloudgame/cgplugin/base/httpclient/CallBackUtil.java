package com.alibaba.cloudgame.cgplugin.base.httpclient;

import com.alibaba.cloudgame.cgplugin.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Result callback of UrlHttpUtil. RequestUtil hands a 200 to onSeccess and anything else to
 * onError; both run on the request's worker thread.
 */
public abstract class CallBackUtil<T> {

    void onSeccess(RealResponse response) {
        T result;
        try {
            result = onParseResponse(response);
        } catch (IOException e) {
            onFailure(response.code, String.valueOf(e));
            return;
        }
        onResponse(result);
    }

    /**
     * The message is the error body of an HTTP failure, or the exception of a failed connection.
     */
    void onError(RealResponse response) {
        String message;
        if (response.exception != null) {
            message = String.valueOf(response.exception);
        } else {
            try {
                message = response.errorStream == null ? "" : readString(response.errorStream);
            } catch (IOException e) {
                message = String.valueOf(e);
            }
        }
        LogUtil.e("CallBackUtil onError code=" + response.code + " message=" + message);
        onFailure(response.code, message);
    }

    abstract T onParseResponse(RealResponse response) throws IOException;

    public abstract void onFailure(int code, String errorMessage);

    public abstract void onResponse(T response);

    static String readString(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Gets the body as UTF-8 text.
     */
    public abstract static class CallBackString extends CallBackUtil<String> {
        @Override
        String onParseResponse(RealResponse response) throws IOException {
            return readString(response.inputStream);
        }
    }

    /**
     * Gets the response itself; the receiver reads and closes its stream.
     */
    public abstract static class CallBackDefault extends CallBackUtil<RealResponse> {
        @Override
        RealResponse onParseResponse(RealResponse response) {
            return response;
        }
    }
}
