/*
 * Exposes a process-wide cloud-game SDK facade that hands nearly all work to protocol
 * implementations looked up in the CloudGameService registry, most of them supplied by plugins
 * that CGPluginManager loads. One instance owns five inner managers that read and write its shared
 * state: the stored context and keys, the init flags, the current prepare object and the default
 * player index. Control runs from init through plugin loading to innerInit, which runs once every
 * plugin is ready and config has arrived. Until then, prepare, refreshConfig, region and
 * game-state calls only emit an init-not-finished warning. With a CGInitObj list, each access key
 * is initialised in turn.
 */
package com.alibaba.cloudgame;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.alibaba.cloudgame.base.analytics.BaseCGAnalyticsService;
import com.alibaba.cloudgame.base.analytics.PaasUTProtocolImpl;
import com.alibaba.cloudgame.base.analytics.UTProtocolImpl;
import com.alibaba.cloudgame.base.global.CGConfig;
import com.alibaba.cloudgame.base.global.SwitchConfigImpl;
import com.alibaba.cloudgame.base.utils.LogProtocolImpl;
import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.base.utils.StorageTools;
import com.alibaba.cloudgame.cgexecutor.threadpool.CGThread;
import com.alibaba.cloudgame.common.CommonUtils;
import com.alibaba.cloudgame.patch.JsUpdater;
import com.alibaba.cloudgame.patch.PrefUtils;
import com.alibaba.cloudgame.patch.ThreadPrefManager;
import com.alibaba.cloudgame.model.CGGamePrepareObj;
import com.alibaba.cloudgame.model.CGInitObj;
import com.alibaba.cloudgame.paassdk.BuildConfig;
import com.alibaba.cloudgame.plugin.CGPluginManager;
import com.alibaba.cloudgame.plugin.ReportExtraInfoImpl;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.JSRuntime.CGJSRuntimeType;
import com.alibaba.cloudgame.service.JSRuntime.JSLoadCallBack;
import com.alibaba.cloudgame.service.JSRuntime.JSRuntimeConfig;
import com.alibaba.cloudgame.service.event.CGGameEventReportAdapter;
import com.alibaba.cloudgame.service.event.CGGameEventUtil;
import com.alibaba.cloudgame.service.model.CGCustomGamepadEventObj;
import com.alibaba.cloudgame.service.model.CGGameCorePrepareObj;
import com.alibaba.cloudgame.service.model.CGHid;
import com.alibaba.cloudgame.service.model.CGKeyboardEventObj;
import com.alibaba.cloudgame.service.model.CGMouseEventObj;
import com.alibaba.cloudgame.service.model.CGNotifyActionResultParams;
import com.alibaba.cloudgame.service.model.CGServiceClusterType;
import com.alibaba.cloudgame.service.plugin_protocol.CGBizHelperProtocol;
import com.alibaba.cloudgame.service.plugin_protocol.CGEmasInstanceProtocol;
import com.alibaba.cloudgame.service.plugin_protocol.CGImageLoaderProtocol;
import com.alibaba.cloudgame.service.plugin_protocol.CGRemoteBusUserNotifyListener;
import com.alibaba.cloudgame.service.protocol.CGApiConfigProtocol;
import com.alibaba.cloudgame.service.protocol.CGAppContextProtocol;
import com.alibaba.cloudgame.service.protocol.CGGameCoreProtocol;
import com.alibaba.cloudgame.service.protocol.CGGameEventReportProtocol;
import com.alibaba.cloudgame.service.protocol.CGGameInfoProtocol;
import com.alibaba.cloudgame.service.protocol.CGGamePadProtocol;
import com.alibaba.cloudgame.service.protocol.CGGamePadServerProtocol;
import com.alibaba.cloudgame.service.protocol.CGHttpRequestProtocol;
import com.alibaba.cloudgame.service.protocol.CGISVProtocol;
import com.alibaba.cloudgame.service.protocol.CGKeepAliveProtocol;
import com.alibaba.cloudgame.service.protocol.CGKeepAliveUplinkProtocol;
import com.alibaba.cloudgame.service.protocol.CGKeyboardMouseServerProtocol;
import com.alibaba.cloudgame.service.protocol.CGLogProtocol;
import com.alibaba.cloudgame.service.protocol.CGPaaSListener;
import com.alibaba.cloudgame.service.protocol.CGPaaSListenerProtocol;
import com.alibaba.cloudgame.service.protocol.CGPaasUTProtocol;
import com.alibaba.cloudgame.service.protocol.CGPluginManagerProtocol;
import com.alibaba.cloudgame.service.protocol.CGReportExtraInfoProtocol;
import com.alibaba.cloudgame.service.protocol.CGSwitchConfigProtocol;
import com.alibaba.cloudgame.service.protocol.CGSystemInfoProtocol;
import com.alibaba.cloudgame.service.protocol.CGUTProtocol;
import com.alibaba.cloudgame.service.protocol.crash.ICrashReporterProtocol;
import com.alibaba.cloudgame.service.protocol.jsbridge.CGJSCoreProtocol;
import com.alibaba.fastjson.JSONObject;
import com.ut.device.UTDevice;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class ACGGamePaaSService {
    /**
     * Reported by ACGUtilManager.getVersion, so this text is what analytics init, crash reporting
     * and the JS core init payload receive as the SDK version.
     */
    private static final String   PAAS_SDK_VER               = "2.11.23011810";
    /**
     * Values passed straight through by setBitrate; the adaption modes are -1 for default, 0 to
     * close and 1 to open, as the setBitrate javadoc lists.
     */
    public static final  int      DEFAULT_BITRATE            = -1;
    public static final  int      DEFAULT_BITRATE_ADAPTION   = -1;
    public static final  int      CLOSE_BITRATE_ADAPTION     = 0;
    public static final  int      OPEN_BITRATE_ADAPTION      = 1;
    private static final String   TAG                        = "ACGGamePaaSService";
    private static final String   PREPARE_BREAK_FORMAT       = "prepare state break the reason  is  %s ";
    /**
     * Default player index for physical input. While it is -1, defaultGenericMotionEvent,
     * defaultKeyDown and defaultKeyUp drop every event, and stop(boolean) puts it back to -1.
     */
    private              int      mPlayerIndex               = -1;
    /**
     * Context of the latest init call. initAnalyticsService, buildInitParam, initHttpAndAccs and
     * setBitrate read it, so init assigns it before any of them runs.
     */
    Context                    mContext;
    /**
     * Non-null only in multi-key mode, after init(Context, List) accepted a non-empty list.
     * Nothing in this class clears it, so a second list init only reports the current status.
     */
    List<CGInitObj>            mCGInitObjList;
    String                     mAccessKey;
    String                     mAccessSecret;
    /**
     * Filled by code outside this class. innerInit passes mConfigDataStr to CGApiConfigProtocol
     * and refuses to run while mHasGetConfig is false.
     */
    String                     mConfigDataStr      = "";
    boolean                    mHasGetConfig       = false;
    /**
     * Set by prepare. It is null before the first prepare and after prepare(null), and the key
     * handlers drop events while it is null.
     */
    private CGGamePrepareObj   mCgGamePrepareObj;
    /**
     * Becomes true in innerInit after HTTP is configured. The gate in prepare, refreshConfig and
     * the other request methods needs it, and an init call made once it is set takes the re-init
     * path.
     */
    private boolean            mHasInnerInit       = false;
    private boolean            hasDoInit           = false;        //是否调用过init来初始化
    /**
     * Id passed to the JS core init and used as the listener id in sendInitSuccess; created on the
     * first init and regenerated only on the re-init path.
     */
    private String             mInitHandlerId      = "";
    /**
     * Forwarded to analytics init; every call into the private init in this class passes an empty
     * string.
     */
    private String             mPluginVersion;
    private Handler            mMainHandler;
    /**
     * Debug switches copied into JSRuntimeConfig when the QuickJS runtime is chosen; they keep
     * their false defaults, since no code in this class assigns them.
     */
    private boolean            jsRuntimeDebugType  = false;
    private boolean            readWlm             = false;
    private boolean            dumpLeaks           = false;
    boolean                    testJSRuntimeDowngrade = false;
    /**
     * Marker key written with value "1" into a CGInitObj's extendParams once that access key has
     * finished innerInit.
     */
    private final String       KEY_HAS_INITED = "initObjHasInited";
    /**
     * Cached by buildWebView, so every call after the first returns this same WebView.
     */
    private WebView            mWebView            = null;
    private String             mWebViewUrl         = "";
    /**
     * extendParams of the most recent init call; read for apiToken in initHttpAndAccs, jsLoadType
     * in buildWebView and the JS init payload in buildInitParam.
     */
    Map<String, String> mExtendParams;
    /**
     * Holder idiom: the JVM initialises this class on the first static accessor call, and class
     * initialisation guarantees the instance is built exactly once even with concurrent callers.
     */
    private static class InstanceHolder {
        static ACGGamePaaSService instance = new ACGGamePaaSService();
    }

    /**
     * Lifecycle entry points: init, plugin loading, pause and resume, prepare, start, stop, config
     * refresh and cluster switching. All of them work on the enclosing singleton's state.
     */
    public class ACGCoreManager {
        final ACGGamePaaSService service = ACGGamePaaSService.this;
        /**
         * Receives plugin install results from CGPluginManager; it is handed over when the first
         * init creates the plugin manager.
         */
        CGPluginManager.PluginCallback mPluginCallBack = new PluginInstallListener(this);

        /**
         * Starts ThreadPrefManager unless extendParams maps "threadFake" to "1" or the build flag
         * ENABLE_THREAD_CONTEXT is off. For example {"threadFake":"0"} or a missing map keep it
         * on. It runs on every init, including the chained ones.
         */
        private void initThreadPref(Context context, Map<String, String> extendParams) {
            boolean cgThreadEnable = true;
            if (extendParams != null) {
                String setting = extendParams.get("threadFake");
                if (!TextUtils.isEmpty(setting)) {
                    // this params must = "1" to disable CGThreadContext
                    if ("1".equals(setting)) {
                        cgThreadEnable = false;
                    }
                }
            }
            // Both conditions must hold; the log line below prints the same combined value.
            if (cgThreadEnable && BuildConfig.ENABLE_THREAD_CONTEXT) {
                ThreadPrefManager.getInstance().init(context);
            }
            Log.e(TAG, "initThreadPref CGThreadContext " + (cgThreadEnable && BuildConfig.ENABLE_THREAD_CONTEXT));
        }

        /**
         * 初始化SDK
         * @param context 上下文
         * @param accessKey 由 Paas SaaS 平台注册分配
         * @param accessSecret 由 Paas SaaS 平台注册分配
         * @return handlerId
         */
        public String init(Context context, String accessKey, String accessSecret) {
            // Single-key form with no extendParams, so the first call falls back to
            // CLUSTER_YUANJING and the WEBVIEW runtime.
            return init(context, accessKey, accessSecret, "", null);
        }

        /**
         * 初始化SDK
         * @param context 上下文
         * @param accessKey 由 Paas SaaS 平台注册分配
         * @param accessSecret 由 Paas SaaS 平台注册分配
         * @param extendParams 扩展参数, 具体参考 CGInitObj
         * @return handlerId
         */
        public String init(Context context, String accessKey, String accessSecret, Map<String, String> extendParams) {
            // Single-key form with extendParams; routes through the private init with an empty
            // plugin version.
            return init(context, accessKey, accessSecret, "", extendParams);
        }

        /**
         *
         * @param context 上下文
         * @param cgInitObjList 初始化参数列表，具体参考 CGInitObj
         * @return
         */
        public String init(Context context, List<CGInitObj> cgInitObjList) {
            // Stays empty on every path except a first valid list, so callers get "" when a list
            // was already stored or the argument is null, empty or starts with null.
            String handlerId = "";
            // A list was stored earlier, so instead of initialising again this reports state:
            // success when all keys are marked, a user plugin load when plugins are missing,
            // otherwise a not-finished warning.
            if (mCGInitObjList != null) {
                LogUtil.e(TAG, "mCGInitObjList != null");
                //all inited
                if (isAllInitObjInited()) {
                    // Passes the fixed id "-200" as the extra argument of the success event, since
                    // no new init was started.
                    sendInitSuccess("-200");
                } else if (!isAllPluginReady()) {
                    loadUnReadyPlugin("type_user");
                } else {
                    sendInitNotFinish("");
                }
                return handlerId;
            }
            // The first entry must be non-null. It starts the chain, and innerInit calls
            // initNextObj to start each remaining entry.
            if (cgInitObjList != null && cgInitObjList.size() > 0 && cgInitObjList.get(0) != null) {
                mCGInitObjList = cgInitObjList;
                // Uses the first entry's keys and extendParams for the whole first-time setup,
                // including cluster and JS runtime choice.
                handlerId = init(context, mCGInitObjList.get(0).accessKey, mCGInitObjList.get(0).accessSecret, "", mCGInitObjList.get(0).extendParams);
                return handlerId;
            }
            LogUtil.e(TAG, "cgInitObjList == null" + (cgInitObjList == null));
            return handlerId;
        }

        private String init(Context context, String accessKey, String accessSecret, String pluginVersion, Map<String, String> extendParams) {
            // Runs on every init, including the chained ones from initNextObj.
            initThreadPref(context, extendParams);
            // The main-thread handler is created once and is later used by stop to run the gamepad
            // reset on the main looper.
            if (mMainHandler == null) {
                mMainHandler = new Handler(Looper.getMainLooper());
            }
            // Kept across calls so that listeners see one id for the whole init sequence, unless
            // the re-init path below replaces it.
            if (TextUtils.isEmpty(mInitHandlerId)) {
                mInitHandlerId = CommonUtils.getTimeStampFormatTimeString();
            }
            mPluginVersion = pluginVersion;

            // Replaced on every call, so the apiToken and jsLoadType read later come from the
            // latest init.
            mExtendParams = extendParams;
            // First call only: configure cluster and JS runtime, register the base services and
            // create the plugin manager. Every later call takes the else branch.
            if (!hasDoInit) {
                try {
                    // Gives UTDevice a per-install UUID kept in preferences. Any Throwable is
                    // caught, so an older utdid library only produces a log line.
                    UTDevice.setExtendFactor(getUUIDForUtdid(context));
                } catch (Throwable e) {
                    Log.e(TAG, "请更新utdid版本到2.5.2及以上");
                }

                if (extendParams != null) {
                    for (Map.Entry<String, String> entry : extendParams.entrySet()) {
                        // the api token is a secret and is not written to the log
                        LogUtil.e(TAG, "entry.getKey():" + entry.getKey() + "  entry.getValue():"
                                + ("apiToken".equals(entry.getKey()) ? "***" : entry.getValue()));
                    }
                    // An absent or unrecognised cluster value falls back to CLUSTER_YUANJING, so
                    // CGConfig always holds a cluster type after the first init. initHttpAndAccs
                    // and sendInitNotFinish rely on that.
                    if (extendParams.containsKey(CGServiceClusterType.getServiceCulsterKey())) {
                        String clusterTypeStr = extendParams.get(CGServiceClusterType.getServiceCulsterKey());
                        if (CGServiceClusterType.CLUSTER_ACG.getDesc().equals(clusterTypeStr)) {
                            CGConfig.getInstance().setServiceClusterType(CGServiceClusterType.CLUSTER_ACG);
                        } else if (CGServiceClusterType.CLUSTER_YUANJING.getDesc().equals(clusterTypeStr)) {
                            CGConfig.getInstance().setServiceClusterType(CGServiceClusterType.CLUSTER_YUANJING);
                        } else {
                            //默认 云境
                            CGConfig.getInstance().setServiceClusterType(CGServiceClusterType.CLUSTER_YUANJING);
                        }
                    } else {
                        //默认 云境
                        CGConfig.getInstance().setServiceClusterType(CGServiceClusterType.CLUSTER_YUANJING);
                    }

                    // Same fallback for the JS runtime: only the exact QUICKJS description selects
                    // QuickJS, and anything else gives WEBVIEW.
                    if (extendParams.containsKey(CGJSRuntimeType.getJSRuntimeKey())) {
                        String JSRuntimeTypeStr = extendParams.get(CGJSRuntimeType.getJSRuntimeKey());
                        if (CGJSRuntimeType.QUICKJS.getDesc().equals(JSRuntimeTypeStr)) {
                            CGConfig.getInstance().setJSRuntimeType(CGJSRuntimeType.QUICKJS);
                        } else if (CGJSRuntimeType.WEBVIEW.getDesc().equals(JSRuntimeTypeStr)) {
                            CGConfig.getInstance().setJSRuntimeType(CGJSRuntimeType.WEBVIEW);
                        } else {
                            //default webview
                            CGConfig.getInstance().setJSRuntimeType(CGJSRuntimeType.WEBVIEW);
                        }
                    } else {    //default webview
                        CGConfig.getInstance().setJSRuntimeType(CGJSRuntimeType.WEBVIEW);
                    }
                } else {
                    //默认webview
                    CGConfig.getInstance().setJSRuntimeType(CGJSRuntimeType.WEBVIEW);
                    CGConfig.getInstance().setServiceClusterType(CGServiceClusterType.CLUSTER_YUANJING);
                }
                LogUtil.e("ServiceClusterType", CGConfig.getInstance().getServiceClusterType().getDesc());
                hasDoInit = true;
                // Stored before initAnalyticsService, which reads mContext rather than taking it
                // as a parameter.
                mContext = context;
                mAccessKey = accessKey;
                mAccessSecret = accessSecret;

                LogUtil.e("ACGGamePaasService", "begin init");
                // Analytics starts before the base services are registered, so its init does not
                // go through them.
                initAnalyticsService(mAccessKey);
                Log.e("ACGGamePaasService", "begin registerService");
                // Registers base implementations in the shared registry. Later lookups of these
                // protocols anywhere in the SDK receive these objects.
                CloudGameService.registerService(CGUTProtocol.class, new UTProtocolImpl());
                CloudGameService.registerService(CGPaasUTProtocol.class, new PaasUTProtocolImpl());
                CloudGameService.registerService(CGLogProtocol.class, new LogProtocolImpl());
                CloudGameService.registerService(CGSwitchConfigProtocol.class, SwitchConfigImpl.getInstance());
                CloudGameService.registerService(CGGameEventReportProtocol.class, new CGGameEventReportAdapter());
                CloudGameService.registerService(CGReportExtraInfoProtocol.class, new ReportExtraInfoImpl());
                LogUtil.e("ACGGamePaasService", "beginLoadPlugin " + CommonUtils.getPluginDir(context));
                // Creating the plugin manager is what makes validPluginManager and
                // isAllPluginReady give real answers. Before this line, every gated call only logs
                // that init was not called.
                mCGPluginManager = CGPluginManager.getInstance(context, mPluginCallBack, mInitHandlerId);
                CloudGameService.registerService(CGPluginManagerProtocol.class, mCGPluginManager);

                // In preload builds, also checks for JS updates with the stored context.
                if (BuildConfig.ENABLE_PRELOAD) {
                    Log.e("ACGGamePaasService", "begin update JS");
                    JsUpdater.checkUpdate(mContext);
                }
            } else {
                // Later calls only replace context and credentials here; what else happens depends
                // on whether innerInit has already completed.
                mContext = context;
                mAccessKey = accessKey;
                mAccessSecret = accessSecret;
                // Re-init path: applies the new key and cluster, takes a fresh handler id and
                // reruns the JS core init with CoreConfigInitCallBack instead of
                // ConfigInitCallBack.
                if (mHasInnerInit) {
                    String clusterTypeStr = extendParams != null ? extendParams.get(CGServiceClusterType.getServiceCulsterKey()) : null;
                    // A null cluster string skips the cluster switch inside changeEnvByParams,
                    // while credentials still update when both are non-empty.
                    changeEnvByParams(accessKey, accessSecret, clusterTypeStr);
                    //reInit
                    mInitHandlerId = CommonUtils.getTimeStampFormatTimeString();
                    CGJSCoreProtocol cgJSCoreProtocol = CloudGameService.getService(CGJSCoreProtocol.class);
                    if (cgJSCoreProtocol != null) {
                        cgJSCoreProtocol.init(mInitHandlerId, buildInitParam(), new CoreConfigInitCallBack(this));
                    }
                } else {
                    // innerInit has not run yet. If plugins are still missing, the cluster is
                    // picked again and analytics and plugin loading restart; with all plugins
                    // ready, nothing more happens here.
                    if (!isAllPluginReady()) {
                        String serviceClusterType;
                        if (extendParams != null) {
                            // String.valueOf turns a missing key into the text "null", which
                            // matches neither cluster, so the cluster type set earlier stays.
                            serviceClusterType = String.valueOf(extendParams.get(CGServiceClusterType.getServiceCulsterKey()));
                        } else {
                            serviceClusterType = CGServiceClusterType.CLUSTER_YUANJING.getDesc();
                        }
                        if (serviceClusterType.equals(CGServiceClusterType.CLUSTER_YUANJING.getDesc())) {
                            CGConfig.getInstance().setServiceClusterType(CGServiceClusterType.CLUSTER_YUANJING);
                        } else if (serviceClusterType.equals(CGServiceClusterType.CLUSTER_ACG.getDesc())) {
                            CGConfig.getInstance().setServiceClusterType(CGServiceClusterType.CLUSTER_ACG);
                        }
                        // Analytics is re-initialised with the key just stored in mAccessKey.
                        initAnalyticsService(mAccessKey);
                        loadUnReadyPlugin("type_user");
                    }

                }
            }
            // Same id as earlier calls unless the re-init path regenerated it.
            return mInitHandlerId;
        }

        /**
         * Reads the UUID saved under UUID_FOR_UTDID and creates and saves a random one on first
         * use, so the value is stable for the install.
         */
        private String getUUIDForUtdid(Context context) {
            String uuid = PrefUtils.getPreference(context, "UUID_FOR_UTDID");
            if (TextUtils.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString();
                PrefUtils.savePreference(context, "UUID_FOR_UTDID", uuid);
            }
            return uuid;
        }

        /**
         * 加载plugin,内部已经默认加载，外部不需要再调用
         */
        @Deprecated
        public void loadPlugin() {
            // Nothing to do when plugins are ready; otherwise loads the "type_user" set, which
            // loadUnReadyPlugin skips if init never ran.
            if (isAllPluginReady()) {
                return;
            }
            loadUnReadyPlugin("type_user");
        }

        @Deprecated
        public boolean isMobilePluginReady() {
            // True only when the plugin manager exists, all plugins are ready and the mobile
            // plugin reports ready.
            if (validPluginManager() && getCGPluginManager().isAllPluginReady() && getCGPluginManager().isMobilePluginReady()) {
                return true;
            }
            return false;
        }

        public void initDisplayInfo(Activity activity) {
        }

        /**
         * The game core pause is skipped when no core is registered, but ThreadPrefManager is
         * paused in every case.
         */
        public void pause() {
            CGGameCoreProtocol gameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
            if (gameCoreProtocol != null) {
                gameCoreProtocol.pause();
            }
            ThreadPrefManager.getInstance().pause();
        }

        /**
         * Mirrors pause: the core resumes only when registered, and ThreadPrefManager always
         * resumes.
         */
        public void resume() {
            CGGameCoreProtocol gameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
            if (gameCoreProtocol != null) {
                gameCoreProtocol.resume();
            }
            ThreadPrefManager.getInstance().resume();
        }

        /**
         * 准备视频传输、获取游戏参数、为开始游戏作准备工作
         *
         * @return handlerId
         */
        public String prepare(CGGamePrepareObj cgGamePrepareObj) {
            // A fresh timestamp id unless extraParams carries saasHandlerId, which lets the
            // caller's id flow through. extraParams is dereferenced, so a non-null prepare object
            // needs a non-null map.
            String handlerId = CommonUtils.getTimeStampFormatTimeString();
            if (cgGamePrepareObj != null && cgGamePrepareObj.extraParams.containsKey("saasHandlerId")) {
                handlerId = (String) cgGamePrepareObj.extraParams.get("saasHandlerId");
            }
            if (isAllPluginReady()) {
                // Gate shared with the other request methods: innerInit must have run, and in
                // multi-key mode every key must be marked inited.
                if (mHasInnerInit && (mCGInitObjList == null || isAllInitObjInited())) {
                    // Loads the "type_start" plugin set before the session is prepared.
                    loadUnReadyPlugin("type_start");
                    mCgGamePrepareObj = cgGamePrepareObj;

                    // prepare(null), which stopPreparing uses, stops the core with this handler
                    // id. mCgGamePrepareObj is now null, so key events are dropped afterwards.
                    if (mCgGamePrepareObj == null) {
                        CGGameCoreProtocol cgGameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
                        if (cgGameCoreProtocol != null) {
                            cgGameCoreProtocol.stop(handlerId);
                        }
                        return handlerId;
                    }
                    // chainId is removed from extraParams so that prepareAction's putAll does not
                    // forward it to the game core. Without one, putChainId("10") runs without an
                    // explicit id.
                    if (cgGamePrepareObj.extraParams.containsKey("chainId")) {
                        String chainId = (String) cgGamePrepareObj.extraParams.remove("chainId");
                        BaseCGAnalyticsService.getInstance().putChainId("10",
                                chainId);
                    } else {
                        BaseCGAnalyticsService.getInstance().putChainId("10");
                    }
                    // Puts game_stage 1 and the user id into the report extras under the "10" key
                    // before the core is asked to prepare.
                    CGGameEventUtil.putCGReportExtraInfo("10",
                            "game_stage", 1);
                    BaseCGAnalyticsService.getInstance().setGameId(mCgGamePrepareObj.mixGameId);
                    CGGameEventUtil.putCGReportExtraInfo("10", "userId", cgGamePrepareObj.userId);
                    // appBindSuccess is always true on this path, so the core receives
                    // bindAppSuccess=true.
                    prepareAction(handlerId, cgGamePrepareObj, true);
                } else {
                    // Plugins are ready but init is incomplete; no plugin load is started, and
                    // only the warning goes out.
                    sendInitNotFinish(handlerId);
                }

            } else {
                //远程插件未初始化成功
                sendPluginLoadingEventAndLoad();
                // sendPluginLoadingEventAndLoad has already started loading the "type_start" set
                // and the init timeout; the caller is still told init is not finished.
                sendInitNotFinish(handlerId);
            }
            return handlerId;
        }

        /**
         *  停止视频传输、重置所有的状态
         * @return
         */
        public String stop() {
            // Stops without ending the game session.
            return stop(false);
        }

        /**
         * 停止视频传输、重置所有的状态
         *
         * @param stopGameSession 停止gamesession
         * @return
         */
        public String stop(boolean stopGameSession) {
            // A new timestamp id each call; it is passed to the core stop and returned.
            String handlerId = CommonUtils.getTimeStampFormatTimeString();
            // Destroys the plugin manager when the first init has created one.
            if (validPluginManager()) {
                getCGPluginManager().destroy();
            }

            // Resets the default gamepad index to -1, which makes the default key and motion
            // handlers drop events until a new index is set.
            getControllerManager().setDefaultGamepadIndex(-1);
            CGGameCoreProtocol cgGameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.stop(handlerId, stopGameSession);
            }
            final CGGamePadProtocol cgGamePadProtocol = CloudGameService.getService(CGGamePadProtocol.class);
            if (cgGamePadProtocol != null) {
                // The gamepad reset runs on the main looper: it is posted when called from another
                // thread and runs directly on the main thread. If mMainHandler is still null
                // because init never ran, it runs on the calling thread.
                if (!(Looper.getMainLooper() == Looper.myLooper()) && mMainHandler != null) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cgGamePadProtocol.reset();
                        }
                    });
                } else {
                    cgGamePadProtocol.reset();
                }
            }
            return handlerId;
        }

        /**
         * 更新配置
         *
         * @param params key 支持 appKey, appSecret, apiToken
         * @return handlerId
         */
        public String refreshConfig(Map<String, Object> params) {
            // params must be non-null; the keys read are appKey, appSecret and apiToken, and the
            // others are forwarded to the core.
            String handlerId = CommonUtils.getTimeStampFormatTimeString();
            if (isAllPluginReady()) {
                if (mHasInnerInit && (mCGInitObjList == null || isAllInitObjInited())) {
                    Object appKeyValue = params.get("appKey");
                    Object appSecretValue = params.get("appSecret");
                    Object apiToken = params.get("apiToken");
                    // The account change applies only when both appKey and appSecret are non-null
                    // and non-empty as text. A key without a secret is skipped here but still
                    // reaches the HTTP layer below.
                    if (appKeyValue != null && (!TextUtils.isEmpty(String.valueOf(appKeyValue))) && appSecretValue != null && (!TextUtils.isEmpty(String.valueOf(appSecretValue)))) {
                        //账号参数变更
                        CGAppContextProtocol cgAppContextProtocol = CloudGameService.getService(CGAppContextProtocol.class);
                        if (cgAppContextProtocol != null) {
                            cgAppContextProtocol.setAppContext(String.valueOf(appKeyValue), String.valueOf(appSecretValue));
                        }

                        CGPaaSListenerProtocol listenerProtocol = CloudGameService.getService(CGPaaSListenerProtocol.class);
                        if (listenerProtocol != null) {
                            listenerProtocol.refreshCurrentAppKey(String.valueOf(appKeyValue));
                        }
                    }
                    CGGameCoreProtocol cgGameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
                    if (cgGameCoreProtocol != null) {
                        Map<String, Object> refreshParams = new HashMap<>();
                        // Copies every entry except null keys, appSecret and apiToken, so the
                        // secret and token reach only the app context and HTTP protocol. For
                        // {appKey:"k", appSecret:"s", x:1} the core gets {appKey:"k", x:1}.
                        for (Map.Entry<String, Object> entry : params.entrySet()) {
                            if (entry.getKey() == null || "appSecret".equals(entry.getKey()) || "apiToken".equals(entry.getKey())) {
                                continue;
                            }
                            refreshParams.put(entry.getKey(), entry.getValue());
                        }
                        cgGameCoreProtocol.refreshConfig(refreshParams, handlerId);
                    }
                    CGHttpRequestProtocol cgHttpRequestProtocol = CloudGameService.getService(CGHttpRequestProtocol.class);
                    if (cgHttpRequestProtocol != null) {
                        // Missing values become empty strings rather than the text "null".
                        cgHttpRequestProtocol.updateHttpInfo(mContext, appKeyValue == null ? "" : String.valueOf(appKeyValue),
                            appSecretValue == null ? "" : String.valueOf(appSecretValue),
                            apiToken == null ? "" : String.valueOf(apiToken));
                    }
                } else {
                    sendInitNotFinish(handlerId);
                }
            } else {
                //远程插件未初始化成功
                sendPluginLoadingEventAndLoad();
                sendInitNotFinish(handlerId);
            }

            return handlerId;
        }

        /**
         * No init gate here: it forwards straight to the game core with a new handler id and does
         * nothing if the core is not registered.
         */
        public String start(Context remoteContext, FrameLayout containerLayout) {
            String handlerId = CommonUtils.getTimeStampFormatTimeString();
            CGGameCoreProtocol cgGameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.start(remoteContext, handlerId, containerLayout);
            }

            return handlerId;
        }

        /**
         * Records userId in the report extras before asking the core to stop; both steps happen
         * only when the core is registered.
         */
        public String stop(String source, String userId, String stopMsg) {
            String handlerId = CommonUtils.getTimeStampFormatTimeString();
            CGGameCoreProtocol cgGameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                CGGameEventUtil.putCGReportExtraInfo("10", "userId", userId);
                cgGameCoreProtocol.stop(handlerId, source, userId, stopMsg);
            }
            return handlerId;
        }

        /**
         * Returns an empty string when the game core is absent.
         */
        public String getBizDataForServer() {
            CGGameCoreProtocol cgGameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
            if (cgGameCoreProtocol == null) {
                return "";
            }
            return cgGameCoreProtocol.getBizDataForServer();
        }

        /**
         * 清除集群类型记录
         * @return
         */
        public String clearUpClusterType() {
            // Clears the listener's current app key to "" and asks the core to drop its cluster
            // record, behind the usual init gate.
            String handlerId = CommonUtils.getTimeStampFormatTimeString();
            if (isAllPluginReady()) {
                if (mHasInnerInit && (mCGInitObjList == null || isAllInitObjInited())) {
                    CGPaaSListenerProtocol listenerProtocol = CloudGameService.getService(CGPaaSListenerProtocol.class);
                    if (listenerProtocol != null) {
                        listenerProtocol.refreshCurrentAppKey("");
                    }
                    CGGameCoreProtocol cgGameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
                    if (cgGameCoreProtocol != null) {
                        cgGameCoreProtocol.clearUpClusterType(handlerId);
                    }

                } else {
                    sendInitNotFinish(handlerId);
                }
            } else {
                //远程插件未初始化成功
                sendPluginLoadingEventAndLoad();
                sendInitNotFinish(handlerId);
            }
            return handlerId;
        }

        /**
         * 切换集群类型
         * @param newAppKey appKey和appSecret
         * @param newAppSecret
         * @param apiToken 新集群提供的apiToken
         * @param clusterType 通过CGServiceClusterType.getServiceCulsterKey()设置新集群类型
         * @return
         */
        public String switchClusterType(String newAppKey, String newAppSecret, String apiToken, String clusterType) {
            // Applies the new credentials and cluster locally, then tells the core only appKey and
            // cluster type; the secret and token go to the HTTP layer.
            String handlerId = CommonUtils.getTimeStampFormatTimeString();
            if (isAllPluginReady()) {
                if (mHasInnerInit && (mCGInitObjList == null || isAllInitObjInited())) {
                    // Runs first because changeInstanceByCluster may register a different HTTP
                    // implementation for the new cluster.
                    changeEnvByParams(newAppKey, newAppSecret, clusterType);
                    CGGameCoreProtocol cgGameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
                    if (cgGameCoreProtocol != null) {
                        Map<String, Object> switchParams = new HashMap<>();
                        switchParams.put("appKey", newAppKey);
                        switchParams.put(CGServiceClusterType.getServiceCulsterKey(), clusterType);
                        cgGameCoreProtocol.switchClusterType(switchParams, handlerId);
                    }
                    // Looked up after changeEnvByParams so that updateHttpInfo reaches the
                    // implementation registered for the new cluster.
                    CGHttpRequestProtocol cgHttpRequestProtocol = CloudGameService.getService(CGHttpRequestProtocol.class);
                    if (cgHttpRequestProtocol != null) {
                        cgHttpRequestProtocol.updateHttpInfo(mContext, newAppKey == null ? "" : newAppKey,
                            newAppSecret == null ? "" : newAppSecret,
                            apiToken == null ? "" : apiToken);
                    }

                } else {
                    sendInitNotFinish(handlerId);
                }
            } else {
                //远程插件未初始化成功
                sendPluginLoadingEventAndLoad();
                sendInitNotFinish(handlerId);
            }
            return handlerId;
        }

        /**
         * Starts the JS core init with the stored handler id, the payload from buildInitParam and
         * ConfigInitCallBack. Nothing happens if the JS core is not registered.
         */
        final void callJSInit() {
            CGJSCoreProtocol cgJSCoreProtocol = CloudGameService.getService(CGJSCoreProtocol.class);
            if (cgJSCoreProtocol != null) {
                LogUtil.e(TAG, "cgJSCoreProtocol init");
                cgJSCoreProtocol.init(mInitHandlerId, buildInitParam(), new ConfigInitCallBack(this));
            }
        }
    }

    ;

    /**
     * Region requests behind the same init gate as prepare; both overloads set analytics chain
     * "20" before asking the core.
     */
    public class ACGRegionManager {
        /**
         * Same as requestRegionList(data, false).
         */
        public String requestRegionList(String data) {
            String handlerId = CommonUtils.getTimeStampFormatTimeString();
            if (isAllPluginReady()) {
                if (mHasInnerInit && (mCGInitObjList == null || isAllInitObjInited())) {
                    BaseCGAnalyticsService.getInstance().putChainId("20");
                    CGGameCoreProtocol cgGameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
                    if (cgGameCoreProtocol != null) {
                        cgGameCoreProtocol.requestRegionList(handlerId, data, false);
                    }
                } else {
                    sendInitNotFinish(handlerId);
                }
            } else {
                //远程插件未初始化成功
                sendPluginLoadingEventAndLoad();
                sendInitNotFinish(handlerId);
            }
            return handlerId;
        }

        /**
         * 主动请求区域列表
         *
         * @param data
         * @param forceRequest 重新获取区域列表，即使是已经获取了的
         * @return
         */
        public String requestRegionList(String data, boolean forceRequest) {
            String handlerId = CommonUtils.getTimeStampFormatTimeString();
            if (isAllPluginReady()) {
                if (mHasInnerInit && (mCGInitObjList == null || isAllInitObjInited())) {
                    BaseCGAnalyticsService.getInstance().putChainId("20");
                    CGGameCoreProtocol cgGameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
                    if (cgGameCoreProtocol != null) {
                        cgGameCoreProtocol.requestRegionList(handlerId, data, forceRequest);
                    }
                } else {
                    sendInitNotFinish(handlerId);
                }
            } else {
                //远程插件未初始化成功
                sendPluginLoadingEventAndLoad();
                sendInitNotFinish(handlerId);
            }
            return handlerId;
        }

        /**
         * Returns an empty string when game info is not registered.
         */
        public String getCurrentRegion() {
            CGGameInfoProtocol cgGameInfoProtocol = CloudGameService.getService(CGGameInfoProtocol.class);
            if (cgGameInfoProtocol != null) {
                return cgGameInfoProtocol.getRegionCode();
            }
            return "";
        }
    }

    ;

    /**
     * Routes input to the game core, gamepad and keyboard-mouse services, using per-HID switches
     * kept by the game core and the default player index of the outer instance.
     */
    public class ACGControllerManager {
        /**
         * Stored even when the gamepad service is absent, so input routing uses it either way; -1
         * turns default dispatch off.
         */
        public void setDefaultGamepadIndex(int playerIndex) {
            mPlayerIndex = playerIndex;
            CGGamePadProtocol cgGamePadProtocol = CloudGameService.getService(CGGamePadProtocol.class);
            if (cgGamePadProtocol != null) {
                cgGamePadProtocol.setPlayerIdx(mPlayerIndex);
            }
        }

        /**
         * Returns false when the core is absent; otherwise the core decides.
         */
        public boolean setHidConfig(String hidName, boolean enable) {
            CGGameCoreProtocol cgGameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                return cgGameCoreProtocol.setHidConfig(hidName, enable);
            }
            return false;
        }

        /**
         * Copies the game's pad data for playerIdx from game info into the gamepad service. Both
         * services are needed, otherwise nothing happens.
         */
        public void setControllerData(int playerIdx) {
            CGGamePadProtocol cgGamePadProtocol = CloudGameService.getService(CGGamePadProtocol.class);
            if (cgGamePadProtocol != null) {
                CGGameInfoProtocol cgGameInfoProtocol = CloudGameService.getService(CGGameInfoProtocol.class);
                if (cgGameInfoProtocol == null) {
                    return;
                }
                String currentController = cgGameInfoProtocol.getGamePadData(playerIdx);
                cgGamePadProtocol.setKeyBoardData(currentController);
            }
        }

        public String getCurrentControllerList() {
            CGGameInfoProtocol cgGameInfoProtocol = CloudGameService.getService(CGGameInfoProtocol.class);
            if (cgGameInfoProtocol != null) {
                return cgGameInfoProtocol.getCurrentControllerList();
            }
            return "";
        }

        public String getKeyLayoutInfo() {
            CGGamePadProtocol cgGamePadProtocol = CloudGameService.getService(CGGamePadProtocol.class);
            if (cgGamePadProtocol != null) {
                return cgGamePadProtocol.getKeyLayoutInfo();
            }
            return "";
        }

        /**
         * False when the core is absent, which turns off every HID branch in the dispatchers
         * below.
         */
        public boolean getHidConfig(String hidName) {
            CGGameCoreProtocol cgGameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                return cgGameCoreProtocol.getHidConfig(hidName);
            }
            return false;
        }

        @Deprecated
        public void releaseControllerView() {
            // Resets the gamepad on the calling thread, unlike stop, which moves the reset to the
            // main looper.
            CGGamePadProtocol cgGamePadProtocol = CloudGameService.getService(CGGamePadProtocol.class);
            if (cgGamePadProtocol != null) {
                cgGamePadProtocol.reset();
            }
        }

        /**
         * 获取针对带融合虚拟控制器应用开放的view
         *
         * @return
         */
        public View getControllerView() {
            // Returns null when the gamepad service is absent, so callers must check before adding
            // the view.
            CGGamePadProtocol cgGamePadProtocol = CloudGameService.getService(CGGamePadProtocol.class);
            if (cgGamePadProtocol != null) {
                return cgGamePadProtocol.getGamePadView();
            }
            return null;
        }

        /**
         * 将输入事件分发给控制器：鼠标事件分发给键鼠，否则分发给物理手柄
         *
         * @param event
         */
        public void defaultGenericMotionEvent(MotionEvent event) {
            // Mouse takes priority: an event goes to the keyboard-mouse service when the mouse HID
            // is on and that service says it comes from a mouse. Otherwise it goes to the physical
            // gamepad for mPlayerIndex if that HID is on, and with neither on it is dropped.
            if (event == null) {
                return;
            }
            if (mPlayerIndex == -1) {
                return;
            }
            CGKeyboardMouseServerProtocol cgKeyboardMouseServerProtocol = CloudGameService.getService(CGKeyboardMouseServerProtocol.class);
            if (cgKeyboardMouseServerProtocol != null && getHidConfig(CGHid.HID_MOUSE.getDesc()) && cgKeyboardMouseServerProtocol.isMousePid(event)) {
                cgKeyboardMouseServerProtocol.dispatchGenericMotionEventMouse(event);
                LogUtil.e(TAG, "defaultGenericMotionEvent  KeyboardMouse : " + event.toString());
            } else if (getHidConfig(CGHid.HID_PHYSICAL.getDesc())) {
                CGGamePadServerProtocol cgGamePadServerProtocol = CloudGameService.getService(CGGamePadServerProtocol.class);
                if (cgGamePadServerProtocol != null) {
                    cgGamePadServerProtocol.dispatchGenericMotionEventGP(event, mPlayerIndex, CGHid.HID_PHYSICAL.getDesc());
                    LogUtil.e(TAG, "defaultGenericMotionEvent  GamePad : " + event.toString());
                }
            }
        }

        /**
         * PaasSDK 主动分发键盘按下
         *
         * @param keyCode
         * @param event   KeyEvent
         */
        public void defaultKeyDown(int keyCode, KeyEvent event) {
            // Dropped before the first prepare, after prepare(null), and while no player index is
            // set.
            if (mCgGamePrepareObj == null) {
                return;
            }
            if (mPlayerIndex == -1) {
                return;
            }
            // Gamepad branch: physical HID on, a gamepad button or d-pad code, and a device name
            // without "keyboard". Since && binds tighter than ||, the other branch is (keyboard
            // HID and keyboard range) or mouse HID, so with the mouse HID on every other key goes
            // to the keyboard. Example: d-pad up (19) from a keyboard-named device skips the first
            // branch and, with the keyboard HID on, reaches the keyboard.
            if (getHidConfig(CGHid.HID_PHYSICAL.getDesc()) && isGamePadKeyCodeRange(keyCode) && !isKeyboardDevice(event)) {
                CGGamePadServerProtocol cgGamePadServerProtocol = CloudGameService.getService(CGGamePadServerProtocol.class);
                if (cgGamePadServerProtocol != null) {
                    cgGamePadServerProtocol.dispatchKeyEventGP(event, mPlayerIndex, CGHid.HID_PHYSICAL.getDesc());
                    LogUtil.e(TAG, "defaultKeyDown  GamePad : " + event.toString());
                }
            } else if (getHidConfig(CGHid.HID_KEYBOARD.getDesc()) && isKeyboardCodeRange(keyCode) || getHidConfig(CGHid.HID_MOUSE.getDesc())) {
                CGKeyboardMouseServerProtocol cgKeyboardMouseServerProtocol = CloudGameService.getService(CGKeyboardMouseServerProtocol.class);
                if (cgKeyboardMouseServerProtocol != null) {
                    cgKeyboardMouseServerProtocol.dispatchKeyEventKeyboard(event);
                    LogUtil.e(TAG, "defaultKeyDown  KeyboardMouse : " + event.toString());
                }
            }
        }

        /**
         * PaasSDK 主动分发键盘抬起
         *
         * @param keyCode
         * @param event   KeyEvent
         */
        public void defaultKeyUp(int keyCode, KeyEvent event) {
            // Same guards as defaultKeyDown, so a release is dropped in exactly the states where a
            // press would be.
            if (mCgGamePrepareObj == null) {
                return;
            }
            if (mPlayerIndex == -1) {
                return;
            }
            // Same routing as defaultKeyDown, so a release reaches the same service as its press
            // as long as the HID switches and player index do not change in between.
            if (getHidConfig(CGHid.HID_PHYSICAL.getDesc()) && isGamePadKeyCodeRange(keyCode) && !isKeyboardDevice(event)) {
                CGGamePadServerProtocol cgGamePadServerProtocol = CloudGameService.getService(CGGamePadServerProtocol.class);
                if (cgGamePadServerProtocol != null) {
                    cgGamePadServerProtocol.dispatchKeyEventGP(event, mPlayerIndex, CGHid.HID_PHYSICAL.getDesc());
                    LogUtil.e(TAG, "defaultKeyUp  GamePad : " + event.toString());
                }
            } else if (getHidConfig(CGHid.HID_KEYBOARD.getDesc()) && isKeyboardCodeRange(keyCode) || getHidConfig(CGHid.HID_MOUSE.getDesc())) {
                CGKeyboardMouseServerProtocol cgKeyboardMouseServerProtocol = CloudGameService.getService(CGKeyboardMouseServerProtocol.class);
                if (cgKeyboardMouseServerProtocol != null) {
                    cgKeyboardMouseServerProtocol.dispatchKeyEventKeyboard(event);
                    LogUtil.e(TAG, "defaultKeyUp  KeyboardMouse : " + event.toString());
                }
            }
        }

        /**
         * 将触屏事件分发给hid
         *
         * @param event
         */
        public void defaultTouchEvent(MotionEvent event) {
            // Unlike the key and motion handlers, this checks neither mPlayerIndex nor the prepare
            // object. Mouse-classified touches go to the keyboard-mouse service, and other touches
            // go to the core when the touch HID is on.
            CGKeyboardMouseServerProtocol cgKeyboardMouseServerProtocol = CloudGameService.getService(CGKeyboardMouseServerProtocol.class);
            if (cgKeyboardMouseServerProtocol != null && getHidConfig(CGHid.HID_MOUSE.getDesc()) && cgKeyboardMouseServerProtocol.isMousePid(event)) {
                cgKeyboardMouseServerProtocol.defaultTouchEventMouse(event);
                LogUtil.e(TAG, "defaultTouchEvent  KeyboardMouse : " + event.toString());
            } else if (getHidConfig(CGHid.HID_TOUCH.getDesc())) {
                CGGameCoreProtocol cgGameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
                if (cgGameCoreProtocol != null) {
                    cgGameCoreProtocol.defaultTouchEvent(event);
                    LogUtil.e(TAG, "defaultTouchEvent  GameCore : " + event.toString());
                }
            }
        }

        /**
         * 将自定义鼠标事件分发给hid
         *
         * @param event
         */
        public void customMouseEvent(CGMouseEventObj event) {
            if (event != null) {
                // The timestamp is overwritten with uptimeMillis, the time base Android input
                // events use, so any value set by the caller is lost.
                event.eventTimestamp = SystemClock.uptimeMillis();
                CGGameCoreProtocol cgGameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
                if (cgGameCoreProtocol != null) {
                    cgGameCoreProtocol.customMouseEvent(event);
                }
            }
        }

        /**
         * 将自定义键盘事件分发给hid
         *
         * @param event
         */
        public void customKeyboardEvent(CGKeyboardEventObj event) {
            if (event != null) {
                // Stamped with uptimeMillis as well, overwriting the caller's value, before the
                // core receives it.
                event.eventTimestamp = SystemClock.uptimeMillis();
                CGGameCoreProtocol cgGameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
                if (cgGameCoreProtocol != null) {
                    cgGameCoreProtocol.customKeyboardEvent(event);
                }
            }
        }

        /**
         * 将自定义手柄事件分发给hid
         *
         * @param event
         */
        public void customGamepadEvent(CGCustomGamepadEventObj event) {
            if (event != null) {
                // Also marks the source as "custom", replacing any caller value, before stamping
                // the time.
                event.source = "custom";
                event.eventTimestamp = SystemClock.uptimeMillis();
                CGGameCoreProtocol cgGameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
                if (cgGameCoreProtocol != null) {
                    cgGameCoreProtocol.customGamepadEvent(event);
                }
            }
        }

        public void setMouseSensitivity(float sensitivity) {
            // Rounds to one decimal with US symbols, so the text always uses '.' and parses back,
            // then clamps to 0.1..2.0. Examples: 1.26 becomes 1.3; 0.04 becomes 0.0 and then 0.1;
            // 3.5 becomes 2.0.
            sensitivity = Float.parseFloat(new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US)).format(sensitivity));
            if (sensitivity < 0.1) {
                sensitivity = 0.1f;
            }
            if (sensitivity > 2.0) {
                sensitivity = 2.0f;
            }
            // The clamped value reaches the ISV protocol only when it is registered; otherwise the
            // call has no effect.
            CGISVProtocol cgisvProtocol = CloudGameService.getService(CGISVProtocol.class);
            if (cgisvProtocol != null) {
                cgisvProtocol.setMouseSensitivity(sensitivity);
            }

        }

        /**
         * register webViewImageLoader
         *
         * @param webViewImageLoader
         * @return
         */
        public void registerControllerImageLoader(CGImageLoaderProtocol webViewImageLoader) {
            // Registers the loader in CloudGameService under CGImageLoaderProtocol; no other check
            // is made.
            CloudGameService.registerService(CGImageLoaderProtocol.class, webViewImageLoader);
        }

        /**
         * Case-insensitive name check. A device id unknown to InputDevice, for which getDevice
         * returns null, or a device without a name counts as not a keyboard.
         */
        private boolean isKeyboardDevice(KeyEvent keyEvent) {
            // 设备名包含 keyboard 时视为键盘设备
            InputDevice keyInputDevice = InputDevice.getDevice(keyEvent.getDeviceId());
            if (keyInputDevice != null) {
                String deviceName = keyInputDevice.getName();
                if (deviceName != null) {
                    if (deviceName.toLowerCase().contains("keyboard")) {
                        return true;
                    }
                }
            }
            return false;
        }
    }


    /**
     * Mostly pass-throughs to the game core and game info services; each call is skipped when its
     * service is absent, and requestGameState is the only one with the init gate.
     */
    public class ACGInteractManager {
        /**
         * 收到服务器消息返回 ，receiveCommand回调中调用
         */
        public void notifyActionResult(CGNotifyActionResultParams notifyTextParams) {
            // Forwards the result so that the core can answer the command it delivered earlier.
            CGGameCoreProtocol cgGameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.notifyActionResult(notifyTextParams);
            }
        }

        public void onConfigurationChanged(Configuration configuration) {
            CGGameCoreProtocol cgGameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.onConfigurationChanged(configuration);
            }
        }

        public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration configuration) {
            CGGameCoreProtocol cgGameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.onMultiWindowModeChanged(isInMultiWindowMode, configuration);
            }
        }

        public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration configuration) {
            CGGameCoreProtocol cgGameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.onPictureInPictureModeChanged(isInPictureInPictureMode, configuration);
            }
        }

        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            CGGameCoreProtocol cgGameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

        /**
         * 透传指令、消息
         * @param data (SDK不做处理, 不同游戏间相互区隔)
         */
        public void sendTextToGame(String data) {
            // Passed to the core's serviceSendCommand unchanged; this layer does not inspect or
            // validate the text.
            CGGameCoreProtocol cgGameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.serviceSendCommand(data);
            }
        }

        /**
         * 透传二进制流
         * @param data (SDK不做处理)
         */
        public void sendDataToGame(byte[] data) {
            CGGameCoreProtocol cgGameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.sendDataToGame(data);
            }
        }

        /**
         * 实时上屏分辨率大小
         */
        public String getDisplaySize() {
            // Returns an empty string when the core is absent.
            CGGameCoreProtocol cgGameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                return cgGameCoreProtocol.getDisplaySize();
            }
            return "";
        }

        /**
         * 当前的游戏会话ID
         */
        public String getGameSession() {
            // Returns an empty string when game info is not registered.
            CGGameInfoProtocol cgGameInfoProtocol = CloudGameService.getService(CGGameInfoProtocol.class);
            if (cgGameInfoProtocol != null) {
                return cgGameInfoProtocol.getGameSession();
            }
            return "";
        }

        /**
         * 获取游戏状态请求
         * @param gameSession
         * @param userId
         * @return handlerId, 未初始化完成时返回 "0"
         */
        public String requestGameState(String gameSession, String userId) {
            // Returns "0" instead of the handler id in both not-ready cases, while
            // sendInitNotFinish still receives the real id.
            String handlerId = CommonUtils.getTimeStampFormatTimeString();
            if (isAllPluginReady()) {
                if (mHasInnerInit && (mCGInitObjList == null || isAllInitObjInited())) {
                    CGGameCoreProtocol cgGameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
                    if (cgGameCoreProtocol != null) {
                        cgGameCoreProtocol.requestGameState(handlerId, gameSession, userId);
                    }
                } else {
                    sendInitNotFinish(handlerId);
                    return "0";
                }
            } else {
                //远程插件未初始化成功
                sendPluginLoadingEventAndLoad();
                sendInitNotFinish(handlerId);
                return "0";
            }
            return handlerId;
        }

        // 手动重连
        public void retryConnectServer() {
            CGGameCoreProtocol cgGameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.retryConnectServer();
            }
        }

        /**
         * 音频 静音模式
         * @param context
         * @param mute
         */
        public void setAudioMute(Context context, boolean mute) {
            CGGameCoreProtocol cgGameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.setAudioMute(context, mute);
            }
        }

        /**
         * @param gamingConfig 游戏中配置
         * @return handlerId
         */
        public String setGamingConfig(JSONObject gamingConfig){
            // The handler id is generated and returned even when the core is absent and nothing is
            // sent.
            String hanlderId = "";

            hanlderId = CommonUtils.getTimeStampFormatTimeString();
            CGGameCoreProtocol cgGameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.setGamingConfig(gamingConfig,hanlderId);
            }
            return hanlderId;
        }

        /**
         * 发送自定义指令
         * @param cmd 指令名
         * @param content 指令内容
         */
        public void sendCmd(String cmd, String content){
            // Only "resetGamePadStatus" is handled, and content must be a decimal player id: "2"
            // resets pad 2. Non-numeric or null content only logs, since parseInt throws
            // NumberFormatException for both, and any other cmd is ignored.
            if(!TextUtils.isEmpty(cmd)){
                if(cmd.equals("resetGamePadStatus")){
                    try {
                        int playerId = Integer.parseInt(content);
                        CGGameCoreProtocol cgGameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
                        if(cgGameCoreProtocol!=null){
                            cgGameCoreProtocol.resetGamePadInfo(playerId);
                        }
                    }catch (NumberFormatException e){
                        LogUtil.e(TAG,"sendCmd NumberFormatException");
                    }
                }
            }
        }


        /**
         * @param context
         * @param code
         */
        public void setVideoSize(Context context, int code) {
            CGGameCoreProtocol cgGameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.setVideoSize(context, code);
            }
        }

        /**
         * @param bitrate
         * @param mode
         *  DEFAULT_BITRATE_ADAPTION
         *  CLOSE_BITRATE_ADAPTION   不自适应
         *  OPEN_BITRATE_ADAPTION    自适应
         */
        @Deprecated
        public void setBitrate(int bitrate, int mode) {
            // Uses the context stored by init rather than one supplied by the caller.
            CGGameCoreProtocol cgGameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.setBitrate(mContext, bitrate, mode);
            }
        }

        /**
         * @param data 透传数据
         * @param sendDataToGameParams 透传参数
         */
        public void sendDataToGame(byte[] data,HashMap<String, Object> sendDataToGameParams){
            CGGameCoreProtocol cgGameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.sendDataToGame(data, sendDataToGameParams);
            }
        }


        /**
         * 启用或禁用远程日志上报
         * @param isEnable 如果为true，启用日志上报功能，如果为false，禁用日志上报功能
         * @param roomIdArray 启用时传入
         */
        public void setRemoteLogEnable(boolean isEnable, String[] roomIdArray) {
            // isEnable picks between the two core calls, and roomIdArray is used only when
            // enabling.
            CGGameCoreProtocol cgGameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                if (isEnable) {
                    cgGameCoreProtocol.enableRemoteLog(roomIdArray);
                } else {
                    cgGameCoreProtocol.disableRemoteLog();
                }
            }
        }

        /**
         * 设置用户授权远控通道
         * @param listener 授权监听
         */
        public void setRemoteBusUserAuthorizate(CGRemoteBusUserNotifyListener listener) {
            CGGameCoreProtocol cgGameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.setRemoteBusUserAuthorizate(listener);
            }
        }

        /**
         * 启动下载服务端透传的视频
         * @param userString 透传文件的用户自定义参数
         * @param isForce    是否覆盖本地视频文件
         * @param savePath  文件保存路径
         */
        public void remoteBusDownloadVideo(String userString, boolean isForce, String savePath) {
            CGGameCoreProtocol cgGameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.remoteBusDownloadVideo(userString, isForce, savePath);
            }
        }

        /**
         * 停止下载云端文件
         */
        public void remoteBusStopDownloadVideo() {
            CGGameCoreProtocol cgGameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.remoteBusStopDownloadVideo();
            }
        }

        /**
         * 客户端上传照片到服务端
         * @param picturePath 图片路径
         */
        public void remoteBusUploadPicture(String picturePath, boolean compress) {
            CGGameCoreProtocol cgGameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.remoteBusUploadPicture(picturePath, compress);
            }
        }

        /**
         * 终止文件上传到服务端
         */
        public void remoteBusStopUploadPicture() {
            CGGameCoreProtocol cgGameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.remoteBusStopUploadPicture();
            }
        }
    }

    ;

    /**
     * Version query and network speed check.
     */
    public class ACGUtilManager {
        public String getVersion() {
            return PAAS_SDK_VER;
        }

        /**
         * The handler id is returned even when the core is absent and no check runs.
         */
        public String checkNetworkSpeed(long timeout) {
            String handlerId = CommonUtils.getTimeStampFormatTimeString();
            CGGameCoreProtocol cgGameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.checkNetworkSpeed(handlerId, timeout);
            }
            return handlerId;
        }
    }

    ;

    /**
     * Like every static accessor here, touching it triggers creation of the singleton.
     */
    @Deprecated
    public static ACGGamePaaSService getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Null until the first init creates the plugin manager; validPluginManager tests exactly this.
     */
    public static  CGPluginManager getCGPluginManager() {
        return InstanceHolder.instance.mCGPluginManager;
    }

    private CGPluginManager mCGPluginManager;

    /**
     * Created once in the constructor and never reassigned, so the static manager getters below
     * always return these objects.
     */
    private ACGCoreManager mACGCoreManager;
    private ACGRegionManager mACGRegionManager;
    private ACGControllerManager mACGControllerManager;
    private ACGInteractManager mACGInteractManager;
    private ACGUtilManager mACGUtilManager;

    public static ACGCoreManager getCoreManager() {
        return InstanceHolder.instance.mACGCoreManager;
    }

    public static ACGRegionManager getRegionManager() {
        return InstanceHolder.instance.mACGRegionManager;
    }

    public static ACGControllerManager getControllerManager() {
        return InstanceHolder.instance.mACGControllerManager;
    }

    public static ACGInteractManager getInteractManager() {
        return InstanceHolder.instance.mACGInteractManager;
    }

    public static ACGUtilManager getUtilManager() {
        return InstanceHolder.instance.mACGUtilManager;
    }


    /**
     * The managers are inner classes bound to this instance. The listener manager is registered
     * here, so addListener works before init.
     */
    private ACGGamePaaSService() {
        mACGCoreManager = new ACGCoreManager();
        mACGRegionManager = new ACGRegionManager();
        mACGControllerManager = new ACGControllerManager();
        mACGInteractManager = new ACGInteractManager();
        mACGUtilManager = new ACGUtilManager();

        CloudGameService.registerService(CGPaaSListenerProtocol.class, new CGPaaSListenerManager());
    }

    /**
     * Picks the analytics project from two stored env flags: 1 or 2 in either env_analy_paas or
     * env_android selects "cloud-game-pre", any other values "cloud-game". It needs mContext, and
     * both init paths and changeInstanceByCluster rerun it.
     */
    private void initAnalyticsService(String accessKey) {
        int analyticsEnv = StorageTools.getPreferenceInt(mContext, "env_analy_paas");
        int androidEnv = StorageTools.getPreferenceInt(mContext, "env_android");
        LogUtil.e("ACGGamePaasService", "begin init http");
        String cloudGamePro = "cloud-game";
        if (analyticsEnv == 1 || analyticsEnv == 2 || androidEnv == 1 || androidEnv == 2) {
            cloudGamePro = "cloud-game-pre";
        }
        Log.e("ACGGamePaasService", "begin aliCA");
        BaseCGAnalyticsService.getInstance().init(mContext, accessKey, cloudGamePro, getUtilManager().getVersion(), mPluginVersion, new AnalyticsInitListener(this));
        BaseCGAnalyticsService.getInstance().putChainId("0");
        BaseCGAnalyticsService.getInstance().setSdkVersion(getUtilManager().getVersion());
    }

    /**
     * Updates the app context and listener key only when both strings are non-empty. The cluster
     * step runs for any non-empty clusterType, and a null appKey is passed on as the text "null".
     */
    private void changeEnvByParams(String appKey, String appSecret, String clusterType) {
        if (appKey != null && !TextUtils.isEmpty(appKey) && appSecret != null && !TextUtils.isEmpty(appSecret)) {
            CGAppContextProtocol cgAppContextProtocol = CloudGameService.getService(CGAppContextProtocol.class);
            if (cgAppContextProtocol != null) {
                cgAppContextProtocol.setAppContext(appKey, appSecret);
            }
            CGPaaSListenerProtocol listenerProtocol = CloudGameService.getService(CGPaaSListenerProtocol.class);
            if (listenerProtocol != null) {
                listenerProtocol.refreshCurrentAppKey(appKey);
            }
        }
        if (!TextUtils.isEmpty(clusterType)) {
            changeInstanceByCluster(clusterType, String.valueOf(appKey));
        }
    }

    /**
     * Swaps the registered HTTP implementation, plus keep-alive services for CLUSTER_ACG, using
     * the instances from CGEmasInstanceProtocol. An unknown cluster string or a missing instance
     * protocol changes no services, yet analytics, its access key and crash reporting are
     * re-initialised for appKey in every case.
     */
    private void changeInstanceByCluster(String clusterType, String appKey) {
        CGEmasInstanceProtocol emasInstanceProtocol = CloudGameService.getService(CGEmasInstanceProtocol.class);
        if (emasInstanceProtocol != null) {
            if (CGServiceClusterType.CLUSTER_YUANJING.getDesc().equals(clusterType)) {
                CGConfig.getInstance().setServiceClusterType(CGServiceClusterType.CLUSTER_YUANJING);
                CloudGameService.registerService(CGHttpRequestProtocol.class, emasInstanceProtocol.getRetrofitInstance());
            } else if (CGServiceClusterType.CLUSTER_ACG.getDesc().equals(clusterType)) {
                CGConfig.getInstance().setServiceClusterType(CGServiceClusterType.CLUSTER_ACG);
                CloudGameService.registerService(CGKeepAliveProtocol.class, emasInstanceProtocol.getKeepAliveInstance());
                CloudGameService.registerService(CGKeepAliveUplinkProtocol.class, emasInstanceProtocol.getKeepAliveUplinkInstance());
                CloudGameService.registerService(CGHttpRequestProtocol.class, emasInstanceProtocol.getMtopInstance());
            }
        }
        initAnalyticsService(appKey);
        BaseCGAnalyticsService.getInstance().refreshAccessKey(String.valueOf(appKey));
        registerCrashCollection(appKey);
    }

    /**
     * Starts from appKey and appSecret and then copies every extendParams entry, so an entry named
     * appKey or appSecret overrides the argument.
     */
    private Map<String, Object> buildExtendParams(Map<String, String> extendParams, String appKey, String appSecret) {
        Map<String, Object> params = new HashMap<>();
        params.put("appKey", appKey);
        params.put("appSecret", appSecret);
        Log.e("kestrel", "buildExtendParams appKey:" + appKey);
        if (extendParams != null && extendParams.size() > 0) {
            for (Map.Entry<String, String> entry : extendParams.entrySet()) {
                if (entry != null) {
                    params.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return params;
    }

    /**
     * Does nothing before init, since the plugin manager does not exist yet.
     */
    private void loadUnReadyPlugin(String type) {
        if (validPluginManager()) {
            getCGPluginManager().loadUnReadyPlugin(type);
        }
    }

    /**
     * Used by the gated methods when plugins are not ready: loads the "type_start" set and starts
     * the plugin manager's init timeout. Before init, both steps are skipped.
     */
    private void sendPluginLoadingEventAndLoad() {
        LogUtil.e(TAG, "远程插件未初始化成功，开始加载");
        if (validPluginManager()) {
            getCGPluginManager().loadUnReadyPlugin("type_start");
        }
        if (!validPluginManager()) {
            return;
        }
        getCGPluginManager().startInitTimeout();
    }

    /**
     * initProtocol dereferences the app context and system info services without null checks, so
     * both must be registered first. The method then reports the runtime type and initialises the
     * core with either the bundled QuickJS script or the WebView from buildWebView, passing
     * loadCallBack through.
     */
    final void initGameCore(JSLoadCallBack loadCallBack) {
        //sdk初始化完毕以后初始化gamecore插件
        initProtocol(mContext, mAccessKey, mAccessSecret);
        CGPaaSListenerProtocol listenerProtocol = CloudGameService.getService(CGPaaSListenerProtocol.class);
        if (listenerProtocol != null) {
            listenerProtocol.refreshCurrentAppKey(mAccessKey);
        }
        CGGameCoreProtocol cgGameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
        if (cgGameCoreProtocol != null) {
            // Reported before the core init, with an empty message, for whichever runtime the
            // first init selected.
            reportJSRuntimeEnv(CGConfig.getInstance().getJSRuntimeType().getDesc(), "");
            if (CGConfig.getInstance().getJSRuntimeType().equals(CGJSRuntimeType.QUICKJS)) {
                LogUtil.e(TAG, "init JSRuntime");
                JSRuntimeConfig jsRuntimeConfig = new JSRuntimeConfig();
                jsRuntimeConfig.jsRuntimeDebugType = jsRuntimeDebugType;
                jsRuntimeConfig.readWlm = readWlm;
                jsRuntimeConfig.dumpLeaks = dumpLeaks;
                cgGameCoreProtocol.init(mContext, loadJSRuntimeFile(mContext), loadCallBack, jsRuntimeConfig);
            } else {
                LogUtil.e(TAG, "init WebView");
                cgGameCoreProtocol.init(mContext, buildWebView(mContext, loadCallBack));
            }
        }
    }

    /**
     * Effectively runs at most once per process: only when all plugins are ready, config has been
     * received and mHasInnerInit is still false. It hands config to CGApiConfigProtocol, which
     * must be registered, then sets up HTTP and keep-alive and reports success, or in multi-key
     * mode marks an entry and starts the next one.
     */
    final void innerInit(String handlerId) {
        LogUtil.e(TAG, "innerInit() called  mHasGetConfig  :::" + mHasGetConfig + "    isAllPluginReady()  :::" + isAllPluginReady() + "     mHasInnerInit  :::  " + mHasInnerInit);

        if (isAllPluginReady() && mHasGetConfig && !mHasInnerInit) {
            //配置初始化完毕的情况下，进行HTTP初始化
            CloudGameService.getService(CGApiConfigProtocol.class).setConfigData(mContext, mAccessKey, mAccessSecret, mConfigDataStr);
            initHttpAndAccs();
            // Set before the list handling so that the chained init started by initNextObj takes
            // the re-init path.
            mHasInnerInit = true;
            // Marks the entry whose accessKey equals handlerId. Success is sent only once the
            // whole list is marked, while reportInit fires for every pass.
            if (mCGInitObjList != null) {
                markInited(handlerId);
                if (isAllInitObjInited()) {
                    sendInitSuccess(handlerId);
                    reportInit(handlerId);
                } else {
                    reportInit(handlerId);
                    initNextObj();
                }
            } else {
                sendInitSuccess(handlerId);
                reportInit(handlerId);
            }
        }
    }

    /**
     * deviceType must be non-null, as equals is called on it. "tv" and "mobile" set the
     * system-info "from" value, and any other type leaves it unchanged. The public prepare fields
     * are copied into the core's prepare object, with enablePaasSdkGamePad as the inverse of
     * enableCustomGamePad.
     */
    private void prepareAction(String handlerId, CGGamePrepareObj cgGamePrepareObj, boolean appBindSuccess) {
        if (cgGamePrepareObj.deviceType.equals("tv")) {
            CloudGameService.getService(CGSystemInfoProtocol.class).addParam("from", "AndroidTv");
        } else if (cgGamePrepareObj.deviceType.equals("mobile")) {
            CloudGameService.getService(CGSystemInfoProtocol.class).addParam("from", "android");
        }

        CGGameCorePrepareObj cgGameCorePrepareObj = new CGGameCorePrepareObj();
        cgGameCorePrepareObj.enablePaasSdkGamePad = !cgGamePrepareObj.enableCustomGamePad;
        // mixGameId and region come from mCgGamePrepareObj, which is the same object as
        // cgGamePrepareObj on the prepare path.
        cgGameCorePrepareObj.mixGameId = mCgGamePrepareObj.mixGameId;
        cgGameCorePrepareObj.region = mCgGamePrepareObj.region;
        cgGameCorePrepareObj.userId = cgGamePrepareObj.userId;
        cgGameCorePrepareObj.token = cgGamePrepareObj.token;
        cgGameCorePrepareObj.userLevel = cgGamePrepareObj.userLevel;
        cgGameCorePrepareObj.autoReconnect = cgGamePrepareObj.autoReconnect;
        cgGameCorePrepareObj.gameCmdParam = cgGamePrepareObj.gameCmdParam;
        cgGameCorePrepareObj.linkPlay = cgGamePrepareObj.linkPlay;
        cgGameCorePrepareObj.gameSession = cgGamePrepareObj.gameSession;
        cgGameCorePrepareObj.force264 = cgGamePrepareObj.force264;
        cgGameCorePrepareObj.forceStart = cgGamePrepareObj.forceStart;
        cgGameCorePrepareObj.deviceType = cgGamePrepareObj.deviceType;
        cgGameCorePrepareObj.disableAutoAdapterView = cgGamePrepareObj.disableAutoAdapterView;
        cgGameCorePrepareObj.requireControllerData = cgGamePrepareObj.requireControllerData;
        // extraParams are copied first, so bindAppSuccess always overrides a caller entry of that
        // name.
        cgGameCorePrepareObj.extraParams.putAll(cgGamePrepareObj.extraParams);
        cgGameCorePrepareObj.extraParams.put("bindAppSuccess", appBindSuccess);
        cgGameCorePrepareObj.bitrateSelfAdaption = cgGamePrepareObj.bitrateSelfAdaption;
        cgGameCorePrepareObj.bitrate = cgGamePrepareObj.bitrate;
        cgGameCorePrepareObj.resolution = cgGamePrepareObj.resolution;
        cgGameCorePrepareObj.fps = cgGamePrepareObj.fps;
        cgGameCorePrepareObj.vipLevel = cgGamePrepareObj.vipLevel;
        cgGameCorePrepareObj.controllerIds = cgGamePrepareObj.controllerIds;
        cgGameCorePrepareObj.manualReconnect = cgGamePrepareObj.manualReconnect;
        cgGameCorePrepareObj.connectType = cgGamePrepareObj.connectType;

        CGGameCoreProtocol cgGameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
        if (cgGameCoreProtocol != null) {
            CGBizHelperProtocol cgBizHelperProtocol = CloudGameService.getService(CGBizHelperProtocol.class);
            // An open biz helper replaces the game id with "bizHelperGameId" before the core sees
            // it.
            if (cgBizHelperProtocol != null && cgBizHelperProtocol.isBizHelperOpen()) {
                cgGameCorePrepareObj.mixGameId = "bizHelperGameId";
            }
            cgGameCoreProtocol.prepare(handlerId, cgGameCorePrepareObj);
        } else {
            LogUtil.e(TAG,"cgGameCoreProtocol  prepare null ,check gamecoreplugin install success");
        }
    }

    /**
     * Starts init for the first non-null entry not yet marked with KEY_HAS_INITED="1" and stops
     * there; when every entry is marked, nothing happens.
     */
    final void initNextObj() {
        if (mCGInitObjList != null && mCGInitObjList.size() > 0) {
            for (CGInitObj initObj : mCGInitObjList) {
                if (initObj == null) {
                    continue;
                }
                if (initObj.extendParams != null && initObj.extendParams.size() > 0 && "1".equals(initObj.extendParams.get(KEY_HAS_INITED))) {
                    continue;
                }
                LogUtil.e(TAG, "begin init ak:" + initObj.accessKey);
                // Goes through the public four-argument init, so pluginVersion is "", and because
                // hasDoInit is already true the later-call branch runs.
                getCoreManager().init(mContext, initObj.accessKey, initObj.accessSecret, initObj.extendParams);
                break;
            }
        }
    }

    /**
     * Marks only the first entry whose accessKey equals ak, and ak must be non-null since equals
     * is called on it. A null or empty extendParams is first replaced with a new map; otherwise
     * the caller's map is written to.
     */
    final void markInited(String ak) {
        if (mCGInitObjList != null && mCGInitObjList.size() > 0) {
            for (CGInitObj initObj : mCGInitObjList) {
                if (initObj == null) {
                    continue;
                }
                if (ak.equals(initObj.accessKey)) {
                    if (initObj.extendParams == null || initObj.extendParams.size() <= 0) {
                        initObj.extendParams = new HashMap<String, String>();
                    }
                    initObj.extendParams.put(KEY_HAS_INITED, "1");
                    break;
                }
            }
        }
    }

    /**
     * Returns true only when the list is non-empty and every entry has "1" under KEY_HAS_INITED in
     * its extendParams; null entries are skipped, as initNextObj and markInited skip them. An entry
     * whose extendParams is null or empty counts as not inited. A null or empty list gives false,
     * so callers test single-key mode (mCGInitObjList == null) separately.
     */
    final boolean isAllInitObjInited() {
        if (mCGInitObjList != null && mCGInitObjList.size() > 0) {
            for (CGInitObj initObj : mCGInitObjList) {
                if (initObj == null) {
                    continue;
                }
                if (initObj.extendParams == null || initObj.extendParams.size() <= 0) {

                } else {
                    if (!"1".equals(initObj.extendParams.get(KEY_HAS_INITED))) {
                        LogUtil.e(TAG, initObj.accessKey + "not inited");
                        return false;
                    } else {
                        continue;
                    }
                }

                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * False before init, since no plugin manager exists yet.
     */
    protected boolean isAllPluginReady() {
        if (!validPluginManager()) {
            return false;
        }
        return getCGPluginManager().isAllPluginReady();
    }

    /**
     * Both services are dereferenced directly, so they must be registered before this runs. The
     * parameters shadow the fields of the same names.
     */
    private void initProtocol(Context mContext, String mAccessKey, String mAccessSecret) {
        CloudGameService.getService(CGAppContextProtocol.class).setAppContext(mAccessKey, mAccessSecret);
        CloudGameService.getService(CGSystemInfoProtocol.class).addParams(new SystemInfo(mContext).getSystemInfoMap());
    }

    /**
     * Sends an "initPaaS" action with the common args of chain "0". innerInit passes its handler
     * id into the userId slot.
     */
    final void reportInit(String userId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("action", "initPaaS");
        params.putAll(BaseCGAnalyticsService.getInstance().
                getNormalArgs("0"));
        CGPaasUTProtocol cgPaasUTProtocol = CloudGameService.getService(CGPaasUTProtocol.class);
        if (cgPaasUTProtocol != null) {
            cgPaasUTProtocol.trackCustomEvent("", 0, "alicgPaaS",
                    "init", "paas", params, userId);
        }
    }

    /**
     * Tracks the runtime type as a jsRuntimeInit event with the common args of chain "0".
     */
    final void reportJSRuntimeEnv(String env, String message) {
        //发送jsruntime 类型的上报
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("env", env);
        params.put("message", message);
        params.putAll(BaseCGAnalyticsService.getInstance().
                getNormalArgs("0"));
        CGPaasUTProtocol cgPaasUTProtocol = CloudGameService.getService(CGPaasUTProtocol.class);
        if (cgPaasUTProtocol != null) {
            cgPaasUTProtocol.trackCustomEvent("", 0, "alicgPaaS",
                    "event", "jsRuntimeInit", params, "");
        }
    }

    /**
     * Logs readiness for each known plugin name; other names produce no log.
     */
    final void printPluginsInstallLog(String pluginName, boolean isSuccess) {
        if ("emas-plugin".equals(pluginName)) {
            LogUtil.e("ACGGamePaasService", "mEmasPluginReady = " + isSuccess);

        } else if ("wl-plugin".equals(pluginName)) {
            LogUtil.e("ACGGamePaasService", "mIsvPluginReady = " + isSuccess);

        } else if ("gamecore-plugin".equals(pluginName)) {
            LogUtil.e("ACGGamePaasService", "mGameCorePluginReady = " + isSuccess);

        } else if ("joystick-plugin".equals(pluginName)) {
            LogUtil.e("ACGGamePaasService", "mJoyStickPluginReady = " + isSuccess);

        } else if ("acgse-plugin".equals(pluginName)) {
            LogUtil.e("ACGGamePaasService", "mIsvSelfPluginReady = " + isSuccess);
        }
    }

    /**
     * Listeners receive mInitHandlerId as the listener id and the given handlerId as the trailing
     * argument; the same state is then sent as a monitor event.
     */
    final void sendInitSuccess(String handlerId) {
        LogUtil.e(TAG, "sendInitSuccess");
        CGPaaSListenerProtocol cgPaaSListenerProtocol = CloudGameService.getService(CGPaaSListenerProtocol.class);
        if (cgPaaSListenerProtocol != null) {
            cgPaaSListenerProtocol.onListener(mInitHandlerId, "onStateChange", "10", "103010", "sdk初始化成功", handlerId);
        }
        Map<String, Object> extendParamsMap = new HashMap<>();
        extendParamsMap.put("level", "onStateChange");
        CGGameEventUtil.reportMonitorEvent("0", "event", "broadCast", "10", null, "103010", "sdk初始化成功", extendParamsMap);
    }

    /**
     * The warning goes to listeners under the caller's id. The monitor event is skipped while
     * CGConfig has no cluster type, which the first init always sets.
     */
    private void sendInitNotFinish(String handlerId) {
        CGPaaSListenerProtocol cgPaaSListenerProtocol = CloudGameService.getService(CGPaaSListenerProtocol.class);
        if (cgPaaSListenerProtocol != null) {
            cgPaaSListenerProtocol.onListener(handlerId, "onWarning", "10", "103020", "sdk初始化未完成");
        }
        if (CGConfig.getInstance().getServiceClusterType() == null) {
            return;
        }
        Map<String, Object> extendParamsMap = new HashMap<>();
        extendParamsMap.put("level", "onWarning");
        CGGameEventUtil.reportMonitorEvent("0", "event", "broadCast", "10", null, "103020", "sdk初始化未完成", extendParamsMap);
    }

    /**
     * Works from the first access, because the constructor registers the listener manager; returns
     * false if no listener protocol is registered.
     */
    public static boolean addListener(CGPaaSListener cgPaaSListener) {
        return InstanceHolder.instance.addListenerInner(cgPaaSListener);
    }

    private boolean addListenerInner(CGPaaSListener cgPaaSListener) {
        CGPaaSListenerProtocol cgPaaSListenerProtocol = CloudGameService.getService(CGPaaSListenerProtocol.class);
        if (cgPaaSListenerProtocol != null) {
            return cgPaaSListenerProtocol.addListener(cgPaaSListener);
        }
        return false;
    }

    public static boolean removeListener(CGPaaSListener cgPaaSListener) {
        return InstanceHolder.instance.removeListenerInner(cgPaaSListener);
    }

    private boolean removeListenerInner(CGPaaSListener cgPaaSListener) {
        CGPaaSListenerProtocol cgPaaSListenerProtocol = CloudGameService.getService(CGPaaSListenerProtocol.class);
        if (cgPaaSListenerProtocol != null) {
            return cgPaaSListenerProtocol.removeListener(cgPaaSListener);
        }
        return false;
    }

    /**
     * False until the first init creates the plugin manager, and each failing check logs.
     */
    final boolean validPluginManager() {
        if (getCGPluginManager() == null) {
            LogUtil.e(TAG, "未调用paassdk初始化方法");
            return false;
        }
        return true;
    }

    /**
     * Prefers the utdid from the system info map and falls back to UTDevice.getUtdid when it is
     * missing or empty. env is "pre" for env_android 1, omitted for 2, and "prod" for any other
     * value, so 0 gives "prod". extendParams from the latest init is embedded whole when
     * non-empty.
     */
    private JSONObject buildInitParam() {
        CGSystemInfoProtocol cgSystemInfoProtocol = CloudGameService.getService(CGSystemInfoProtocol.class);
        String utdid = "";
        if (cgSystemInfoProtocol != null && cgSystemInfoProtocol.getSystemInfoMap() != null) {
            Object systemUtdid = cgSystemInfoProtocol.getSystemInfoMap().get("utdid");
            utdid = systemUtdid == null ? "" : String.valueOf(systemUtdid);
        }

        Map<String, Object> params = new HashMap<>();
        params.put("appKey", mAccessKey);
        params.put("utdid", TextUtils.isEmpty(utdid) ? UTDevice.getUtdid(mContext) : utdid);
        LogUtil.e(TAG, "buildInitParam utdid:" + params.get("utdid"));
        params.put("sdkVersion", getUtilManager().getVersion());
        params.put("appVersion", CommonUtils.getAppVersion(mContext));
        params.put("chainId", BaseCGAnalyticsService.getInstance().getChainId("0"));
        if (mExtendParams != null && !mExtendParams.isEmpty()) {
            params.put("extendParams", mExtendParams);
        }
        int androidEnvEnrDAO = StorageTools.getPreferenceInt(mContext, "env_android");
        if (androidEnvEnrDAO == 1) {
            params.put("env", "pre");
        } else if (androidEnvEnrDAO != 2) {
            params.put("env", "prod");
        }

        return new JSONObject(params);
    }

    /**
     * Keep-alive is set up only outside CLUSTER_YUANJING, and only that cluster passes apiToken to
     * the HTTP init (null when extendParams lacks it). The cluster type must already be set, which
     * the first init guarantees. Crash reporting is registered last with the stored key.
     */
    final void initHttpAndAccs() {
        if (!CGConfig.getInstance().getServiceClusterType().equals(CGServiceClusterType.CLUSTER_YUANJING)) {
            CGKeepAliveProtocol keepAliveProtocol = CloudGameService.getService(CGKeepAliveProtocol.class);
            if (keepAliveProtocol != null) {
                        keepAliveProtocol.initAccsConfig(mContext, mAccessKey, mAccessSecret);
            }
        }

        CGHttpRequestProtocol httpRequestProtocol = CloudGameService.getService(CGHttpRequestProtocol.class);
        if (httpRequestProtocol != null) {
            if (CGConfig.getInstance().getServiceClusterType().equals(CGServiceClusterType.CLUSTER_YUANJING)) {
                String apiToken = mExtendParams == null ? "" : mExtendParams.get("apiToken");
                httpRequestProtocol.initHttpRequest(mContext, mAccessKey, mAccessSecret, apiToken);
            } else {
                httpRequestProtocol.initHttpRequest(mContext, mAccessKey, mAccessSecret);
            }
        }
        registerCrashCollection(mAccessKey);
    }



    /**
     * Re-initialises crash reporting with the SDK version and the given key on every call: from
     * initHttpAndAccs and on each cluster change.
     */
    private void registerCrashCollection(String accessKey) {
        ICrashReporterProtocol crashReporterProtocol =  CloudGameService.getService(ICrashReporterProtocol.class);
        LogUtil.e("ACGGamePaaSService", "registerService ICrashReporterProtocol");
        if (crashReporterProtocol != null) {
            LogUtil.e("ACGGamePaaSService", "ICrashReporterProtocol  initialize");
            crashReporterProtocol.initialize(mContext, getUtilManager().getVersion(), accessKey);
        }
    }


    /**
     * Built once and cached in mWebView; later calls ignore context and loadCallBack and return
     * the first instance. JsLoadWebViewClient receives loadCallBack so that page loading can
     * report back.
     */
    final WebView buildWebView(Context context, JSLoadCallBack loadCallBack) {
        if (mWebView != null) {
            return mWebView;
        }
        mWebView = new WebView(context);
        mWebView.setWebViewClient(new JsLoadWebViewClient(this, loadCallBack));
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");

        String fileName = "native-es5.html";
        String filePath = mContext.getCacheDir() + File.separator + fileName;

        LogUtil.e(TAG,"release mode, use local js file");

        String jsLoadType = mExtendParams == null ? "" : mExtendParams.get("jsLoadType");
        // jsLoadType "loadData" inlines the HTML read from assets with a null base URL; any other
        // value, or none, loads the bundled asset page by file URL.
        if ("loadData".equals(jsLoadType)) {
            LogUtil.e(TAG,"jsLoadType:loadData");
            String jsStr = getAssetsFileStr(mContext, "native-es5-inline.html");
           mWebView.loadDataWithBaseURL(null, jsStr, "text/html", "UTF-8", null);
        } else {
            LogUtil.e(TAG,"jsLoadType:loadUrl");
            mWebView.loadUrl("file:///android_asset/native-es5.html");
        }
        StorageTools.getPreferenceInt(mContext, "env_android");
        // setWebContentsDebuggingEnabled exists only from API 19, KITKAT, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false);
        }
        return mWebView;
    }

    /**
     * Reads the asset into a buffer sized by available() and decodes it as UTF-8. It returns "" on
     * IOException, and the finally block closes the stream in every case.
     */
    private static String getAssetsFileStr(Context context, String name) {
        InputStream file = null;
        String text = "";
        try {
            file = context.getAssets().open(name);
            byte[] b = new byte[file.available()];
            file.read(b);
            text = new String(b, "utf8");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (file != null) {
                    file.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return text;
    }

    /**
     * Returns the bundled QuickJS script text from assets, or "" if reading fails.
     */
    private String loadJSRuntimeFile(Context context) {

        String fileName = "native-es5.js";
        String filePath = mContext.getCacheDir() + File.separator + fileName;

        LogUtil.e(TAG,"JSRuntime load local js file:" + fileName);

        return getAssetsFileStr(context, fileName);


    }

    /**
     * True for Android gamepad button codes and for the d-pad codes, so d-pad keys are eligible
     * for the gamepad route.
     */
    private boolean isGamePadKeyCodeRange(int keyCodeInput) {
        return KeyEvent.isGamepadButton(keyCodeInput) || isKeyboardGpadCodeRange(keyCodeInput);
    }

    /**
     * Gamepad buttons are excluded, but the d-pad codes are included again through
     * isKeyboardGpadCodeRange, so arrow keys qualify for both routes and isKeyboardDevice decides
     * between them.
     */
    private boolean isKeyboardCodeRange(int keyCodeInput) {
        return (!isGamePadKeyCodeRange(keyCodeInput) && keyCodeInput > 0 && (keyCodeInput < 95 || keyCodeInput <= 164)) || isKeyboardGpadCodeRange(keyCodeInput);
    }

    private boolean isKeyboardGpadCodeRange(int keyCodeInput) {
        // 方向键 19-22 与斜向方向键 268-271
        return (keyCodeInput >= 19 && keyCodeInput <= 22) || (keyCodeInput >= 268 && keyCodeInput <= 271);
    }


    /**
     * Reads a URL line by line on a CGThread and waits with join, so the caller blocks for the
     * whole download. The one-element array lets the Runnable hand back its result. If the read
     * fails, fileStr[0] stays null and null is returned; only an interrupted join returns "".
     */
    private static String loadFileFromUrl(final String fileUrl) {
        final String[]fileStr = new String[1];

        CGThread cgThread = new CGThread(new Runnable() {
            @Override
            public void run() {
                BufferedReader reader = null;
                try {
                    URL url = new URL(fileUrl);
                    reader = new BufferedReader(new InputStreamReader(url.openStream()));
                    String line;
                    StringBuilder content = new StringBuilder();
                    while ((line = reader.readLine()) != null) {
                        // Lines are rejoined with the platform line separator, so the original
                        // line endings are not kept.
                        content.append(line).append(System.lineSeparator());
                    }
                    fileStr[0] = content.toString();
                    LogUtil.e(TAG, "fileStr length:" + fileStr[0].length());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            // Ignore
                        }
                    }
                }
            }
        });
        cgThread.start();
        try {
            // join also guarantees that the worker's write to fileStr[0] is visible to this thread
            // once it returns.
            cgThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return "";
        }

        return fileStr[0];
    }

    /**
     * The deprecated instance methods from here on forward to the matching manager. Where they
     * return void, the manager's handler id is dropped, as for prepare and requestGameState.
     */
    @Deprecated
    public void checkNetWorkSpeed(long duration) {
        getUtilManager().checkNetworkSpeed(duration);
    }

    @Deprecated
    public void customGamepadEvent(CGCustomGamepadEventObj event) {
        getControllerManager().customGamepadEvent(event);
    }

    @Deprecated
    public void customKeyboardEvent(CGKeyboardEventObj event) {
        getControllerManager().customKeyboardEvent(event);
    }

    @Deprecated
    public void customMouseEvent(CGMouseEventObj event) {
        getControllerManager().customMouseEvent(event);
    }

    @Deprecated
    public void defaultGenericMotionEvent(MotionEvent event) {
        getControllerManager().defaultGenericMotionEvent(event);
    }

    @Deprecated
    public void defaultKeyDown(int keyCode, KeyEvent event) {
        getControllerManager().defaultKeyDown(keyCode, event);
    }

    @Deprecated
    public void defaultKeyUp(int keyCode, KeyEvent event) {
        getControllerManager().defaultKeyUp(keyCode, event);
    }

    @Deprecated
    public void defaultTouchEvent(MotionEvent event) {
        getControllerManager().defaultTouchEvent(event);
    }

    @Deprecated
    public String getBizDataForServer() {
        return getCoreManager().getBizDataForServer();
    }

    @Deprecated
    public View getControllerView() {
        return getControllerManager().getControllerView();
    }

    @Deprecated
    public String getCurrentControllerList() {
        return getControllerManager().getCurrentControllerList();
    }

    @Deprecated
    public String getCurrentRegion() {
        return getRegionManager().getCurrentRegion();
    }

    @Deprecated
    public String getDisplaySize() {
        return getInteractManager().getDisplaySize();
    }

    @Deprecated
    public String getGameSession() {
        return getInteractManager().getGameSession();
    }

    @Deprecated
    public boolean getHidConfig(String hidName) {
        return getControllerManager().getHidConfig(hidName);
    }

    @Deprecated
    public String getKeyLayoutInfo() {
        return getControllerManager().getKeyLayoutInfo();
    }

    @Deprecated
    public String getVersion() {
        return getUtilManager().getVersion();
    }

    /**
     * Forwards with null extendParams, so a first call uses the default cluster and WebView
     * runtime.
     */
    @Deprecated
    public void init(Context context, String accessKey, String accessSecret) {
        getCoreManager().init(context, accessKey, accessSecret, null);
    }

    @Deprecated
    public boolean isMobilePluginReady() {
        return getCoreManager().isMobilePluginReady();
    }

    @Deprecated
    public void loadPlugin() {
        getCoreManager().loadPlugin();
    }

    @Deprecated
    public void pause() {
        getCoreManager().pause();
    }

    /**
     * Same as getCoreManager().prepare, but the caller cannot see the handler id that the prepare
     * events will carry.
     */
    @Deprecated
    public void prepare(CGGamePrepareObj cgGamePrepareObj) {
        getCoreManager().prepare(cgGamePrepareObj);
    }

    @Deprecated
    public void registerControllerImageLoader(CGImageLoaderProtocol imageLoader) {
        getControllerManager().registerControllerImageLoader(imageLoader);
    }

    @Deprecated
    public void releaseControllerView() {
        getControllerManager().releaseControllerView();
    }

    @Deprecated
    public void requestGameState(String gameSession, String userId) {
        getInteractManager().requestGameState(gameSession, userId);
    }

    @Deprecated
    public void requestRegionList(String data) {
        getRegionManager().requestRegionList(data);
    }

    @Deprecated
    public void resume() {
        getCoreManager().resume();
    }

    @Deprecated
    public void retryConnectServer() {
        getInteractManager().retryConnectServer();
    }

    @Deprecated
    public void sendDataToGame(byte[] data) {
        getInteractManager().sendDataToGame(data);
    }

    @Deprecated
    public void sendTextToGame(String data) {
        getInteractManager().sendTextToGame(data);
    }

    @Deprecated
    public void setAudioMute(Context context, boolean mute) {
        getInteractManager().setAudioMute(context, mute);
    }

    @Deprecated
    public void setBitrate(int bitrate, int mode) {
        getInteractManager().setBitrate(bitrate, mode);
    }

    @Deprecated
    public void setControllerData(int playerIdx) {
        getControllerManager().setControllerData(playerIdx);
    }

    @Deprecated
    public void setDefaultGamepadIndex(int playerIndex) {
        getControllerManager().setDefaultGamepadIndex(playerIndex);
    }

    @Deprecated
    public boolean setHidConfig(String hidName, boolean enable) {
        return getControllerManager().setHidConfig(hidName, enable);
    }

    @Deprecated
    public void setVideoSize(Context context, int code) {
        getInteractManager().setVideoSize(context, code);
    }

    @Deprecated
    public void start(Context context, FrameLayout containerLayout) {
        getCoreManager().start(context, containerLayout);
    }

    /**
     * Stops with stopGameSession false, so the game session is not ended.
     */
    @Deprecated
    public void stop() {
        getCoreManager().stop();
    }

    @Deprecated
    public void stopGaming(String source, String userId, String stopMsg) {
        getCoreManager().stop(source, userId, stopMsg);
    }

    /**
     * Calls prepare(null), which stops the core and clears the stored prepare object only once
     * init is complete; before that it just warns.
     */
    @Deprecated
    public void stopPreparing() {
        getCoreManager().prepare(null);
    }

}
