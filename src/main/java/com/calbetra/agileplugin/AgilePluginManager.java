/*
 * Keeps one process-wide registry of plugins built from PluginInfo records, sends install requests
 * to them, holds per-plugin listener lists and runs repeated update checks. initPluginInfo must
 * run first. It records the host Application and class loader, registers the plugins PluginLoader
 * finds, starts install requests that were queued in mWaitPlugins before init, and registers the
 * host package's components with DynamicProxyManager. install either queues a request or hands it
 * to installPlugin, which dispatches events and runs the plugin's install on TaskExecutor under
 * the plugin's name. Update checks run as UpdateRunnable, first through TaskRunner or the private
 * handler thread, then rescheduled on that handler.
 */
package com.calbetra.agileplugin;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.cloudgame.cgexecutor.tbhandler.HandlerThreadFactory;
import com.calbetra.agileplugin.apk.DebugFlag;
import com.calbetra.agileplugin.apk.FileCleaner;
import com.calbetra.agileplugin.apk.LogTagUtils;
import com.calbetra.agileplugin.apk.PluginLoader;
import com.calbetra.agileplugin.apk.ProcessUtils;
import com.calbetra.agileplugin.net.NetworkUtils;
import com.calbetra.agileplugin.dynamic.DynamicProxyHelper;
import com.calbetra.agileplugin.dynamic.DynamicProxyManager;
import com.calbetra.agileplugin.entity.InstallProgress;
import com.calbetra.agileplugin.entity.InstallStep;
import com.calbetra.agileplugin.entity.PluginInfo;
import com.calbetra.agileplugin.entity.PluginResult;
import com.calbetra.agileplugin.event.EventDispatcher;
import com.calbetra.agileplugin.event.EventListener;
import com.calbetra.agileplugin.event.PluginEvent;
import com.calbetra.agileplugin.exception.AgilePluginException;
import com.calbetra.agileplugin.log.Logger;
import com.calbetra.agileplugin.log.LogCallback;
import com.calbetra.agileplugin.ssl.PluginUpdateListener;
import com.calbetra.agileplugin.storage.PathManager;
import com.calbetra.agileplugin.storage.PluginFiles;
import com.calbetra.agileplugin.task.TaskExecutor;
import com.calbetra.agileplugin.task.TaskRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 插件管理类
 * <p>
 * 例如获取插件信息，安装插件，卸载插件，并提供一些插件信息回调等
 */
@SuppressWarnings("unused")
public class AgilePluginManager {

    /**
     * Durations in milliseconds: ONE_HOUR is 3600 * 1000 = 3,600,000 ms, so TWO_HOUR is 7,200,000
     * ms.
     */
    private static final int ONE_HOUR = 3600 * 1000;
    private static final int HALF_HOUR = ONE_HOUR / 2;
    private static final int TWO_HOUR = ONE_HOUR * 2;
    
    /**
     * Interval in ms before the next update check after a check that did not record an update; a
     * failed check waits half of it, so by default 7,200,000 / 2 = 3,600,000 ms.
     * setUpdateDelayTime replaces it.
     */
    private int mUpdateDelayTime = TWO_HOUR;
    
    /**
     * Package-visible flag set by disableAutoUpdatePlugins; no method in this class clears it.
     */
    boolean mDisableAutoUpdateAllPlugins = false;
    
    /**
     * Stays null until initPluginInfo runs; a non-null value is what makes a second initPluginInfo
     * call return early.
     */
    private Application mHostApplication;
    /**
     * Parent class loader handed to every AgilePlugin created in registerPlugin; null when
     * initPluginInfo(Application) was used.
     */
    private ClassLoader mHostClassLoader;

    // 安装进度提示框UI提供
    private LoadingViewProvider mLoadingViewProvider = null;

    // 记录添加插件信息过程中发生的错误
    private AgilePluginException mInitPluginException = null;
    
    // 标记是否已经初始化插件信息
    private boolean mHasInitPluginInfo = false;
    
    /**
     * Install requests for names not yet registered, made before initPluginInfo finished; read and
     * changed only while holding the mPluginList lock.
     */
    private final List<PluginInstallRequest> mWaitPlugins = new ArrayList<PluginInstallRequest>();
    
    /**
     * Init listeners per plugin name. The map is concurrent but the ArrayList values are not; in
     * this class they are added and removed only inside TaskExecutor tasks keyed by the plugin
     * name.
     */
    ConcurrentHashMap<String, ArrayList<PluginInitListener>> mPluginInitListeners = new ConcurrentHashMap<String, ArrayList<PluginInitListener>>();
    /**
     * Update listeners per plugin name; every access in this class holds the lock on this map,
     * including the callbacks fired from UpdateRunnable.
     */
    private final ConcurrentHashMap<String, ArrayList<PluginUpdateListener>> mPluginUpdateListeners = new ConcurrentHashMap<String, ArrayList<PluginUpdateListener>>();

    // 用于缓存已注册的插件
    private final HashMap<String, AgilePlugin> mPluginList = new HashMap<String, AgilePlugin>();
    
    // 失败的列表
    HashMap<String, InstallProgress> mInstallFailPluginMaps = new HashMap<String, InstallProgress>();
    // 升级成功的列表
    private ArrayList<PluginResult> mUpdatePluginList = new ArrayList<PluginResult>();
    
