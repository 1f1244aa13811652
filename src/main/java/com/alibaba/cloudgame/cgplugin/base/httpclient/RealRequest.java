/*
 * Performs one blocking HTTP GET or POST over HttpURLConnection and wraps the outcome in a
 * RealResponse. getData and postData can connect to a given IP in place of the URL's host.
 * setHostnameVerifier and the Host header keep the original domain for certificate checks and for
 * routing on the server. getRealResponse turns a finished connection into a response holding the
 * status code and either the body or the error stream, while getExceptonResponse turns any thrown
 * exception into a response holding that exception, so neither entry point throws.
 */
package com.alibaba.cloudgame.cgplugin.base.httpclient;

import android.text.TextUtils;

import com.alibaba.cloudgame.cgplugin.utils.LogUtil;
import com.alibaba.fastjson.JSON;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class RealRequest {
    public static final String MTEHOD_POST = "POST";
    public static final String METHOD_GET = "GET";
    /**
     * Both timeouts are in milliseconds, so connecting and reading may each wait up to 20 seconds
     * before the failure comes back as an exception response.
     */
    public static final int CONNECT_TIMEOUT = 20000;
    public static final int READ_TIMEOUT = 20000;

    /**
     * Disconnects the connection if one was opened before the failure, then returns a response
     * whose only assigned field is the exception.
     */
    private RealResponse getExceptonResponse(HttpURLConnection urlConnection, Exception exception) {
        if (urlConnection != null) {
            urlConnection.disconnect();
        }
        exception.printStackTrace();
        RealResponse realResponse = new RealResponse();
        realResponse.exception = exception;
        return realResponse;
    }

    /**
     * getResponseCode sends the request if needed and blocks until the status line arrives. Only
     * status 200 keeps the content length and body stream; every other code keeps the error stream
     * instead. The connection is not disconnected here, so the returned stream stays readable by
     * the caller.
     */
    private RealResponse getRealResponse(HttpURLConnection urlConnection) throws IOException {
        RealResponse realResponse = new RealResponse();
        realResponse.code = urlConnection.getResponseCode();
        if (realResponse.code == HttpURLConnection.HTTP_OK) {
            realResponse.contentLength = urlConnection.getContentLength();
            realResponse.inputStream = urlConnection.getInputStream();
        } else {
            realResponse.errorStream = urlConnection.getErrorStream();
        }
        return realResponse;
    }

    /**
     * 判断是否是IP
     */
    private static boolean isIP(String ip) {
        // Accepts dotted IPv4, full eight-group IPv6, or IPv6 with one compressed :: run; a null
        // or empty string is never treated as an IP.
        if (TextUtils.isEmpty(ip)) return false;
        // IPV4
        String regex = "((25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){4}";
        String input = ip + ".";
        boolean ipresult = Pattern.matches(regex, input);
        if (ipresult) return true;
        // IPV6
        if ("::".equals(ip)) return true;
        regex = "(([\\da-fA-F]{1,4}):){8}";
        // As with IPv4, a trailing colon lets all eight groups match the group-plus-colon pattern,
        // for example 2001:db8:0:0:0:0:0:1 tested as 2001:db8:0:0:0:0:0:1: matches.
        input = ip + ":";
        ipresult = Pattern.matches(regex, input);
        if (ipresult) return true;
        // For the compressed form, the halves around :: are rejoined with a colon and must hold
        // one to seven groups: fe80::1 splits into fe80 and 1 and is tested as fe80:1:, which
        // matches; ::1 has an empty left half, so only 1: is tested.
        String[] iparr = ip.split("::");
        if (iparr.length == 2)
            return Pattern.matches(
                    "(([\\da-fA-F]{1,4}):){1,7}",
                    (iparr[0] == null || iparr[0].length() <= 0 ? "" : iparr[0] + ":")
                            + iparr[1] + ":");
        else return false;
    }

    /**
     * 按原始域名校验证书主机名（直连IP时同样适用）
     */
    private static void setHostnameVerifier(HttpsURLConnection https, final String host) {
        // The hostname passed in by the connection is ignored; the default verifier checks the
        // certificate against the host captured here, so a connection opened to an IP still
        // validates the domain name.
        https.setHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
            }
        });
    }

    /**
     * 设置Header
     */
    private void setHeader(HttpURLConnection urlConnection, Map<String, String> headerMap) {
        if (headerMap == null) {
            return;
        }
        for (String key : headerMap.keySet()) {
            urlConnection.setRequestProperty(key, headerMap.get(key));
        }
    }

    RealResponse getData(String requestURL, String ipStr, Map<String, String> headerMap) {
        HttpURLConnection urlConnection = null;
        try {
            // The original URL is kept so its host can feed the verifier and the Host header even
            // when the connection goes to ipStr.
            URL oldUrl = new URL(requestURL);
            String host = oldUrl.getHost();
            if (TextUtils.isEmpty(ipStr)) {
                urlConnection = (HttpURLConnection) oldUrl.openConnection();
            } else {
                // Swaps the first occurrence of the host text for the IP, leaving scheme, port,
                // path and query as they were.
                String newUrl = requestURL.replaceFirst(host, ipStr);
                URL url = new URL(newUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
            }
            LogUtil.d("RealRequest getdata requestURL=" + requestURL);

            // The scheme is read from the original URL, and the rewritten URL keeps that scheme,
            // so an https connection is an HttpsURLConnection and the cast holds.
            if (oldUrl.getProtocol().equals("https")) {
                HttpsURLConnection https = (HttpsURLConnection) urlConnection;
                setHostnameVerifier(https, host);
            }
            // A domain host is sent as the Host header so the server reached at the IP can still
            // route by name; an IP-literal host needs no such header.
            if (!TextUtils.isEmpty(host) && !isIP(host)) {
                urlConnection.addRequestProperty("Host", host);
            }

            // Timeouts, method and request properties must all be set before connect(), because
            // HttpURLConnection rejects such changes once connected.
            urlConnection.setConnectTimeout(CONNECT_TIMEOUT);
            urlConnection.setReadTimeout(READ_TIMEOUT);
            urlConnection.setRequestMethod(METHOD_GET);
            urlConnection.setDoInput(true);
            if (headerMap != null) {
                setHeader(urlConnection, headerMap);
            }

            // Nothing is written for a GET, so getRealResponse can read the status straight after
            // connecting.
            urlConnection.connect();
            return getRealResponse(urlConnection);
        } catch (Exception e) {
            return getExceptonResponse(urlConnection, e);
        }
    }

    RealResponse postData(String requestURL, String ipStr, String body, String contentType, Map<String, String> headerMap) {
        HttpURLConnection urlConnection = null;
        try {
            URL oldUrl = new URL(requestURL);
            String host = oldUrl.getHost();
            if (TextUtils.isEmpty(ipStr)) {
                urlConnection = (HttpURLConnection) oldUrl.openConnection();
            } else {
                String newUrl = requestURL.replaceFirst(host, ipStr);
                URL url = new URL(newUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
            }
            LogUtil.d("QW.Plugin", "RealRequest postData requestURL=" + requestURL);
            // The headers are serialised to JSON only when logging is switched on, so the cost is
            // skipped otherwise.
            if (LogUtil.isLog) {
                LogUtil.d("QW.Plugin", "RealRequest postData headerMap=" + JSON.toJSONString(headerMap));
            }

            if (oldUrl.getProtocol().equals("https")) {
                HttpsURLConnection https = (HttpsURLConnection) urlConnection;
                setHostnameVerifier(https, host);
            }
            if (!TextUtils.isEmpty(host) && !isIP(host)) {
                urlConnection.addRequestProperty("Host", host);
            }

            urlConnection.setConnectTimeout(CONNECT_TIMEOUT);
            urlConnection.setReadTimeout(READ_TIMEOUT);
            urlConnection.setRequestMethod(MTEHOD_POST);
            // Output has to be enabled before connect for the body to be written afterwards.
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);
            // An empty contentType leaves Content-Type unset; form bodies built by RequestUtil
            // arrive this way.
            if (!TextUtils.isEmpty(contentType)) {
                urlConnection.setRequestProperty("Content-Type", contentType);
            }
            if (headerMap != null) {
                setHeader(urlConnection, headerMap);
            }

            urlConnection.connect();
            // The body is written after connect and before getRealResponse, because reading the
            // status code completes the request; a null or empty body sends nothing. Closing the
            // writer flushes the UTF-8 bytes to the stream.
            if (!TextUtils.isEmpty(body)) {
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));
                bufferedWriter.write(body);
                bufferedWriter.close();
            }
            return getRealResponse(urlConnection);
        } catch (Exception e) {
            return getExceptonResponse(urlConnection, e);
        }
    }

}
