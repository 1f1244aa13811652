/*
 * Wraps a Retrofit callback with retry and result reporting. A failed HTTP status or a transport
 * failure is retried on the main looper after retryDelayMillis, by cloning the call, until
 * attempts reaches maxRetries. handleResponse or handleFailure then turns the outcome into an
 * HttpResponse for the HttpCallback. The same instance is registered on every clone, so attempts
 * counts across the whole chain, and cancelCall stops pending retries through the canceled flag.
 */
package com.alibaba.cg.base.retrofit;

import com.alibaba.fastjson.JSON;
import com.quatero.cloudgame.widget.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.http.model.HttpCallback;
import app.http.model.HttpResponse;

import okhttp3.Headers;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetryingCallback<T> implements Callback<T> {
    private static final String TAG = "k";

    private Call<T> call;
    private int maxRetries;
    /**
     * Number of retries scheduled so far; starts at 0 and is compared with maxRetries before each
     * new one.
     */
    private int attempts;
    private long retryDelayMillis;
    private HttpCallback callback;
    private ApiRequest request;
    private boolean canceled;

    public RetryingCallback(Call<T> call, int maxRetries, long retryDelayMillis,
                            HttpCallback callback, ApiRequest request) {
        this.call = call;
        this.maxRetries = maxRetries;
        // A value of -1 keeps the constructor's limit; any other value, including 0 for no
        // retries, replaces it.
        if (request.retryCount != -1) {
            this.maxRetries = request.retryCount;
        }

        LogUtil.loge(TAG, "retryCount is " + this.maxRetries);
        this.retryDelayMillis = retryDelayMillis;
        this.callback = callback;
        this.request = request;
    }


    private void scheduleRetry(final Call<T> call) {
        logRetryStart();
        // A cancel that arrives during the delay is seen through canceled under the same lock, so
        // no new call is started.
        RetrofitHttpService.uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (RetryingCallback.this) {
                    if (canceled) {
                        return;
                    }
                    // A Retrofit call can be enqueued only once, so each retry clones it and
                    // stores the clone, letting cancelCall reach the call in flight.
                    RetryingCallback.this.call = call.clone();
                    RetryingCallback.this.call.enqueue(RetryingCallback.this);
                }
            }
        }, retryDelayMillis);
    }

    private String headersToJson(Headers headers) {
        Map<String, String> headerMap = new HashMap<>();

        // Repeated header names collapse to the last value, since each put replaces the previous
        // one.
        for (int i = 0, size = headers.size(); i < size; i++) {
            headerMap.put(headers.name(i), headers.value(i));
        }

        return JSON.toJSONString(headerMap);
    }

    private void logRetryStart() {
        LogUtil.loge(TAG, "onStartRetry, count:" + attempts);
    }

    public void cancelCall() {
        synchronized (this) {
            canceled = true;
            call.cancel();
        }
    }

    public int getRetryInterval() {
        return maxRetries;
    }

    @Override
    public final void onResponse(final Call<T> call, Response<T> response) {

        LogUtil.loge(TAG, "onResponse");
        // A non-2xx status is retried like a transport failure, and once the limit is hit the
        // error response still goes through handleResponse. Example: with maxRetries 2, three 500
        // replies in a row see attempts 0, 1 and 2, and the third is delivered.
        if (response.isSuccessful() || attempts >= maxRetries) {
            handleResponse(call, response);
        } else {
            LogUtil.loge(TAG, "request failed, start retry");
            attempts++;
            scheduleRetry(call);
        }
    }

    public void handleResponse(Call<T> call, Response<T> response) {
        if (request != null) {
            request.responseTimeMillis = System.currentTimeMillis();
            LogUtil.loge(TAG, "ApiName:" + request.apiName);
        }

        HttpResponse httpResponse = new HttpResponse();

        //status code
        int retCode = response.code();
        httpResponse.retCode = String.valueOf(retCode);
        LogUtil.loge(TAG, "retcode: " + httpResponse.retCode);

        Headers headers = response.headers();
        String responseHeaders = headersToJson(headers);
        httpResponse.headerStr = responseHeaders;
        LogUtil.loge(TAG, "responseHeaders: " + responseHeaders);

        // For non-2xx replies Retrofit puts the payload in errorBody, so body is null and dataJson
        // becomes "{}". string() reads and closes the body, so it can be consumed only once.
        ResponseBody data = (ResponseBody) response.body();

        if (data != null) {
            try {
                String responseBody = data.string();
                LogUtil.loge(TAG, "responseBody: " + responseBody);
                //data
                httpResponse.dataJson = responseBody;
            } catch (IOException e) {
                httpResponse.dataJson = "{}";
                e.printStackTrace();
            }
        } else {
            httpResponse.dataJson = "{}";
        }
        if (callback != null) {
            callback.onResponse(httpResponse);
        }
    }

    @Override
    public final void onFailure(Call<T> call, Throwable t) {
        LogUtil.loge(TAG, "onFailure");
        // A canceled call is never retried and goes straight to handleFailure.
        if (attempts < maxRetries && !call.isCanceled()) {
            attempts++;
            scheduleRetry(call);
        } else {
            handleFailure(call, t);
        }
    }

    public void handleFailure(Call<T> call, Throwable t) {
        if (request != null) {
            request.responseTimeMillis = System.currentTimeMillis();
            LogUtil.loge(TAG, "ApiName:" + request.apiName);
        }

        String error = t.getMessage();
        t.printStackTrace();
        LogUtil.loge(TAG, "onRequestFail, error:" + error);

        // retCode then holds -402, -406, -400 or 100 instead of an HTTP status, and dataJson keeps
        // its default.
        int errorCode = NetworkErrorMapper.getErrorCode(t);
        String errorMessage = NetworkErrorMapper.getErrorMessage(t);
        LogUtil.loge(TAG, "ecentCode:" + errorCode);
        LogUtil.loge(TAG, "eventMessage: " + errorMessage);

        HttpResponse httpResponse = new HttpResponse();
        httpResponse.retCode = String.valueOf(errorCode);
        httpResponse.retMsg = errorMessage;
        if (callback != null) {
            callback.onResponse(httpResponse);
        }
    }
}
