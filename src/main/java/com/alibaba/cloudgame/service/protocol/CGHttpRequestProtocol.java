package com.alibaba.cloudgame.service.protocol;

import android.content.Context;

import com.alibaba.cloudgame.service.model.CGHttpCallBack;
import com.alibaba.cloudgame.service.model.CGHttpRequest;

/**
 * The SDK's HTTP service, registered from the emas plug-in for the current cluster.
 */
public interface CGHttpRequestProtocol {
    void initHttpRequest(Context context, String accessKey, String accessSecret);

    void initHttpRequest(Context context, String accessKey, String accessSecret, String apiToken);

    void updateHttpInfo(Context context, String accessKey, String accessSecret, String apiToken);

    void asyncRequest(CGHttpRequest request, CGHttpCallBack callBack);
}
