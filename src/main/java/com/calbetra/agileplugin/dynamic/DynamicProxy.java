/*
 * Maps plugin components onto proxy components that the host declares in its manifest. initialize
 * reads the proxy process list from application meta-data and collects prefixed activities,
 * services and providers. It also records transit services per process and opens the shared
 * mapping table. Each lookup first resolves a plugin component to a proxy process by the plugin's
 * process index. It then takes a free, reference-counted activity or service from that process's
 * group, or the single provider registered for that process.
 */
package com.calbetra.agileplugin.dynamic;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import com.calbetra.agileplugin.apk.LogTagUtils;
import com.calbetra.agileplugin.apk.ProcessUtils;
import com.calbetra.agileplugin.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 插件的组件动态和宿主的组件对应
 * 宿主注册的代理组件类名以 com.calbetra.agileplugin.dynamic.component 开头,
 * 中转Service类名以 com.calbetra.agileplugin.dynamic.transit 开头
 * */
class DynamicProxy {
    private static final String TAG = LogTagUtils.tag("DynamicProxy");

    private static final String COMPONENT_PREFIX = "com.calbetra.agileplugin.dynamic.component" ;
    private static final String TRANSIT_PREFIX = "com.calbetra.agileplugin.dynamic.transit";
    /**
     * Meta-data key on the host application whose value lists proxy process suffixes separated by
     * colons.
     */
    private static final String PROXY_PROCESSES_KEY = "agile_dynamic_proxy_processes";

    private String packageName;
    private String mainProcessName;
    /**
     * Proxy process names, indexed by mapByProcessIndex: the first meta-data suffix comes first,
     * and the rest follow in sorted order.
     */
    private List<String> processNames = new ArrayList<String>();
    /**
     * Transit services keyed by their declared process name.
     */
    private Map<String, ServiceInfo> transitServices = new HashMap<String, ServiceInfo>();
    /**
     * One proxy provider per process name; a later provider for the same process replaces an
     * earlier one.
     */
    private Map<String, ProviderInfo> dynamicProviders = new HashMap<String, ProviderInfo>();
    private DynamicMappingTable mappingTable = new DynamicMappingTable();

    /**
     * Example: with main process "app" and meta-data "p0:b:a", the list becomes app:p0, app:a,
     * app:b. The first suffix keeps index 0 because it is inserted after the sort.
     */
    private void readProxyProcesses(ApplicationInfo ai) {
        if (null == ai || null == ai.metaData) {
            return;
        }
        String processes = ai.metaData.getString(PROXY_PROCESSES_KEY);
        if (null == processes || processes.length() <= 0) {
            return;
        }

        String array[] = processes.split(":");
        if (array.length <= 0) {
            return;
        }

        for (int i = 1; i < array.length; i++) {
            processNames.add(mainProcessName + ":" + array[i]);
        }
        Collections.sort(processNames);
        processNames.add(0, mainProcessName + ":" + array[0]);
    }

    public void initialize(Context hostContext, PackageInfo packageInfo) {
        if (null == packageInfo) {
            return;
        }

        this.packageName = packageInfo.packageName;
        // mainProcessName must be set before the reads and registrations below, because they use
        // it as the default process.
        this.mainProcessName = (packageInfo.applicationInfo.processName == null ? this.packageName : packageInfo.applicationInfo.processName);

        readProxyProcesses(packageInfo.applicationInfo);

        // 分析Activity类型
        registerActivities(packageInfo.activities);

        // 分析Service类型
        registerServices(packageInfo.services);

        // 分析ContentProvider类型
        registerProviders(packageInfo.providers);

        // 初始化内部机制
        mappingTable.setProcessCount(processNames.size()+5);
        // Opened last, after setProcessCount has fixed how many slot bytes open tries to lock: the
        // proxy process count plus five.
        mappingTable.open(hostContext);
    }

    /**
     * A non-standalone plugin's default-process components run in the host's main process. Any
     * other component maps to a proxy process by the plugin's index for its process name.
     */
    public String resolveProcessName(ReceiverRecord receiver) {
        String processName;
        ComponentInfo componentInfo = receiver.componentInfo;
        PluginComponents plugin = receiver.plugin;
        if (!plugin.isStandalone) {
            if (ProcessUtils.isDefaultProcess(componentInfo)) {
                processName = mainProcessName;
            } else {
                processName = mapByProcessIndex(plugin, componentInfo.processName);
            }
        } else {
            if (ProcessUtils.isDefaultProcess(componentInfo)) {
                // Mutates the plugin's component info, so later calls see a named process here.
                componentInfo.processName = componentInfo.applicationInfo.processName == null ? componentInfo.packageName
                        : componentInfo.applicationInfo.processName;
            }
            processName = mapByProcessIndex(plugin, componentInfo.processName);
        }

        Logger.error(TAG, "dynamic process mapping from " + componentInfo.processName + " to " +
                processName + ", is third: " + plugin.isStandalone);
        return processName;
    }

