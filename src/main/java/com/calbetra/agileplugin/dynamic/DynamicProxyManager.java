/*
 * Singleton front over a single DynamicProxy registry. The registry maps plugin components to
 * proxy activities, services, providers and process names. register feeds the registry the base
 * context and package info, reset clears its mapping table, and the lookup methods pass straight
 * through to it. buildProxyIntent combines those lookups into an intent aimed at the proxy
 * component, with everything needed to recover the real target packed into extras.
 */
package com.calbetra.agileplugin.dynamic;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;

import com.calbetra.agileplugin.entity.PluginInfo;
import com.calbetra.agileplugin.log.Logger;
import com.calbetra.agileplugin.apk.LogTagUtils;

import java.util.List;

public class DynamicProxyManager {
    private static final String TAG = LogTagUtils.makeTag("DynamicProxyManager");

    /**
     * Volatile so the double-checked lock in instance() never hands out a partly built object.
     */
    private static volatile DynamicProxyManager instance = null;

    /**
     * Created together with the singleton and shared by every caller, so all mappings live in this
     * one registry.
     */
    private DynamicProxy proxyRegistry = new DynamicProxy();

    public static DynamicProxyManager instance() {
        if(instance == null) {
            synchronized (DynamicProxyManager.class) {
                if(instance == null)
                    instance = new DynamicProxyManager();
            }
        }
        return instance;
    }

    public void register(Context base, PackageInfo packageInfo) {
        proxyRegistry.initialize(base, packageInfo);
    }

    public void reset() {
        proxyRegistry.resetMappingTable();
    }

    public void releaseProxyActivity(String pluginName, String className, String processName, int launchMode) {
        proxyRegistry.releaseActivity(pluginName, className, processName, launchMode);
    }

    public List<String> listProxyNames() {
        return proxyRegistry.getProcessNames();
    }

    public String getProxyName(ReceiverRecord dynamicComponentInfo) {
        return proxyRegistry.resolveProcessName(dynamicComponentInfo);
    }

    public ProviderInfo getProviderInfo(ReceiverRecord dynamicComponentInfo){
        return proxyRegistry.getDynamicProvider(dynamicComponentInfo);
    }

    /**
     * A missing proxy mapping is logged and returned as null; buildProxyIntent then returns null
     * too.
     */
    public ActivityInfo getProxyActivityInfo(ReceiverRecord dynamicComponentInfo) {
        ActivityInfo activityInfo = proxyRegistry.getDynamicActivity(dynamicComponentInfo);
        if(activityInfo != null)
            return activityInfo;
        Logger.e(TAG, "start activity can not find proxy activity: " + dynamicComponentInfo.componentInfo.name + ", plugin: " + dynamicComponentInfo.plugin.pluginId);

        return null;
    }

    public ServiceInfo getProxyServiceInfo(ReceiverRecord dynamicComponentInfo) {
        ServiceInfo serviceInfo = proxyRegistry.getDynamicService(dynamicComponentInfo);
        if(serviceInfo != null)
            return serviceInfo;
        Logger.e(TAG, "start service not find proxy service: " + dynamicComponentInfo.componentInfo.name + ", plugin: " + dynamicComponentInfo.plugin.pluginId);

        return null;
    }

    public ComponentName getProxyComponent(String processName) {
        return proxyRegistry.getTransitComponent(processName);
    }

    /**
     * Only activity and service components get a proxy intent. Providers, receivers and unmapped
     * components all yield null, so callers have to cope with a null result.
     */
    public Intent buildProxyIntent(ReceiverRecord dynamicComponentInfo, Intent targetIntent, PluginInfo pluginInfo) {
        ComponentInfo componentInfo = dynamicComponentInfo.componentInfo;
        if(componentInfo instanceof ActivityInfo) {
            ActivityInfo proxyActivity = getProxyActivityInfo(dynamicComponentInfo);
            if (proxyActivity != null)
                return fillProxyIntent(proxyActivity, targetIntent, dynamicComponentInfo, pluginInfo);
        } else if(componentInfo instanceof ServiceInfo) {
            ServiceInfo proxyService = getProxyServiceInfo(dynamicComponentInfo);
            if (proxyService != null)
                return fillProxyIntent(proxyService, targetIntent, dynamicComponentInfo, pluginInfo);
        }

        return null;
    }

    /**
     * The new intent targets the proxy class. The real intent is nested under "agile_real_intent",
     * and the plugin id, plugin JSON, component name and component package travel alongside it, so
     * the proxy side can rebuild the real target.
     */
    private Intent fillProxyIntent(ComponentInfo proxy, Intent target, ReceiverRecord dynamicComponentInfo, PluginInfo pluginInfo) {
        Intent intent = new Intent();
        intent.setClassName(proxy.packageName, proxy.name);
        intent.putExtra("agile_real_intent", target);
        intent.putExtra("agile_plugin_name", dynamicComponentInfo.plugin.pluginId);
        intent.putExtra("agile_plugin_info", pluginInfo.toJsonString());
        intent.putExtra("agile_component_name", dynamicComponentInfo.componentInfo.name);
        intent.putExtra("agile_component_package", dynamicComponentInfo.componentInfo.packageName);
        // Copies the caller's flags, so a flag such as FLAG_ACTIVITY_NEW_TASK still applies when
        // the proxy is launched.
        intent.setFlags(target.getFlags());
        return intent;
    }
}
