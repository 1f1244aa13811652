/*
 * Routes requests to start activities, start or bind services, deliver broadcasts and address
 * content providers toward components that live inside loaded plugins. Each launch path first
 * stamps the caller's intent with the plugin's JSON description, then looks the target up in the
 * plugin's PluginComponents, obtained through AgilePluginManager. When the target is found,
 * DynamicProxyManager builds an intent aimed at a proxy component, and that intent is launched.
 * When the lookup fails, installThen installs the plugin and repeats the same lookup in a
 * callback, so the launch happens later. The "IfProxied" entry points first check which package
 * the system resolves the intent to, and only use the proxy route when that check passes.
 */
package com.calbetra.agileplugin.dynamic;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ComponentInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.entity.InstallStep;
import com.calbetra.agileplugin.entity.PluginInfo;
import com.calbetra.agileplugin.log.Logger;
import com.calbetra.agileplugin.apk.LogTagUtils;
import com.calbetra.agileplugin.apk.PluginLoader;

public class DynamicProxyHelper {
    /**
     * Package-private so the install callbacks in this package log under the same tag.
     */
    static final String TAG = LogTagUtils.makeTag("DynamicProxyHelper");

    /**
     * @param pluginName plugin identification
     * @param name component clazz name
     */
    public static ReceiverRecord findComponentInfo(String pluginName, String name) {
        // Returns null for an empty argument, an unknown plugin, or a plugin whose components are
        // not loaded; otherwise the lookup is left to getComponentByName. findProviderInfo also
        // calls this, passing a URI host as the name.
        if(TextUtils.isEmpty(pluginName) || TextUtils.isEmpty(name)) {
            return null;
        }

        AgilePlugin plugin = AgilePluginManager.instance().getPlugin(pluginName);
        if(plugin == null)
            return null;

        PluginComponents pluginComponents = plugin.getLoadedApk();
        if(pluginComponents == null)
            return null;

        return pluginComponents.getComponentByName(name);
    }

    public static void startActivity(final PluginInfo pluginInfo, final Intent intent, final Context context, final Bundle options) {
        // Missing arguments make the call a silent no-op. ContextStarter carries the options and
        // the context used for the eventual launch.
        if (pluginInfo == null || intent == null || context == null) {
            return;
        }

        startActivityInternal(pluginInfo, context, intent, new ContextStarter(options, context));
    }

    public static void startActivityForResult(final PluginInfo pluginInfo, final Activity activity, final Intent intent,
                                              final int requestCode, final Bundle options) {
        // The request code and options travel inside ActivityResultStarter, so the result is still
        // delivered to this activity even when the launch is deferred by an install.
        if (pluginInfo == null || intent == null || activity == null) {
            return;
        }

        startActivityInternal(pluginInfo, activity, intent, new ActivityResultStarter(activity, requestCode, options));
    }

    public static void startActivityFromActivity(final PluginInfo pluginInfo, final Activity fromActivity, final Activity startActivity, final Intent intent,
                                              final int requestCode, final Bundle options) {
        // fromActivity resolves the target and receives the work; ChildActivityStarter also keeps
        // startActivity, requestCode and options for the actual call.
        if (pluginInfo == null || intent == null || fromActivity == null || startActivity == null) {
            return;
        }

        startActivityInternal(pluginInfo, fromActivity, intent, new ChildActivityStarter(fromActivity, startActivity, requestCode, options));
    }

    public static void startActivityFromFragment(final PluginInfo pluginInfo, final Activity activity, final Fragment fragment, final Intent intent,
                                                 final int requestCode, final Bundle options) {
        // FragmentActivityStarter keeps the fragment, so the result is routed back to that
        // fragment through the host activity.
        if (pluginInfo == null || intent == null || activity == null || fragment == null) {
            return;
        }

        startActivityInternal(pluginInfo, activity, intent, new FragmentActivityStarter(activity, fragment, requestCode, options));
    }

