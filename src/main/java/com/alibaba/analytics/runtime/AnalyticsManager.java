package com.alibaba.analytics.runtime;

import android.content.Context;

import com.alibaba.analytics.core.config.ConfigManager;
import com.alibaba.analytics.core.config.SwPluginConfigListener;
import com.alibaba.analytics.core.config.timestamp.TimestampCache;
import com.alibaba.analytics.core.db.DBMgr;
import com.alibaba.analytics.core.logbuilder.BackgroundCounterManager;
import com.alibaba.analytics.core.logbuilder.LogLevelManager;
import com.alibaba.analytics.core.network.NetworkOperatorUtil;
import com.alibaba.analytics.utils.Logger;
import com.alibaba.analytics.utils.UTMCDevice;

/**
 * Holds the context and the database of the analytics core and starts its parts.
 */
public class AnalyticsManager {

    private static final String DB_NAME = "ut.db";
    private static final AnalyticsManager instance = new AnalyticsManager();

    private Context context;
    private DBMgr dbManager;

    public static AnalyticsManager getInstance() {
        return instance;
    }

    /**
     * Opens the database and loads the stored config and timestamps; only the first call counts.
     */
    public synchronized void init(Context context) {
        if (this.context != null) {
            return;
        }
        this.context = context;
        dbManager = new DBMgr(context, DB_NAME);
        SwPluginConfigListener swPluginListener = new SwPluginConfigListener();
        ConfigManager.getInstance().registerListener(SwPluginConfigListener.KEY, swPluginListener);
        swPluginListener.onConfigChanged(SwPluginConfigListener.KEY, ConfigManager.getInstance().get(SwPluginConfigListener.KEY));
        LogLevelManager.getInstance();
        TimestampCache.getInstance();
        NetworkOperatorUtil.register(context);
        UTMCDevice.updateUTMCDeviceNetworkStatus(context);
        BackgroundCounterManager.getInstance();
        Logger.d("AnalyticsManager", "init", DB_NAME);
    }

    public Context getContext() {
        return context;
    }

    public DBMgr getDbManager() {
        return dbManager;
    }

    /**
     * The sw plugin is deprecated and this app carries none, so switching it on is only logged.
     */
    public void enableSwPlugin() {
        Logger.d("AnalyticsManager", "sw_plugin", "enabled");
    }
}
