package com.alibaba.cloudgame.paassdk;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.alibaba.cloudgame.paassdk";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 118203021;
    public static final String VERSION_NAME = "2.11.23011810";
    public static final String PAAS_SDK_VER = "2.11.23011810";
    public static final String BUILD_SUFFIX = "";

    public static final Boolean ENABLE_LOG = false;
    public static final Boolean ENABLE_VERBOSE_LOG = ENABLE_LOG;
    public static final Boolean ENABLE_NETWORK_LOG = ENABLE_VERBOSE_LOG;
    public static final Boolean ENABLE_PLUGIN_LOG = ENABLE_NETWORK_LOG;
    public static final Boolean ENABLE_PERF_LOG = ENABLE_PLUGIN_LOG;
    public static final Boolean ENABLE_TRACE_LOG = ENABLE_PERF_LOG;

    public static final Boolean ENABLE_PRELOAD_CACHE = true;
    public static final Boolean ENABLE_DEBUG_PANEL = ENABLE_TRACE_LOG;
    public static final Boolean ENABLE_MOCK_DATA = ENABLE_DEBUG_PANEL;
    public static final Boolean ENABLE_TEST_SERVER = ENABLE_MOCK_DATA;
    public static final Boolean ENABLE_STRICT_MODE = ENABLE_TEST_SERVER;
    public static final Boolean ENABLE_DUMP = ENABLE_STRICT_MODE;
    public static final Boolean ENABLE_TRUE_FLAG = ENABLE_PRELOAD_CACHE;

    // SDK init switches: thread-pool tuning on; the JS patch update off.
    public static final boolean ENABLE_THREAD_CONTEXT = true;
    public static final boolean ENABLE_PRELOAD = false;
    // CGPluginManager.registerPaasPlugins passes these as (exclude, not-awaited) per plug-in:
    // emas (STAT), crash (CRASH_PLUGIN), game core (CRASH_REPORT) and acgse (LOG, HTTPS) are
    // installed and awaited; wl (DNS), scene (PERF) and the biz helper (!BIZ_HELPER) are
    // installed but not awaited.
    public static final boolean ENABLE_STAT = false;
    public static final boolean ENABLE_CRASH_PLUGIN = false;
    public static final boolean ENABLE_WL_PLUGIN = false;
    public static final boolean ENABLE_DNS = true;
    public static final boolean ENABLE_CRASH_REPORT = false;
    public static final boolean ENABLE_HTTPS = false;
    public static final boolean ENABLE_PERF = false;
    public static final boolean ENABLE_BIZ_HELPER = true;

}