    /**
     * Names from disableAutoUpdatePlugin; a plain HashSet with no lock, where adding a name twice
     * has no extra effect.
     */
    HashSet<String> mDisableAutoUpdatePlugins = new HashSet<String>();

    /**
     * volatile so the double-checked locking in instance() never hands out a reference before the
     * constructor has finished.
     */
    private static volatile AgilePluginManager instance;

    /**
     * Bound to the looper of the thread started in the constructor; every delayed update check is
     * posted here, so they run one after another on that thread.
     */
    private Handler mHandler;

    /**
     * Starts the handler thread once per singleton, before any update check can be posted to
     * mHandler.
     */
    private AgilePluginManager() {
        HandlerThread thread = HandlerThreadFactory.handlerThread("AgilePluginHandler");
        thread.start();
        mHandler = new Handler(thread.getLooper());
    }

    /**
     * In debug mode installPlugin also logs a stack trace of each caller.
     */
    public void setDebugMode(boolean isDebugMode) {
        DebugFlag.setDebugMode(isDebugMode);
    }
    
    /**
     * Any exception from loading or registering is kept as mInitPluginException with code -300
     * instead of being thrown, so initPluginInfo still goes on; installPlugin later wraps it in a
     * -301 error for names it cannot find.
     */
    private void addPluginInfo(Application hostApp, ClassLoader hostClassLoader) {
        Logger.error(LogTagUtils.tag("init"), "add plugin info for application: " + hostApp + ", classloader: " + hostClassLoader);
        try {
            List<PluginInfo> plugins = PluginLoader.loadPluginInfos(hostApp);
            registerPlugin(plugins, hostApp, hostClassLoader);
        } catch (Exception e) {
            mInitPluginException = new AgilePluginException(-300, e);
        }
    }
    
    /**
     * runIfInstalled decides how a failed plugin is treated: true (public path) reports
     * onInitFailure at once and does not store the listener; false (from installPlugin) stores it
     * so it hears the outcome of the new install attempt.
     */
    private void addPluginInitListener(String pluginName, PluginInitListener listener, boolean runIfInstalled) {
        if (listener == null) {
            return;
        }
        ArrayList<PluginInitListener> listeners = null;
        // A listener already in the list for this name is ignored, so no callback fires twice for
        // one registration.
        if (mPluginInitListeners.containsKey(pluginName)) {
            listeners = mPluginInitListeners.get(pluginName);
            if (listeners != null && listeners.contains(listener)) {
                return;
            }
        }
        AgilePlugin plugin = mPluginList.get(pluginName);
        if (null != plugin) {
            int state = plugin.getInstallState();
            // An installed plugin gets onInitSuccess at once and the listener is never stored, so
            // it gets no later callbacks.
            if (state == AgilePlugin.STATE_INSTALLED) {
                listener.onInitSuccess(plugin.getInstallResult());
                return;
            }
            if (state == AgilePlugin.STATE_INSTALL_FAIL && runIfInstalled) {
                listener.onInitFailure(plugin.getInstallResult());
                return;
            }
            // A paused plugin reports onInitSuspend and then falls through, so the listener is
            // also stored and hears the final result.
            if (state == AgilePlugin.STATE_INSTALL_PAUSE) {
                listener.onInitSuspend(plugin.getInstallResult());
            }
        }
        if (mPluginInitListeners.containsKey(pluginName)) {
            listeners = mPluginInitListeners.get(pluginName);
        }
        // First listener for a name: the list is created and put in the map before the add.
        if (listeners == null) {
            listeners = new ArrayList<PluginInitListener>();
            mPluginInitListeners.put(pluginName, listeners);
        }
        listeners.add(listener);
    }
    
    /**
     * Unlike init listeners this only stores the listener; nothing is called at once, and a
     * duplicate for the same name is ignored.
     */
    public void addPluginUpdateListener(String pluginName, PluginUpdateListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (mPluginUpdateListeners) {
            ArrayList<PluginUpdateListener> updateListeners = null;
            if (mPluginUpdateListeners.containsKey(pluginName)) {
                updateListeners = mPluginUpdateListeners.get(pluginName);
                if (updateListeners != null && updateListeners.contains(listener)) {
                    return;
                }
            }
            if (mPluginUpdateListeners.containsKey(pluginName)) {
                updateListeners = mPluginUpdateListeners.get(pluginName);
            }
            if (updateListeners == null) {
                updateListeners = new ArrayList<PluginUpdateListener>();
                mPluginUpdateListeners.put(pluginName, updateListeners);
            }
            updateListeners.add(listener);
        }
    }
    
