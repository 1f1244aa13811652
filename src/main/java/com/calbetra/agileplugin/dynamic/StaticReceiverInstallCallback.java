/*
 * Install listener for a broadcast to a plugin's static receivers. On success it hands the saved
 * intent to DynamicProxyHelper.dispatchToPlugin; on failure it only logs.
 */
package com.calbetra.agileplugin.dynamic;

import android.content.Context;
import android.content.Intent;

import com.calbetra.agileplugin.PluginInitListener;
import com.calbetra.agileplugin.entity.InstallProgress;
import com.calbetra.agileplugin.entity.PluginInfo;
import com.calbetra.agileplugin.log.Logger;

final class StaticReceiverInstallCallback implements PluginInitListener {
    final PluginInfo pluginInfo;
    final Intent intent;
    final Context context;

    StaticReceiverInstallCallback(PluginInfo pluginInfo, Intent intent, Context context) {
        this.pluginInfo = pluginInfo;
        this.intent = intent;
        this.context = context;
    }

    /**
     * Suspension is ignored; delivery waits for a final success or failure.
     */
    @Override
    public void onInitSuspend(InstallProgress installResult) {

    }

    /**
     * Dispatch still does nothing if the plugin or its loaded components are missing after
     * install.
     */
    @Override
    public void onInitSuccess(InstallProgress installResult) {
        DynamicProxyHelper.dispatchToPlugin(pluginInfo, intent, context);
    }

    /**
     * Logs the install result; the broadcast is dropped with no retry.
     */
    @Override
    public void onInitFailure(InstallProgress installResult) {
        Logger.e(DynamicProxyHelper.TAG, "send broadcast to static receiver, install third "
                + pluginInfo.name + " fail, installResult: " + installResult.toString());
    }
}
