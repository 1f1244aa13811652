/*
 * Holds one plugin's components taken from its PackageInfo. Activities, services, providers and
 * receivers each go into a map from class name to ReceiverRecord, and the process names they use
 * are collected into an ordered list. The constructor fills these from PackageInfo. parseManifest
 * must run afterwards to add intent filters to the records and to fill the action-to-receivers
 * index. Lookups go by class name, provider authority or action, or resolve an Intent either
 * through its explicit component or by matching filters.
 */
package com.calbetra.agileplugin.dynamic;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.calbetra.agileplugin.apk.ApkExtractor;
import com.calbetra.agileplugin.apk.IoUtils;
import com.calbetra.agileplugin.apk.LogTagUtils;
import com.calbetra.agileplugin.binaryxml.reader.ManifestReader;
import com.calbetra.agileplugin.log.Logger;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginComponents {

    private static final String MANIFEST_FILE = "AndroidManifest.xml";

    public PackageInfo packageInfo;
    public Application application;
    public String pluginId;
    public boolean isStandalone;
    public String apkPath;
    private String TAG;
    /**
     * Keyed by ComponentInfo.name; a later component with the same name replaces the earlier one.
     */
    private Map<String, ReceiverRecord> activities = new HashMap<>();
    private Map<String, ReceiverRecord> services = new HashMap<>();
    private Map<String, ReceiverRecord> providers = new HashMap<>();
    private Map<String, ReceiverRecord> receivers = new HashMap<>();

    /**
     * Filled only while parseManifest runs; empty until then.
     */
    private Map<String, List<ReceiverRecord>> receiversByAction = new HashMap<>();

    private List<String> processNames = new ArrayList<>();

    public PluginComponents(Application application, String apkPath, String pluginId, boolean isStandalone, PackageInfo packageInfo) {
        this.application = application;
        this.apkPath = apkPath;
        this.pluginId = pluginId;
        this.isStandalone = isStandalone;
        this.packageInfo = packageInfo;
        this.TAG = LogTagUtils.getTag(pluginId);

        loadComponents(packageInfo.activities, activities);
        loadComponents(packageInfo.services, services);
        loadComponents(packageInfo.providers, providers);
        loadComponents(packageInfo.receivers, receivers);

        // Sorting before inserting the main process makes the order independent of component order
        // and keeps the main process at index 0. Example: with components in pkg:b and pkg:a and
        // main process pkg, the list becomes [pkg:a, pkg:b], then [pkg, pkg:a, pkg:b].
        Collections.sort(processNames);
        String mainProcess = packageInfo.applicationInfo.processName;
        if (mainProcess == null) {
            mainProcess = packageInfo.packageName;
        }
        processNames.add(0, mainProcess);

    }

    private void loadComponents(ComponentInfo[] componentInfos, Map<String, ReceiverRecord> map) {
        if (componentInfos != null) {
            for (ComponentInfo componentInfo : componentInfos) {
                ReceiverRecord receiverRecord = new ReceiverRecord(this, componentInfo);
                map.put(componentInfo.name, receiverRecord);
                // Empty process names and ones equal to the package name, Android's default main
                // process name, are not collected.
                if (!TextUtils.isEmpty(componentInfo.processName) && !componentInfo.processName.equals(componentInfo.packageName)) {
                    if (!processNames.contains(componentInfo.processName)) {
                        processNames.add(componentInfo.processName);
                    }
                }
            }
        }
    }

    /**
     * Returns the first matching index, or 0 (the main process) for a name not in the list. With
     * the list above, pkg:b gives 2 and an unknown name gives 0.
     */
    public int findProcessIndex(String processName) {
        for (int i = 0; i < processNames.size(); ++i) {
            if (processNames.get(i).equals(processName)) {
                return i;
            }
        }
        return 0;
    }

    public ReceiverRecord getActivity(String name) {
        return activities.get(name);
    }

    public ReceiverRecord getServiceForIntent(Intent intent, Context context) {
        return resolveComponent(intent, context, services);
    }

    public ReceiverRecord getService(String name) {
        return services.get(name);
    }

    public ReceiverRecord getReceiver(String name) {
        return receivers.get(name);
    }

    /**
     * Any component by class name; a provider is also found by its authority, the name callers
     * take from a provider uri.
     */
    public ReceiverRecord getComponentByName(String name) {
        // When names collide, activities win over services, then providers, then receivers; the
        // authority lookup runs last.
        ReceiverRecord r = activities.get(name);
        if (r == null) {
            r = services.get(name);
        }
        if (r == null) {
            r = providers.get(name);
        }
        if (r == null) {
            r = receivers.get(name);
        }
        if (r == null) {
            r = getProviderByAuthority(name);
        }
        return r;
    }

    public void parseManifest() throws Exception {
        // Parse through the plugin's own resources first. The binary fallback below runs when no
        // application element was found this way or the resources could not open the manifest.
        boolean parseRet = false;
        try {
            XmlResourceParser parser = this.application.getPackageManager().getResourcesForApplication(packageInfo.applicationInfo).getAssets().openXmlResourceParser(MANIFEST_FILE);
            try {
                parseRet = ManifestParser.parseApplication(parser, this);
            } finally {
                parser.close();
            }
        } catch (Exception e) {
            Logger.e(TAG, "parse manifest from resources fail: ", e);
        }
        if (parseRet) {
            return;
        }

        // 未找到application节点或无法从资源读取时，直接从apk中读取二进制manifest再解析
        ManifestReader reader = new ManifestReader();
        // Unlike the first attempt, errors here are not caught. An open or parse failure
        // propagates once the reader and stream are closed, and finding no application element
        // ends in the RuntimeException below.
        InputStream is = ApkExtractor.openEntry(new File(apkPath), MANIFEST_FILE);
        boolean success;
        try {
            reader.open(is);
            try {
                success = ManifestParser.parseApplication(reader, this);
            } finally {
                reader.close();
            }
        } finally {
            IoUtils.close(is);
        }
        if (!success) {
            throw new RuntimeException("parser manifest fail.");
        }

    }

    public void addReceiverAction(String action, ReceiverRecord receiverRecord) {
        // An empty action is only logged; the record is still indexed under that null or empty
        // key.
        if (TextUtils.isEmpty(action)) {
            Logger.e(TAG, "put receiver action is null, receiver: " + receiverRecord.componentInfo.name);
        }
        List<ReceiverRecord> list = receiversByAction.get(action);
        if (list == null) {
            list = new ArrayList<>(1);
            receiversByAction.put(action, list);
        }
        list.add(receiverRecord);
    }

    /**
     * Returns the internal list itself, or null when no receiver declared the action.
     */
    public List<ReceiverRecord> getReceiversForAction(String action) {
        return receiversByAction.get(action);
    }

    public ReceiverRecord getProviderByAuthority(String authority) {
        if (this.packageInfo.providers == null) {
            return null;
        }
        for (ProviderInfo providerInfo : this.packageInfo.providers) {
            // The whole authority attribute is compared as one string; a match maps the provider's
            // class name to its record.
            if (providerInfo.authority.equals(authority)) {
                return providers.get(providerInfo.name);
            }
        }
        return null;
    }


    public ReceiverRecord getActivityForIntent(Intent intent, Context context) {
        return resolveComponent(intent, context, activities);
    }


    /**
     * An explicit component is used first; without one, the selector's component is used. A named
     * component is returned only when its package is the plugin's or the host application's;
     * otherwise the result is null and no filters are checked. With no component at all, the first
     * record whose filters match is returned, and HashMap iteration order decides which one when
     * several match.
     */
    private ReceiverRecord resolveComponent(Intent intent, Context context, Map<String, ReceiverRecord> map) {
        ReceiverRecord r = null;
        ComponentName componentName = intent.getComponent();
        if (componentName == null && intent.getSelector() != null) {
            intent = intent.getSelector();
            componentName = intent.getComponent();
        }
        if (componentName != null) {
            if (componentName.getPackageName().equals(packageInfo.packageName)
                || componentName.getPackageName().equals(this.application.getPackageName())) {
                r = map.get(componentName.getClassName());
            }
        } else {
            for (Map.Entry<String, ReceiverRecord> entry : map.entrySet()) {
                ReceiverRecord receiverRecord = entry.getValue();
                if (IntentMatcher.matches(context, intent, receiverRecord.intentFilters)) {
                    r = receiverRecord;
                    break;
                }
            }

        }
        return r;
    }

}
