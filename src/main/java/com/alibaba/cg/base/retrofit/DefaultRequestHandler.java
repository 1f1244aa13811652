/*
 * Turns an ApiRequest into a Retrofit call and queues it with the given RetryingCallback.
 * Credentials are read from the static HttpConfig on every call and are only logged. The path gets
 * an optional domain prefix, and the method string chooses between the GET and POST endpoints of
 * RetrofitApi.
 */
package com.alibaba.cg.base.retrofit;

import android.text.TextUtils;

import com.quatero.cloudgame.widget.LogUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * 使用Retrofit发起异步请求
 */
public class DefaultRequestHandler extends RequestHandler {
    private static final String TAG = "j";
    private String appKey = "";
    private String appSecret = "";
    private String token = "";

    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    public DefaultRequestHandler() {

    }

    @Override
    public void execute(ApiRequest apiRequest, RetryingCallback callback, RetrofitApi retrofitApi) {

        // Without an API proxy nothing is queued, so the callback never fires for this request.
        if (retrofitApi == null) {
            LogUtil.loge(TAG, "error : retrofitApiService is null");
            return;
        }

        appKey = HttpConfig.appKey;
        appSecret = HttpConfig.appSecret;
        token = HttpConfig.token;
        LogUtil.loge(TAG, "appkey:" + appKey);
        // secret values are masked in logs
        LogUtil.loge(TAG, "appSecret:" + (TextUtils.isEmpty(appSecret) ? "" : "***"));
        LogUtil.loge(TAG, "token:" + (TextUtils.isEmpty(token) ? "" : "***"));

        // Rewrites apiName in place, e.g. domain "a.b" and apiName "x/y" become "a.b/x/y"; the
        // path parameter is declared encoded, so the slash is kept.
        if (!TextUtils.isEmpty(apiRequest.domain)) {
            apiRequest.apiName = apiRequest.domain + "/" + apiRequest.apiName;
        }

        String method = apiRequest.method;
        Map<String, Object> params = apiRequest.parameters;
        // A missing map is replaced and stored back, so the request and the call share the same
        // empty map.
        if (params == null) {
            params = new HashMap<String, Object>();
            apiRequest.parameters = params;
        }

        LogUtil.loge(TAG, "apiName:" + apiRequest.apiName);
        LogUtil.loge(TAG, "params:" + params);

        Call call = null;
        Map<String, Object> headmap = apiRequest.headerSystemMap;
        LogUtil.loge(TAG, "headmap:" + headmap);

        // Matching is exact and case-sensitive: any value other than "GET" or "POST" leaves call
        // null and nothing is sent, and a null method throws here.
        if (method.equals("GET")) {
            LogUtil.logd(TAG, "HTTP Get Method");
            call = retrofitApi.getRequest(apiRequest.apiName, params, headmap);
        } else if (method.equals("POST")) {
            LogUtil.logd(TAG, "HTTP Post Method");
            call = retrofitApi.postRequest(apiRequest.apiName, params, headmap);
        }

        if (call != null) {
            call.enqueue(callback);
        }
    }
}
