package com.calbetra.agileplugin;

import com.calbetra.agileplugin.entity.InstallProgress;

/**
 * Install results of one plugin: success (state 12), suspended at a step (14) or failure (15).
 */
public interface PluginInitListener {
    void onInitSuccess(InstallProgress progress);

    void onInitFailure(InstallProgress progress);

    void onInitSuspend(InstallProgress progress);
}