    public static boolean startActivityIfProxied(AgilePlugin plugin, Context context, Intent intent, Bundle options) {
        // Returns true once the request has been taken over, even if the real launch waits for an
        // install or fails and is only logged. Returns false when the caller should launch
        // normally itself.
        if(plugin == null || intent == null || context == null)
            return false;
        if(shouldProxyActivity(intent, context, plugin)) {
            startActivity(plugin.getPluginInfo(), intent, context, options);
            return true;
        }
        return false;
    }

    public static boolean startActivityForResultIfProxied(AgilePlugin plugin, Activity activity, Intent intent, int requestCode, Bundle options) {
        // Same decision as startActivityIfProxied, but the proxied launch keeps requestCode so
        // onActivityResult still fires.
        if(plugin == null || intent == null || activity == null)
            return false;
        if(shouldProxyActivity(intent, activity, plugin)) {
            startActivityForResult(plugin.getPluginInfo(), activity, intent, requestCode, options);
            return true;
        }
        return false;
    }

    public static boolean startActivityFromActivityIfProxied(AgilePlugin plugin, Activity fromActivity, Activity startActivity, Intent intent, int requestCode, Bundle options) {
        // The proxy decision uses fromActivity's package manager; startActivity is only forwarded
        // to the starter.
        if(plugin == null || intent == null || fromActivity == null || startActivity == null)
            return false;
        if(shouldProxyActivity(intent, fromActivity, plugin)) {
            startActivityFromActivity(plugin.getPluginInfo(), fromActivity, startActivity, intent, requestCode, options);
            return true;
        }
        return false;
    }

    public static boolean startActivityFromFragmentIfProxied(AgilePlugin plugin, Activity activity, Fragment fragment, Intent intent, int requestCode, Bundle options) {
        // Same pattern for a fragment-originated launch; a false result leaves the launch to the
        // caller.
        if(plugin == null || intent == null || activity == null || fragment == null)
            return false;
        if(shouldProxyActivity(intent, activity, plugin)) {
            startActivityFromFragment(plugin.getPluginInfo(), activity, fragment, intent, requestCode, options);
            return true;
        }
        return false;
    }

    private static ReceiverRecord findServiceInfo(Context context, String pluginName, Intent intent) {
        // Mirrors findActivityInfo, but asks the plugin's components for a service matching the
        // intent. A null result covers bad arguments, a plugin that is not loaded, and a service
        // that does not exist alike.
        if (intent == null) {
            return null;
        }
        if (TextUtils.isEmpty(pluginName)) {
            return null;
        }

        AgilePlugin plugin = AgilePluginManager.instance().getPlugin(pluginName);
        if(plugin == null)
            return null;

        PluginComponents pluginComponents = plugin.getLoadedApk();
        if(pluginComponents == null)
            return null;

        return pluginComponents.getServiceForIntent(intent, context);
    }

