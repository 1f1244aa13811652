/*
 * Bridges plugin update requests to the app's gateway service. request looks up
 * CGHttpRequestProtocol and wraps the API name and parameters into a gateway request. On success
 * it serializes the returned map to UTF-8 JSON and feeds that to the callback as an HTTP body;
 * failures become an ErrorResponse with code -1.
 */
package com.alibaba.cloudgame.cgplugin.update;

import com.alibaba.cloudgame.cgplugin.base.network.ErrorResponse;
import com.alibaba.cloudgame.cgplugin.protocol.CGPluginRequestProtocol;
import com.alibaba.cloudgame.cgplugin.utils.LogUtil;
import com.alibaba.fastjson.JSON;
import com.calbetra.agileplugin.net.HttpResponse;
import com.calbetra.agileplugin.net.Requester;
import com.quatero.cloudgame.service.QuateRoGameService;
import com.quatero.cloudgame.service.mtop.CGHttpRequestProtocol;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the update request of CGPluginUpdateProvider, whose url is a gateway API name, through
 * the app's gateway (CGHttpRequestProtocol); the answer's data object is handed on as the JSON
 * body the provider parses.
 */
public class CGPluginMtopRequest implements CGPluginRequestProtocol {

    @Override
    public void request(String pluginName, Map<String, String> params, final Requester.ResponseCallback callback) {
        CGHttpRequestProtocol gateway = QuateRoGameService.getService(CGHttpRequestProtocol.class);
        if (gateway == null) {
            // Without a registered gateway the callback fails at once with code -1, so the
            // caller's request flow still completes.
            callback.onError(new ErrorResponse(-1, "no gateway for " + pluginName));
            return;
        }
        Map<String, Object> request = new HashMap<>();
        request.put("apiName", pluginName);
        // Every call is sent as API version 1.0.
        request.put("version", "1.0");
        request.put("parameters", params);
        gateway.asyncRequest(request, null, new CGHttpRequestProtocol.MtopRequestCallback() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                // The length passed is the byte count of the UTF-8 JSON, not its character count.
                byte[] body = JSON.toJSONString(map).getBytes(StandardCharsets.UTF_8);
                callback.onResponse(new HttpResponse(new ByteArrayInputStream(body), body.length));
            }

            @Override
            public void onError(String key, String value, Map<String, Object> map) {
                LogUtil.e("CGPluginMtopRequest onError key=" + key + " value=" + value);
                // The error map is dropped and only key and value reach the message; e.g. key
                // "FAIL" and value "timeout" give the message "-1:FAIL:timeout".
                callback.onError(new ErrorResponse(-1, key + ":" + value));
            }
        });
    }
}
