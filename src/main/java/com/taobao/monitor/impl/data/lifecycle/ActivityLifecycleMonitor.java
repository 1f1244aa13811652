/*
 * Keeps one ActivityRecord per created activity, added on create and removed on destroy. Resume,
 * stop and destroy look up that record to drive its page, fps collector and visibility watcher.
 * Foreground state comes from the set of started activities: the first start after a background
 * period stops the foreground scheduler, and the stop that empties the set starts it.
 */
package com.taobao.monitor.impl.data.lifecycle;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewTreeObserver;

import com.taobao.application.common.AppEventListeners;
import com.taobao.monitor.MonitorGlobal;
import com.taobao.monitor.common.util.ActivityUtils;
import com.taobao.monitor.common.util.Clock;
import com.taobao.monitor.impl.common.CommonConfig;
import com.taobao.monitor.impl.common.DispatcherRegistry;
import com.taobao.monitor.impl.data.calculator.ViewCalculatorFactory;
import com.taobao.monitor.impl.data.calculator.VisibleCalculator;
import com.taobao.monitor.impl.data.fps.FPSCollector;
import com.taobao.monitor.impl.data.input.WindowCallbackInstaller;
import com.taobao.monitor.impl.processor.page.Page;
import com.taobao.monitor.impl.processor.page.PageBuilder;
import com.taobao.monitor.impl.trace.Dispatcher;
import com.taobao.monitor.impl.trace.PageLeaveDispatcher;
import com.taobao.monitor.impl.trace.PageRenderDispatcher;
import com.taobao.monitor.impl.trace.WindowEventDispatcher;
import com.taobao.monitor.logger.LoggerProxy;
import com.taobao.monitor.procedure.IPage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Monitors every activity: one page per activity (created, visible on resume, left and gone on
 * stop, destroyed), fragment pages through FragmentLifecycleMonitor, fps, window input and page
 * visibility; when the last started activity stops, the app's background period begins.
 */
public class ActivityLifecycleMonitor implements AppEventListeners.ActivityLifecycleListener {
    private static final String TAG = "ActivityLifecycle";

    /**
     * Started when the app goes to the background and stopped when it returns.
     */
    private final ForegroundTaskScheduler foregroundScheduler = new ForegroundTaskScheduler();

    /**
     * Holds strong references to activities until onActivityDestroyed removes them.
     */
    private final Map<Activity, ActivityRecord> records = new HashMap<>();

    /**
     * The activities whose start was seen: one that started before the monitor (the welcome screen
     * on the first start) does not lower the count when it stops.
     */
    private final Set<Activity> startedActivities = new HashSet<>();

    /**
     * Starts false, so the first activity start does not call stop on the scheduler.
     */
    private boolean inBackground = false;

