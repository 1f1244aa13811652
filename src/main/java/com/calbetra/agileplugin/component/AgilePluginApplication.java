package com.calbetra.agileplugin.component;

import android.app.Application;
import android.content.pm.PackageInfo;

import java.util.Map;

/**
 * Application of a plugin that names none. The install hands it the host application, the
 * plugin's package info and the plugin info map.
 */
public class AgilePluginApplication extends Application {
    private Application mHostApplication;
    private PackageInfo mPackageInfo;
    private Map<String, Object> mPluginInfo;

    public void setHostApplication(Application hostApplication) {
        mHostApplication = hostApplication;
    }

    public void setPackageInfo(PackageInfo packageInfo) {
        mPackageInfo = packageInfo;
    }

    public void setPluginInfo(Map<String, Object> pluginInfo) {
        mPluginInfo = pluginInfo;
    }

    public Application getHostApplication() {
        return mHostApplication;
    }

    public PackageInfo getPackageInfo() {
        return mPackageInfo;
    }

    public Map<String, Object> getPluginInfo() {
        return mPluginInfo;
    }
}
