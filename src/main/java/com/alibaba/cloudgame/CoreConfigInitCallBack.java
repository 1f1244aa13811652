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

    CoreConfigInitCallBack(ACGGamePaaSService.ACGCoreManager aCGCoreManager) {
        this.manager = aCGCoreManager;
    }

    public void callBack(String str, String str2) {
        LogUtil.e("ACGGamePaaSService", "cgJSCoreProtocol.init:" + str2);
        this.manager.service.mConfigDataStr = str2;
        CloudGameService.getService(CGApiConfigProtocol.class).setConfigData(this.manager.service.mContext, this.manager.service.mAccessKey, this.manager.service.mAccessSecret, this.manager.service.mConfigDataStr);
        this.manager.service.initHttpAndAccs();
        // With an init object list, str is marked done and the next object is started until all
        // are done, and only then is success sent. Without a list, success is sent at once.
        // reportInit runs in every branch.
        if (this.manager.service.mCGInitObjList != null) {
            this.manager.service.markInited(str);
            if (this.manager.service.isAllInitObjInited()) {
                this.manager.service.sendInitSuccess(str);
                this.manager.service.reportInit(str);
                return;
            }
            this.manager.service.reportInit(str);
            this.manager.service.initNextObj();
            return;
        }
        this.manager.service.sendInitSuccess(str);
        this.manager.service.reportInit(str);
    }
}