    /**
     * The proxy process at the plugin's process index, wrapped by the number of proxy processes;
     * the main process when there is none.
     */
    private String mapByProcessIndex(PluginComponents plugin, String componentProcessName) {
        if (processNames.isEmpty()) {
            return mainProcessName;
        }
        int offset = plugin.findProcessIndex(componentProcessName);
        // With three proxy processes, index 4 wraps to 4 % 3 = 1, the second entry.
        if (offset >= processNames.size()) {
            offset %= processNames.size();
        }
        return processNames.get(offset);
    }

    /**
     * 动态查找此Service对应的ServiceInfo对象
     */
    public ServiceInfo getDynamicService(ReceiverRecord receiverRecord) {
        if (null == receiverRecord) {
            return null;
        }
        String processName = resolveProcessName(receiverRecord);
        // Gives null when the resolved process has no service group or every service record in it
        // holds another component.
        ServiceInfo result = mappingTable.acquireService(receiverRecord, processName);
        Logger.error(TAG, "get service from dynamic mapping table for: " + receiverRecord.componentInfo.name + ", result: " + result);
        return result;
    }

    /**
     * 宿主注册的代理进程的名称
     */
    public List<String> getProcessNames() {
        // Returns the internal list itself, so changes made by a caller alter later mappings.
        return processNames;
    }

    /**
     * 重置动态代理映射表
     */
    public void resetMappingTable() {
        if (null != mappingTable) {
            mappingTable.reset();
        }
    }

    /**
     * Returns null when no transit service was declared for that process.
     */
    public ComponentName getTransitComponent(String processName) {
        ServiceInfo serviceInfo = transitServices.get(processName);
        if(null != serviceInfo) {
            return new ComponentName(this.packageName, serviceInfo.name);
        } else {
            return null;
        }
    }



    /**
     * Only activities whose class name starts with COMPONENT_PREFIX become proxies. A missing
     * process name is set to the main process on the ActivityInfo itself before grouping.
     */
    private void registerActivities(ActivityInfo[] activityInfos) {
        if (null == activityInfos) {
            return;
        }

        List<ActivityInfo> dynamicActivities = new ArrayList<ActivityInfo>();
        for (ActivityInfo activityInfo : activityInfos) {
            if (activityInfo.name.startsWith(COMPONENT_PREFIX)) {
                if (activityInfo.processName == null) {
                    activityInfo.processName = mainProcessName;
                }
                dynamicActivities.add(activityInfo);
            }
        }
        mappingTable.addActivities(dynamicActivities);
    }

    /**
     * 通过当前正在使用的进程名获取Provider对象
     * 根据processName来进行映射，会映射到不同的Provider对象
     */
    public ProviderInfo getDynamicProvider(ReceiverRecord receiverRecord){
        // Providers are not reference counted: every component resolved to the same process gets
        // the same ProviderInfo, or null when that process has none.
        String processName = resolveProcessName(receiverRecord);
        if (TextUtils.isEmpty(processName)) {
            Logger.error(TAG, "getDynamicProvider processName null!");
            return null;
        }
        return dynamicProviders.get(processName);
    }

    private void registerServices(ServiceInfo[] serviceInfos) {
        if (null == serviceInfos) {
            return;
        }

        List<ServiceInfo> dynamicServices = new ArrayList<ServiceInfo>();
        for (ServiceInfo serviceInfo : serviceInfos) {
            if (serviceInfo.name.startsWith(COMPONENT_PREFIX)) {
                if (serviceInfo.processName == null) {
                    serviceInfo.processName = mainProcessName;
                }
                dynamicServices.add(serviceInfo);
            } else if (serviceInfo.name.startsWith(TRANSIT_PREFIX)) {
                // Transit services are stored under their raw process name, without the
                // main-process default that proxy services receive.
                transitServices.put(serviceInfo.processName, serviceInfo);
            }
        }
        mappingTable.addServices(dynamicServices);
    }

    private void registerProviders(ProviderInfo[] providerInfos) {
        if (null == providerInfos) {
            return;
        }

        for (ProviderInfo providerInfo : providerInfos) {
            if (providerInfo.name.startsWith(COMPONENT_PREFIX)) {
                String processName = providerInfo.processName;
                if(TextUtils.isEmpty(processName)) {
                    processName = mainProcessName;
                }
                dynamicProviders.put(processName, providerInfo);
            }
        }
    }

    /**
     * The record's component info must be an ActivityInfo. Its launch mode and the resolved
     * process select the group of proxy activities. A standard-mode proxy taken here is freed
     * through releaseActivity; proxies of other modes are not freed by it.
     */
    public ActivityInfo getDynamicActivity(ReceiverRecord receiverRecord) {
        if (null == receiverRecord) {
            return null;
        }
        String processName = resolveProcessName(receiverRecord);
        int launchMode = ((ActivityInfo) receiverRecord.componentInfo).launchMode;
        ActivityInfo result = mappingTable.acquireActivity(receiverRecord, processName, launchMode);
        Logger.error(TAG, "get activity from dynamic mapping table for: " + receiverRecord.componentInfo.name + ", result: " + result);
        return result;
    }

    public int releaseActivity(String pluginId, String className, String processName, int launchMode) {
        return mappingTable.releaseActivityEntry(pluginId, className, processName, launchMode);
    }
}
