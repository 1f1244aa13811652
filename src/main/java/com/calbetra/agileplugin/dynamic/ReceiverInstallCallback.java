/*
 * Install listener for a broadcast aimed at one named receiver. On success it delivers the saved
 * intent to that receiver through DynamicProxyHelper.dispatchToReceiver; on failure it only logs,
 * so the broadcast is lost.
 */
package com.calbetra.agileplugin.dynamic;

import android.content.Context;
import android.content.Intent;

import com.calbetra.agileplugin.PluginInitListener;
import com.calbetra.agileplugin.entity.InstallProgress;
import com.calbetra.agileplugin.entity.PluginInfo;
import com.calbetra.agileplugin.log.Logger;

final class ReceiverInstallCallback implements PluginInitListener {
    final PluginInfo pluginInfo;
    final String receiverName;
    final Intent intent;
    final Context context;

    ReceiverInstallCallback(PluginInfo pluginInfo, String name, Intent intent, Context context) {
        this.pluginInfo = pluginInfo;
        receiverName = name;
        this.intent = intent;
        this.context = context;
    }

    /**
     * Suspension is ignored, so the broadcast waits until success or failure is reported.
     */
    @Override
    public void onInitSuspend(InstallProgress installResult) {

    }

    @Override
    public void onInitSuccess(InstallProgress installResult) {
        DynamicProxyHelper.dispatchToReceiver(pluginInfo, receiverName, intent, context);
    }

    /**
     * Failure only logs; nothing is retried and the intent is not delivered elsewhere.
     */
    @Override
    public void onInitFailure(InstallProgress installResult) {
        Logger.e(DynamicProxyHelper.TAG, "send broadcast to one receiver, install third "
                + pluginInfo.name + " fail, installResult: " + installResult.toString());
    }
}
