/*
 * Delivers a broadcast intent to a plugin's statically declared receivers. sendBroadcastToPlugin
 * looks up one receiver by action. sendBroadcast resolves receivers from the intent's explicit
 * component (or its selector's component) or, when there is none, by matching the action against
 * each receiver's intent filters. Both paths end in deliverToReceiver. If the current process is
 * the proxy process mapped for the receiver, deliverToReceiver runs the receiver in place.
 * Otherwise it wraps the intent and starts the transit service of that proxy process.
 */
package com.calbetra.agileplugin.dynamic;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.apk.LogTagUtils;
import com.calbetra.agileplugin.apk.ProcessUtils;
import com.calbetra.agileplugin.entity.PluginInfo;
import com.calbetra.agileplugin.log.Logger;

import java.util.List;

public class BroadcastSender {
    /**
     * 基于DynamicProxy，根据pluginId和向静态广播接收者发送广播
     * */
    public static void sendBroadcastToPlugin(Intent intent, String action, Context context, PluginComponents components, PluginInfo plugin) {
        // The receiver is looked up among the plugin's components by the given action; a null
        // result makes the call do nothing.
        deliverToReceiver(intent, context, components.pluginId, components.getReceiver(action), plugin);
    }

    public static void sendBroadcast(Intent intent, Context context, PluginComponents components, PluginInfo plugin) {
        ComponentName componentName = intent.getComponent();
        // When the intent has no component, its selector is used to resolve the receiver, while
        // the original intent is the one that gets delivered.
        Intent target = intent;
        if (null == componentName&&null != intent.getSelector()) {
            target = intent.getSelector();
            componentName = target.getComponent();
        }
        if (componentName != null) {
            // Only components in this plugin's package are delivered; an explicit intent for
            // another package is dropped without a log.
            if (componentName.getPackageName().equals(components.packageInfo.packageName)) {
                deliverToReceiver(intent, context, components.pluginId, components.getReceiver(componentName.getClassName()), plugin);
            }
        } else {
            String action = target.getAction();
            if (TextUtils.isEmpty(action) == false) {
                // In the implicit case, every receiver registered for the action whose filters
                // match target gets the original intent, so one broadcast can reach several
                // receivers.
                List<ReceiverRecord> receivers = components.getReceiversForAction(action);
                if (null == receivers) {
                    return;
                }
                for (ReceiverRecord receiver : receivers) {
                    if (IntentMatcher.matches(context, target, receiver.intentFilters)) {
                        deliverToReceiver(intent, context, components.pluginId, receiver, plugin);
                    }
                }
            } else {
                Logger.error("sendBroadcastToStaticReceiver action null, intent:" + intent);
            }
        }
    }

    /**
     * 将广播发到目标进程的广播接收者
     * */
    private static void deliverToReceiver(Intent intent, Context context, String pluginId, ReceiverRecord receiverRecord, PluginInfo plugin) {
        // A null record is ignored. The current process name is compared with the proxy process
        // chosen for this receiver to decide between running it here and forwarding it to that
        // process.
        if (null != receiverRecord) {
            String proxyName = DynamicProxyManager.instance().getProxyName(receiverRecord);
            if (ProcessUtils.getProcessName(context).equals(proxyName)) {
                // The receiver is created once, through the plugin's class loader and its public
                // no-argument constructor, and cached on the record. Later deliveries in this
                // process reuse that instance. Any failure is printed and leaves the field null,
                // which is logged below.
                if (null == receiverRecord.receiver) {
                    //创建静态广播对象
                    try {
                        receiverRecord.receiver = (BroadcastReceiver) AgilePluginManager.instance().getPlugin(pluginId)
                                .getClassLoader().loadClass(receiverRecord.componentInfo.name).getConstructor().newInstance();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (null != receiverRecord.receiver) {
                    receiverRecord.receiver.onReceive(context, intent);
                } else {
                    Logger.error(LogTagUtils.tag(pluginId), "sendBroadcastToStaticReceiver create receiver fail:" + receiverRecord.componentInfo.name);
                }
            } else {
                // The proxy name is turned into that process's transit service component; when no
                // component is found, the broadcast is dropped silently.
                String proxy = DynamicProxyManager.instance().getProxyName(receiverRecord);
                ComponentName proxyService = DynamicProxyManager.instance().getProxyComponent(proxy);
                if (null != proxyService) {
                    // The real intent travels as an extra next to the receiver class name, the
                    // plugin info as JSON and the broadcast transit type.
                    Intent transit = new Intent();
                    transit.setComponent(proxyService);
                    transit.putExtra(TransitExtras.COMPONENT_NAME_KEY, receiverRecord.componentInfo.name);
                    transit.putExtra(TransitExtras.PLUGIN_INFO_KEY, plugin.toJsonString());
                    transit.putExtra(TransitExtras.REAL_INTENT_KEY, intent);
                    transit.putExtra(TransitExtras.TRANSIT_TYPE_KEY, TransitExtras.TRANSIT_TYPE_BROADCAST);
                    context.startService(transit);
                }
            }

        }
    }
}
