/*
 * Network request interface with two asynchronous entry points. One takes a CGHttpRequest and
 * reports a CGHttpResponse through CGHttpCallBack. The other takes a raw parameter map and a
 * monitor listener and reports through MtopRequestCallback's onSuccess or onError. It also
 * supplies the system-info and app-context maps that its comments describe as token inputs.
 */
package com.quatero.cloudgame.service.mtop;

import android.support.annotation.NonNull;

import com.quatero.cloudgame.service.base.ACGChannelMonitorListener;

import java.util.Map;

/**
 * description 网络请求协议接口
 */
public interface CGHttpRequestProtocol {

    /**
     * mtop请求回调
     */
    interface MtopRequestCallback {
        void onSuccess(Map<String, Object> map);

        void onError(String key, String value, Map<String, Object> map);
    }

    /**
     * 获取token要用的基本信息
     *
     * @return
     */
    @NonNull
    Map<String, Object> getSystemInfoMap();

    /**
     * 获取token要用的业务信息
     *
     * @return
     */
    @NonNull
    Map<String, Object> getAppContextMap();

    /**
     * 发起请求
     *
     * @param request 请求
     */
    void asyncRequest(@NonNull CGHttpRequest request, CGHttpCallBack callBack);

    /**
     * mtop请求方式, 兼容随包apk,
     * @param parameter 请求参数
     * @param callback  请求回调
     */
    void asyncRequest(@NonNull Map<?,?> parameter, ACGChannelMonitorListener acgChannelMonitorListener,@NonNull MtopRequestCallback callback);
}