    public static ComponentName startService(final PluginInfo pluginInfo, final Intent intent, final Context context) {
        if (pluginInfo == null || intent == null || context == null) {
            return null;
        }
        // Changes the caller's Intent object in place. That same object is later wrapped as the
        // real intent inside the proxy intent, so the plugin description reaches the target as
        // well.
        intent.putExtra("agile_plugin_info", pluginInfo.toJsonString());
        final ReceiverRecord dynamicServiceInfo = findServiceInfo(context, pluginInfo.name, intent);
        if (dynamicServiceInfo == null) {
            Logger.e(TAG, "start service: " + intent + ", dynamic service info is null, try to load plugin info.");
            // Deferred path: after the plugin is installed, the lookup runs again. If it still
            // finds nothing, the call only logs, so the service is never started.
            installThen(pluginInfo, new Runnable() {
                @Override
                public void run() {
                    ReceiverRecord dynamicServiceInfo = findServiceInfo(context, pluginInfo.name, intent);
                    if(dynamicServiceInfo != null) {
                        Logger.e(TAG, "start service: " + intent + ", dynamic service info: " + dynamicServiceInfo.componentInfo.name + ", start it.");
                        try {
                            Intent proxyIntent = DynamicProxyManager.instance().buildProxyIntent(dynamicServiceInfo, intent, pluginInfo);
                            context.getApplicationContext().startService(proxyIntent);
                        } catch (Exception e) {
                            Logger.e(TAG, "start service fail, intent:" + intent + " service name:"
                                    + dynamicServiceInfo.componentInfo.name + " plugin:" + dynamicServiceInfo.plugin.pluginId, e);
                        }
                    } else {
                        Logger.e(TAG, "start service: " + intent + ", dynamic service info is null, maybe not exist.");
                    }
                }
            });

            // Returns at once, before the install finishes. The name points at a transit service
            // in the caller's package, not at the real target, so the caller cannot tell whether
            // the service will actually start.
            return new ComponentName(context.getPackageName(), "com.calbetra.agileplugin.dynamic.transit.AgileTransitService0");
        } else {
            Logger.e(TAG, "start service: " + intent + ", dynamic service info: " + dynamicServiceInfo.componentInfo.name + ", start it.");
            try {
                Intent proxyIntent = DynamicProxyManager.instance().buildProxyIntent(dynamicServiceInfo, intent, pluginInfo);
                context.getApplicationContext().startService(proxyIntent);
            } catch (Exception e) {
                Logger.e(TAG, "start service fail, intent:" + intent + " service name:"
                        + dynamicServiceInfo.componentInfo.name + " plugin:" + dynamicServiceInfo.plugin.pluginId, e);
            }
            // The plugin component's own name is returned even when building or starting the proxy
            // intent threw, because the exception is only logged.
            return new ComponentName(dynamicServiceInfo.componentInfo.packageName, dynamicServiceInfo.componentInfo.name);
        }
    }

    public static ComponentName startServiceIfProxied(AgilePlugin plugin, Intent intent, Context context) {
        // Null means either bad arguments or "not proxied, use the normal startService"; the two
        // cases cannot be told apart.
        if(plugin == null || intent == null || context == null)
            return null;
        if(shouldProxyService(intent, context, plugin)) {
            return startService(plugin.getPluginInfo(), intent, context);
        }
        return null;
    }

    public static boolean bindService(final PluginInfo pluginInfo, final Intent intent, final ServiceConnection conn,
                                      final int flags, final Context context) {
        if(pluginInfo == null || intent == null || context == null)
            return false;
        // Stamps the intent exactly as startService does, before the lookup.
        intent.putExtra("agile_plugin_info", pluginInfo.toJsonString());
        final ReceiverRecord dynamicServiceInfo = findServiceInfo(context, pluginInfo.name, intent);
        if(dynamicServiceInfo == null) {
            Logger.e(TAG, "bind service: " + intent + ", dynamic service info is null, try to load plugin info.");
            // After installing, the bind is retried on the application context with the same conn
            // and flags. If that bind succeeds, conn can still get its callbacks later.
            installThen(pluginInfo, new Runnable() {
                @Override
                public void run() {
                    ReceiverRecord dynamicServiceInfo = findServiceInfo(context, pluginInfo.name, intent);
                    if(dynamicServiceInfo != null) {
                        Logger.e(TAG, "bind service: " + intent + ", dynamic service info: " + dynamicServiceInfo.componentInfo.name + ", start it.");
                        try {
                            Intent proxyIntent = DynamicProxyManager.instance().buildProxyIntent(dynamicServiceInfo, intent, pluginInfo);
                            context.getApplicationContext().bindService(proxyIntent, conn, flags);
                        } catch (Exception e) {
                            Logger.e(TAG, "bind service fail, intent:" + intent + " service name:"
                                    + dynamicServiceInfo.componentInfo.name + " plugin:" + dynamicServiceInfo.plugin.pluginId, e);
                        }
                    } else {
                        Logger.e(TAG, "bind service: " + intent + ", dynamic service info is null, maybe not exist.");
                    }
                }
            });

            // False here only means the bind was deferred, not that it failed for good.
            return false;
        } else {
            Logger.e(TAG, "bind service: " + intent + ", dynamic service info: " + dynamicServiceInfo.componentInfo.name + ", start it.");
            try {
                Intent proxyIntent = DynamicProxyManager.instance().buildProxyIntent(dynamicServiceInfo, intent, pluginInfo);
                // Passes on the platform's bindService result; any exception is logged and turned
                // into false.
                return context.getApplicationContext().bindService(proxyIntent, conn, flags);
            } catch (Exception e) {
                Logger.e(TAG, "bind service fail, intent:" + intent + " service name:"
                        + dynamicServiceInfo.componentInfo.name + " plugin:" + dynamicServiceInfo.plugin.pluginId, e);
                return false;
            }
        }
    }

