/*
 * Mutable request description for CGHttpRequestProtocol.asyncRequest: public fields carry the API
 * name and version, flags for encoding, WUA and JSON handling, parameter and system maps, and
 * custom properties. Unless set, a request is GET, with no encoding and no WUA, and needJsonObject
 * is true.
 */
package com.quatero.cloudgame.service.mtop;

import java.util.Map;

import org.json.JSONObject;

/**
 * apiName和version需要和应用层阿里云后台约定
 */

public class CGHttpRequest {

    public static final String Method_GET = "GET";
    /**
     * The method field below takes one of these two values.
     */
    public static final String Method_POST = "POST";

    /**
     * 阿里云接口API的名字
     */
    public String apiName;

    /**
     * 阿里云接口API的版本
     */
    public String version;

    /**
     * 调用的是否需要需要传参数进行路加密, 内部用. true为需要加密
     */
    public boolean needEncode = false;

    /**
     * 是否需要携带WUA（Web User Analysis）阿里安全信息
     */
    public boolean isEnableWUA = false;

    /**
     * 扩展字段，当使用统一的协议层，而具体业务参数需要进行加密，非业务字段需要进行透传的时候需要填写这个字段
     */
    public String extParams;

    /**
     * post参数字典
     */
    public Map<String, Object> parameters;

    /**
     * 系统托管字段
     */
    public Map<String, Object> sytemInfo;

    /**
     * 接口http请求类型
     */
    public String method = "GET";

    /**
     * 是否需要JSONObject
     */
    public boolean needJsonObject = true;

    /**
     * 自定义的一些属性
     */
    public JSONObject customProperty;
}
