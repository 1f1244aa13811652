/*
 * Implements the download library's connection interface on top of HttpURLConnection.
 * openConnection must run first. It may swap the URL's host for an IP from the plugin manager's
 * resolver, sends the original host in the Host header and checks https certificates against it,
 * and applies the method, timeouts and redirect setting. Every other method then works on the
 * stored mHttpURLConnection: read opens a buffered input stream on first use, and disconnect
 * closes that stream and the connection.
 */
package com.alibaba.cloudgame.plugin.downloader;

import android.text.TextUtils;

import com.alibaba.cloudgame.ACGGamePaaSService;
import com.alibaba.cloudgame.base.utils.LogUtil;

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

public class HttpNetConnection implements INetConnection {

    private static final String TAG = "CGDownloaderHelper";

    private HttpURLConnection mHttpURLConnection;
    private InputStream mInputStream;

    private String targetUrl;
    private String url;
    private String requestMethod;

    public static String wrapIpv6Host(String host) {
        if (looksLikeIpAddress(host) && host.contains(":") && !host.contains("[")) {
            host = String.format("[%s]", host);
        }
        return host;
    }

    /**
     * Only the first character and the presence of a colon are checked, so any host starting with
     * a digit returns true, and null or empty returns false.
     */
    public static boolean looksLikeIpAddress(String host) {
        if (!TextUtils.isEmpty(host)) {
            // a leading digit suggests an ipv4 address
            if (Character.isDigit(host.charAt(0))) {
                return true;
            }
            // a colon anywhere suggests an ipv6 address
            if (host.contains(":")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void addRequestProperty(String key, String value) {
        // This and the other delegating methods need openConnection to have set mHttpURLConnection
        // first.
        mHttpURLConnection.addRequestProperty(key, value);
    }

    @Override
    public void connect() throws IOException {
        mHttpURLConnection.connect();
    }

    @Override
    public void disconnect() {
        // Each close is guarded by a null check, so nothing happens if openConnection never ran; a
        // failure closing the stream is ignored so that the disconnect still runs.
        if (mInputStream != null) {
            try {
                mInputStream.close();
            } catch (Throwable t) {
                // ignore.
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

    @Override
    public void openConnection(String method, String urlStr, int connectTimeout, int readTimeout, boolean followRedirects) throws IOException {
        this.url = urlStr;
        URL url = new URL(urlStr);
        String hostStr = url.getHost();

        requestMethod = method;
        String replaceIp = "";
        if (ACGGamePaaSService.getCGPluginManager() != null) {
            // A null or empty resolver result, or a missing plugin manager, leaves replaceIp empty
            // and the original URL in use.
            replaceIp = wrapIpv6Host(ACGGamePaaSService.getCGPluginManager().resolveHostIpIfEnabled(urlStr));
        }
        if (TextUtils.isEmpty(replaceIp)) {
            targetUrl = urlStr;
            mHttpURLConnection = (HttpURLConnection) url.openConnection();
        } else {
            // connect to the resolved ip, the original host is sent in the Host header
            targetUrl = urlStr.replaceFirst(hostStr, replaceIp);
            URL getUrl = new URL(targetUrl);
            mHttpURLConnection = (HttpURLConnection) getUrl.openConnection();
        }
        LogUtil.e( "openConnection","targetUrl="+targetUrl+",url = "+urlStr);
        // The scheme is read from the original URL; the cast holds because the replacement keeps
        // the scheme unchanged.
        if ("https".equals(url.getProtocol())) {
            HttpsURLConnection https = (HttpsURLConnection) mHttpURLConnection;
            final String originalHost = url.getHost();
            https.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // the certificate must match the requested host, not the resolved ip
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(originalHost, session);
                }
            });
        }
        // This is set in both branches, so the server sees the original host name even when the
        // connection goes to an IP.
        addRequestProperty("Host", url.getHost());

        mHttpURLConnection.setRequestMethod(method);
        mHttpURLConnection.setUseCaches(false);
        mHttpURLConnection.setDoInput(true);
        mHttpURLConnection.setConnectTimeout(connectTimeout);
        mHttpURLConnection.setReadTimeout(readTimeout);
        // These setters must run before connect; HttpURLConnection rejects them once it is
        // connected.
        mHttpURLConnection.setInstanceFollowRedirects(followRedirects);
    }

    @Override
    public int read(byte[] buf) throws IOException {
        // The first read opens the response stream, which connects if needed and throws an
        // IOException for error status codes; later reads reuse the buffered stream.
        if (mInputStream == null) {
            InputStream inputStream = mHttpURLConnection.getInputStream();
            if (inputStream != null) {
                mInputStream = new BufferedInputStream(inputStream, LoaderEngine.DEFAULT_BUFFER_SIZE);
            } else {
                throw new IOException("getInputStream is null");
            }
        }
        return mInputStream.read(buf);
    }

    @Override
    public void setBody(String contentType, byte[] bodyContent) throws IOException{
        if (!TextUtils.isEmpty(contentType)) {
            mHttpURLConnection.addRequestProperty("Content-Type", contentType);
        }

        // A null or empty body sends no output. setDoOutput must come before getOutputStream,
        // which connects, so the request headers have to be added before this point.
        if (bodyContent != null && bodyContent.length > 0) {
            mHttpURLConnection.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(
                    mHttpURLConnection.getOutputStream());
            wr.write(bodyContent);
            wr.flush();
            LoaderUtil.close(wr);
        }
    }
}