    /**
     * An unknown name fails at once with event 4 and error -301, wrapping any exception kept from
     * registration. It is not queued. A known plugin gets event 6 at once, and the rest runs under
     * its name on TaskExecutor.
     */
    private void installPlugin(final String pluginName, final InstallStep stopStep, final PluginInitListener pluginInitListener, final PluginUpdateListener pluginUpdateListener) {
        // The new Exception is never thrown; it only makes the logger print the caller's stack.
        if (DebugFlag.isDebugMode()) {
            Logger.error(LogTagUtils.tag(pluginName), "install plugin by: ", new Exception());
        }
        final AgilePlugin plugin = mPluginList.get(pluginName);
        if (plugin == null) {
            Logger.error(LogTagUtils.tag(pluginName), "install plugin fail, can not find the plugin.");
            InstallProgress progress = new InstallProgress(pluginName, "-1");
            AgilePluginException e = new AgilePluginException(-301, mInitPluginException);
            progress.setFailure(e.exceptionId, e);
            // The failure progress is fresh each call, so its repeat count goes from its starting
            // value up by one.
            progress.incrementRepeatCount();
            if (pluginInitListener != null) {
                pluginInitListener.onInitFailure(progress);
            }
            EventDispatcher.dispatch(PluginEvent.create(pluginName, 4, progress));
            return;
        }
        // Event 6 is dispatched on the caller's thread, before the install task is even queued.
        EventDispatcher.dispatch(PluginEvent.create(pluginName, 6, plugin.getInstallResult()));
        TaskExecutor.execute(pluginName, new Runnable() {
            
            @Override
            public void run() {
                // Listeners are registered inside the same task that decides whether to install;
                // with runIfInstalled false an installed plugin still reports success at once,
                // while a failed one keeps the listener for the retry.
                addPluginInitListener(plugin.getPluginName(), pluginInitListener, false);
                addPluginUpdateListener(plugin.getPluginName(), pluginUpdateListener);
                // Only a paused, failed or waiting plugin is installed again; in any other state
                // the task only registers the listeners.
                if (plugin.getInstallState() == AgilePlugin.STATE_INSTALL_PAUSE
                        || plugin.getInstallState() == AgilePlugin.STATE_INSTALL_FAIL
                        || plugin.getInstallState() == AgilePlugin.STATE_WAIT_INSTALL) {
                    // A new InstallCallback bound to this manager is made for each install
                    // attempt.
                    plugin.install(stopStep, new InstallCallback(AgilePluginManager.this));
                }
            }
        });
    }
    
