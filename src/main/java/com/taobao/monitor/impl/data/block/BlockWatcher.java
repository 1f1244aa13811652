/*
 * Detects main-thread stalls by chaining a Choreographer frame callback and comparing the
 * timestamps of consecutive frames. When the gap is too long, it captures the main thread's stack.
 * It then logs the stack as JSON on the monitor executor's handler, together with the top
 * activity, device level, the GC count for that interval, the active thread count and runtime
 * data. start() registers one shared instance, which re-posts itself each frame while
 * needBlockWatcher is true and counts notifications from the application GC dispatcher.
 */
package com.taobao.monitor.impl.data.block;

import android.os.Build;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.view.Choreographer;

import com.taobao.application.common.AppLifecycleFacade;
import com.taobao.application.common.ConfigStore;
import com.taobao.application.common.impl.ActivityTracker;
import com.taobao.monitor.common.util.ActivityUtils;
import com.taobao.monitor.common.util.Clock;
import com.taobao.monitor.logger.LoggerProxy;
import com.taobao.monitor.impl.common.MonitorExecutors;
import com.taobao.monitor.impl.data.runtime.RuntimeDataCollector;
import com.taobao.monitor.impl.trace.BlockDispatcher;
import com.taobao.monitor.impl.trace.Dispatcher;
import com.taobao.monitor.impl.trace.GcDispatcher;
import com.taobao.monitor.impl.trace.TraceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
public class BlockWatcher implements Choreographer.FrameCallback, GcDispatcher.GcListener {
    private static final String TAG = "BlockWatcher";
    private static final String APP_MONITOR_MODULE = "APM";
    private static final String APP_MONITOR_MONITOR_POINT = "Apm_Block_Watcher";
    /**
     * Nanoseconds: 3 * 100000000 = 300,000,000 ns, so 300 ms between frames.
     */
    private static final int BLOCK_THRESHOLD = 3 * 100000000;
    /**
     * Must already be true when the first frame arrives; otherwise that doFrame calls stop() and
     * the chain ends after one frame.
     */
    public static boolean needBlockWatcher;
    private int gcCount = 0;
    /**
     * Set when the instance is created, so the first frame's gap is measured from creation time.
     */
    private long lastFrameTime = System.nanoTime();

    private GcDispatcher gcDispatcher;

    private BlockDispatcher blockDispatcher;

    private BlockWatcher() {
    }

    /**
     * The stack is read synchronously at detection time, while the JSON is built later on the
     * handler; the cost log covers only the synchronous part.
     */
    private void dumpMsg(final long blockTime) {
        long start = Clock.currentTimeMillis();
        final StringBuilder sb = new StringBuilder();
        StackTraceElement[] stackTraceElements = Looper.getMainLooper().getThread().getStackTrace();
        for (StackTraceElement stackTraceElement : stackTraceElements) {
            sb.append(stackTraceElement.toString()).append("\n");
        }

        // Copied because doFrame resets gcCount as soon as this call returns, before the posted
        // task runs.
        final int finalGcCount = gcCount;
        MonitorExecutors.instance().handler().post(new Runnable() {
            @Override
            public void run() {
                ConfigStore state = AppLifecycleFacade.getState();
                Map<String, Object> args = new HashMap<String, Object>();
                args.put("blockTime", blockTime);
                args.put("mainThreadStackTrace", sb.toString());
                args.put("topActivity", ActivityUtils.getActivityName(ActivityTracker.instance().getTopActivity()));
                args.put("deviceLevel", state.getInt("deviceLevel", -1));
                args.put("gcCount", finalGcCount);
                args.put("activeThread", Thread.activeCount());
                args.put("runtimeInfo", RuntimeDataCollector.getInstance().getData("Block").toString());
                LoggerProxy.log(TAG, new JSONObject(args));
            }
        });

        LoggerProxy.log(TAG, "dumpCost: " + (Clock.currentTimeMillis() - start) + "ms");
    }

    private static class InstanceHolder {
        private static final BlockWatcher INSTANCE = new BlockWatcher();
    }

    public static void start() {
        Choreographer.getInstance().postFrameCallback(InstanceHolder.INSTANCE);

        ////////////比Choreographer延后start的//////////
        Dispatcher dispatcher = TraceUtils.getDispatcher("APPLICATION_GC_DISPATCHER");
        // If no GcDispatcher is registered under that name, no listener is added and the reported
        // gcCount stays 0.
        if (dispatcher instanceof GcDispatcher) {
            InstanceHolder.INSTANCE.gcDispatcher = (GcDispatcher) dispatcher;
            InstanceHolder.INSTANCE.gcDispatcher.addListener(InstanceHolder.INSTANCE);
        }
    }

    public static void stop() {
        Choreographer.getInstance().removeFrameCallback(InstanceHolder.INSTANCE);

        BlockWatcher.needBlockWatcher = false;

        ////////////比Choreographer延后stop的//////////
        if (!TraceUtils.isNull(InstanceHolder.INSTANCE.gcDispatcher)) {
            InstanceHolder.INSTANCE.gcDispatcher.removeListener(InstanceHolder.INSTANCE);
        }
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        // Frame callbacks fire only once, so continuous watching depends on re-posting every
        // frame.
        if (BlockWatcher.needBlockWatcher) {
            Choreographer.getInstance().postFrameCallback(InstanceHolder.INSTANCE);
        } else {
            stop();
        }

        // Example: frames at 0 and 350,000,000 ns give a 350 ms gap, which exceeds the threshold,
        // so dumpMsg(350000000) runs.
        if (frameTimeNanos - lastFrameTime > BLOCK_THRESHOLD) {
            dumpMsg(frameTimeNanos - lastFrameTime);
        }
        lastFrameTime = frameTimeNanos;
        // Keeps gcCount scoped to a single frame interval.
        gcCount = 0;
    }

    @Override
    public void gc() {
        gcCount++;
    }
}