    public static boolean bindServiceIfProxied(AgilePlugin plugin, Intent intent, ServiceConnection conn, int flags, Context context) {
        // False covers bad arguments, the not-proxied case and a failed bind; the caller has to
        // rebind normally only in the not-proxied case.
        if(plugin == null || intent == null || context == null)
            return false;
        if(shouldProxyService(intent, context, plugin)) {
            return bindService(plugin.getPluginInfo(), intent, conn, flags, context);
        } else
            return false;
    }

    public static void sendOneReceiverBroadcast(final PluginInfo pluginInfo, final String componentName,
                                                final Intent intent, final Context context) {
        // A ready plugin gets the broadcast synchronously. Otherwise a full install runs, with no
        // InstallStep limit, and ReceiverInstallCallback dispatches on success. The method returns
        // before that happens.
        if(pluginInfo == null || TextUtils.isEmpty(componentName) || intent == null || context == null)
            return;
        if(AgilePluginManager.instance().isPluginReady(pluginInfo.name)) {
            dispatchToReceiver(pluginInfo, componentName, intent, context);
        } else {
            AgilePluginManager.instance().install(pluginInfo, new ReceiverInstallCallback(pluginInfo, componentName, intent, context), null);

            Logger.d(TAG, "send broadcast to one receiver, plugin install: " + pluginInfo.name + " intent: " + intent);
        }
    }

    public static void sendStaticReceiverBroadcast(PluginInfo pluginInfo, Intent intent, Context context) {
        if (pluginInfo == null || intent == null || context == null)
            return;
        // Only plugins flagged isThird take static-receiver broadcasts; any other plugin drops the
        // broadcast silently.
        if (!pluginInfo.isThird) {
            return;
        }
        if (AgilePluginManager.instance().isPluginReady(pluginInfo.name)) {
            dispatchToPlugin(pluginInfo, intent, context);
        } else {
            AgilePluginManager.instance().install(pluginInfo, new StaticReceiverInstallCallback(pluginInfo, intent, context), null);

            Logger.d(TAG, "send broadcast to static receiver,  plugin install: " + pluginInfo.name + " intent: " + intent);
        }
    }

    /**
     * Package-private so StaticReceiverInstallCallback can call it after install. If the plugin or
     * its components are missing, the broadcast is dropped without logging.
     */
    static void dispatchToPlugin(PluginInfo pluginInfo, Intent intent, Context context) {
        AgilePlugin plugin = AgilePluginManager.instance().getPlugin(pluginInfo.name);
        if(plugin == null)
            return;
        PluginComponents pluginComponents = plugin.getLoadedApk();
        if(pluginComponents == null)
            return;

        BroadcastSender.sendBroadcast(intent, context, pluginComponents, pluginInfo);
    }