    /**
     * Per-activity state. page and visibleWatcher stay null when activity pages are off or no
     * watcher could be set up, while fpsCollector is set for every record.
     */
    private static class ActivityRecord {
        IPage page;
        FPSCollector fpsCollector;
        VisibleWatcher visibleWatcher;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        LoggerProxy.log(TAG, "onActivityCreated", activity.getClass().getSimpleName());
        ActivityRecord record = new ActivityRecord();
        records.put(activity, record);
        record.fpsCollector = new FPSCollector(activity);
        // Looked up by name and type-checked, so a missing or different dispatcher just skips
        // input interception.
        Dispatcher windowDispatcher = DispatcherRegistry.getDispatcher("WINDOW_EVENT_DISPATCHER");
        if (windowDispatcher instanceof WindowEventDispatcher) {
            WindowCallbackInstaller.install(activity, (WindowEventDispatcher) windowDispatcher);
        }
        String activityName = ActivityUtils.getActivityName(activity);
        // The page, its schema URL params and visibility watching all depend on this switch; fps
        // and input monitoring run regardless of it.
        if (CommonConfig.needActivityPage) {
            record.page = new PageBuilder().setMonitorEnabled(CommonConfig.pageMonitorEnabled).setActivity(activity)
                    .setWindow(activity.getWindow()).setEnabled(CommonConfig.pageLoadSample).create();
            MonitorGlobal.pageManager.addPage(record.page);
            Map<String, Object> params = new HashMap<>();
            // getSchemaUrl is called twice, once for the params and once as the page's URL
            // argument; both give "" when the activity has no data URI.
            params.put("schemaUrl", ActivityUtils.getSchemaUrl(activity));
            params.put("activityName", activityName);
            record.page.getLifecycleCallback().onPageStarted(activity.getClass().getSimpleName(),
                    ActivityUtils.getSchemaUrl(activity), params);
            record.visibleWatcher = VisibleWatcher.watch(record.page, activityName);
        }
        // Fragment pages are tracked only for support FragmentActivity subclasses; the true
        // argument also covers nested child fragments.
        if (CommonConfig.fragmentPageLoadSample && activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).getSupportFragmentManager()
                    .registerFragmentLifecycleCallbacks(new FragmentLifecycleMonitor(activity, activityName), true);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities.add(activity);
        // Only the change from zero to one started activity after a background period counts, as
        // when the user returns from the home screen.
        if (startedActivities.size() == 1 && inBackground) {
            inBackground = false;
            foregroundScheduler.stop();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ActivityRecord record = records.get(activity);
        if (record != null && record.page != null) {
            record.page.getLifecycleCallback().onPageVisible();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    /**
     * The page is left by back (the activity finishes), by home (no started activity remains) or
     * by switching to another activity.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities.remove(activity);
        ActivityRecord record = records.get(activity);
        if (record != null && record.page != null) {
            record.page.getLifecycleCallback().onPageDisappeared();
            Dispatcher dispatcher = DispatcherRegistry.getDispatcher("PAGE_LEAVE_DISPATCHER");
            if (dispatcher instanceof PageLeaveDispatcher && record.page instanceof Page) {
                // Finishing takes precedence. Otherwise an empty started set means the app went
                // home, and any other stop is a switch to another activity. startedActivities was
                // updated above, so this stop is already excluded.
                int type = activity.isFinishing() ? PageLeaveDispatcher.TYPE_BACK
                        : startedActivities.isEmpty() ? PageLeaveDispatcher.TYPE_HOME : PageLeaveDispatcher.TYPE_SWITCH;
                ((PageLeaveDispatcher) dispatcher).onPageLeave((Page) record.page, type);
            }
        }
        // Runs even when there is no record, so an activity created before the monitor still
        // counts for background detection.
        if (startedActivities.isEmpty() && !inBackground) {
            inBackground = true;
            foregroundScheduler.start();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Activities created before the monitor was registered have no record and are ignored.
        ActivityRecord record = records.remove(activity);
        if (record == null) {
            return;
        }
        // Teardown order: fps observation and layout watching stop first, then the page is
        // destroyed and dropped from the global list.
        record.fpsCollector.removeObserver();
        if (record.visibleWatcher != null) {
            record.visibleWatcher.stop();
        }
        if (record.page != null) {
            record.page.getLifecycleCallback().onPageDestroyed();
            MonitorGlobal.pageManager.removePage(record.page);
        }
    }

    /**
     * Scores the page's visibility after each layout and reports the percent to the page render
     * dispatcher, until the page is fully shown.
     */
    private static class VisibleWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
        private final Page page;
        private final View rootView;
        private final VisibleCalculator calculator;
        private final PageRenderDispatcher dispatcher;

        private VisibleWatcher(Page page, View rootView, VisibleCalculator calculator, PageRenderDispatcher dispatcher) {
            this.page = page;
            this.rootView = rootView;
            this.calculator = calculator;
            this.dispatcher = dispatcher;
        }

        /**
         * Returns null, with no listener added, when the render dispatcher is missing, the page
         * has no root view or no calculator fits the page name.
         */
        static VisibleWatcher watch(IPage page, String pageName) {
            Dispatcher dispatcher = DispatcherRegistry.getDispatcher("PAGE_RENDER_DISPATCHER");
            View rootView = page instanceof Page ? ((Page) page).getRootView() : null;
            if (!(dispatcher instanceof PageRenderDispatcher) || rootView == null) {
                return null;
            }
            VisibleCalculator calculator = new ViewCalculatorFactory().create(pageName, rootView, rootView);
            if (calculator == null) {
                return null;
            }
            VisibleWatcher watcher = new VisibleWatcher((Page) page, rootView, calculator, (PageRenderDispatcher) dispatcher);
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(watcher);
            return watcher;
        }

        @Override
        public void onGlobalLayout() {
            long now = Clock.currentTimeMillis();
            // Runs on every global layout, so the calculation is repeated on each layout pass
            // until the score reaches 1.0.
            float percent = calculator.calculate();
            dispatcher.onPageRenderPercent(page, percent, now);
            // A score of 1.0 or more counts as fully shown, and the watcher removes itself so
            // later layouts no longer report.
            if (percent >= 1.0f) {
                dispatcher.onPageShown(page, now);
                stop();
            }
        }

        /**
         * Also called from onActivityDestroyed for a page whose score never reached 1.0.
         */
        void stop() {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
