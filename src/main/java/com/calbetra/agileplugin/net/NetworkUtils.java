/*
 * Holds static, replaceable Requester and Downloader instances, plus helpers for network state,
 * IP-literal hosts, swapping a URI's host and building form queries. Callers get the current
 * instance through the getters, so a setter call affects only later reads. HostVerifier suits
 * requests sent to a replaced host: it checks the TLS certificate against one fixed name, whatever
 * address was dialled.
 */
package com.calbetra.agileplugin.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Holds the network pieces of the framework: the Requester of update checks and downloads and
 * the Downloader of remote plugin apks. Both can be replaced; the defaults use HttpURLConnection.
 */
public class NetworkUtils {
    public static final String TAG = "APlugin.Network";

    private static final Pattern IP_PATTERN = Pattern.compile("^\\d{1,3}(\\.\\d{1,3}){3}$");

    private static Requester sRequester = new HttpFetcher();
    private static Downloader sDownloader = new FileDownloader();

    public static Requester getRequester() {
        return sRequester;
    }

    public static void setRequester(Requester requester) {
        sRequester = requester;
    }

    public static Downloader getDownloader() {
        return sDownloader;
    }

    public static void setDownloader(Downloader downloader) {
        sDownloader = downloader;
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // Any exception, for example from a missing permission, is treated as no network.
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isIpAddress(String host) {
        return host != null && IP_PATTERN.matcher(host).matches();
    }

    public static URI replaceHost(URI uri, String host) throws URISyntaxException {
        StringBuilder builder = new StringBuilder(new URI(uri.getScheme(), uri.getUserInfo(), host,
                uri.getPort(), uri.getPath(), null, null).toString());
        if (uri.getRawQuery() != null) {
            builder.append('?').append(uri.getRawQuery());
        }
        if (uri.getRawFragment() != null) {
            builder.append('#').append(uri.getRawFragment());
        }
        return new URI(builder.toString());
    }

    /**
     * Form-encodes the parameters as k1=v1&k2=v2.
     */
    public static String buildQuery(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(URLEncoder.encode(entry.getKey(), "utf-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "utf-8"));
        }
        return builder.toString();
    }

    /**
     * Checks the certificate against the original host name, also when the request went to a
     * backup address.
     */
    public static class HostVerifier implements HostnameVerifier {
        private final String host;

        public HostVerifier(String host) {
            this.host = host;
        }

        @Override
        public boolean verify(String hostname, SSLSession session) {
            // The hostname the connection passes in is ignored; only the stored host is checked
            // against the session's certificate.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
        }
    }
}