    /**
     * Sends to the single named receiver. Like dispatchToPlugin, it quietly does nothing if the
     * plugin is not loaded.
     */
    public static void dispatchToReceiver(PluginInfo pluginInfo, String componentName, Intent intent, Context context) {
        AgilePlugin plugin = AgilePluginManager.instance().getPlugin(pluginInfo.name);
        if(plugin == null)
            return;
        PluginComponents pluginComponents = plugin.getLoadedApk();
        if(pluginComponents == null)
            return;

        BroadcastSender.sendBroadcastToPlugin(intent, componentName, context, pluginComponents, pluginInfo);
    }

    /**
     * Treats the URI host as the provider's component name, then asks the proxy registry for the
     * matching proxy ProviderInfo.
     */
    private static ProviderInfo findProviderInfo(PluginInfo pluginInfo, Uri uri) {
        String host = PluginLoader.parseHost(uri.toString());
        ReceiverRecord dynamicComponentInfo = findComponentInfo(pluginInfo.name, host);
        if(dynamicComponentInfo == null) {
            return null;
        }
        return DynamicProxyManager.instance().getProviderInfo(dynamicComponentInfo);
    }

    public static Uri callPluginProvider(PluginInfo pluginInfo, Uri uri) {
        // Returns the URI unchanged whenever the plugin is not ready or has no matching provider,
        // so the caller always gets a usable URI back.
        if(pluginInfo == null || uri == null) {
            return uri;
        }

        if(AgilePluginManager.instance().isPluginReady(pluginInfo.name)) {
            ProviderInfo providerInfo = findProviderInfo(pluginInfo, uri);
            if (providerInfo == null) {
                Logger.e(TAG, "call plugin provider dynamic provider not find, plugin: " + pluginInfo.name + " uri: " + uri);
                return uri;
            }
            String uriString = uri.toString();
            int index = uriString.indexOf("://") + 3;
            String targetUriString = uriString.substring(0, index) + providerInfo.authority + '/' + pluginInfo.name + '/' + uriString.substring(index);
            return Uri.parse(targetUriString);
        } else {
            Logger.e(TAG, "call plugin provider plugin not install: " + pluginInfo.name + " uri: " + uri);
            return uri;
        }
    }

    private static void installThen(PluginInfo pluginInfo, Runnable run) {
        // Installs only up to INSTALL_LOADED_APK, the step at which getLoadedApk lookups become
        // possible. The retry runnable is wrapped in RunnableInitListener.
        AgilePluginManager.instance().install(pluginInfo, InstallStep.INSTALL_LOADED_APK, new RunnableInitListener(run), null);
    }

    private static void startActivityInternal(final PluginInfo pluginInfo, final Context context,
                                              final Intent intent, final ActivityStarter activityStarter) {
        // Stamps the caller's intent before the lookup, as the service paths do. The
        // activityStarter chosen by the public entry point decides which platform start call is
        // finally used.
        intent.putExtra("agile_plugin_info", pluginInfo.toJsonString());
        final ReceiverRecord dynamicActivityInfo = findActivityInfo(context, pluginInfo.name, intent);
        if (dynamicActivityInfo == null) {
            Logger.e(TAG, "start activity: " + intent + ", dynamic activity info is null, try to load plugin info.");
            // Deferred path: install, then look up again and launch through the same starter. A
            // target that still cannot be found is only logged.
            installThen(pluginInfo, new Runnable() {
                @Override
                public void run() {
                    ReceiverRecord dynamicActivityInfo = findActivityInfo(context, pluginInfo.name, intent);
                    if(dynamicActivityInfo != null) {
                        Logger.e(TAG, "start activity: " + intent + ", dynamic activity info: " + dynamicActivityInfo.componentInfo.name + ", start it.");
                        try {
                            Intent proxyIntent = DynamicProxyManager.instance().buildProxyIntent(dynamicActivityInfo, intent, pluginInfo);
                            activityStarter.start(proxyIntent);
                        } catch (Exception e) {
                            Logger.e(TAG, "start activity fail, intent: " + intent
                                    + ", activity name: " + dynamicActivityInfo.componentInfo.name
                                    + ", plugin: " + dynamicActivityInfo.plugin.pluginId, e);
                        }
                    } else {
                        Logger.e(TAG, "start activity: " + intent + ", dynamic activity info is null, maybe not exist.");
                    }
                }
            });
            return;
        }

        Logger.e(TAG, "start activity: " + intent + ", dynamic activity info: " + dynamicActivityInfo.componentInfo.name + ", start it.");
        // The exception handler also covers buildProxyIntent and the platform start call, so
        // failures never reach the caller; they only show up in the log.
        try {
            Intent proxyIntent = DynamicProxyManager.instance().buildProxyIntent(dynamicActivityInfo, intent, pluginInfo);
            activityStarter.start(proxyIntent);
        } catch (Exception e) {
            Logger.e(TAG, "start activity fail, intent: " + intent + ", activity name: "
                    + dynamicActivityInfo.componentInfo.name + ", plugin: " + dynamicActivityInfo.plugin.pluginId, e);
        }
    }

