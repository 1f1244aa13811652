/*
 * Base class for named startup tasks that times the subclass's execute, logs the result, and
 * stores a TaskMonitor record under the task name. run either calls execute directly or passes it
 * to Coordinator.execute, depending on runsOnMainThread. A Throwable thrown from run's body is
 * logged rather than propagated, so timing and the record are produced even when the task fails.
 */
package com.alibaba.cg.base.tasks.base;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.quatero.cloudgame.framework.utils.TLogUtil;
import com.quatero.cloudgame.widget.LogUtil;
import com.quatero.cloudgame.widget.XUtils;
import com.taobao.android.task.Coordinator;
import com.tmall.wireless.alpha.t;

public abstract class AppTask extends t {

    protected Context mContext;

    public AppTask(Context context, String name) {
        this(context, name, false);
    }

    public AppTask(Context context, String name, boolean isRunOnMainThread) {
        this(context, name, isRunOnMainThread, 0);
    }

    /**
     * The name, flag and priority go to the superclass constructor; the context is kept for the
     * main-process check in run.
     */
    public AppTask(Context context, String name, boolean isRunOnMainThread, int priority) {
        super(name, isRunOnMainThread, priority);
        mContext = context;
    }

    /**
     * Returns true unless a subclass overrides it; when false, run hands execute to
     * Coordinator.execute, so the measured time is that of the Coordinator.execute call.
     */
    protected boolean runsOnMainThread() {
        return true;
    }

    public abstract void execute();

    @Override
    public void run() {

        LogUtil.logd("QW.Application","run name=" + mName);

        long startTime = System.currentTimeMillis();

        // Read before the task runs so the record reflects the process the task was started in.
        boolean isMainProcess = XUtils.isMainProcess(mContext);
        try {
            if (runsOnMainThread()) {
                execute();
            } else {
                Coordinator.execute(new Runnable() {
                    @Override
                    public void run() {
                        execute();
                    }
                });
            }
        } catch (Throwable e) {

            // Catching Throwable, not only Exception, lets the timing and TaskMonitor record below
            // still happen.
            LogUtil.loge("QW.Application","e=" + Log.getStackTraceString(e));
            TLogUtil.printException(e);
        }

        long endTime = System.currentTimeMillis();
        LogUtil.loge("QWTaskMonitor", "XTask-" + mName + ":" + (endTime - startTime));
        // The record says main thread only if execute was called directly and run itself is on the
        // main looper.
        TaskMonitor.register(mName, new TaskMonitor.TaskRecord().setStartTime(startTime)
                .setTaskTime(endTime - startTime).setMainProcess(isMainProcess)
                .setMainThread(runsOnMainThread() && Looper.myLooper() == Looper.getMainLooper()));

        LogUtil.loge("QW.Application","run finished name=" + mName + " time=" + (System.currentTimeMillis() - startTime));
    }
}
