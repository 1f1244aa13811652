package com.calbetra.agileplugin.runtime;

import android.app.Application;
import android.content.SharedPreferences;

import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.storage.PathManager;

import java.io.File;

/**
 * Context of a third-party plugin: like PluginContext, but the plugin's files, caches, databases
 * and preferences live apart from the host's, under the plugin's private data dir.
 */
public class ThirdPluginContext extends PluginContext {

    public ThirdPluginContext(Application hostApplication, PluginClassLoader classLoader, AgilePlugin plugin) {
        super(hostApplication, classLoader, plugin);
    }

    private PathManager paths() {
        return PathManager.getInternalInstance(getBaseContext());
    }

    @Override
    public File getDataDir() {
        return new File(paths().getPrivateDataDir(mPlugin.getPluginName()));
    }

    @Override
    public File getFilesDir() {
        return paths().getFilesDir(mPlugin.getPluginName());
    }

    @Override
    public File getCacheDir() {
        return paths().getCacheDir(mPlugin.getPluginName());
    }

    @Override
    public File getDatabasePath(String name) {
        return new File(paths().getDatabasesDir(mPlugin.getPluginName()), name);
    }

    @Override
    public File getDir(String name, int mode) {
        return paths().getAppDataDir(mPlugin.getPluginName(), name, mode);
    }

    /**
     * Preference files get the plugin's prefix, agile_plugin_<plugin>_<name>, which uninstall
     * deletes.
     */
    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        return super.getSharedPreferences(paths().getPluginTag(name, mPlugin.getPluginName()), mode);
    }
}