    private static boolean shouldProxyActivity(Intent intent, Context context, AgilePlugin plugin) {
        // With dynamic proxying disabled for the plugin, the caller always launches normally.
        if(!plugin.isDynamicProxyEnable())
            return false;
        // Flags 0: an activity the system cannot resolve on its own is assumed to live only inside
        // a plugin.
        ComponentInfo activityInfo = intent.resolveActivityInfo(context.getPackageManager(), 0);
        if(activityInfo == null) {
            return true;// nothing resolved, go through dynamic proxy
        }
        // The base package is checked first, so if the base and plugin applications share a
        // package name, the result is false.
        if(plugin.getBaseApplication().getPackageName().equals(activityInfo.packageName)) {
            return false;//component defined in base module, no need to through dynamic proxy
        } else if(plugin.getApplication().getPackageName().equals(activityInfo.packageName)) {
            return true;//component defined in plugin module, go through dynamic proxy
        }
        return false;//component not defined in the plugin going to launch
    }

    private static ReceiverRecord findActivityInfo(Context context, String pluginName, Intent intent) {
        // Same guard chain as findServiceInfo, ending in the plugin's intent-based activity
        // matching.
        if (intent == null) {
            return null;
        }
        if (TextUtils.isEmpty(pluginName)) {
            return null;
        }

        AgilePlugin plugin = AgilePluginManager.instance().getPlugin(pluginName);
        if(plugin == null)
            return null;

        PluginComponents pluginComponents = plugin.getLoadedApk();
        if(pluginComponents == null)
            return null;

        return pluginComponents.getActivityForIntent(intent, context);
    }

    private static boolean shouldProxyService(Intent intent, Context context, AgilePlugin plugin) {
        // Same rules as shouldProxyActivity, but resolution goes through resolveService, and a
        // ResolveInfo without serviceInfo counts as unresolved.
        if(!plugin.isDynamicProxyEnable())
            return false;
        ResolveInfo resolveInfo = context.getPackageManager().resolveService(intent, 0);
        if(resolveInfo == null || resolveInfo.serviceInfo == null) {
            return true;// nothing resolved, go through dynamic proxy
        }
        if(plugin.getBaseApplication().getPackageName().equals(resolveInfo.serviceInfo.packageName)) {
            return false;//component defined in base module, no need to through dynamic proxy
        } else if(plugin.getApplication().getPackageName().equals(resolveInfo.serviceInfo.packageName)) {
            return true;//component defined in plugin module, go through dynamic proxy
        }
        return false;//component not defined in the plugin going to launch
    }

    /**
     * Lets startActivityInternal defer the final platform start call until after an install. Each
     * public entry point supplies the implementation that matches its caller: a context, an
     * activity expecting a result, a child activity or a fragment.
     */
    interface ActivityStarter {
        void start(Intent intent);
    }
}
