/*
 * Receives service intents that may wrap a real intent, unwraps them and passes the inner intent
 * to the matching PluginProxyService lifecycle method. The plugin and component names it reports
 * come from extras on the first wrapped intent it sees.
 */
package com.calbetra.agileplugin.dynamic.component;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.calbetra.agileplugin.apk.LogTagUtils;
import com.calbetra.agileplugin.proxy.PluginProxyService;

public class DynamicProxyService extends PluginProxyService {
    /**
     * Both names stay null until a wrapped intent arrives; getPluginName and getServiceName return
     * them as they are.
     */
    private String componentName = null;
    private String pluginName = null;
    private String TAG = LogTagUtils.tag("DynamicProxyService");

    //解析出真实的Intent
    private Intent unwrapIntent(Intent intent){
        if (intent == null) {
            return null;
        }
        Intent realIntent = intent.getParcelableExtra("agile_real_intent");
        if (realIntent != null) {
            // The names are captured only once, so later wrapped intents for another component do
            // not change them.
            if (componentName == null) {
                componentName = intent.getStringExtra("agile_component_name");
                pluginName = intent.getStringExtra("agile_plugin_name");
            }
            return realIntent;
        }
        // An intent that does not wrap another is passed on unchanged.
        return intent;
    }

    @Override
    public String getPluginName(){
        return pluginName;
    }

    @Override
    public String getServiceName(){
        return componentName;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Intent realIntent = unwrapIntent(intent);
        Log.e(TAG, "service onBind, service is " + getServiceName());
        return super.onBind(realIntent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(unwrapIntent(intent));
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(unwrapIntent(intent), startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent realIntent = unwrapIntent(intent);
        Log.e(TAG, "service onStartCommand, service is " + getServiceName());
        return super.onStartCommand(realIntent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(unwrapIntent(intent));
    }

}
