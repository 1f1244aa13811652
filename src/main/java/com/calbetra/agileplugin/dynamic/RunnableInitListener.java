/*
 * Runs a Runnable once a plugin's initialization has progressed far enough: on success, or on a
 * suspend whose current step compares at or past INSTALL_LOADED_APK. Before running the Runnable,
 * it removes itself from AgilePluginManager under that plugin name. On failure it neither runs the
 * Runnable nor unregisters itself.
 */
package com.calbetra.agileplugin.dynamic;

import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.PluginInitListener;
import com.calbetra.agileplugin.entity.InstallProgress;
import com.calbetra.agileplugin.entity.InstallStep;
import com.calbetra.agileplugin.log.Logger;

final class RunnableInitListener implements PluginInitListener {
    final Runnable runnable;

    RunnableInitListener(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onInitSuccess(InstallProgress success) {
        AgilePluginManager.instance().removePluginInitListener(success.getPluginName(), this);
        runnable.run();
    }

    @Override
    public void onInitSuspend(InstallProgress suspend) {
        Logger.error(DynamicProxyHelper.TAG, "plugin install by step: " + suspend.getCurrentStep());
        if (suspend.getCurrentStep().compareTo(InstallStep.INSTALL_LOADED_APK) >= 0) {
            AgilePluginManager.instance().removePluginInitListener(suspend.getPluginName(), this);
            runnable.run();
        }
    }

    @Override
    public void onInitFailure(InstallProgress failure) {

    }
}
