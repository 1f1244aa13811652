/*
 * Implements the app's HttpService on top of Retrofit. requestAsync copies the caller's
 * HttpRequest into an ApiRequest and gets an API proxy whose call timeout matches the request. It
 * then hands both to DefaultRequestHandler, together with a RetryingCallback that owns retries and
 * result reporting. Downloads report through DownloadResponseCallback. Credentials live in the
 * static HttpConfig, so the init and update methods affect every instance and every request sent
 * afterwards.
 */
package com.alibaba.cg.base.retrofit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.http.api.HttpService;
import app.http.model.HttpCallback;
import app.http.model.HttpRequest;
import app.http.model.HttpResponse;

import com.quatero.cloudgame.service.download.DownloadCallback;
import com.quatero.cloudgame.service.download.DownloadListener;
import com.quatero.cloudgame.widget.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;

public class RetrofitHttpService implements HttpService {
    private static final String TAG = "c";

    //请求失败重试次数
    private static final int DEFAULT_RETRY_COUNT = 2;
    /**
     * Delay between attempts. With DEFAULT_RETRY_COUNT at 2, a request can be sent up to three
     * times unless the request overrides the count.
     */
    private static final int DEFAULT_RETRY_INTERVAL_MILLIS = 50;

    /**
     * Handler, 用于延时发送事件
     **/
    public static Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Shared callback executor for downloads; idle threads are released automatically.
     **/
    private static final ExecutorService DOWNLOAD_CALLBACK_EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Set by the init methods, and by updateHttpInfo when given a non-null context; null until
     * then.
     */
    private Context mContext;

    public RetrofitHttpService() {
    }

    /**
     * The maps are copied, so later changes to the caller's maps don't reach the queued request.
     * requestTimeMillis is stamped here rather than taken from the caller.
     */
    private ApiRequest buildRequest(HttpRequest request) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.apiName = request.apiName;
        apiRequest.method = request.method;
        apiRequest.needEncode = request.needEncode;
        apiRequest.parameters = copyParams(request.parameters);
        apiRequest.version = request.version;
        apiRequest.needSendErrorEvent = request.needSendErrorEvent;
        apiRequest.requestId = request.requestId;
        apiRequest.chainType = request.chainType;
        apiRequest.headerSystemMap = copyParams(request.headerSystemMap);
        apiRequest.timeoutMilliseconds = request.timeoutMilliseconds;
        apiRequest.requestTimeMillis = System.currentTimeMillis();
        apiRequest.accountId = request.accountId;
        apiRequest.appKey = request.appKey;
        apiRequest.clusterForce = request.clusterForce;
        apiRequest.retryCount = request.retryCount;
        apiRequest.domain = request.domain;

        return apiRequest;
    }

    @Override
    public void requestAsync(HttpRequest request, HttpCallback callback) {
        // A timeout of 0 falls back to the provider default of 5000 ms.
        RetrofitApi retrofitApi = RetrofitProvider.getApiService(request.timeoutMilliseconds);
        if (retrofitApi == null) {
            LogUtil.loge(TAG, "retrofitApiService init failed");
            return;
        }

        ApiRequest apiRequest = buildRequest(request);
        // The retry count passed here is only the default, since RetryingCallback replaces it with
        // request.retryCount unless that is -1. The call argument is null because retries work on
        // the call handed to its callbacks.
        RetryingCallback retryingCallback = new RetryingCallback(null, DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL_MILLIS, callback, apiRequest);
        DefaultRequestHandler httpRequestHandler = new DefaultRequestHandler();
        httpRequestHandler.execute(apiRequest, retryingCallback, retrofitApi);
    }

    @Override
    public void download(final String url, final DownloadCallback downloadCallback, final DownloadListener downloadListener) {
        // A new Retrofit is built per download, and callbacks run on the shared download callback
        // executor. Retrofit requires a base URL, but an absolute url passed
        // through @Url takes precedence over it.
        DownloadApi retrofitDownloadApi = new Retrofit.Builder()
                .baseUrl("http://www.xxx.com")
                .callbackExecutor(DOWNLOAD_CALLBACK_EXECUTOR)
                .build()
                .create(DownloadApi.class);

        Call<ResponseBody> downloadCall = retrofitDownloadApi.downloadFile(url);
        downloadCall.enqueue(new DownloadResponseCallback(this, downloadCallback, downloadListener));
    }

    @Override
    public HttpResponse request(HttpRequest request) {
        return null;
    }


    @Override
    public long getCorrectionTimeMillis() {
        return System.currentTimeMillis();
    }

    @Override
    public Context getHttpContext() {
        return mContext;
    }

    @Override
    public void initHttpRequest(Context context, String appKey, String appSecret) {
        mContext = context;
        HttpConfig.appKey = appKey;
        HttpConfig.appSecret = appSecret;
    }

    @Override
    public void initHttpRequest(Context context, String appKey, String appSecret, String token) {
        // A null token falls back to the three-argument form, which keeps any existing token.
        if (token == null) {
            initHttpRequest(context, appKey, appSecret);
            return;
        }

        mContext = context;
        HttpConfig.appKey = appKey;
        HttpConfig.appSecret = appSecret;
        HttpConfig.token = token;
    }

    @Override
    public void updateHttpInfo(Context context, String appKey, String appSecret, String token) {
        if (!TextUtils.isEmpty(appKey)) {
            HttpConfig.appKey = appKey;
        }

        if (!TextUtils.isEmpty(appSecret)) {
            HttpConfig.appSecret = appSecret;
        }

        if (token != null) {
            HttpConfig.token = token;
        }

        if (context != null) {
            mContext = context;
        }
    }

    /**
     * Returns a new HashMap with null values turned into empty strings, e.g. {a=null, b=1} becomes
     * {a="", b=1}. A null map stays null, and DefaultRequestHandler later replaces a null
     * parameter map.
     */
    public Map<String, Object> copyParams(Map<String, Object> parameters) {
        if (parameters == null) {
            return null;
        }

        Map<String, Object> params = new HashMap<>();
        for (Map.Entry<String, Object> kv : parameters.entrySet()) {
            if (kv.getValue() != null) {
                params.put(kv.getKey(), kv.getValue());
            } else {
                params.put(kv.getKey(), "");
            }
        }

        return params;
    }

    @Override
    public void setGloabalHttpDegrade(boolean degrade) {

    }
}
