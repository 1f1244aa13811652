/*
 * Stand-in for the HTTP gateway client of the SDK's "emas-plugin" (outside code). A request goes
 * as POST (or its method) to {base}/{apiName}/{version} with the parameters as a JSON body and
 * the app key and API token in headers; base is the system property "cg.emas.gateway.url". The
 * answer's body comes back as dataJson on the main thread; a failed or non-2xx answer gives a
 * response without data.
 */
package paasplugins.emas;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.cloudgame.service.model.CGHttpCallBack;
import com.alibaba.cloudgame.service.model.CGHttpRequest;
import com.alibaba.cloudgame.service.model.CGHttpResponse;
import com.alibaba.cloudgame.service.protocol.CGHttpRequestProtocol;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import paasplugins.StandInPlugin;

public class GatewayHttpClient implements CGHttpRequestProtocol {
    private static final String TAG = "GatewayHttpClient";

    private final String name;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile String accessKey = "";
    private volatile String apiToken = "";

    GatewayHttpClient(String name) {
        this.name = name;
    }

    @Override
    public void initHttpRequest(Context context, String accessKey, String accessSecret) {
        initHttpRequest(context, accessKey, accessSecret, "");
    }

    @Override
    public void initHttpRequest(Context context, String accessKey, String accessSecret, String apiToken) {
        StandInPlugin.record(name + ".initHttpRequest", accessKey);
        this.accessKey = accessKey == null ? "" : accessKey;
        this.apiToken = apiToken == null ? "" : apiToken;
    }

    @Override
    public void updateHttpInfo(Context context, String accessKey, String accessSecret, String apiToken) {
        StandInPlugin.record(name + ".updateHttpInfo", accessKey);
        this.accessKey = accessKey == null ? "" : accessKey;
        this.apiToken = apiToken == null ? "" : apiToken;
    }

    @Override
    public void asyncRequest(final CGHttpRequest request, final CGHttpCallBack callBack) {
        StandInPlugin.record(name + ".asyncRequest", request.apiName);
        executor.execute(() -> {
            final CGHttpResponse response = new CGHttpResponse();
            response.dataJson = execute(request);
            if (callBack != null) {
                mainHandler.post(() -> callBack.callBack(response));
            }
        });
    }

    private String execute(CGHttpRequest request) {
        String base = System.getProperty("cg.emas.gateway.url");
        if (TextUtils.isEmpty(base)) {
            Log.e(TAG, "no gateway address set, " + request.apiName + " not sent");
            return null;
        }
        HttpURLConnection connection = null;
        try {
            URL url = new URL(base.replaceAll("/+$", "") + "/" + request.apiName + "/" + request.version);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(TextUtils.isEmpty(request.method) ? "POST" : request.method);
            connection.setRequestProperty("x-app-key", TextUtils.isEmpty(request.appKey) ? accessKey : request.appKey);
            connection.setRequestProperty("x-api-token", apiToken);
            if (!"GET".equals(connection.getRequestMethod())) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                JSONObject body = new JSONObject(request.parameters == null ? new HashMap<String, Object>() : request.parameters);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                Log.e(TAG, request.apiName + " answered " + code);
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            }
        } catch (Exception e) {
            Log.e(TAG, request.apiName + " failed: " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
