/*
 * A started service that receives a wrapping intent with a serialized PluginInfo, a real intent
 * and a transit type. For the broadcast type, it hands the real intent to one named plugin
 * receiver through DynamicProxyHelper inside this process. Binding is not supported, since onBind
 * returns null.
 */
package com.calbetra.agileplugin.dynamic.transit;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.calbetra.agileplugin.apk.LogTagUtils;
import com.calbetra.agileplugin.dynamic.DynamicProxyHelper;
import com.calbetra.agileplugin.entity.PluginInfo;
import com.calbetra.agileplugin.log.Logger;

/**
 * AgileTransit 中转service，在本进程内转发广播
 */
public class AgileTransitService extends Service {

    private static final String TAG = LogTagUtils.tag("AgileTransitService");
    public static final int TRANSIT_ID = 291;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //被系统重启时intent为null
        if (intent == null) {
            // Every path returns START_STICKY, which is why the system may deliver a null intent
            // on restart.
            return Service.START_STICKY;
        }
        // The extra holds the JSON from PluginInfo.toJsonString. A null, empty or malformed
        // string gives null.
        PluginInfo pluginInfo = PluginInfo.create(intent.getStringExtra("agile_plugin_info"));
        if (pluginInfo == null) {
            Logger.e(TAG, "onStartCommand pluginInfo null!");
            return Service.START_STICKY;
        }
        Intent realIntent = intent.getParcelableExtra("agile_real_intent");
        if (realIntent == null) {
            Logger.e(TAG, "onStartCommand realIntent null!");
            return Service.START_STICKY;
        }
        String transitType = intent.getStringExtra("agile_transit_type");
        // A null type is mapped to an empty string because a switch on a null String throws
        // NullPointerException; it then falls through to default.
        switch (transitType != null ? transitType : "") {
            case "transit_type_broadcast":
                String compName = intent.getStringExtra("agile_component_name");
                //通过转接类，本进程内发广播
                DynamicProxyHelper.sendOneReceiverBroadcast(pluginInfo, compName, realIntent, getApplicationContext());
                break;
            case "transit_type_start_service":
                //不处理
                break;
            default:
                break;
        }
        return Service.START_STICKY;
    }
}
