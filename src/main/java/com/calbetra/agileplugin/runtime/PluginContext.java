/*
 * Wraps the host Application as the base context of a plugin. It replaces the class loader,
 * resources, theme, application info and code paths with the plugin's, and each falls back to the
 * host's value while the plugin's is absent. Resources stay the host's until initResources is
 * called, and the theme is built lazily from whichever resources are current. Activity starts,
 * service starts and service binds first go through DynamicProxyHelper, which may redirect them to
 * a proxy; otherwise the host's normal path runs.
 */
package com.calbetra.agileplugin.runtime;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.dynamic.DynamicProxyHelper;

/**
 * Base context of a plugin's Application and components: the host context with the plugin's
 * class loader and resources. Activities and services of a dynamic-proxy plugin are started
 * through the host's proxy components.
 */
public class PluginContext extends ContextWrapper {
    private final PluginClassLoader mClassLoader;
    protected final AgilePlugin mPlugin;
    private Resources mResources;
    private Resources.Theme mTheme;

    public PluginContext(Application hostApplication, PluginClassLoader classLoader, AgilePlugin plugin) {
        super(hostApplication);
        mClassLoader = classLoader;
        mPlugin = plugin;
    }

    public void initResources(AssetManager assetManager, DisplayMetrics metrics, Configuration configuration, Resources hostResources) {
        // Built from the plugin's asset manager. The theme is cleared so that the next getTheme
        // builds it from these resources rather than earlier ones.
        mResources = new Resources(assetManager, metrics, configuration);
        mTheme = null;
    }

    @Override
    public Resources getResources() {
        return mResources != null ? mResources : super.getResources();
    }

    @Override
    public AssetManager getAssets() {
        // Assets follow getResources, so they stay the host's until initResources has run.
        return getResources().getAssets();
    }

    @Override
    public Resources.Theme getTheme() {
        if (mResources == null) {
            return super.getTheme();
        }
        if (mTheme == null) {
            // Created once per resources instance and styled with the plugin's application theme
            // when one is set; a theme id of 0 leaves the theme empty.
            mTheme = mResources.newTheme();
            ApplicationInfo info = getApplicationInfo();
            if (info != null && info.theme != 0) {
                mTheme.applyStyle(info.theme, true);
            }
        }
        return mTheme;
    }

    @Override
    public ClassLoader getClassLoader() {
        return mClassLoader;
    }

    @Override
    public Context getApplicationContext() {
        // The plugin's Application once it exists; before that, the host's application context.
        Application application = mPlugin.getApplication();
        return application != null ? application : super.getApplicationContext();
    }

    @Override
    public ApplicationInfo getApplicationInfo() {
        // Uses the plugin package's parsed application info when present, so the theme id that
        // getTheme reads is the plugin's.
        if (mPlugin.getPackageInfo() != null && mPlugin.getPackageInfo().applicationInfo != null) {
            return mPlugin.getPackageInfo().applicationInfo;
        }
        return super.getApplicationInfo();
    }

    @Override
    public String getPackageResourcePath() {
        // Both code paths point at the plugin apk, not at the host's.
        return mPlugin.getApkFilePath();
    }

    @Override
    public String getPackageCodePath() {
        return mPlugin.getApkFilePath();
    }

    @Override
    public void startActivity(Intent intent) {
        // A false return means the helper did not start the activity, so the intent goes to the
        // host unchanged; the base context here is the host Application.
        if (!DynamicProxyHelper.startActivityIfProxied(mPlugin, getBaseContext(), intent, null)) {
            super.startActivity(intent);
        }
    }

    @Override
    public ComponentName startService(Intent service) {
        // A null name means the helper did not handle the intent.
        ComponentName name = DynamicProxyHelper.startServiceIfProxied(mPlugin, service, getBaseContext());
        return name != null ? name : super.startService(service);
    }

    /**
     * A service the plugin declares is bound through its proxy; any other is bound as usual.
     */
    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        // Binding goes through the proxy only when dynamic proxying is on, the loaded apk data
        // exists and a plugin service matches the intent; otherwise the host binds it.
        if (mPlugin.isDynamicProxyEnable() && mPlugin.getLoadedApk() != null
                && mPlugin.getLoadedApk().getServiceForIntent(service, getBaseContext()) != null) {
            return DynamicProxyHelper.bindService(mPlugin.getPluginInfo(), service, conn, flags, getBaseContext());
        }
        return super.bindService(service, conn, flags);
    }
}
