/*
 * Drives the next init step after plugin installation. Each ready or failed plugin is logged. When
 * a ready call finds every plugin ready, it does two things only if the plugin manager is valid:
 * it cancels the manager's init timeout and resets two TaskExecutor thread-pool fields. It then
 * prepares the JS runtime environment and starts game core with a JsRuntimeLoadCallBack, which
 * continues to JS init. A failed plugin never starts game core from here.
 */
package com.alibaba.cloudgame;

import com.alibaba.cloudgame.patch.ThreadPoolCleaner;
import com.alibaba.cloudgame.plugin.CGPluginManager;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.JSRuntime.CGJSRuntimeType;
import com.alibaba.cloudgame.service.event.CGGameEventUtil;
import com.alibaba.cloudgame.service.protocol.jsbridge.CGJSRuntimeEnvProtocol;
import com.calbetra.agileplugin.task.TaskExecutor;

class PluginInstallListener implements CGPluginManager.PluginCallback {
    final ACGGamePaaSService.ACGCoreManager manager;

    PluginInstallListener(ACGGamePaaSService.ACGCoreManager manager) {
        this.manager = manager;
    }

    /**
     * A failed plugin is only logged here, and the network access is reported.
     */
    public void onPluginFailed(String pluginName) {
        CGGameEventUtil.submitNetworkAccessAction();
        this.manager.service.printPluginsInstallLog(pluginName, false);
    }

    public void onPluginReady(String pluginName) {
        this.manager.service.printPluginsInstallLog(pluginName, true);
        if (this.manager.service.isAllPluginReady()) {
            if (this.manager.service.validPluginManager()) {
                ACGGamePaaSService.getCGPluginManager().cancelInitTimeout();
                ThreadPoolCleaner.resetStaticField(TaskExecutor.class, "mNetworkThreadPool");
                ThreadPoolCleaner.resetStaticField(TaskExecutor.class, "mLocalThreadPool");
            }
            CGJSRuntimeEnvProtocol jsRuntimeEnvProtocol = CloudGameService.getService(CGJSRuntimeEnvProtocol.class);
            if (jsRuntimeEnvProtocol != null) {
                jsRuntimeEnvProtocol.initContext(this.manager.service.mContext);
                // A runtime type given in mExtendParams under getJSRuntimeKey() is kept; the
                // environment is refreshed only when the params are null or lack that key.
                if (this.manager.service.mExtendParams == null || !this.manager.service.mExtendParams.containsKey(CGJSRuntimeType.getJSRuntimeKey())) {
                    jsRuntimeEnvProtocol.refreshJSRuntimeEnv();
                }
            }
            // Runs even when the JS runtime protocol service is missing.
            this.manager.service.initGameCore(new JsRuntimeLoadCallBack(this));
        }
    }
}
