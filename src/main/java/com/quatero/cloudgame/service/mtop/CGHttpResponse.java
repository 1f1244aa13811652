/*
 * Mutable response fields set by a request implementation: return code and message, the raw data
 * string, parsed JSON data, trace id, HTTP status and request time. Success is judged by retCode
 * alone.
 */
package com.quatero.cloudgame.service.mtop;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 网络请求, dataJson最好带上mData
 */

public class CGHttpResponse {

    /**
     * 请求码标识，成功就是SUCCESS
     * aliyun:org.json.JSONObject#ret
     */
    public static final String SUCCESS_RET = "SUCCESS";
    public static final int SUCCESS_CODE = 200;


    /**
     * 具体的retCode看后台的阿里云的说明
     * aliyun:org.json.JSONObject#ret.retCode
     */
    public String retCode;

    /**
     * 具体的retMsg看后台的阿里云的说明
     * aliyun:org.json.JSONObject#ret.retMsg
     */
    public String retMsg;
    /**
     * 返回的业务数据字典，需要手动处理
     * aliyun:org.json.JSONObject#data
     */
    public String dataJson;

    /**
     * 返回数据
     */
    public JSONObject mData;

    /** 服务端的traceId */
    public String serverTraceId;

    public int httpResponseCode;

    /**
     * 请求时间
     */
    public long requestTime;

    /**
     * 调用mtop系统接口是否成功
     */
    public boolean isApiSuccess() {
        // TextUtils.equals returns false for a null retCode here, and httpResponseCode is not
        // consulted.
        return TextUtils.equals(SUCCESS_RET, retCode);
    }
}
