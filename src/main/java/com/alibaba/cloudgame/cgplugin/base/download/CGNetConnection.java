/*
 * Gives the downloader library an HTTP transport built on HttpURLConnection. openConnection must
 * run first, because every other method uses the connection it creates. When the install proxy has
 * an IP for the URL, the request goes to that IP, the Host header carries the original host name,
 * and HTTPS certificates are still checked against that name. The response stream is opened lazily
 * on the first read, and disconnect closes both the stream and the connection.
 */
package com.alibaba.cloudgame.cgplugin.base.download;

import android.text.TextUtils;

import com.alibaba.cloudgame.cgplugin.base.CGPluginInstallProxy;
import com.alibaba.cloudgame.cgplugin.utils.LogUtil;
import com.calbetra.agileplugin.ssl.TrustSocketFactory;
import com.taobao.downloader.engine.LoaderEngine;
import com.taobao.downloader.inner.INetConnection;
import com.taobao.downloader.util.LoaderUtil;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class CGNetConnection implements INetConnection {
    private HttpURLConnection mHttpURLConnection;
    private InputStream mInputStream;
    private static final String TAG = "CGDownloaderHelper";
    private String requestMethod;
    private String requestURL;
    private String targetUrl;

    @Override
    public void addRequestProperty(String key, String value) {
        mHttpURLConnection.addRequestProperty(key, value);
    }

    @Override
    public void connect() throws IOException {
        mHttpURLConnection.connect();
    }

    @Override
    public void disconnect() {
        if (mInputStream != null) {
            try {
                mInputStream.close();
            } catch (Throwable e) {
            }
        }
        if (mHttpURLConnection != null) {
            mHttpURLConnection.disconnect();
        }
    }

    @Override
    public String getHeaderField(String name) {
        return mHttpURLConnection.getHeaderField(name);
    }

    @Override
    public int getResponseCode() throws IOException {
        return mHttpURLConnection.getResponseCode();
    }

    public static String encodeIp(String host) {
        if (isIp(host) && host.contains(":") && !host.contains("[")) {
            // should encode ipv6 to [ipv6]
            String encodeHost = String.format("[%s]", host);
            return encodeHost;
        }

        return host;
    }

    public static boolean isIp(String host) {
        if (!TextUtils.isEmpty(host)) {
            char a = host.charAt(0);
            // ipv4
            if (Character.isDigit(a)) {
                return true;
            }

            // ipv6
            if (host.contains(":")) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void openConnection(String method, String url, int connectTimeout, int readTimeout, boolean followRedirects) throws IOException {
        requestURL = url;
        URL requestUrl = new URL(url);
        final String host = requestUrl.getHost();
        String ip = null;
        this.requestMethod = method;

        // An empty result means no preset address, and the URL is opened as given; otherwise the
        // first occurrence of the host in the URL is replaced by the IP.
        ip = CGPluginInstallProxy.getInstance().getDownloadIpByUrl(url);
        if (TextUtils.isEmpty(ip)) {
            targetUrl = url;
            mHttpURLConnection = (HttpURLConnection) requestUrl.openConnection();
        } else {
            //添加dns解析
            targetUrl = url.replaceFirst(host, ip);
            mHttpURLConnection = (HttpURLConnection) new URL(targetUrl).openConnection();
        }

        LogUtil.e("CGNetConnection targetUrl=" + targetUrl + ",url = " + url);
        // The protocol of the original URL decides the HTTPS setup, and the connection uses the
        // SSL socket factory supplied by TrustSocketFactory.
        if (requestUrl.getProtocol().equals("https")) {
            ((HttpsURLConnection) mHttpURLConnection).setSSLSocketFactory(TrustSocketFactory.getInstance().getSSLSocketFactory());
            // the connection may target a resolved IP, so verify against the original host
            ((HttpsURLConnection) mHttpURLConnection).setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
                }
            });
        }
        // Sets Host to the original name, so that when the URL points at an IP the server still
        // sees the host the caller asked for.
        addRequestProperty("Host", requestUrl.getHost());

        mHttpURLConnection.setRequestMethod(method);
        mHttpURLConnection.setUseCaches(false);
        mHttpURLConnection.setDoInput(true);
        mHttpURLConnection.setConnectTimeout(connectTimeout);
        mHttpURLConnection.setReadTimeout(readTimeout);
        mHttpURLConnection.setInstanceFollowRedirects(followRedirects);
    }

    @Override
    public int read(byte[] b) throws IOException {
        // The first read opens the response stream and wraps it in a buffer of the library's
        // default size; later reads reuse it and return -1 at end of stream.
        if (mInputStream == null) {
            InputStream i = mHttpURLConnection.getInputStream();
            if (i == null) {
                throw new IOException("getInputStream is null");
            } else {
                mInputStream = new BufferedInputStream(i, LoaderEngine.DEFAULT_BUFFER_SIZE);
            }
        }
        return mInputStream.read(b);
    }

    @Override
    public void setBody(String contentType, byte[] bodyData) throws IOException {
        // The content type is added only when non-empty, and a body is written only when present
        // and non-empty; doOutput must be on before getOutputStream is called.
        if (!TextUtils.isEmpty(contentType)) {
            mHttpURLConnection.addRequestProperty("Content-Type", contentType);
        }

        if (bodyData != null && bodyData.length > 0) {
            mHttpURLConnection.setDoOutput(true);
            DataOutputStream d = new DataOutputStream(mHttpURLConnection.getOutputStream());
            d.write(bodyData);
            d.flush();
            LoaderUtil.close(d);
        }
    }
}
