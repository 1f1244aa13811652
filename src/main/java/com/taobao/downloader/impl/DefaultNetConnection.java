/*
 * Wraps one HttpURLConnection per instance: openConnection creates and configures it, the other
 * methods forward to it, and the first read opens a buffered response stream that later reads
 * reuse. openConnection has to come first, as every other method but disconnect uses mConnection
 * without a check, and disconnect closes the stream and then the connection.
 */
package com.taobao.downloader.impl;

import com.taobao.downloader.engine.LoaderEngine;
import com.taobao.downloader.inner.INetConnection;
import com.taobao.downloader.util.LoaderUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HttpURLConnection transport, used when neither the request nor the queue config names one.
 */
public class DefaultNetConnection implements INetConnection {
    private HttpURLConnection mConnection;
    private InputStream mInputStream;

    @Override
    public void openConnection(String method, String url, int connectTimeout, int readTimeout, boolean followRedirects) throws IOException {
        mConnection = (HttpURLConnection) new URL(url).openConnection();
        mConnection.setRequestMethod(method);
        // Caching is off, so each try reaches the server instead of a stored response.
        mConnection.setUseCaches(false);
        mConnection.setDoInput(true);
        mConnection.setConnectTimeout(connectTimeout);
        mConnection.setReadTimeout(readTimeout);
        // With redirects off, a 3xx status comes back as is and the engine counts it as a failed
        // try.
        mConnection.setInstanceFollowRedirects(followRedirects);
    }

    @Override
    public void addRequestProperty(String key, String value) {
        mConnection.addRequestProperty(key, value);
    }

    @Override
    public void setBody(String contentType, byte[] body) throws IOException {
        if (contentType != null && contentType.length() > 0) {
            mConnection.addRequestProperty("Content-Type", contentType);
        }
        // A null or empty body sends no output and leaves doOutput off.
        if (body != null && body.length > 0) {
            // Must come before getOutputStream, which refuses to open an output stream otherwise.
            mConnection.setDoOutput(true);
            OutputStream out = mConnection.getOutputStream();
            out.write(body);
            out.flush();
            LoaderUtil.close(out);
        }
    }

    @Override
    public void connect() throws IOException {
        mConnection.connect();
    }

    @Override
    public int getResponseCode() throws IOException {
        return mConnection.getResponseCode();
    }

    @Override
    public String getHeaderField(String name) {
        return mConnection.getHeaderField(name);
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        if (mInputStream == null) {
            mInputStream = new BufferedInputStream(mConnection.getInputStream(), LoaderEngine.DEFAULT_BUFFER_SIZE);
        }
        return mInputStream.read(buffer);
    }

    @Override
    public void disconnect() {
        LoaderUtil.close(mInputStream);
        // Still null when openConnection was never called or failed at new URL.
        if (mConnection != null) {
            mConnection.disconnect();
        }
    }
}
