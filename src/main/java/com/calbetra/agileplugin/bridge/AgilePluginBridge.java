package com.calbetra.agileplugin.bridge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.dynamic.DynamicProxyHelper;

/**
 * Handed to a plugin's Application as "agile_plugin_bridge": plugin code reaches the host's
 * proxies through it. Each call tells whether the host took the request over.
 */
public class AgilePluginBridge {

    public boolean startActivity(String pluginName, Context context, Intent intent) {
        AgilePlugin plugin = AgilePluginManager.instance().getPlugin(pluginName);
        return DynamicProxyHelper.startActivityIfProxied(plugin, context, intent, null);
    }

    public ComponentName startService(String pluginName, Context context, Intent intent) {
        AgilePlugin plugin = AgilePluginManager.instance().getPlugin(pluginName);
        return DynamicProxyHelper.startServiceIfProxied(plugin, intent, context);
    }

    public boolean bindService(String pluginName, Context context, Intent intent, ServiceConnection conn, int flags) {
        AgilePlugin plugin = AgilePluginManager.instance().getPlugin(pluginName);
        return DynamicProxyHelper.bindServiceIfProxied(plugin, intent, conn, flags, context);
    }
}
