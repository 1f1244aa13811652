/*
 * Stands in, under the host's manifest, for a plugin service. A subclass names the plugin and the
 * service class. getService builds that service lazily on the first bind, rebind or start call,
 * caches it in mService and forwards the call. If building fails, the field stays null, the call
 * is dropped, and the next call tries again. onUnbind and onDestroy reach only a service that
 * already exists.
 */
package com.calbetra.agileplugin.proxy;

import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.apk.LogTagUtils;
import com.calbetra.agileplugin.apk.PluginLoader;

import java.lang.reflect.Method;

/**
 * Host service that runs one plugin service: on the first call it loads the service class named
 * by getServiceName() from the plugin named by getPluginName(), attaches it to the plugin context
 * and creates it, then forwards every call to it.
 */
public abstract class PluginProxyService extends Service {
    private static final String TAG = LogTagUtils.tag("PluginProxyService");
    /**
     * Set only after the plugin service's onCreate has returned, so a service whose creation threw
     * is not cached.
     */
    private Service mService;

    public abstract String getPluginName();

    public abstract String getServiceName();

    @Override
    public void onCreate() {
        super.onCreate();
        // A proxy process starts without the host having read its plugins.
        AgilePluginManager.instance().initPluginInfo(getApplication());
    }

    private Service getService(Intent intent) {
        if (mService != null) {
            return mService;
        }
        AgilePlugin plugin = AgilePluginManager.instance().getPlugin(getPluginName());
        if (plugin == null || plugin.getClassLoader() == null || getServiceName() == null) {
            Log.e(TAG, "plugin " + getPluginName() + " is not installed, can not run " + getServiceName());
            return null;
        }
        try {
            // Lets the intent's extras unparcel with plugin classes before the plugin service
            // reads them.
            PluginLoader.setIntentClassLoader(intent, plugin.getClassLoader());
            Service service = (Service) plugin.getClassLoader().loadClass(getServiceName()).newInstance();
            // attachBaseContext is protected in ContextWrapper, so it is called through
            // reflection. It must run before onCreate so that the service resolves resources and
            // classes through the plugin context.
            Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attach.setAccessible(true);
            attach.invoke(service, plugin.getPluginContext());
            service.onCreate();
            mService = service;
        } catch (Exception e) {
            Log.e(TAG, "create plugin service " + getServiceName() + " fail: ", e);
        }
        return mService;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Service service = getService(intent);
        return service == null ? null : service.onBind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        Service service = getService(intent);
        if (service != null) {
            service.onRebind(intent);
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Service service = getService(intent);
        if (service != null) {
            service.onStart(intent, startId);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Service service = getService(intent);
        // START_NOT_STICKY is returned when no plugin service exists, so the system does not
        // recreate this proxy after its process is killed.
        return service == null ? START_NOT_STICKY : service.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Does not create the service; with none, false is returned so that onRebind is not
        // requested later.
        return mService != null && mService.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // The plugin service is torn down before the proxy's own onDestroy.
        if (mService != null) {
            mService.onDestroy();
        }
        super.onDestroy();
    }
}
