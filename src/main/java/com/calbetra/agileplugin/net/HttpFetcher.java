/*
 * Performs one HTTP or HTTPS request with at most one retry. A failed first attempt, by exception
 * or by a non-200 status, asks PluginUpdater's fetcher for a backup host; if one is given, the
 * second attempt sends the same URL to that host while the Host header carries the original name.
 * HTTPS connections use the TrustSocketFactory socket factory and a HostVerifier for the original
 * host. A 200 response goes to the callback with its stream still open; other outcomes end in
 * onError.
 */
package com.calbetra.agileplugin.net;

import android.text.TextUtils;

import com.calbetra.agileplugin.ssl.PluginUpdater;
import com.calbetra.agileplugin.ssl.TrustSocketFactory;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLConnection;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

final class HttpFetcher implements Requester {

    @Override
    public void request(String url, Map<String, String> params, ResponseCallback callback) {
        URI uri = URI.create(url);
        // Built once from the original host and reused on the retry.
        NetworkUtils.HostVerifier verifier = new NetworkUtils.HostVerifier(uri.getHost());

        int endIndex = 1; // 首次失败后最多再重试一次
        String backupHost = null;

        for (int i = 0; i <= endIndex; i++) {
            try {
                String hostname;
                // Hosts are swapped only on the retry, with a non-empty backup host and a non-IP
                // original host; hostname then keeps the original name for the Host header. For
                // example, a URL on host a with backup host b is sent to b with Host: a. In every
                // other case hostname is cleared, so no Host header is set.
                if (i > 0 && !TextUtils.isEmpty(backupHost) && !NetworkUtils.isIpAddress(hostname = uri.getHost())) {
                    // 重试时改用备用地址，原域名通过 Host 头传递
                    uri = NetworkUtils.replaceHost(uri, backupHost);
                } else {
                    hostname = null;
                }
                URLConnection urlConnection = uri.toURL().openConnection();
                HttpURLConnection connection;
                // The scheme test uses the caller's url, which the host swap leaves unchanged.
                if (url.startsWith("https://")) {
                    HttpsURLConnection httpsConnection = (HttpsURLConnection) urlConnection;
                    connection = httpsConnection;
                    httpsConnection.setSSLSocketFactory(TrustSocketFactory.getInstance().getSSLSocketFactory());
                    httpsConnection.setHostnameVerifier(verifier);
                } else {
                    connection = (HttpURLConnection) urlConnection;
                }
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(10000);

                if (!TextUtils.isEmpty(hostname)) {
                    connection.setRequestProperty("Host", hostname);
                }
                // Non-empty params make the request a POST with a UTF-8 query-string body;
                // otherwise the default GET is used.
                if (params != null && !params.isEmpty()) {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    String paramString = NetworkUtils.buildQuery(params);
                    OutputStream os = connection.getOutputStream();
                    os.write(paramString.getBytes("utf-8"));
                    os.flush();
                }

                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // The connection stays open here; the callback owns the stream and must call
                    // release on the response.
                    callback.onResponse(new HttpResponse(urlConnection.getInputStream(), urlConnection.getContentLength()));
                } else {
                    connection.disconnect();

                    // 访问异常，跳转备用域名重试
                    if (i == 0) {
                        if (PluginUpdater.getFetcher() != null) {
                            backupHost = PluginUpdater.getFetcher().backupHost(uri.getHost());
                        }

                        if (!TextUtils.isEmpty(backupHost)) {
                            continue;
                        }
                    }
                    callback.onError(new Exception("access url: " + url + " fail, response code " + responseCode));
                }
                // Reached after a response is handed over or an error is reported, so no further
                // attempt runs.
                break;
            } catch (Exception e) {
                e.printStackTrace();
                if (i == 0) {
                    if (PluginUpdater.getFetcher() != null) {
                        backupHost = PluginUpdater.getFetcher().backupHost(uri.getHost());
                    }
                    if (!TextUtils.isEmpty(backupHost)) {
                        continue;
                    }
                }
                callback.onError(e);
                break;
            }
        }
    }

}
