package com.alibaba.cloudgame.service.protocol.jsbridge;

/**
 * Answer of the JS core's init. key is the app key of the init (the "appKey" of its params); the
 * SDK matches it against its key list and the listeners' current app key.
 */
public interface CGJSInitCallBack {
    void callBack(String key, String configJson);
}
