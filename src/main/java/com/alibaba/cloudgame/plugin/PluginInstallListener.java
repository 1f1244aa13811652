/*
 * Receives install results for one plugin from AgilePluginManager and passes them back to
 * CGPluginManager. Every outcome is reported, and failures are retried while the plugin data
 * allows it. Only plugins whose mNotDependentPlugin is false affect the manager's init result and
 * the global plugin callback.
 */
package com.alibaba.cloudgame.plugin;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.PluginInitListener;

class PluginInstallListener implements PluginInitListener {
    final CGPluginManager manager;
    final CGPluginDataObj pluginData;
    final String loadType;
    final String pluginName;

    PluginInstallListener(CGPluginManager manager, CGPluginDataObj pluginData, String loadType, String pluginName) {
        this.manager = manager;
        this.pluginData = pluginData;
        this.loadType = loadType;
        this.pluginName = pluginName;
    }

    /**
     * Every failure, including one that will be retried, is reported and sets the manager's
     * dnsDisabled flag before the retry decision is made.
     */
    @Override
    public void onInitFailure(com.calbetra.agileplugin.entity.InstallProgress progress) {
        manager.reportInstallFailure(progress, pluginData, loadType);
        manager.dnsDisabled = true;
        // A retry increments mCurrentInstallCount and reinstalls with this same listener, using
        // the plugin's update listener or a new one; the early return skips the failure callback,
        // so it fires only once retries are used up.
        if (pluginData.needTryAgain()) {
            pluginData.mCurrentInstallCount++;
            AgilePluginManager.instance().install(pluginName, this, pluginData.getPluginUpdateListener() == null ? manager.new PluginUpdateListener(pluginName) : pluginData.getPluginUpdateListener());
            return;
        } else if (!pluginData.mNotDependentPlugin) {
            manager.onInitResult(false);
        }
        if ((!pluginData.mNotDependentPlugin) && (CGPluginManager.mPluginCallBack != null)) {
            CGPluginManager.mPluginCallBack.onPluginFailed(pluginName);
        }
    }

    /**
     * The plugin is marked ready before the success is reported or any callback runs.
     */
    @Override
    public void onInitSuccess(com.calbetra.agileplugin.entity.InstallProgress progress) {
        manager.markPluginReady(pluginName);
        manager.reportInstallSuccess(progress, pluginData, loadType);
        if (!pluginData.mNotDependentPlugin) {
            manager.onInitResult(true);

            if (CGPluginManager.mPluginCallBack != null) {
                boolean isMainThread = Looper.myLooper() == Looper.getMainLooper();
                Log.e("CGPluginManager", "isMainThread:" + isMainThread);

                // onPluginReady is always delivered on the main thread: it is called directly when
                // already there and otherwise posted to a main-looper Handler.
                if (isMainThread) {
                    CGPluginManager.mPluginCallBack.onPluginReady(pluginName);
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                                        CGPluginManager.mPluginCallBack.onPluginReady(pluginName);
                        }
                    });
                }
            }
        }
    }

    /**
     * A suspended install is reported like a failure but causes no retry, init result or callback.
     */
    @Override
    public void onInitSuspend(com.calbetra.agileplugin.entity.InstallProgress progress) {
        manager.reportInstallFailure(progress, pluginData, loadType);
    }
}
