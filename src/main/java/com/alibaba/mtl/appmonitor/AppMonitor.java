/*
 * Counts monitor-point commits and reports them as aggregate logs. init starts the analytics core,
 * the sending and the background trigger, and sets up a main-thread Handler. register stores the
 * point's record in RegisterCache and TempEventMgr. Stat.commit checks the point and its values,
 * then either reports a detail event at once or adds the commit to the shared EventHolder and
 * schedules report 30 s later. report runs from that timer or when the app goes to the background;
 * it swaps the holder under lock and sends the old events outside the lock. Commits made before
 * init schedule no timer.
 */
package com.alibaba.mtl.appmonitor;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.analytics.core.model.LogField;
import com.alibaba.analytics.runtime.AnalyticsManager;
import com.alibaba.analytics.utils.Logger;
import com.alibaba.appmonitor.delegate.BackgroundTrigger;
import com.alibaba.appmonitor.event.BaseEvent;
import com.alibaba.appmonitor.event.EventType;
import com.alibaba.appmonitor.model.EventHolder;
import com.alibaba.appmonitor.model.RegisterCache;
import com.alibaba.appmonitor.model.RegisterRecord;
import com.alibaba.appmonitor.model.UTDimensionValueSet;
import com.alibaba.appmonitor.offline.TempEventMgr;
import com.alibaba.appmonitor.pool.ObjectPool;
import com.alibaba.motu.tbrest.SendService;
import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;

import app.monitor.aggregate.EventReporter;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Monitor points: a point is registered with its dimensions, then each commit of it is counted.
 * The commits are reported 30 s after the first one (or when the app goes to the background) as
 * one aggregate log, which the analytics core uploads.
 */
public class AppMonitor {

    private static final String TAG = "AppMonitor";
    private static final long REPORT_DELAY_MS = 30 * 1000;
    /**
     * lock guards holder and reportPending; init uses the class monitor instead.
     */
    private static final Object lock = new Object();

    private static EventHolder holder = new EventHolder();
    private static Handler handler;
    /**
     * reportPending keeps at most one report scheduled at a time; report clears it.
     */
    private static boolean reportPending;

    private static final Runnable reportTask = new Runnable() {
        @Override
        public void run() {
            report();
        }
    };

    /**
     * Starts the analytics core and the reporting; only the first call counts.
     */
    public static synchronized void init(Context context) {
        // handler doubles as the initialised flag, so a repeat call returns before anything starts
        // a second time.
        if (handler != null) {
            return;
        }
        // If the application context is not an Application, this cast throws.
        Application application = (Application) context.getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
        AnalyticsManager.getInstance().init(application);
        SendService.getInstance().init(application);
        BackgroundTrigger.init(application);
        BackgroundTrigger.registerCallback(new BackgroundTrigger.AppStatusCallback() {
            @Override
            public void onBackground() {
                report();
            }

            @Override
            public void onForeground() {
            }
        });
    }

    public static void register(String module, String monitorPoint, MeasureSet measureSet, DimensionSet dimensionSet) {
        // A null module or point is logged and dropped; null measure or dimension sets are passed
        // on as they are.
        if (module == null || monitorPoint == null) {
            Logger.w(TAG, "register", "module or monitorPoint is null");
            return;
        }
        RegisterRecord record = new RegisterRecord(module, monitorPoint, measureSet, dimensionSet, false);
        RegisterCache.getInstance().add(record);
        TempEventMgr.getInstance().save(record);
    }

    public static class Stat {

        /**
         * Counts one commit of a registered point. A point that is not registered, or values
         * outside its registered dimensions and measures, are refused.
         */
        public static void commit(String module, String monitorPoint, DimensionValueSet dimensionValues,
                MeasureValueSet measureValues) {
            synchronized (lock) {
                RegisterRecord record = RegisterCache.getInstance().find(module, monitorPoint);
                if (record == null) {
                    Logger.w(TAG, "commit refused, not registered", module + "/" + monitorPoint);
                    return;
                }
                if (!record.isValid(dimensionValues, measureValues)) {
                    Logger.w(TAG, "commit refused, invalid values", module + "/" + monitorPoint);
                    return;
                }
                int eventId = EventType.STAT.getEventId();
                // Detail points skip aggregation: a pooled event takes this one commit and is
                // reported at once, with no timer.
                if (record.needDetail()) {
                    BaseEvent event = ObjectPool.getInstance().acquire(BaseEvent.class, eventId, module, monitorPoint, null);
                    event.commit(dimensionValues);
                    EventReporter.reportSingle(UTDimensionValueSet.create(eventArgs()), event);
                    return;
                }
                // The commit lands in the holder under the same lock report uses, so it goes
                // either to the holder being sent or to the new one, never lost in between.
                holder.acquireEvent(eventId, module, monitorPoint, null, BaseEvent.class).commit(dimensionValues);
                // Only the first commit after a report starts the timer. Commits at 0 s, 5 s and
                // 20 s all go out in one report at 30 s.
                if (!reportPending && handler != null) {
                    reportPending = true;
                    handler.postDelayed(reportTask, REPORT_DELAY_MS);
                }
            }
        }
    }

    /**
     * Each report tags its events with the STAT event id under the EVENTID log field.
     */
    private static Map<String, String> eventArgs() {
        Map<String, String> args = new HashMap<String, String>();
        args.put(LogField.EVENTID.toString(), String.valueOf(EventType.STAT.getEventId()));
        return args;
    }

    /**
     * Hands the counted commits to EventReporter and starts a new count.
     */
    private static void report() {
        List<BaseEvent> events;
        synchronized (lock) {
            // The flag is cleared and the pending task removed first, so a background-triggered
            // report also cancels the timer and the next commit starts a fresh 30 s wait.
            reportPending = false;
            if (handler != null) {
                handler.removeCallbacks(reportTask);
            }
            events = holder.getEvents();
            // The holder is replaced rather than cleared, so the list taken here can be sent
            // outside the lock while new commits fill the new holder.
            holder = new EventHolder();
        }
        // An empty count, such as a background switch with no commits, sends nothing.
        if (!events.isEmpty()) {
            EventReporter.reportBatch(Collections.singletonMap(UTDimensionValueSet.create(eventArgs()), events));
        }
    }
}
