/*
 * Keeps a table of named plugins with per-plugin flags, installs them through the agile plugin
 * runtime, and reports each install, update and overall readiness as monitor events. The single
 * instance is built on the first getInstance call: its constructor loads a same-day cached DNS
 * response, registers the fixed plugin set, initialises the runtime with resolvers that hold this
 * manager, starts installing everything not yet ready, and registers a connectivity receiver. That
 * receiver calls loadUnReadyPlugin again when a network comes back, so plugins still not ready are
 * installed again. markPluginReady and onInitResult update readiness, and a main-looper handler
 * carries the init timeout.
 */
package com.alibaba.cloudgame.plugin;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.cloudgame.PluginReporter;
import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.paassdk.BuildConfig;
import com.alibaba.cloudgame.patch.AppInfoUtil;
import com.alibaba.cloudgame.plugin.httpclient.HttpRequestHelper;
import com.alibaba.cloudgame.plugin.network.DnsItem;
import com.alibaba.cloudgame.plugin.network.DnsResponse;
import com.alibaba.cloudgame.service.CGTaskExecutorsService;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.event.CGGameEventUtil;
import com.alibaba.cloudgame.service.protocol.CGPaaSListenerProtocol;
import com.alibaba.cloudgame.service.protocol.CGPluginManagerProtocol;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calbetra.agileplugin.AgileHostRuntime;
import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.PluginInitListener;
import com.calbetra.agileplugin.entity.InstallProgress;
import com.calbetra.agileplugin.entity.PluginResult;
import com.calbetra.agileplugin.net.Requester;
import com.calbetra.agileplugin.ssl.PluginUpdater;
import com.ut.device.UTDevice;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 管理插件安装逻辑，控制插件初始化...
 */
public class CGPluginManager implements CGPluginManagerProtocol {
    private static final String TAG = "CGPluginManager";
    /**
     * Keyed by plugin name; each entry holds the exclude and not-dependent flags, readiness,
     * install count and the listeners currently bound in the runtime. It is a plain HashMap, so no
     * key may be added while loadUnReadyPlugin iterates it.
     */
    private Map<String, CGPluginDataObj> pluginDataMap = new HashMap<String, CGPluginDataObj>();

    /**
     * The static fields are written before SingletonHolder is touched because loading the holder
     * runs the constructor, which reads mContext. Only the first call's context builds the
     * instance; later calls still replace the static callback, context and handler id but return
     * the same instance.
     */
    public static CGPluginManager getInstance(Context context, PluginCallback pluginCallback, String handlerId) {
        mPluginCallBack = pluginCallback;
        mContext = context.getApplicationContext();
        mInitHandlerId = handlerId;
        return SingletonHolder.INSTANCE;
    }

    /**
     * The JVM initialises this class, and so constructs the manager, once, on first access to
     * INSTANCE; class initialisation makes that construction happen a single time even with
     * concurrent callers.
     */
    private static class SingletonHolder {
        static CGPluginManager INSTANCE = new CGPluginManager();
    }

    /**
     * Fills the table before initAgilePlugin runs loadUnReadyPlugin. The second argument becomes
     * mExcludePlugin, which keeps an entry out of every install pass, and the third becomes
     * mNotDependentPlugin, which routes an entry through loadPluginIfNotReady; for the biz helper
     * the exclude flag is the negation of its build flag.
     */
    private void registerPaasPlugins() {
        registerPlugin(EMAS_PLUGIN_NAME, BuildConfig.ENABLE_STAT, false);
        registerPlugin(CRASH_PLUGIN_NAME, BuildConfig.ENABLE_CRASH_PLUGIN, false);
        registerPlugin(WL_PLUGIN_NAME, BuildConfig.ENABLE_WL_PLUGIN, BuildConfig.ENABLE_DNS);
        registerPlugin(GAMECORE_PLUGIN_NAME, BuildConfig.ENABLE_CRASH_REPORT, false);
        registerPlugin(JOYSTICK_PLUGIN_NAME, BuildConfig.ENABLE_NETWORK_LOG, false);
        registerPlugin(ACGSE_PLUGIN_NAME, BuildConfig.ENABLE_LOG, BuildConfig.ENABLE_HTTPS);
        registerPlugin(SCENE_PLUGIN_NAME, BuildConfig.ENABLE_PERF, true);
        registerPlugin(BIZ_HELPER_PLUGIN_NAME, !BuildConfig.ENABLE_BIZ_HELPER, true);
    }

    public static final String TYPE_INIT = "type_init";
    public static final String TYPE_START = "type_start";
    public static final String TYPE_NETWORK_CHANGE = "type_network_change";
    public static final String TYPE_USER = "type_user";

