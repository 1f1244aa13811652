/*
 * Wraps PluginLoader.setLoadedApk for one application and its ApplicationInfo as a Callable, so it
 * can be handed to an executor and report true once the call returns without throwing.
 */
package com.calbetra.agileplugin.apk;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import java.util.concurrent.Callable;

/**
 * LoadedApk初始化
 */
final class AppInitTask implements Callable<Boolean> {
    final Application application;
    final ApplicationInfo appInfo;

    AppInitTask(Application application, ApplicationInfo appInfo) {
        this.application = application;
        this.appInfo = appInfo;
    }

    @Override
    public Boolean call() throws Exception {
        PluginLoader.setLoadedApk(application, appInfo);
        return true;
    }
}
