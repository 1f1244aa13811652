package com.taobao.downloader.inner;

import java.io.IOException;

/**
 * One HTTP exchange of the download engine. The queue creates a new instance per try through the
 * no-arg constructor of the configured class, and calls openConnection, addRequestProperty,
 * setBody, connect, getResponseCode/getHeaderField, read until -1, and disconnect in that order.
 */
public interface INetConnection {
    void openConnection(String method, String url, int connectTimeout, int readTimeout, boolean followRedirects) throws IOException;

    void addRequestProperty(String key, String value);

    void setBody(String contentType, byte[] body) throws IOException;

    void connect() throws IOException;

    int getResponseCode() throws IOException;

    String getHeaderField(String name);

    int read(byte[] buffer) throws IOException;

    void disconnect();
}