    /**
     * Hands the runtime's updater extra request parameters: device id, app version name and the
     * device info JSON as a string. Any exception is printed and swallowed so initialisation goes
     * on without them.
     */
    private void reportUpdateProperty() {
        try {
            HashMap<String, String> extras = new HashMap<>();
            extras.put("utdid", UTDevice.getUtdid(mContext));
            extras.put("appVersion", com.alibaba.cloudgame.patch.AppInfoUtil.getVersionName(mContext));
            JSONObject reqUpdateProperty = buildDeviceInfo(mContext);
            extras.put("reqUpdateProperty", reqUpdateProperty.toString());
            PluginUpdater.setExtraParams(extras);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The runtime is initialised and its downloader and requester replaced before
     * loadUnReadyPlugin starts installs, so the installs started below use the two resolvers that
     * call back into this manager.
     */
    private void initAgilePlugin() {
        AgileHostRuntime.init(mContext);
        ClassLoader classLoader = mContext.getClassLoader();
        AgilePluginManager.instance().initPluginInfo((Application) mContext, classLoader);
        LogUtil.e(TAG, "release模式，close plugin debug model");

        PluginDnsResolver pluginDnsResolver = new PluginDnsResolver(this);
        com.calbetra.agileplugin.net.NetworkUtils.setDownloader(pluginDnsResolver);
        PluginDnsMapResolver pluginDnsMapResolver = new PluginDnsMapResolver(this);
        com.calbetra.agileplugin.net.NetworkUtils.setRequester(pluginDnsMapResolver);
        reportUpdateProperty();

        //进行默认插件安装，初始化
        loadUnReadyPlugin(TYPE_INIT);
    }

    /**
     * Broadcasts a game event saying the remote plugin package failed to load; no state in this
     * class changes.
     */
    final void reportUnloadedPlugins() {
        LogUtil.e(TAG, "远程插件未初始化成功");
        CGGameEventUtil.sendACGGameEventBroadcast(mContext,30,"301010","远程游戏插件包未加载成功","0");
    }

    /**
     * Latch for onInitResult: once a failure is reported, later results are ignored until
     * installPlugin clears it for a new attempt.
     */
    private boolean initFailed = false;

    /**
     * On failure, notifies the listener registered under mInitHandlerId and sends a monitor event,
     * both only when a handler id was given, then stops the init timeout. On success, refreshes
     * the cached readiness booleans from the table and, when isAllPluginReady holds, clears the
     * notifier cache and reports a combined "Paas.All" success.
     */
    final void onInitResult(boolean success) {
        if (initFailed) {
            return;
        }
        if (!success) {
            initFailed = true;
            if (mInitHandlerId != null) {
                CGPaaSListenerProtocol cgPaaSListenerProtocol = CloudGameService.getService(CGPaaSListenerProtocol.class);
                if (cgPaaSListenerProtocol != null) {
                    cgPaaSListenerProtocol.onListener(mInitHandlerId, "onError", "10","103030", "sdk初始化失败");
                }
                Map<String, Object> extParams = new HashMap<>();
                extParams.put("level", "onError");
                CGGameEventUtil.reportMonitorEvent("0", "event", "broadCast",
                        "10", null,"103030", "sdk初始化失败",extParams);
            }
            cancelInitTimeout();
        } else {
            // A missing entry leaves the previous boolean unchanged rather than resetting it to
            // false.
            CGPluginDataObj pluginDataObjEmas = pluginDataMap.get(EMAS_PLUGIN_NAME);
            if (null != pluginDataObjEmas) {
                emasReady = pluginDataObjEmas.isPluginReady();
            }
            CGPluginDataObj pluginDataObjWl = pluginDataMap.get(WL_PLUGIN_NAME);
            if (null != pluginDataObjWl) {
                wlReady = pluginDataObjWl.isPluginReady();
            }
            CGPluginDataObj pluginDataObjGc = pluginDataMap.get(GAMECORE_PLUGIN_NAME);
            if (null != pluginDataObjGc) {
                gamecoreReady = pluginDataObjGc.isPluginReady();
            }
            CGPluginDataObj pluginDataObjJoy = pluginDataMap.get(JOYSTICK_PLUGIN_NAME);
            if (null != pluginDataObjJoy) {
                joystickReady = pluginDataObjJoy.isPluginReady();
            }
            CGPluginDataObj pluginDataObjCg = pluginDataMap.get(CRASH_PLUGIN_NAME);
            if (null != pluginDataObjCg) {
                crashReady = pluginDataObjCg.isPluginReady();
            }
            CGPluginDataObj pluginDataObjAcgse = pluginDataMap.get(ACGSE_PLUGIN_NAME);
            if (null != pluginDataObjAcgse) {
                acgseReady = pluginDataObjAcgse.isPluginReady();
            }

            CGPluginDataObj pluginDataObjScene = pluginDataMap.get(SCENE_PLUGIN_NAME);
            if (null != pluginDataObjScene) {
                sceneReady = pluginDataObjScene.isPluginReady();
            }
            // This check runs on every successful result, so the combined event is reported again
            // for each success that arrives after the three required plugins are ready.
            if (isAllPluginReady()){
                if (allReadyNotifier != null){
                    allReadyNotifier.clearCache();
                }
                CGPluginMonitorObj monitorObj = new CGPluginMonitorObj();
                monitorObj.mPluginName = "Paas.All";
                monitorObj.mIsInstallSuccess = true;
                // installStartTime is overwritten by each installPlugin call, so this measures
                // from the most recent install start, not from the first one.
                monitorObj.mInstallTime = System.currentTimeMillis() - installStartTime;
                PluginReporter.reportPluginMonitor(monitorObj);
            }
        }
    }


    private CGPluginDataObj createPluginData(String pluginName) {
        CGPluginDataObj dataObj = new CGPluginDataObj();
        dataObj.mPluginName = pluginName;
        return dataObj;
    }

    /**
     * Sets only the flag on the table entry, and an unknown name is ignored; the booleans read by
     * isAllPluginReady are refreshed only in onInitResult.
     */
    final void markPluginReady(String pluginName) {
        Map<String, CGPluginDataObj> pluginDataObjMap = pluginDataMap;
        if (null == pluginDataObjMap) {
            return;
        }
        CGPluginDataObj dataObj = pluginDataObjMap.get(pluginName);
        if (null == dataObj) {
            return;
        }
        dataObj.mIsPluginReady = true;
    }


    /** init time out  */
    final int messageWhat = 99;
    private boolean timeoutActive;
    /**
     * Delay before the timeout message fires, 10,000 ms by default (10 * 1000).
     */
    private int timeoutMillis = DEFAULT_TIMEOUT_MILLIS;
    private static final int DEFAULT_TIMEOUT_MILLIS = 10 * 1000;


    /**
     * Bound to the main looper, so the timeout message is handled on the main thread whichever
     * thread arms it.
     */
    @SuppressLint("HandlerLeak")
    private Handler timeoutHandler = new PluginMessageHandler(this,Looper.getMainLooper());


    public void startInitTimeout() {
        timeoutActive = true;
        // Cancelling first leaves at most one pending timeout message; calling this twice restarts
        // the 10-second window instead of queuing two messages.
        cancelInitTimeout();
        timeoutHandler.sendEmptyMessageDelayed(messageWhat,timeoutMillis);
    }

    public void cancelInitTimeout() {
        if (timeoutHandler != null){
            // A null token removes every pending message and callback on this handler, not only
            // the timeout message.
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }



    /**
     * Only removes pending handler messages.
     */
    public void destroy() {
        cancelInitTimeout();
    }

    /** plugin ready */
    private boolean emasReady = false;

    private boolean wlReady = false;

    private boolean gamecoreReady = false;

    private boolean joystickReady = false;

    private boolean acgseReady = false;

    private boolean crashReady = false;

    private boolean sceneReady = false;

    /**
     * Only emas, gamecore and acgse gate overall readiness; the other booleans are refreshed in
     * onInitResult but not consulted here.
     */
    public boolean isAllPluginReady() {
        return emasReady && gamecoreReady && acgseReady;
    }

    /**
     * True only when the acgse entry exists, is not excluded and has its ready flag set; an empty
     * table or a missing entry gives false.
     */
    public boolean isMobilePluginReady(){
        if (pluginDataMap != null && !pluginDataMap.isEmpty()){
            CGPluginDataObj pluginDataObjAcgse = pluginDataMap.get(ACGSE_PLUGIN_NAME);
            if (pluginDataObjAcgse != null) {
                return !pluginDataObjAcgse.mExcludePlugin && pluginDataObjAcgse.mIsPluginReady;
            }
        }
        return false;
    }

    /**
     * Maps an API version to the one plugin it depends on: 1 or 5 to acgse, 2 to wl, 9999 to the
     * biz helper. Any other version, such as 3, or a missing entry returns false; unlike
     * isMobilePluginReady, the exclude flag is not checked.
     */
    @Override
    public boolean isPluginSuccessByIsv(int api_version) {
        LogUtil.e(TAG,"isPluginSuccessByIsv "+api_version);
        if (pluginDataMap.isEmpty()) {
            return false;
        }
        if (api_version == 5 || api_version == 1) {
            CGPluginDataObj pluginDataObjAcgse = pluginDataMap.get(ACGSE_PLUGIN_NAME);
            if (pluginDataObjAcgse != null){
                LogUtil.e(TAG,"acgsePluginDataObj.mIsPluginReady:"+pluginDataObjAcgse.mIsPluginReady);
                return pluginDataObjAcgse.mIsPluginReady;
            }
        }else if (api_version == 2) {
            CGPluginDataObj pluginDataObjWl = pluginDataMap.get(WL_PLUGIN_NAME);
            if (pluginDataObjWl != null){
                return pluginDataObjWl.mIsPluginReady;
            }
        } else if(api_version == 9999){
            CGPluginDataObj pluginDataObjBiz = pluginDataMap.get(BIZ_HELPER_PLUGIN_NAME);
            if (pluginDataObjBiz != null){
                LogUtil.e(TAG,"bizHelperPlugin Ready:"+pluginDataObjBiz.mIsPluginReady);
                return pluginDataObjBiz.mIsPluginReady;
            }
        }
        return false;
    }

    final static String JOYSTICK_PLUGIN_NAME = "joystick-plugin";

    final static String ACGSE_PLUGIN_NAME = "acgse-plugin";

    final static String CRASH_PLUGIN_NAME = "cg-crash-plugin";

    final static String SCENE_PLUGIN_NAME = "com.alibaba.cloudgame.scene.plugin";

    final static String BIZ_HELPER_PLUGIN_NAME = "com.alibaba.cloudgame.bizHelperPlugin";

    /**
     * Runs at init and on each reconnect from the receiver, walking the whole table once:
     * not-dependent entries go through loadPluginIfNotReady, the rest are installed directly
     * unless already ready or excluded.
     */
    public void loadUnReadyPlugin(String loadType) {
        Map<String, CGPluginDataObj> pluginDataObjMap = pluginDataMap;
        // An empty table means nothing was registered yet, which is why registerPaasPlugins must
        // come before the first call.
        if (null == pluginDataObjMap || pluginDataObjMap.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<String, CGPluginDataObj>> iterator = pluginDataObjMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, CGPluginDataObj> item = iterator.next();
            if (null == item) {
                continue;
            }
            CGPluginDataObj value = item.getValue();
            // Entries with mNotDependentPlugin set that are not excluded are installed here; they
            // and excluded entries are skipped below, so no plugin is installed twice in one pass.
            loadPluginIfNotReady(value,loadType);
            if (null == value || value.isPluginReady() || value.mNotDependentPlugin || value.mExcludePlugin) {
                continue;
            }
            String key = item.getKey();
            // installPlugin is only called with keys already in the map, so its put branch does
            // not run and the iterator stays valid.
            installPlugin(key, loadType);
        }
    }


    /**
     * A new one is made for each install call; the plugin name is captured so the entry is looked
     * up in the table when a result arrives. Results in STATE_NONE are dropped without a report.
     */
    class PluginUpdateListener implements com.calbetra.agileplugin.ssl.PluginUpdateListener {
        private String pluginName;

        PluginUpdateListener(String name) {
            pluginName = name;
        }

        @Override
        public void onUpdateSuccess(PluginResult pluginResult) {
            if (pluginResult.state == PluginResult.STATE_NONE) {
                return;
            }
            // installPlugin stores the entry before creating this listener, so the lookup finds it
            // as long as the entry stays in the table.
            CGPluginDataObj pluginDataObj = pluginDataMap.get(pluginName);
            reportUpdateSuccess(pluginResult, pluginDataObj, true);
        }

        @Override
        public void onUpdateFailure(PluginResult pluginResult) {
            if (pluginResult.state == PluginResult.STATE_NONE) {
                return;
            }
            CGPluginDataObj pluginDataObj = pluginDataMap.get(pluginName);
            reportUpdateFailure(pluginResult, pluginDataObj, true);
        }
    }

    /**
     * Loads plugins again when connectivity returns and records each change of access type. The
     * manager is held through a weak reference so the registered receiver does not by itself keep
     * it reachable.
     */
    public static class NetWorkChangeReceiver extends BroadcastReceiver {

        /**
         * Counts connected broadcasts skipped so far; only the first one is skipped, see
         * onReceive.
         */
        private long ignoredChangeCount = 0;
        private static final String CONST_TIME_STAMP_FORMAT = "yyyyMMddHHmmssSSS";
        private String currentAccessType = "unknown";
        /**
         * Field initialisers run before the constructor body, so dateFormat is still null here;
         * getDateFormat creates it lazily for this line, and the constructor then replaces it with
         * a fresh instance.
         */
        private String currentAccessTimestamp = getDateFormat().format(System.currentTimeMillis());
        private final WeakReference<CGPluginManager> managerRef;

        public NetWorkChangeReceiver(CGPluginManager manager) {
            this.managerRef = new WeakReference<>(manager);
            // Replaces the instance made for the field initialiser above; both use the same
            // pattern, year down to milliseconds with no separators.
            dateFormat = new SimpleDateFormat(CONST_TIME_STAMP_FORMAT, Locale.CHINA);
        }

        private SimpleDateFormat dateFormat;

        private SimpleDateFormat getDateFormat() {
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat(CONST_TIME_STAMP_FORMAT, Locale.CHINA);
            }
            return dateFormat;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Any exception during handling is printed and the broadcast is dropped, so it
                // does not escape onReceive.
                if (CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    // 发送云游访问网络事件
                    CGGameEventUtil.submitNetworkAccessAction();

                    boolean isWifi = false;
                    boolean isMobileNet = false;
                    // Before API 21 the two transports are queried by type; from 21 all networks
                    // are scanned. Both flags can end up true when Wi-Fi and mobile are connected
                    // together.
                    if (Build.VERSION.SDK_INT < 21) {
                        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo aNet = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        NetworkInfo bNet = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        if (aNet != null && aNet.isConnected()) {
                            isWifi = true;
                        }
                        if (bNet != null && bNet.isConnected()) {
                            isMobileNet = true;
                        }
                    } else {
                        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        //API 21及以上使用下面的方式进行网络监听
                        Network[] networks = cm.getAllNetworks();
                        NetworkInfo networkInfo;
                        if (networks != null) {
                            for (Network mNetwork : networks) {
                                networkInfo = cm.getNetworkInfo(mNetwork);
                                if (networkInfo == null) {
                                    continue;
                                }
                                if (networkInfo.isConnected()) {
                                    int type = networkInfo.getType();
                                    if (type == ConnectivityManager.TYPE_MOBILE) {
                                        isMobileNet = true;
                                    } else if (type == ConnectivityManager.TYPE_WIFI) {
                                        isWifi = true;
                                    }
                                }
                            }
                        }
                    }

                    // 记录网络的变更
                    recordAccessChange(isWifi, isMobileNet);
                    // A broadcast with no connection is recorded but never triggers loading and
                    // does not use up the skip below.
                    if (isMobileNet || isWifi) {
                        // The first connected broadcast only records the state; each later one
                        // runs loadUnReadyPlugin with TYPE_NETWORK_CHANGE. For example, connect,
                        // drop, connect: the first connect is skipped, the drop does nothing, the
                        // second connect loads.
                        if (ignoredChangeCount < 1) {
                            ignoredChangeCount += 1;
                            return;
                        }
                        CGPluginManager pluginManager = managerRef.get();
                        if (null != pluginManager) {
                            pluginManager.loadUnReadyPlugin(TYPE_NETWORK_CHANGE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Wi-Fi wins when both are up: type "1" for Wi-Fi, "0" for mobile, "unknown" otherwise.
         * Every call, even with an unchanged type, shifts the current pair into "last" and submits
         * an event carrying both pairs to the task executor.
         */
        private void recordAccessChange(boolean isWifi, boolean isMobileNet) {
            if (isWifi) {
                String lastAccessType = currentAccessType;
                String lastAccessTypeTimestamp = currentAccessTimestamp;
                currentAccessType = String.valueOf(1);
                currentAccessTimestamp = getDateFormat().format(System.currentTimeMillis());
                CGTaskExecutorsService.getInstance().submit(new NetworkAccessEvent(lastAccessType, lastAccessTypeTimestamp, currentAccessType, currentAccessTimestamp));
            } else if (isMobileNet) {
                String lastAccessType = currentAccessType;
                String lastAccessTypeTimestamp = currentAccessTimestamp;
                currentAccessType = String.valueOf(0);
                currentAccessTimestamp = getDateFormat().format(System.currentTimeMillis());
                CGTaskExecutorsService.getInstance().submit(new NetworkAccessEvent(lastAccessType, lastAccessTypeTimestamp, currentAccessType, currentAccessTimestamp));
            } else {
                String lastAccessType = currentAccessType;
                String lastAccessTypeTimestamp = currentAccessTimestamp;
                currentAccessType = "unknown";
                currentAccessTimestamp = getDateFormat().format(System.currentTimeMillis());
                CGTaskExecutorsService.getInstance().submit(new NetworkAccessEvent(lastAccessType, lastAccessTypeTimestamp, currentAccessType, currentAccessTimestamp));
            }
        }

        /**
         * Holds one transition; run packs the four values into a JSON object and stores it as
         * global info under "monitor_access".
         */
        static class NetworkAccessEvent implements Runnable {
            String lastAccessType;
            String lastAccessTypeTimestamp;
            String changeAccessType;
            String changeAccessTypeTimestamp;

            public NetworkAccessEvent(String lastAccessType, String lastAccessTypeTimestamp, String changeAccessType, String changeAccessTypeTimestamp) {
                this.lastAccessType = lastAccessType;
                this.lastAccessTypeTimestamp = lastAccessTypeTimestamp;
                this.changeAccessType = changeAccessType;
                this.changeAccessTypeTimestamp = changeAccessTypeTimestamp;
            }

            @Override
            public void run() {
                JSONObject content = new JSONObject();

                content.put("lastAccess", lastAccessType);
                content.put("lastAccessTimestamp", lastAccessTypeTimestamp);
                content.put("changeAccess", changeAccessType);
                content.put("changeAccessTimestamp", changeAccessTypeTimestamp);

                CGGameEventUtil.putCGGlobalInfo("monitor_access", content);
            }
        }
    }


    /**
     * Supplied to getInstance and kept in the static mPluginCallBack.
     */
    public interface PluginCallback {
        void onPluginReady(String pluginName);

        void onPluginFailed(String pluginName);
    }

    private static String mInitHandlerId;
    final static String EMAS_PLUGIN_NAME = "emas-plugin";
    final static String WL_PLUGIN_NAME = "wl-plugin";
    final static String GAMECORE_PLUGIN_NAME = "gamecore-plugin";
    /**
     * Static and volatile because every getInstance call writes it and other threads may read it
     * later.
     */
    static volatile CGPluginManager.PluginCallback mPluginCallBack;
    static volatile Context mContext;

    /**
     * Shared by all plugins; each installPlugin overwrites it, so install and "Paas.All" durations
     * count from the latest install start.
     */
    private long installStartTime;

    /** dns */
    private static final String HTTP_DNS_URL = "http://203.0.113.10/YOUR_ACCOUNT_ID/resolve?host=files.cdn.example,mirror-one.example,mirror-two.example";

    /**
     * The HTTPDNS lookup of the plugin hosts; the system property "cg.plugin.httpdns.url"
     * replaces the default address.
     */
    static String getHttpDnsUrl() {
        return System.getProperty("cg.plugin.httpdns.url", HTTP_DNS_URL);
    }

    public static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    private static final String DNS_PREFS_NAME = "PLUGIN_DNS";
    private NetWorkChangeReceiver networkReceiver;
    public DnsResponse dnsResponse;
    /**
     * When true, resolveHostIpIfEnabled returns an empty string without looking at the cache;
     * resolveHostIp ignores it.
     */
    boolean dnsDisabled = false;
    /**
     * Built in the constructor before any install starts; onInitResult clears its cache once all
     * required plugins are ready.
     */
    com.alibaba.cloudgame.plugin.downloader.DownloaderHelper allReadyNotifier;

    /**
     * Runs once, from SingletonHolder, using the static mContext set by the first getInstance
     * call.
     */
    private CGPluginManager() {
        // The cached DNS response is stored as JSON in the DNS preferences file under a key equal
        // to the file name.
        String json = getPreference(mContext, DNS_PREFS_NAME);
        if (!TextUtils.isEmpty(json)) {
            try {
                dnsResponse = JSON.parseObject(json, DnsResponse.class);
                if (dnsResponse != null) {
                    // The cache is valid only for the day it was saved: mValidTime is compared
                    // with today's yyyy-MM-dd string, and any mismatch drops it, so host lookups
                    // return empty strings.
                    if (!dnsResponse.mValidTime.equals(getCurrentDate())) {
                        dnsResponse = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        allReadyNotifier = new com.alibaba.cloudgame.plugin.downloader.DownloaderHelper(mContext);
        // Registration must come before initAgilePlugin, whose loadUnReadyPlugin call returns
        // early on an empty table.
        registerPaasPlugins();
        initAgilePlugin();
        // The receiver is registered last, after the first install pass has started.
        networkReceiver = new NetWorkChangeReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(CONNECTIVITY_ACTION);
        if (null != mContext) {
            mContext.registerReceiver(networkReceiver, filter);
        }
    }

    /**
     * Looks the URL's host up in the cached DNS response and returns the first IP of the first
     * entry with that host. A malformed URL leaves the host empty; no cache, no match or a
     * matching entry without IPs each give an empty string.
     */
    public String resolveHostIp(String url) {
        URL netUrl;
        String host = "";
        try {
            netUrl = new URL(url);
            host = netUrl.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (dnsResponse != null && dnsResponse.getDns() != null && !dnsResponse.getDns().isEmpty()) {
            List<DnsItem> list = dnsResponse.getDns();
            for (DnsItem item : list) {
                if (item.host.equals(host)) {
                    if (item.getIps() != null && !item.getIps().isEmpty()) {
                        return item.getIps().get(0);
                    }
                    // only the first entry for the host is used
                    break;
                }
            }
        }
        return "";
    }

    /**
     * Version code and name stay "0" when the runtime does not know the plugin; the duration uses
     * the shared installStartTime.
     */
    final void reportInstallSuccess(InstallProgress installProgress, CGPluginDataObj pluginDataObj, String loadType) {
        String verCode = "0";
        String verName = "0";
        AgilePlugin agilePlugin = AgilePluginManager.instance().getPlugin(pluginDataObj.mPluginName);
        if (null != agilePlugin) {
            verCode = agilePlugin.getVersionCode();
            verName = agilePlugin.getVersionName();
        }
        CGPluginMonitorObj monitorObj = new CGPluginMonitorObj();
        monitorObj.mPluginName = pluginDataObj.mPluginName;
        monitorObj.mPluginVerCode = verCode;
        monitorObj.mPluginVerName = verName;
        monitorObj.mInstallTime = System.currentTimeMillis() - installStartTime;
        monitorObj.mIsInstallSuccess = true;
        monitorObj.mCurrentInstallCount = pluginDataObj.mCurrentInstallCount;
        monitorObj.mTimeDetail = installProgress.getTimingReport();
        monitorObj.mLoadType = loadType;
        monitorObj.mProcessName = AppInfoUtil.getProcessName(mContext);
        monitorObj.mNotDependentPlugin = pluginDataObj.mNotDependentPlugin;
        reportMonitorEvent(monitorObj);
    }

    /**
     * Same lookup as resolveHostIp, but it returns an empty string at once when dnsDisabled is
     * set.
     */
    public String resolveHostIpIfEnabled(String url) {
        if (dnsDisabled) {
            return "";
        }
        URL netUrl;
        String host = "";
        try {
            netUrl = new URL(url);
            host = netUrl.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (dnsResponse != null && dnsResponse.getDns() != null && !dnsResponse.getDns().isEmpty()) {
            List<DnsItem> list = dnsResponse.getDns();
            for (DnsItem item : list) {
                if (item.host.equals(host)) {
                    if (item.getIps() != null && !item.getIps().isEmpty()) {
                        return item.getIps().get(0);
                    }
                    // only the first entry for the host is used
                    break;
                }
            }
        }
        return "";
    }

    /**
     * A new formatter per call means no SimpleDateFormat instance, which is not thread-safe, is
     * shared; the constructor compares this date with the cached response's validity date.
     */
    public static String getCurrentDate() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return simpleDateFormat.format(date);
    }

    /**
     * Always reads the DNS preferences file, whatever the key; a null context or empty name gives
     * an empty string.
     */
    public static String getPreference(Context context, String name) {
        String value = "";
        if (null != context && !TextUtils.isEmpty(name)) {
            SharedPreferences pre = context.getSharedPreferences(DNS_PREFS_NAME, Context.MODE_PRIVATE);
            value = pre.getString(name, "");
        }
        return value;
    }

    /**
     * commit writes synchronously on the calling thread and its success result is ignored; a null
     * context does nothing.
     */
    public static void savePreference(Context context, String name, String value) {
        if (null != context) {
            SharedPreferences pre = context.getSharedPreferences(DNS_PREFS_NAME, Context.MODE_PRIVATE);
            pre.edit().putString(name, value).commit();
        }
    }


    /**
     * Values other than utdid are URL-encoded with the platform default charset. If a step throws,
     * the exception is printed and the partly filled object is returned.
     */
    private JSONObject buildDeviceInfo(Context context) {
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put("device_model", URLEncoder.encode(Build.MODEL));
            deviceInfo.put("utdid", UTDevice.getUtdid(mContext));
            deviceInfo.put("app_package", URLEncoder.encode(context.getPackageName()));
            deviceInfo.put("package_name", URLEncoder.encode(context.getPackageName()));
            deviceInfo.put("version_code", URLEncoder.encode(String.valueOf(com.alibaba.cloudgame.patch.AppInfoUtil.getVersionCode(mContext))));
            deviceInfo.put("firmware", URLEncoder.encode(Build.VERSION.RELEASE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceInfo;
    }

    /**
     * First registration wins: a name already mapped to a non-null entry is left unchanged, so
     * registering again cannot change its flags.
     */
    private void registerPlugin(String pluginName, boolean enablePlugin, boolean excludeRetryMechanism) {
        if (pluginDataMap.containsKey(pluginName) && pluginDataMap.get(pluginName) != null) {
            return;
        }
        CGPluginDataObj obj = new CGPluginDataObj();
        obj.mPluginName = pluginName;
        obj.mExcludePlugin = enablePlugin;
        obj.mNotDependentPlugin = excludeRetryMechanism;
        pluginDataMap.put(pluginName, obj);
    }

    /**
     * Non-empty params go through requestWithParams wrapped in a PluginDownloadCallback; null or
     * empty params go through requestWithoutParams wrapped in a PluginInstallCallback. Both
     * wrappers receive this manager and the caller's callback.
     */
    final void sendHttpRequest(String url, String content, Map<String, String> params, Requester.ResponseCallback callback) {
        if (params != null && !params.isEmpty()) {
            HttpRequestHelper.requestWithParams(url, content, params, new PluginDownloadCallback(this, callback));
        } else {
            HttpRequestHelper.requestWithoutParams(url, content, params, new PluginInstallCallback(this, callback));
        }
    }

    /**
     * Builds an update-type record, so reportMonitorEvent sends it only to the game event channel
     * and not to PluginReporter; pluginDataObj is dereferenced, so the entry must exist.
     */
    private void reportUpdateSuccess(PluginResult result, CGPluginDataObj pluginDataObj, boolean isUpdateType) {
        CGPluginMonitorObj monitorObj = new CGPluginMonitorObj();
        monitorObj.mPluginName = pluginDataObj.mPluginName;
        monitorObj.mProcessName = AppInfoUtil.getProcessName(mContext);
        monitorObj.mNotDependentPlugin = pluginDataObj.mNotDependentPlugin;
        monitorObj.mIsUpdateType = isUpdateType;
        monitorObj.mIsUpdateSuccess = true;
        monitorObj.mUpdateFromVersion = result.filePath;
        monitorObj.mUpdateToVersion = result.toVersion;
        monitorObj.mUpdateErrorCode = String.valueOf(result.errorCode);
        reportMonitorEvent(monitorObj);
    }

    /**
     * Clears the failure latch, drops listeners bound by an earlier call for this name, binds
     * fresh ones and asks the runtime to install. A name not in the table gets a new entry.
     */
    public void installPlugin(String pluginName, String loadType) {
        initFailed = false;
        // load plugin
        CGPluginDataObj obj = pluginDataMap.get(pluginName);
        if (null == obj) {
            obj = createPluginData(pluginName);
            pluginDataMap.put(obj.mPluginName, obj);
        } else {
            // Old listeners are removed first so the runtime does not also deliver this name's
            // results to listeners from an earlier attempt.
            AgilePluginManager.instance().removePluginInitListener(pluginName, obj.getPluginInitListener());
            AgilePluginManager.instance().removePluginUpdateListener(pluginName, obj.getPluginUpdateListener());
            // Any install of an already registered plugin records an attempt count of 1; a newly
            // created entry keeps its initial count.
            obj.mCurrentInstallCount = 1;
        }
        CGPluginDataObj pluginDataObj = pluginDataMap.get(pluginName);
        installStartTime = System.currentTimeMillis();
        PluginInstallListener pluginInstallListener = new PluginInstallListener(this, pluginDataObj, loadType, pluginName);
        PluginUpdateListener pluginUpdateListener = new PluginUpdateListener(pluginName);
        // The new listeners are stored on the entry so the next call for this name can remove
        // them.
        bindUpdateListener(pluginName, pluginUpdateListener);
        bindInitListener(pluginName, pluginInstallListener);
        AgilePluginManager.instance().install(pluginName, pluginInstallListener, pluginUpdateListener);
        PluginReporter.reportPluginStart(pluginName);
    }

    /**
     * A missing entry is ignored; installPlugin creates the entry before calling this.
     */
    private void bindInitListener(String pluginName, PluginInitListener pluginInitListener) {
        Map<String, CGPluginDataObj> pluginDataObjMap = pluginDataMap;
        if (null == pluginDataObjMap) {
            return;
        }
        CGPluginDataObj dataObj = pluginDataObjMap.get(pluginName);
        if (null == dataObj) {
            return;
        }
        dataObj.setPluginInitListener(pluginInitListener);
    }

    private void bindUpdateListener(String pluginName, com.calbetra.agileplugin.ssl.PluginUpdateListener pluginUpdateListener) {
        Map<String, CGPluginDataObj> pluginDataObjMap = pluginDataMap;
        if (null == pluginDataObjMap) {
            return;
        }
        CGPluginDataObj dataObj = pluginDataObjMap.get(pluginName);
        if (null == dataObj) {
            return;
        }
        dataObj.setPluginUpdateListener(pluginUpdateListener);
    }

    /**
     * Records version, duration, error code, failing step, exception stack trace and free space of
     * the cache directory for a failed install.
     */
    final void reportInstallFailure(InstallProgress installProgress, CGPluginDataObj pluginDataObj, String loadType) {
        int errorCode = installProgress.getErrorCode();
        String verCode = "0";
        String verName = "0";
        AgilePlugin agilePlugin = AgilePluginManager.instance().getPlugin(pluginDataObj.mPluginName);
        if (null != agilePlugin) {
            verCode = agilePlugin.getVersionCode();
            verName = agilePlugin.getVersionName();
        }
        String errorDetail = "";
        String stackTrace = "";
        // Without an exception the stack trace stays an empty string.
        if (null != installProgress.getException()) {
            stackTrace = Log.getStackTraceString(installProgress.getException());
        }
        CGPluginMonitorObj monitorObj = new CGPluginMonitorObj();
        monitorObj.mPluginName = pluginDataObj.mPluginName;
        monitorObj.mPluginVerCode = verCode;
        monitorObj.mPluginVerName = verName;
        monitorObj.mInstallTime = System.currentTimeMillis() - installStartTime;
        monitorObj.mIsInstallSuccess = false;
        monitorObj.mCurrentInstallCount = pluginDataObj.mCurrentInstallCount;
        monitorObj.mTimeDetail = installProgress.getTimingReport();
        monitorObj.mErrorDetail = errorDetail;
        monitorObj.mErrorCode = String.valueOf(errorCode);
        monitorObj.mLoadType = loadType;
        monitorObj.mProcessName = AppInfoUtil.getProcessName(mContext);
        monitorObj.mErrorException = stackTrace;
        monitorObj.mNotDependentPlugin = pluginDataObj.mNotDependentPlugin;
        monitorObj.mSpaceSize = com.calbetra.agileplugin.disk.StorageUtils.getAvailableSpace(mContext.getCacheDir().getAbsolutePath());
        if (installProgress.getCurrentStep() != null) {
            monitorObj.mCurrentStep = installProgress.getCurrentStep().name();
        }
        reportMonitorEvent(monitorObj);
    }

    /**
     * Unlike the install failure report, the stack trace of result.cause is taken without a null
     * check.
     */
    private void reportUpdateFailure(PluginResult result, CGPluginDataObj pluginDataObj, boolean isUpdateType) {
        CGPluginMonitorObj monitorObj = new CGPluginMonitorObj();
        monitorObj.mPluginName = pluginDataObj.mPluginName;
        monitorObj.mProcessName = AppInfoUtil.getProcessName(mContext);
        monitorObj.mNotDependentPlugin = pluginDataObj.mNotDependentPlugin;
        monitorObj.mIsUpdateType = isUpdateType;
        monitorObj.mIsUpdateSuccess = false;
        monitorObj.mUpdateFromVersion = result.filePath;
        monitorObj.mUpdateToVersion = result.toVersion;
        monitorObj.mUpdateErrorCode = String.valueOf(result.errorCode);
        monitorObj.mErrorException = Log.getStackTraceString(result.cause);
        reportMonitorEvent(monitorObj);
    }

    /**
     * Every record goes to the game event monitor with "_state" set to the install success flag;
     * only non-update records also go to PluginReporter. Exceptions while reporting are printed
     * and swallowed so they do not reach the caller.
     */
    private void reportMonitorEvent(CGPluginMonitorObj monitorObj) {
        try {
            Map<String, Object> attrs = new HashMap<>();
            attrs.put("_state", monitorObj.mIsInstallSuccess);
            CGGameEventUtil.reportMonitorEvent("0", "init", "mtop", "loadPlugin", monitorObj, monitorObj.mPluginName, String.valueOf(monitorObj.mRemoteDownload), attrs);
            if (!monitorObj.mIsUpdateType) {
                PluginReporter.reportPluginMonitor(monitorObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles only entries flagged not-dependent and not excluded; others return at once so
     * loadUnReadyPlugin deals with them. Such an entry is installed again on every pass until its
     * ready flag is set.
     */
    public void loadPluginIfNotReady(CGPluginDataObj pluginDataObj, String loadType) {
        if (pluginDataObj == null || !pluginDataObj.mNotDependentPlugin || pluginDataObj.mExcludePlugin) return;
        if (!pluginDataObj.mIsPluginReady) {
            LogUtil.e(TAG, "pluginName:" + pluginDataObj.mPluginName + "  mIsPluginReady:" + pluginDataObj.mIsPluginReady);
            installPlugin(pluginDataObj.mPluginName, loadType);
        }
    }

}
