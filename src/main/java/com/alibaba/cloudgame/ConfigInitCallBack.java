/*
 * Receives the config JSON for an app key, stores it and sets mHasGetConfig on the service, and
 * only after both writes calls innerInit with that key.
 */
package com.alibaba.cloudgame;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.service.protocol.jsbridge.CGJSInitCallBack;

class ConfigInitCallBack implements CGJSInitCallBack {
    ACGGamePaaSService.ACGCoreManager manager;

    ConfigInitCallBack(ACGGamePaaSService.ACGCoreManager manager) {
        this.manager = manager;
    }

    public void callBack(String appKey, String configJson) {
        LogUtil.e("ACGGamePaaSService", "cgJSCoreProtocol.init:" + configJson);
        this.manager.service.mConfigDataStr = configJson;
        this.manager.service.mHasGetConfig = true;
        this.manager.service.innerInit(appKey);
    }
}