    /**
     * Double-checked locking: the lock is only taken while the instance is still null, and the
     * second check stops two threads from both constructing it.
     */
    public static AgilePluginManager instance() {
        if (instance == null) {
            synchronized (AgilePluginManager.class) {
                if (instance == null) {
                    instance = new AgilePluginManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化全局参数，已废弃，不做任何处理
     */
    @Deprecated
    public void initGlobalParams(String cs, String appKey, String pkgNames) {
    }

    /**
     * 初始化插件信息
     *
     * @param app Application实例对象
     */
    public void initPluginInfo(Application app) {
        // Passes a null parent class loader, so every registered AgilePlugin gets null as its
        // parent.
        initPluginInfo(app, null);
    }

    /**
     * 初始化插件信息
     *
     * @param hostApp Application实例对象
     * @param hostClassLoader 用于指定插件的父加载器
     */
    public void initPluginInfo(Application hostApp, ClassLoader hostClassLoader) {
        // A second call is ignored even with a different Application or class loader.
        if (mHostApplication != null) {
            Log.e(LogTagUtils.tag("init"), "had init plugin info...");
            return;
        }
        // The host runtime is set up before any plugin is registered.
        AgileHostRuntime.init(hostApp);
        Log.e(LogTagUtils.tag("init"), "init plugin info, for " + ProcessUtils.getProcessName(hostApp));
        mHostApplication = hostApp;
        mHostClassLoader = hostClassLoader;
        // Besides registering, this already starts waiting requests whose names are now known.
        addPluginInfo(hostApp, hostClassLoader);
        // The flag is set and the queue drained under the same lock that install uses for its
        // check, so no request can be queued after this drain and left behind; names still unknown
        // here go to installPlugin and fail with -301.
        synchronized (mPluginList) {
            mHasInitPluginInfo = true;
            for (PluginInstallRequest request : mWaitPlugins) {
                installPlugin(request.name, request.step, request.pluginInitListener, request.pluginUpdateListener);
            }
            mWaitPlugins.clear();
        }
        try {
            // Package info is read in three calls with different flags, and the activities,
            // services, receivers and providers are copied into the meta-data result so one
            // PackageInfo carries all of them.
            PackageInfo pi = hostApp.getPackageManager().getPackageInfo(hostApp.getPackageName(), PackageManager.GET_META_DATA);
            PackageInfo activityPi = hostApp.getPackageManager().getPackageInfo(hostApp.getPackageName(), PackageManager.GET_ACTIVITIES);
            PackageInfo otherPi = hostApp.getPackageManager().getPackageInfo(hostApp.getPackageName(), PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS);
            pi.activities = activityPi.activities;
            pi.services = otherPi.services;
            pi.receivers = otherPi.receivers;
            pi.providers = otherPi.providers;
            DynamicProxyManager.instance().register(mHostApplication, pi);
            Log.e(LogTagUtils.tag("initPlugin"), "init dynamic plugin manager success!");
        } catch (Exception e) {
            Log.e(LogTagUtils.tag("initPlugin"), "init dynamic plugin manager error: ", e);
        }
    }

    /**
     * 注册插件信息
     *
     * @param plugins 用于注册的插件信息数组
     * @param hostApplication Application实例对象
     * @param parent ClassLoader加载器
     */
    private void registerPlugin(List<PluginInfo> plugins, Application hostApplication, ClassLoader parent) {
        // The first registration of a name wins, and later PluginInfo entries with the same name
        // are skipped. Waiting requests are then drained: those whose plugin now exists are
        // started and removed, and the others stay queued.
        synchronized (mPluginList) {
            // Plugins are keyed by pluginInfo.name, so a name already present keeps its existing
            // AgilePlugin.
            for (PluginInfo pluginInfo : plugins) {
                if (mPluginList.containsKey(pluginInfo.name)) {
                    continue;
                }
                AgilePlugin plugin = new AgilePlugin(parent, hostApplication, pluginInfo.name, pluginInfo);
                mPluginList.put(pluginInfo.name, plugin);
            }
            Iterator<PluginInstallRequest> iterator = mWaitPlugins.iterator();
            PluginInstallRequest request;
            while (iterator.hasNext()) {
                request = iterator.next();
                if (mPluginList.containsKey(request.name)) {
                    // installPlugin is called while this lock is held, but the install itself only
                    // runs later in the TaskExecutor task.
                    installPlugin(request.name, request.step, request.pluginInitListener, request.pluginUpdateListener);
                    // Removing through the iterator is what lets the list change while it is being
                    // walked.
                    iterator.remove();
                }
            }
        }
    }
    
    /**
     * 禁用自动更新插件
     * <p>
     * 提供该接口禁用所有插件的自动更新。
     */
    public void disableAutoUpdatePlugins() {
        // Sets the package-visible flag that disableAutoUpdatePlugins documents; this method
        // schedules or cancels nothing.
        mDisableAutoUpdateAllPlugins = true;
    }
    
    public void disableAutoUpdatePlugin(final String pluginName) {
        // Records the name in mDisableAutoUpdatePlugins; no check is cancelled here.
        mDisableAutoUpdatePlugins.add(pluginName);
    }
    
    /**
     * Each plugin gets a new UpdateRunnable, so calling this twice starts two separate check
     * cycles per plugin, since removeCallbacks only matches the same runnable object.
     */
    public void updatePlugins() {
        for (AgilePlugin plugin : mPluginList.values()) {
            updatePlugin(plugin);
        }
    }
    
    /**
     * An unknown name is ignored without any callback or event.
     */
    public void updatePlugin(final String pluginName) {
        final AgilePlugin plugin = mPluginList.get(pluginName);
        if (null != plugin) {
            updatePlugin(plugin);
        }
    }
    
    /**
     * The runnable is new, so its retry count starts at 0 and isTryAgain is true; with no network
     * the count becomes 1 and the check is posted 15,000 ms later. When it runs, run() calls
     * mPlugin.update() itself and does not check the network again.
     */
    private void updatePlugin(final AgilePlugin plugin) {
        final UpdateRunnable runnable = new UpdateRunnable(plugin);
        if (!NetworkUtils.isNetworkAvailable(plugin.getBaseApplication())) {
            Logger.error(LogTagUtils.tag(plugin.getPluginName()), "network is unavailable, try again...");
            // 无网络情况下，有若干次短间隔重试的机会，用完后间隔一定时间再请求
            if (runnable.isTryAgain()) {
                runnable.tryAgain();
                // 短间隔后再请求
                mHandler.postDelayed(runnable, 15 * 1000);
            } else {
                // 间隔一定的时间再请求更新接口
                mHandler.postDelayed(runnable, mUpdateDelayTime);
            }
        } else {
            TaskRunner.run(runnable, 100);
        }
    }
    
    /**
     * One update check per run; after some results it posts itself back on mHandler, so one object
     * carries a plugin's repeating cycle.
     */
    class UpdateRunnable implements Runnable {
        
        private AgilePlugin mPlugin;
        
        UpdateRunnable(AgilePlugin plugin) {
            mPlugin = plugin;
        }
        
        /**
         * Short-retry counter; isTryAgain is true for counts 0 to 4, which allows five short
         * retries.
         */
        private int mTryUpgradeCount = 0;
        
        boolean isTryAgain() {
            return mTryUpgradeCount < 5;
        }

        @Override
        public void run() {

            PluginResult result = mPlugin.update();
            // 检查更新出错处理
            String pluginName = result.componentName;
            // A skipped check does nothing more: no listener, no event and no new schedule, which
            // ends this runnable's cycle.
            if (result.state == PluginResult.STATE_SKIP) {
                return;
            }
            if (result.state == PluginResult.STATE_FAILED) {
                Logger.error(LogTagUtils.tag(pluginName), "update plugin fail, error code: " + result.errorCode, result.cause);
                // 更新失败时，间隔一半时间重试更新检查
                mHandler.removeCallbacks(UpdateRunnable.this);
                mHandler.postDelayed(UpdateRunnable.this, mUpdateDelayTime / 2);
                // Listeners are called while the lock is held, on whatever thread ran this check.
                synchronized (mPluginUpdateListeners) {
                    ArrayList<PluginUpdateListener> listeners = mPluginUpdateListeners.get(pluginName);
                    if (listeners != null) {
                        for (PluginUpdateListener listener : listeners) {
                            listener.onUpdateFailure(result);
                        }
                    }
                }
                // Failure and success both dispatch event 5; listeners tell them apart by the
                // result's state.
                EventDispatcher.dispatch(PluginEvent.create(pluginName, 5, result));
            } else {
                Logger.debug(LogTagUtils.tag(pluginName), "update plugin success.");
                // 满足条件的结果记入升级列表，否则按间隔再次检查更新
                if (result.state == PluginResult.STATE_UPDATED && result.handled) {
                    // Synchronised because callers of getUpdatePluginList get this same list
                    // object.
                    synchronized (mUpdatePluginList) {
                        mUpdatePluginList.add(result);
                    }
                } else {
                    mHandler.removeCallbacks(UpdateRunnable.this);
                    mHandler.postDelayed(UpdateRunnable.this, mUpdateDelayTime);
                }
                synchronized (mPluginUpdateListeners) {
                    ArrayList<PluginUpdateListener> listeners = mPluginUpdateListeners.get(pluginName);
                    if (listeners != null) {
                        for (PluginUpdateListener listener : listeners) {
                            listener.onUpdateSuccess(result);
                        }
                    }
                }
                EventDispatcher.dispatch(PluginEvent.create(pluginName, 5, result));
            }
        
        }
        
        /**
         * Called once before each short retry, so after five calls isTryAgain turns false.
         */
        void tryAgain() {
            mTryUpgradeCount++;
        }
    }
    
    /**
     * 添加插件状态监听器
     *
     * @param pluginName 需要初始化的插件名字
     * @param listener 插件状态监听器
     */
    public void addPluginInitListener(final String pluginName, final PluginInitListener listener) {
        // An empty or null name or a null listener is ignored without any callback.
        if (TextUtils.isEmpty(pluginName) || listener == null) {
            return;
        }
        TaskExecutor.execute(pluginName, new Runnable() {
            
            @Override
            public void run() {
                // runIfInstalled is true here, so a listener added to an already failed plugin
                // gets onInitFailure at once and is not kept.
                addPluginInitListener(pluginName, listener, true);
            }
        });
    }
    
    /**
     * 移除插件状态监听器
     *
     * @param pluginName 需要初始化的插件名字
     * @param listener 插件状态监听器
     */
    public void removePluginInitListener(final String pluginName, final PluginInitListener listener) {
        // A name with no registered plugin returns before anything is queued, even if listeners
        // were stored under that name.
        AgilePlugin plugin = mPluginList.get(pluginName);
        if (plugin == null) {
            return;
        }
        if (listener == null) {
            return;
        }
        // Removal runs as a task under the plugin's name, the same way additions do, not on the
        // caller's thread.
        TaskExecutor.execute(pluginName, new Runnable() {
            
            @Override
            public void run() {
                if (mPluginInitListeners.containsKey(pluginName)) {
                    ArrayList<PluginInitListener> tempListeners = mPluginInitListeners.get(pluginName);
                    if (tempListeners != null) {
                        tempListeners.remove(listener);
                    }
                }
            }
        });
    }
    
    /**
     * 移除插件更新监听器
     *
     * @param pluginName 插件名字
     * @param listener PluginUpdateListener
     */
    public void removePluginUpdateListener(String pluginName, PluginUpdateListener listener) {
        // Update listeners are removed right away under the lock; a listener that is not present
        // is ignored.
        synchronized (mPluginUpdateListeners) {
            if (mPluginUpdateListeners.containsKey(pluginName)) {
                ArrayList<PluginUpdateListener> listeners = mPluginUpdateListeners.get(pluginName);
                if (listeners != null) {
                    listeners.remove(listener);
                }
            }
        }
    }
    
    /**
     * 获取指定插件
     *
     * @param pluginName 插件名字
     * @return com.calbetra.agileplugin.AgilePlugin 插件，返回null说明没有这个插件
     */
    public AgilePlugin getPlugin(String pluginName) {
        // Returns null for an unknown name; the map is read without the mPluginList lock.
        return mPluginList.get(pluginName);
    }
    
    /**
     * 获取所有插件
     *
     * @return java.util.List<com.calbetra.agileplugin.AgilePlugin> 所有插件
     * @deprecated 使用{@link #getAllPlugins()}替代
     */
    @Deprecated
    public List<AgilePlugin> getAllAgilePlugins() {
        // Returns a new list, so changes to it do not alter the registry.
        return new ArrayList<AgilePlugin>(mPluginList.values());
    }
    
    public List<AgilePlugin> getAllPlugins() {
        return new ArrayList<AgilePlugin>(mPluginList.values());
    }
    
    /**
     * Needs initPluginInfo first, since the oat path comes from mHostApplication. It returns true
     * only when the version's oat directory exists and is empty; listFiles returns null for a
     * missing path or a non-directory, and that gives false.
     */
    public boolean isFirstInstall(final String pluginName) {
        Application app = mHostApplication;
        String oatFolder = PathManager.getInternalInstance(app).getOatDir(pluginName, PluginFiles.getVersion(getHostApplication(), pluginName));
        File folder = new File(oatFolder);
        File[] files = folder.listFiles();
        if (files == null) {
            return false;
        } else {
            if (files.length > 0) {
                return false;
            } else {
                return true;
            }
        }
    }
    
    /**
     * 判断插件已经安装失败了的列表
     *
     * @return boolean true代表有安装失败的插件，false代表没有安装失败的插件
     */
    public boolean hasInstallFail() {
        // True as soon as the map has any entry.
        return mInstallFailPluginMaps.size() > 0;
    }
    
    /**
     * 获得安装失败的插件列表
     *
     * @return java.util.HashMap<java.lang.String, com.calbetra.agileplugin.entity.InstallProgress> 安装失败的插件列表
     */
    public HashMap<String, InstallProgress> getInstallFailPlugins() {
        // Returns the live map, not a copy, so changes by the caller change the manager's state.
        return mInstallFailPluginMaps;
    }
    
    /**
     * 判断插件是否更新
     *
     * @return boolean true代表有更新的插件，false代表没有更新的插件
     */
    public boolean hasUpdate() {
        // True once any UpdateRunnable has recorded an applied and handled update.
        return mUpdatePluginList.size() > 0;
    }
    
    /**
     * 获取升级插件的列表
     *
     * @return java.util.ArrayList<com.calbetra.agileplugin.entity.PluginResult> 升级插件的列表
     */
    public ArrayList<PluginResult> getUpdatePluginList() {
        // Returns the live list; UpdateRunnable adds to it while synchronised on it, so callers
        // should hold the same lock while iterating.
        return mUpdatePluginList;
    }
    
    /**
     * 判断插件是否准备就绪（是否安装成功）
     *
     * @param pluginName 需要判断的插件名字
     * @return boolean true代表是已经安装成功了，false代表还没有安装成功
     */
    public boolean isPluginReady(String pluginName) {
        return checkPluginState(pluginName) == AgilePlugin.STATE_INSTALLED;
    }

    /**
     * 获取插件的安装状态
     * 
     * @param pluginName 需要判断的插件名字
     * @return int 插件的安装状态，插件名为null或找不到插件时返回11
     */
    public int checkPluginState(String pluginName) {
        // A null name and an unregistered name both report STATE_WAIT_INSTALL, so the result
        // cannot tell them from a plugin that is really waiting.
        if (pluginName == null) {
            return AgilePlugin.STATE_WAIT_INSTALL;
        }
        AgilePlugin plugin = mPluginList.get(pluginName);
        if (plugin == null) {
            return AgilePlugin.STATE_WAIT_INSTALL;
        }
        return plugin.getInstallState();
    }
    
    /**
     * 判断插件版本是否需要重新安装
     *
     * @param pluginName 需要判断的插件名字
     * @return boolean true代表需要重新安装，false代表不需要重新安装
     */
    public boolean isNeedReinstall(String pluginName) {
        // An unknown plugin needs no reinstall.
        AgilePlugin plugin = getPlugin(pluginName);
        if (plugin != null) {
            return isNeedReinstall(plugin.getPluginInfo());
        }
        return false;
    }
    
    /**
     * 判断插件版本是否需要重新安装
     *
     * @param pluginInfo 需要判断的插件信息
     * @return boolean true代表需要重新安装，false代表不需要重新安装
     */
    public boolean isNeedReinstall(PluginInfo pluginInfo) {
        // Without a name or an md5 there is nothing to compare, so this returns false.
        if (pluginInfo == null || pluginInfo.name == null || TextUtils.isEmpty(pluginInfo.md5)) {
            return false;
        }
        // An existing but empty oat directory forces a reinstall before the check code is
        // compared.
        if (isFirstInstall(pluginInfo.name)) {
            return true;
        }
        Application app = mHostApplication;
        String md5 = PluginLoader.readCheckCode(app, PathManager.getInternalInstance(app).getVersionCheckPath(pluginInfo.name));
        // Any difference, including a null read from the check file, means the stored version does
        // not match and a reinstall is needed.
        if (!pluginInfo.md5.equals(md5)) {
            return true;
        }
        return false;
    }
    
    /**
     * 删除失效的插件路径
     * <p>
     * 保留版本管理、执行、数据和临时目录，删除根目录下的其余内容
     *
     * @param appContext 应用的Context对象
     */
    public void deleteInvalidPluginPath(Context appContext) {
        // These four directories, and anything inside them, are kept; every other entry under the
        // root directory is deleted.
        HashSet<String> exceptPaths = new HashSet<String>();
        exceptPaths.add(PathManager.getInternalInstance(appContext).getVersionManagerDir());
        exceptPaths.add(PathManager.getInternalInstance(appContext).getExecuteDir());
        exceptPaths.add(PathManager.getInternalInstance(appContext).getDataDir());
        exceptPaths.add(PathManager.getInternalInstance(appContext).getTempDir());
        FileCleaner.deleteExcept(PathManager.getInternalInstance(appContext).getRootDir(), exceptPaths);
    }
    
    /**
     * 创建并启动activity
     * 
     * @param pluginInfo 需要处理的插件信息
     * @param intent 根据该intent的信息启动指定的插件activity
     * @param context Context
     */
    public void startActivity(PluginInfo pluginInfo, Intent intent, Context context) {
        // Passes a null extras Bundle.
        startActivity(pluginInfo, intent, context, null);
    }
    
    /**
     * 创建并启动activity，可以传递附加数据
     * 
     * @param pluginInfo 需要处理的插件信息
     * @param intent 根据该intent的信息启动指定的插件activity
     * @param context Context
     * @param extraArgs 携带需要处理的数据
     */
    public void startActivity(PluginInfo pluginInfo, Intent intent, Context context, Bundle extraArgs) {
        // Starting the plugin activity is left to DynamicProxyHelper; the manager adds no checks.
        DynamicProxyHelper.startActivity(pluginInfo, intent, context, extraArgs);
    }
    
    /**
     * 创建并启动activity，并等待返回结果
     * 
     * @param pluginInfo 需要处理的插件信息
     * @param activity Activity
     * @param intent 根据该intent的信息启动指定的插件activity
     * @param requestCode 请求码
     * @param extraArgs 携带需要处理的数据
     */
    public void startActivityForResult(PluginInfo pluginInfo, Activity activity, Intent intent, int requestCode, Bundle extraArgs) {
        DynamicProxyHelper.startActivityForResult(pluginInfo, activity, intent, requestCode, extraArgs);
    }

    /**
     * 创建并启动service
     *
     * @param pluginInfo 插件信息
     * @param intent 根据该intent的信息启动指定的插件service
     * @param context Context
     * @return android.content.ComponentName 返回创建后的ComponentName
     */
    public ComponentName startService(PluginInfo pluginInfo, Intent intent, Context context) {
        return DynamicProxyHelper.startService(pluginInfo, intent, context);
    }
    
    /**
     * 进行绑定服务
     * 
     * @param pluginInfo 需要进行绑定服务的插件信息
     * @param service 根据该intent的信息进行绑定指定插件的service
     * @param conn ServiceConnection对象，用于监听与service连接情况
     * @param flags 绑定时候的标记
     * @param context Context
     * @return boolean 返回绑定结果，true则表示成功
     */
    public boolean bindService(PluginInfo pluginInfo, Intent service, ServiceConnection conn, int flags, Context context) {
        // The flags and ServiceConnection are passed on unchanged.
        return DynamicProxyHelper.bindService(pluginInfo, service, conn, flags, context);
    }

    /**
     * 转换插件ContentProvider的Uri
     *
     * @param pluginName 插件名字
     * @param uri 对ContentProvider进行操作的Uri
     * @return android.net.Uri 转换后的Uri，找不到插件时原样返回
     */
    public Uri contentResolverUriConvert(String pluginName, Uri uri) {
        // An unknown plugin name returns the input Uri unchanged instead of failing.
        AgilePlugin plugin = getPlugin(pluginName);
        if (plugin == null) {
            return uri;
        }
        return DynamicProxyHelper.callPluginProvider(plugin.getPluginInfo(), uri);
    }

    /**
     * 清除所有的动态代理
     *
     * @param context Context
     */
    public void recycleDynamicComponent(Context context) {
        // Proxy names are read and their processes killed before reset clears the manager, since
        // after reset the names would no longer be listed.
        ProcessUtils.killProcesses(context, DynamicProxyManager.instance().listProxyNames());
        DynamicProxyManager.instance().reset();
    }
    
    /**
     * 设置插件事件回调
     * 
     * @param listener 事件回调对象
     */
    public void setEventListener(EventListener listener) {
        EventDispatcher.setListener(listener);
    }
    
    /**
     * 设置log回调
     * 
     * @param listener Log对象
     */
    public void setLogout(LogCallback listener) {
        Logger.setLogger(listener);
    }
    
    /**
     * 设置加载视图提供回调
     * 
     * @param provider LoadingViewProvider对象
     */
    public void setLoadingViewProvider(LoadingViewProvider provider) {
        mLoadingViewProvider = provider;
    }
    
    /**
     * 获取LoadingView
     * 
     * @return com.calbetra.agileplugin.LoadingViewProvider LoadingView的ViewProvider
     */
    public LoadingViewProvider getLoadingViewProvider() {
        return mLoadingViewProvider;
    }
    
    /**
     * 设置检查更新的间隔时间
     * 
     * @param time 检查更新的间隔时间
     */
    public void setUpdateDelayTime(int time) {
        // No range check; the value is used the next time a check is scheduled, e.g. 600,000 makes
        // failed checks retry after 300,000 ms.
        mUpdateDelayTime = time;
    }
    
    /**
     * 卸载插件，删除插件相关文件
     * 
     * @param context Context
     * @param pluginName 需要删除的插件名字
     * @return boolean 返回删除结果的true或false
     */
     public boolean uninstallPlugin(Context context, String pluginName) {
        // A null context or name returns false before anything is deleted.
        if (context == null || pluginName == null) {
            return false;
        }
        Log.e("APlugin", "uninstall plugin: " + pluginName);
        AgilePlugin plugin = getPlugin(pluginName);
        // Files are only removed when the plugin is unknown or still waiting to install; any other
        // state returns false and deletes nothing. The registry entry is never removed here.
        if (plugin != null && plugin.getInstallState() != AgilePlugin.STATE_WAIT_INSTALL) {
            return false;
        }
        // Steps are joined with &&, so the first that returns false stops the rest while earlier
        // deletions stay done. The prefs prefix turns dots into underscores: for "a.b" it is
        // "agile_plugin_a_b_", matched in shared_prefs next to the files directory.
        return FileCleaner.deleteMatching(new File(context.getFilesDir().getParentFile(), "shared_prefs"),
                new StringBuilder().append("agile_plugin_").append(pluginName.replace(".", "_")).append("_")
                        .toString())
                && FileCleaner
                .deleteExcept(PathManager.getInternalInstance(context).getPackageDir(pluginName), null)
                && FileCleaner
                .deleteExcept(PathManager.getInternalInstance(context).getLibDir(pluginName), null)
                && FileCleaner.deleteExcept(
                PathManager.getExternalInstance(context).getPackageDir(pluginName), null)
                && FileCleaner.deleteExcept(
                PathManager.getExternalInstance(context).getLibDir(pluginName), null)
                && FileCleaner.deleteExcept(PathManager.getInternalInstance(context)
                .getVersionManagerFile(pluginName), null);
    }
    
    /**
     * Adds the package directory's size and the lib path's size as a single entry, both in
     * internal storage.
     */
    public long getInternalDiskUsage(Context context, String pluginName) {
        long size = 0;
        size += FileCleaner.getDirSize(PathManager.getInternalInstance(context).getPackageDir(pluginName));
        size += FileCleaner.getFileSize(PathManager.getInternalInstance(context).getLibDir(pluginName));
        return size;
    }
    
    /**
     * Same sum as getInternalDiskUsage, using the external storage paths.
     */
    public long getExternalDiskUsage(Context context, String pluginName) {
        long size = 0;
        size += FileCleaner.getDirSize(PathManager.getExternalInstance(context).getPackageDir(pluginName));
        size += FileCleaner.getFileSize(PathManager.getExternalInstance(context).getLibDir(pluginName));
        return size;
    }
    
    /**
     * Null until initPluginInfo has run.
     */
    public Application getHostApplication() {
        return mHostApplication;
    }
    
    /**
     * 安装指定插件
     * 
     * @param pluginInfo 需要安装的插件信息
     * @param step 安装的选项
     * @param pluginInitListener 插件安装进度回调
     * @param pluginUpdateListener 插件信息更新回调
     */
    public void install(PluginInfo pluginInfo, InstallStep step, final PluginInitListener pluginInitListener,
            final PluginUpdateListener pluginUpdateListener) {
        // A PluginInfo whose name is unknown is registered first; before initPluginInfo both host
        // fields are still null and are passed in as they are. registerPlugin also starts waiting
        // requests for that name.
        synchronized (mPluginList) {
            if (!mPluginList.containsKey(pluginInfo.name)) {
                List<PluginInfo> list = new ArrayList<PluginInfo>(1);
                list.add(pluginInfo);
                registerPlugin(list, mHostApplication, mHostClassLoader);
            }
        }
        // The name is now registered, so the call goes straight on to installPlugin.
        install(pluginInfo.name, step, pluginInitListener, pluginUpdateListener);
    }
    
    /**
     * 安装指定插件
     * 
     * @param pluginInfo 需要安装的插件信息
     * @param pluginInitListener 插件安装进度回调
     * @param pluginUpdateListener 插件信息更新回调
     */
    public void install(PluginInfo pluginInfo, final PluginInitListener pluginInitListener,
            final PluginUpdateListener pluginUpdateListener) {
        // Defaults the stop step to InstallStep.INSTALL_APPLICATION.
        install(pluginInfo, InstallStep.INSTALL_APPLICATION, pluginInitListener, pluginUpdateListener);
    }
    
    /**
     * 安装指定插件
     * 
     * @param pluginName 需要安装的插件名字
     * @param pluginInitListener 插件安装进度回调
     * @param pluginUpdateListener 插件信息更新回调
     */
    public void install(String pluginName, final PluginInitListener pluginInitListener,
            final PluginUpdateListener pluginUpdateListener) {
        // Defaults the stop step to InstallStep.INSTALL_APPLICATION.
        install(pluginName, InstallStep.INSTALL_APPLICATION, pluginInitListener, pluginUpdateListener);
    }
    
    /**
     * 安装指定插件
     * 
     * @param pluginName 需要安装的插件名字
     * @param step 安装的选项
     * @param pluginInitListener 插件安装进度回调
     * @param pluginUpdateListener 插件信息更新回调
     */
    public void install(String pluginName, InstallStep step, final PluginInitListener pluginInitListener,
            final PluginUpdateListener pluginUpdateListener) {
        // Before initPluginInfo has run, unknown names are parked in mWaitPlugins with no
        // callback. registerPlugin starts them once the name is known, and initPluginInfo hands
        // the rest to installPlugin when it finishes. After init, unknown names
        // go straight to installPlugin, which reports the failure.
        synchronized (mPluginList) {
            if (!mPluginList.containsKey(pluginName)) {
                if (!mHasInitPluginInfo) {
                    PluginInstallRequest request = new PluginInstallRequest(pluginName, step, pluginInitListener, pluginUpdateListener);
                    mWaitPlugins.add(request);
                    return;
                }
            }
        }
        // Called outside the lock; known names, and unknown names after init, reach installPlugin
        // here.
        installPlugin(pluginName, step, pluginInitListener, pluginUpdateListener);
    }
    
    /**
     * Holds an install call's arguments until the plugin name is registered or initPluginInfo
     * finishes.
     */
    private static class PluginInstallRequest {
        PluginInstallRequest(String pluginName, InstallStep step, PluginInitListener pluginInitListener,
                PluginUpdateListener pluginUpdateListener) {
            name = pluginName;
            this.pluginInitListener = pluginInitListener;
            this.pluginUpdateListener = pluginUpdateListener;
            this.step = step;
        }
        
        String name;
        PluginInitListener pluginInitListener;
        PluginUpdateListener pluginUpdateListener;
        InstallStep step;
        
        /**
         * Equality is by name only, so two requests for one plugin with different steps or
         * listeners compare equal; mWaitPlugins is a List, so adding still queues both.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof PluginInstallRequest == false) {
                return false;
            }
            PluginInstallRequest request = (PluginInstallRequest) o;
            if (name == null) {
                return request.name == null;
            }
            return name.equals(request.name);
        }
    }
}
