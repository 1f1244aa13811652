package com.alibaba.cloudgame;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.service.protocol.jsbridge.CGJSInitCallBack;

class ConfigInitCallBack implements CGJSInitCallBack {
    ACGGamePaaSService.ACGCoreManager manager;

    ConfigInitCallBack(ACGGamePaaSService.ACGCoreManager aCGCoreManager) {
        this.manager = aCGCoreManager;
    }

    /**
     * mConfigDataStr and mHasGetConfig are set before innerInit, so innerInit runs with the config
     * in place.
     */
    public void callBack(String str, String str2) {
        LogUtil.e("ACGGamePaaSService", "cgJSCoreProtocol.init:" + str2);
        this.manager.service.mConfigDataStr = str2;
        this.manager.service.mHasGetConfig = true;
        this.manager.service.innerInit(str);
    }
}
