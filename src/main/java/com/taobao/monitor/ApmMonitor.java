/*
 * Holds the single monitor instance and its application context, and wires up monitoring once per
 * application. init stores the context, sends LoggerProxy output to Log.i and registers every
 * named dispatcher in DispatcherRegistry. It then loads the stored settings and attaches the
 * activity trackers, the memory callbacks, the GC sentinel and, if enabled, the block watcher. The
 * context field also serves as the guard against repeated initialisation.
 */
package com.taobao.monitor;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.taobao.application.common.ApmBootstrap;
import com.taobao.application.common.AppLifecycleFacade;
import com.taobao.application.common.impl.ActivityTracker;
import com.taobao.monitor.adapter.cache.ParamCache;
import com.taobao.monitor.impl.common.DispatcherRegistry;
import com.taobao.monitor.impl.data.block.BlockWatcher;
import com.taobao.monitor.impl.data.gc.GcSentinel;
import com.taobao.monitor.impl.data.lifecycle.ActivityLifecycleMonitor;
import com.taobao.monitor.impl.trace.ActivityFpsDispatcher;
import com.taobao.monitor.impl.trace.ApplicationBackgroundChangedDispatcher;
import com.taobao.monitor.impl.trace.ApplicationLowMemoryDispatcher;
import com.taobao.monitor.impl.trace.CustomPageLifecycleDispatcher;
import com.taobao.monitor.impl.trace.FunctionDispatcher;
import com.taobao.monitor.impl.trace.GcDispatcher;
import com.taobao.monitor.impl.trace.ImageStageDispatcher;
import com.taobao.monitor.impl.trace.LifeCycleDispatcher;
import com.taobao.monitor.impl.trace.NetworkStageDispatcher;
import com.taobao.monitor.impl.trace.PageLeaveDispatcher;
import com.taobao.monitor.impl.trace.PageRenderDispatcher;
import com.taobao.monitor.impl.trace.WindowEventDispatcher;
import com.taobao.monitor.logger.LogDelegate;
import com.taobao.monitor.logger.LoggerProxy;
import com.taobao.monitor.process.ProcessUtils;

import java.util.HashMap;

/**
 * Start of the page and app monitoring, called once from the app's start.
 */
public class ApmMonitor {
    private static final String TAG = "APM";

    private static final ApmMonitor INSTANCE = new ApmMonitor();

    /**
     * Set by init; context() returns null until the first init call.
     */
    private Context context;

    /**
     * One monitor per instance, registered with AppLifecycleFacade in init.
     */
    private final ActivityLifecycleMonitor activityMonitor = new ActivityLifecycleMonitor();

    private ApmMonitor() {
    }

    public static ApmMonitor instance() {
        return INSTANCE;
    }

    public Context context() {
        return context;
    }

    /**
     * Gives LoggerProxy a delegate that writes to the log, registers the dispatchers, loads the
     * "apm" settings (params may carry "speedFlag"), installs the app lifecycle delegate and the
     * activity monitor, feeds the application's memory callbacks to the low-memory dispatcher, and
     * starts the GC signal and the main-thread block watcher. Later calls for the same application
     * do nothing.
     */
    public synchronized void init(Application application, HashMap<String, Object> params) {
        // Compares by identity. A second call with the same application returns at once, while a
        // different application replaces the context and runs the whole setup again, so its
        // callbacks are registered a second time.
        if (context == application) {
            return;
        }
        context = application;
        LoggerProxy.setDelegate(new LogDelegate() {
            @Override
            public void log(String message, Object... args) {
                // String.valueOf turns a null message into "null", and each argument follows as
                // "->arg"; log("x", 1, 2) gives "x:->1->2".
                StringBuilder sb = new StringBuilder(String.valueOf(message)).append(':');
                if (args != null) {
                    for (Object arg : args) {
                        sb.append("->").append(arg);
                    }
                }
                Log.i(TAG, sb.toString());
            }
        });

        DispatcherRegistry.register("APPLICATION_GC_DISPATCHER", new GcDispatcher());
        DispatcherRegistry.register("ACTIVITY_FPS_DISPATCHER", new ActivityFpsDispatcher());
        DispatcherRegistry.register("WINDOW_EVENT_DISPATCHER", new WindowEventDispatcher());
        DispatcherRegistry.register("FRAGMENT_LIFECYCLE_DISPATCHER", new LifeCycleDispatcher());
        DispatcherRegistry.register("FRAGMENT_LIFECYCLE_FUNCTION_DISPATCHER", new FunctionDispatcher());
        DispatcherRegistry.register("CUSTOM_PAGE_LIFECYCLE_DISPATCHER", new CustomPageLifecycleDispatcher());
        // Kept in a local so the memory callbacks below reach the same instance that the registry
        // holds.
        final ApplicationLowMemoryDispatcher lowMemoryDispatcher = new ApplicationLowMemoryDispatcher();
        DispatcherRegistry.register("APPLICATION_LOW_MEMORY_DISPATCHER", lowMemoryDispatcher);
        DispatcherRegistry.register("APPLICATION_BACKGROUND_CHANGED_DISPATCHER", new ApplicationBackgroundChangedDispatcher());
        DispatcherRegistry.register("NETWORK_STAGE_DISPATCHER", new NetworkStageDispatcher());
        DispatcherRegistry.register("IMAGE_STAGE_DISPATCHER", new ImageStageDispatcher());
        DispatcherRegistry.register("PAGE_RENDER_DISPATCHER", new PageRenderDispatcher());
        DispatcherRegistry.register("PAGE_LEAVE_DISPATCHER", new PageLeaveDispatcher());

        // Sets BlockWatcher.needBlockWatcher from the stored "block_watcher_sample" (off by default).
        ParamCache.getInstance().init(application, params);

        ApmBootstrap.installDelegate();
        application.registerActivityLifecycleCallbacks(ActivityTracker.instance());
        AppLifecycleFacade.registerLifecycleCallbacks(activityMonitor);
        // The application's memory callbacks go to the low-memory dispatcher. Trim levels map onto
        // 0 to 3: RUNNING_MODERATE 0, RUNNING_LOW 1, RUNNING_CRITICAL 2, UI_HIDDEN and higher 3.
        application.registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                // The checks run from the highest threshold down, so each level lands in the first
                // band it reaches. A level below RUNNING_LOW falls through to 0.
                lowMemoryDispatcher.onTrimMemoryLevel(level >= TRIM_MEMORY_UI_HIDDEN ? 3
                        : level >= TRIM_MEMORY_RUNNING_CRITICAL ? 2 : level >= TRIM_MEMORY_RUNNING_LOW ? 1 : 0);
            }

            @Override
            public void onLowMemory() {
                lowMemoryDispatcher.onLowMemory();
            }

            // Configuration changes are not monitored; the empty body only satisfies the
            // interface.
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            }
        });

        // Started on every init path; GcSentinel itself ignores repeated starts.
        GcSentinel.start();
        // Read after ParamCache.init, which sets this flag, so the stored sample decides whether
        // the watcher runs.
        if (BlockWatcher.needBlockWatcher) {
            // Frame callbacks belong to the main thread's Choreographer.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                BlockWatcher.start();
            } else {
                // When init runs on a background thread, the start is posted and runs later on the
                // main looper, after init has returned.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        BlockWatcher.start();
                    }
                });
            }
        }
        // Logs the current process name last, once every component above is in place.
        LoggerProxy.log(TAG, "started", ProcessUtils.getProcessName());
    }
}
