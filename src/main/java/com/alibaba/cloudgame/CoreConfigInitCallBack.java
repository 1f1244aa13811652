package com.alibaba.cloudgame;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.protocol.CGApiConfigProtocol;
import com.alibaba.cloudgame.service.protocol.jsbridge.CGJSInitCallBack;

/**
 * The config is stored and pushed to the config protocol before HTTP and ACCS start, so both see
 * it.
 */
class CoreConfigInitCallBack implements CGJSInitCallBack {
    ACGGamePaaSService.ACGCoreManager manager;

    CoreConfigInitCallBack(ACGGamePaaSService.ACGCoreManager manager) {
        this.manager = manager;
    }

    public void callBack(String appKey, String configJson) {
        LogUtil.e("ACGGamePaaSService", "cgJSCoreProtocol.init:" + configJson);
        this.manager.service.mConfigDataStr = configJson;
        CloudGameService.getService(CGApiConfigProtocol.class).setConfigData(this.manager.service.mContext, this.manager.service.mAccessKey, this.manager.service.mAccessSecret, this.manager.service.mConfigDataStr);
        this.manager.service.initHttpAndAccs();
        // With an init object list, appKey is marked done and the next object is started until all
        // are done, and only then is success sent. Without a list, success is sent at once.
        // reportInit runs in every branch.
        if (this.manager.service.mCGInitObjList != null) {
            this.manager.service.markInited(appKey);
            if (this.manager.service.isAllInitObjInited()) {
                this.manager.service.sendInitSuccess(appKey);
                this.manager.service.reportInit(appKey);
                return;
            }
            this.manager.service.reportInit(appKey);
            this.manager.service.initNextObj();
            return;
        }
        this.manager.service.sendInitSuccess(appKey);
        this.manager.service.reportInit(appKey);
    }
}
