package com.alibaba.cloudgame.service.protocol.jsbridge;

import com.alibaba.fastjson.JSONObject;

/**
 * The SDK's JS core, loaded into the runtime the game core offers.
 */
public interface CGJSCoreProtocol {
    /**
     * params: appKey, utdid, sdkVersion, appVersion, chainId, optional extendParams and env. The
     * callBack gets the app key and the config JSON.
     */
    void init(String handlerId, JSONObject params, CGJSInitCallBack callBack);
}
