/*
 * Implements the cloud-game HTTP protocol on plain HttpURLConnection. asyncRequest runs execute on
 * a pooled thread and posts the resulting CGHttpResponse to the main looper. execute builds the
 * URL from baseUrl and sends the parameters as a query or a JSON body. It then reads the answer
 * from the input or error stream and fills retCode, retMsg and mData. Exceptions become retCode
 * "NETWORK_ERROR" instead of propagating. The map-based overload converts its map into a
 * CGHttpRequest, reports codes and timing to the listener, and then calls onSuccess or onError.
 */
package com.alibaba.cg.base.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quatero.cloudgame.service.base.ACGChannelMonitorListener;
import com.quatero.cloudgame.service.mtop.CGHttpCallBack;
import com.quatero.cloudgame.service.mtop.CGHttpRequest;
import com.quatero.cloudgame.service.mtop.CGHttpRequestProtocol;
import com.quatero.cloudgame.service.mtop.CGHttpResponse;
import com.quatero.cloudgame.widget.LogUtil;
import com.quatero.cloudgame.widget.XEnv;
import com.quatero.cloudgame.widget.XUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Gateway requests over HTTP: {base}/{apiName}/{version}/ with the parameters as query (GET) or
 * JSON body (POST). The base is the env's gateway host, or the system property "boyu.mtop.url".
 * Results come back on the main thread.
 */
public class MtopService implements CGHttpRequestProtocol {

    private static final String TAG = "MtopService";
    private final Context context;
    /**
     * A cached pool gives each concurrent request its own thread and reuses idle ones.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MtopService(Context context) {
        this.context = context;
    }

    private static String baseUrl() {
        int env = XEnv.getEnv();
        // env 1 selects the pre host, 2 the daily host, and any other value the online host.
        String host = env == 1 ? XEnv.MTOP_PRE : env == 2 ? XEnv.MTOP_DAILY : XEnv.MTOP_ONLINE;
        // The property replaces the whole base, scheme included, and is read on every request.
        return System.getProperty("boyu.mtop.url", "https://" + host);
    }

    @NonNull
    @Override
    public Map<String, Object> getSystemInfoMap() {
        Map<String, Object> info = new HashMap<>();
        info.put("utdid", XUtils.getUtdid());
        info.put("appKey", XEnv.getAppkey());
        info.put("appVersion", XUtils.getVersionName(context));
        return info;
    }

    @NonNull
    @Override
    public Map<String, Object> getAppContextMap() {
        Map<String, Object> app = new HashMap<>();
        app.put("packageName", context.getPackageName());
        app.put("env", XEnv.getEnv());
        return app;
    }

    @Override
    public void asyncRequest(@NonNull final CGHttpRequest request, final CGHttpCallBack callBack) {
        executor.execute(() -> {
            final CGHttpResponse response = execute(request);
            // Without a callback the request is still sent and its result is dropped.
            if (callBack != null) {
                mainHandler.post(() -> callBack.callBack(response));
            }
        });
    }

    @Override
    public void asyncRequest(@NonNull Map<?, ?> parameter, final ACGChannelMonitorListener listener,
                             @NonNull final MtopRequestCallback callback) {
        // The JSON round trip maps the map's keys onto CGHttpRequest fields by name, such as
        // apiName, version, method and parameters.
        final CGHttpRequest request = JSON.parseObject(JSON.toJSONString(parameter), CGHttpRequest.class);
        asyncRequest(request, response -> {
            // One detail map is built for every response and is shared by the listener and
            // onError.
            Map<String, Object> detail = new HashMap<>();
            detail.put("api", request.apiName);
            detail.put("retCode", response.retCode);
            detail.put("httpCode", response.httpResponseCode);
            detail.put("time", response.requestTime);
            if (listener != null) {
                listener.onCompleted(detail);
            }
            if (response.isApiSuccess()) {
                JSONObject data = dataOf(response.dataJson);
                // A null data object becomes an empty map, so onSuccess never receives null.
                callback.onSuccess(data == null ? new HashMap<>() : data);
            } else {
                callback.onError(response.retCode, response.retMsg, detail);
            }
        });
    }

    private CGHttpResponse execute(CGHttpRequest request) {
        CGHttpResponse response = new CGHttpResponse();
        // Timing starts before the URL is built and ends after the finally block, so requestTime
        // also covers failed attempts.
        long start = System.currentTimeMillis();
        HttpURLConnection connection = null;
        try {
            // Any method other than POST, ignoring case and including null, is sent as GET.
            boolean post = CGHttpRequest.Method_POST.equalsIgnoreCase(request.method);
            StringBuilder url = new StringBuilder(baseUrl()).append('/').append(request.apiName)
                    .append('/').append(request.version).append('/');
            // Keys and values are URL-encoded as UTF-8 in map order; the first pair follows '?'
            // and the rest '&'. For example, {a=1, b="x y"} becomes ?a=1&b=x+y.
            if (!post && request.parameters != null && !request.parameters.isEmpty()) {
                char separator = '?';
                for (Map.Entry<String, Object> entry : request.parameters.entrySet()) {
                    url.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                    separator = '&';
                }
            }
            connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod(post ? "POST" : "GET");
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                // Closing the stream before getResponseCode completes the body that is sent.
                try (OutputStream out = connection.getOutputStream()) {
                    // Null parameters are sent as "{}".
                    out.write(JSON.toJSONString(request.parameters == null ? new HashMap<>() : request.parameters)
                            .getBytes(StandardCharsets.UTF_8));
                }
            }
            response.httpResponseCode = connection.getResponseCode();
            // Codes of 400 and above are read from the error stream. That stream can be null,
            // which leaves dataJson null.
            InputStream in = response.httpResponseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            response.dataJson = in == null ? null : read(in);
            // Only SUCCESS_CODE counts as success. Any other code becomes retCode as its decimal
            // text, with the raw body in retMsg.
            if (response.httpResponseCode == CGHttpResponse.SUCCESS_CODE) {
                JSONObject data = dataOf(response.dataJson);
                // mData is an org.json copy of the data object, made through its text. A body that
                // isn't JSON throws in dataOf and ends in the catch below.
                response.mData = data == null ? null : new org.json.JSONObject(data.toJSONString());
                response.retCode = CGHttpResponse.SUCCESS_RET;
            } else {
                response.retCode = String.valueOf(response.httpResponseCode);
                response.retMsg = response.dataJson;
            }
        } catch (Exception e) {
            LogUtil.loge(TAG, "request " + request.apiName + " failed: " + e);
            response.retCode = "NETWORK_ERROR";
            response.retMsg = String.valueOf(e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        response.requestTime = System.currentTimeMillis() - start;
        return response;
    }

    /** The "data" object of a gateway answer, or the whole answer when it has none. */
    private static JSONObject dataOf(String json) {
        JSONObject body = JSON.parseObject(json);
        // {"data":{"x":1}} gives {"x":1}. A body with no data, or with data that is an array or a
        // string, is returned whole.
        return body != null && body.get("data") instanceof JSONObject ? body.getJSONObject("data") : body;
    }

    private static String read(InputStream in) throws java.io.IOException {
        // try-with-resources closes the stream it was handed, whether it is the input or the error
        // stream.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
