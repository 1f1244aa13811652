package com.calbetra.agileplugin;

import com.calbetra.agileplugin.entity.InstallProgress;
import com.calbetra.agileplugin.entity.InstallStep;

import java.util.ArrayList;

/**
 * Hands one plugin's install result to the manager's init listeners: a completed install gives
 * onInitSuccess (and starts the automatic update unless it is disabled), a failed one
 * onInitFailure and a record in the failure map, any other stop onInitSuspend.
 */
class InstallCallback implements AgilePlugin.InstallCallback {
    private final AgilePluginManager mManager;

    InstallCallback(AgilePluginManager manager) {
        mManager = manager;
    }

    @Override
    public void onInstallResult(InstallProgress result) {
        String pluginName = result.getPluginName();
        InstallStep step = result.getCurrentStep();
        if (step == InstallStep.INSTALL_FAIL) {
            mManager.mInstallFailPluginMaps.put(pluginName, result);
        } else {
            mManager.mInstallFailPluginMaps.remove(pluginName);
        }
        ArrayList<PluginInitListener> stored = mManager.mPluginInitListeners.get(pluginName);
        // A copy, since listeners may remove themselves while they are called.
        ArrayList<PluginInitListener> listeners = stored == null
                ? new ArrayList<PluginInitListener>() : new ArrayList<PluginInitListener>(stored);
        for (PluginInitListener listener : listeners) {
            if (step == InstallStep.INSTALL_COMPLETE) {
                listener.onInitSuccess(result);
            } else if (step == InstallStep.INSTALL_FAIL) {
                listener.onInitFailure(result);
            } else {
                listener.onInitSuspend(result);
            }
        }
        if (step == InstallStep.INSTALL_COMPLETE && !mManager.mDisableAutoUpdateAllPlugins
                && !mManager.mDisableAutoUpdatePlugins.contains(pluginName)) {
            mManager.updatePlugin(pluginName);
        }
    }
}
