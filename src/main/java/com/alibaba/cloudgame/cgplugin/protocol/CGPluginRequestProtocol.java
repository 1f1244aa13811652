package com.alibaba.cloudgame.cgplugin.protocol;

import com.calbetra.agileplugin.net.Requester;

import java.util.Map;

/**
 * Carries the plugin requests whose "url" is not an http address (an API name) to the host's
 * request channel; the answer goes to the callback as the http one would.
 */
public interface CGPluginRequestProtocol {
    void request(String pluginName, Map<String, String> params, Requester.ResponseCallback callback);
}
