/*
 * Holds one process-wide registry of plugin descriptors, together with the app context, the debug
 * and plugin-mode flags, and the install, monitor and request protocols that other plugin code
 * reads back through getters. init() wires the application lifecycle callbacks and logging.
 * setPluginUpdateParams switches PluginUpdater between the library's own update API and
 * CGPluginUpdateProvider, keeping the original so it can be restored. start() arms a timeout check
 * on the main thread, runs and drops every plugin not in agile mode, then runs the agile ones
 * left.
 */
package com.alibaba.cloudgame.cgplugin;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.cloudgame.cgplugin.base.CGPluginInstallProxy;
import com.alibaba.cloudgame.cgplugin.base.DefaultValue;
import com.alibaba.cloudgame.cgplugin.base.XBasePlugin;
import com.alibaba.cloudgame.cgplugin.protocol.CGPluginInstallProtocol;
import com.alibaba.cloudgame.cgplugin.protocol.CGPluginMonitorProtocol;
import com.alibaba.cloudgame.cgplugin.protocol.CGPluginRequestProtocol;
import com.alibaba.cloudgame.cgplugin.update.CGPluginMtopRequest;
import com.alibaba.cloudgame.cgplugin.update.CGPluginUpdateProvider;
import com.alibaba.cloudgame.cgplugin.utils.LifecycleCallbackAdapter;
import com.alibaba.cloudgame.cgplugin.utils.LogUtil;
import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.ssl.PluginUpdater;
import com.calbetra.agileplugin.ssl.UpdateApiSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CGPluginManager {

    /**
     * 20 seconds; how long start() waits before checking whether installation has finished.
     */
    private static final long TIME_OUT_INSTALL = 20 * 1000L;
    private static CGPluginManager sCGPluginManager = new CGPluginManager();
    private final CGPluginInstallProxy mCGPluginInstallProxy = CGPluginInstallProxy.getInstance();
    public CGPluginInstallProtocol mInstallProtocol;
    /**
     * Main-looper callback; when installation has already finished it does nothing.
     */
    Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mCGPluginInstallProxy.isInstallFinished()) {
                mCGPluginInstallProxy.addRetryByNetWorkChange();
            }
        }
    };
    /**
     * start() removes non-agile entries, so after it runs this holds only agile-mode plugins.
     */
    private final List<XBasePlugin> mPluginList = new ArrayList<>(); // 插件
    private Context mContext;
    private boolean mDebugMode; // app是否debug模式
    private boolean mPluginMode; // 是否插件化模式
    private Application mApplication;
    private CGPluginMonitorProtocol mMonitorProtocol;
    private CGPluginRequestProtocol mRequestProtocol; // 新的更新url
    private UpdateApiSpec mPluginUpdateProviderOld;

    public static CGPluginManager instance() {
        return sCGPluginManager;
    }

    public CGPluginManager addPlugin(String pluginName, String url, String min_update) {
        mPluginList.add(new XBasePlugin(pluginName, url, min_update));
        return this;
    }

    public CGPluginManager addPlugin(XBasePlugin plugin) {
        mPluginList.add(plugin);
        return this;
    }

    public Context getContext() {
        return mContext;
    }

    public CGPluginInstallProtocol getInstallProtocol() {
        return mInstallProtocol;
    }

    /**
     * Linear search in which the first plugin added under a duplicate name wins; a null or empty
     * name, or no match, gives null.
     */
    public XBasePlugin getPlugin(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        for (XBasePlugin plugin : mPluginList) {
            if (name.equals(plugin.getPluginName())) {
                return plugin;
            }
        }
        return null;
    }

    @NonNull
    public List<XBasePlugin> getPluginList() {
        // Returns the live list, not a copy, so changes made by callers affect later lookups and
        // start().
        return (mPluginList);
    }

    /**
     * Never null: falls back to DefaultValue.PLUGIN_MONITOR_DEFAULT until registerMonitor supplies
     * a monitor.
     */
    @NonNull
    public CGPluginMonitorProtocol getPluginMonitor() {
        if (mMonitorProtocol != null) {
            return mMonitorProtocol;
        }
        return DefaultValue.PLUGIN_MONITOR_DEFAULT;
    }

    /**
     * Counts agile-mode plugins only; with three registered, of which two are agile, the result is
     * 2.
     */
    public int getPluginSize() {
        int size = 0;
        for (XBasePlugin plugin : mPluginList) {
            if (plugin.isAgilePluginMode()) {
                size++;
            }
        }
        return size;
    }

    public CGPluginRequestProtocol getRequestProtocol() {
        return mRequestProtocol;
    }

    public void init(Context context, Application application, boolean debug, boolean pluginMode) {
        mContext = context;
        mApplication = application;
        mCGPluginInstallProxy.init();
        mDebugMode = debug;
        mPluginMode = pluginMode;
        // Logged before setLogEnabled(debug) below, so this line follows whatever log setting was
        // in force beforehand.
        LogUtil.d("--init mDebugMode=" + mDebugMode + " mPluginMode=" + mPluginMode);
        // application must be non-null, since it is dereferenced here.
        mApplication.registerActivityLifecycleCallbacks(new LifecycleCallbackAdapter());
        LogUtil.setLogEnabled(debug);
        // Only a true flag is pushed, so passing false leaves AgilePluginManager's debug mode as
        // it was.
        if (debug) {
            AgilePluginManager.instance().setDebugMode(debug);
        }
    }

    public boolean isDebugMode() {
        return mDebugMode;
    }

    public boolean isPluginMode() {
        return mPluginMode;
    }

    /**
     * True once any request protocol is registered, including the default one that new-style
     * update params install.
     */
    public boolean isUseNewUpdateUrl() {
        return (mRequestProtocol != null);
    }

    public void registerInstallEvent(CGPluginInstallProtocol protocol) {
        mInstallProtocol = protocol;
    }

    public void registerMonitor(CGPluginMonitorProtocol protocol) {
        mMonitorProtocol = protocol;
    }

    public void registerRequest(CGPluginRequestProtocol request) {
        mRequestProtocol = request;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setPluginUpdateParams(HashMap<String, String> params) {
        // The presence of this key alone selects the old style, whatever its value; params must be
        // non-null.
        if (params.containsKey("reqUpdateProperty")) { // old style
            LogUtil.d("setPluginUpdateParams old");
            if (mPluginUpdateProviderOld != null) { // set old style before set new style
                PluginUpdater.setUpdateApi(mPluginUpdateProviderOld);
            }
            PluginUpdater.setExtraParams(params);
        } else { // new style
            LogUtil.d("setPluginUpdateParams new");
            // Saved only once, so repeated new-style calls keep the library's original API rather
            // than a CGPluginUpdateProvider, and a later old-style call can put it back.
            if (mPluginUpdateProviderOld == null) {
                mPluginUpdateProviderOld = PluginUpdater.getUpdateApi();
            }
            PluginUpdater.setUpdateApi(new CGPluginUpdateProvider(params));
            // The new-style url is a gateway API name, carried by the request protocol.
            if (mRequestProtocol == null) {
                // Only when none was registered, so a protocol the caller registered beforehand is
                // kept.
                registerRequest(new CGPluginMtopRequest());
            }
        }
    }

    public void setUpdateEnabled() {
        LogUtil.d("degrade plugin update api");
        // Reads the update URL from the cgplugin.update.url system property, using the built-in
        // default when it is unset, then turns the agile debug mode off.
        PluginUpdater.setUpdateUrl(System.getProperty("cgplugin.update.url", "https://appupgrade.example/update/resource"));
        AgilePluginManager.instance().setDebugMode(false);
    }

    public void start() {
        // retry on network change if the install has not finished in time
        new Handler(Looper.getMainLooper()).postDelayed(mTimeoutRunnable, TIME_OUT_INSTALL);
        // The explicit iterator lets non-agile plugins be removed while the list is walked; each
        // one runs before it is removed.
        Iterator<XBasePlugin> it = mPluginList.iterator();
        while (it.hasNext()) {
            XBasePlugin plugin = it.next();
            if (!plugin.isAgilePluginMode()) {
                plugin.run();
                it.remove();
            }
        }
        // Only agile-mode plugins remain here, and they run after every non-agile one; a second
        // start() call reruns just these and posts another timeout check.
        for (XBasePlugin plugin : mPluginList) {
            plugin.run();
        }
    }
}
