/*
 * Records one page's life as a procedure named "pageLoad". Lifecycle and render callbacks each
 * become a timed stage or a property, and touch or key input on the page's own activity marks the
 * first input while the page is in the foreground. onPageStarted also saves the traffic counters,
 * which onProcessorStop subtracts from fresh readings to get the bytes received and sent during
 * the page's life. On stop, the fps, jank, gc and trim tallies kept by the base class are written,
 * the procedure is ended and then the base class's stop runs.
 */
package com.taobao.monitor.impl.processor.page;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.taobao.monitor.common.util.Clock;
import com.taobao.monitor.impl.data.traffic.TrafficCollector;

import java.util.ArrayList;
import java.util.Map;

/**
 * The page-load processor: writes the page's lifecycle, render and input times as stages of its
 * procedure, and on stop adds the page's fps, jank, gc, memory and traffic figures and ends the
 * procedure.
 */
public class PageLoadProcessor extends BasePageProcessor {
    /**
     * Bytes received (index 0) and sent (index 1) at page start. This stays null if onPageStarted
     * never ran, and in that case no traffic figures are written at stop.
     */
    private long[] trafficAtStart;

    public PageLoadProcessor(Page page) {
        super(page);
    }

    @Override
    protected String getProcedureName() {
        return "pageLoad";
    }

    @Override
    public void onPageStarted(String pageName, String pageUrl, Map<String, Object> properties) {
        // Lifecycle stages take the wall clock now, while the render callbacks pass on the
        // timestamp the caller supplies.
        procedure.stage("pageCreateTime", Clock.currentTimeMillis());
        procedure.addProperty("pageName", pageName);
        procedure.addProperty("pageUrl", pageUrl);
        procedure.addProperty("fullPageName", page.getFullPageName());
        procedure.addProperty("customName", page.getCustomName());
        if (properties != null) {
            for (Map.Entry<String, Object> entry : properties.entrySet()) {
                procedure.addProperty(entry.getKey(), entry.getValue());
            }
        }
        long[] traffic = TrafficCollector.getTrafficBytes();
        // Copies the two values, so the baseline does not depend on the array that the collector
        // returned.
        trafficAtStart = new long[]{traffic[0], traffic[1]};
    }

    @Override
    public void onPageVisible() {
        procedure.stage("pageVisibleTime", Clock.currentTimeMillis());
    }

    @Override
    public void onPageDisappeared() {
        procedure.stage("pageDisappearTime", Clock.currentTimeMillis());
    }

    @Override
    public void onPageDestroyed() {
        procedure.stage("pageDestroyTime", Clock.currentTimeMillis());
    }

    @Override
    protected void onNavigationEvent(String eventType) {
        // The leave type is stored as a property before the leave-time stage is written.
        procedure.addProperty("leaveType", eventType);
        procedure.stage("leaveTime", Clock.currentTimeMillis());
    }

    @Override
    public void onRenderStart(long timestamp) {
        procedure.stage("renderStartTime", timestamp);
    }

    @Override
    public void onRenderPercent(float percent, long timestamp) {
        // Only the percent is kept, and a later call replaces it; the timestamp is not recorded.
        procedure.addProperty("renderPercent", percent);
    }

    @Override
    public void onRenderStatus(int status) {
        procedure.addProperty("renderStatus", status);
    }

    @Override
    public void onVisible(long timestamp) {
        procedure.stage("displayedTime", timestamp);
    }

    @Override
    public void onInteractive(long timestamp) {
        procedure.stage("interactiveTime", timestamp);
    }

    @Override
    public void onLoadFinish(long timestamp) {
        procedure.stage("loadFinishTime", timestamp);
    }

    @Override
    public void onUsable(long timestamp) {
        procedure.stage("usableTime", timestamp);
    }

    @Override
    public void onStageChanged(int stage, long timestamp) {
        // Numbered stages are named by string concatenation, so stage 3 is recorded as "stage3".
        procedure.stage("stage" + stage, timestamp);
    }

    @Override
    public void onLowMemory() {
        // Low memory is logged as an event only while the page is in the foreground.
        if (foreground) {
            onEvent("lowMemory", null);
        }
    }

    @Override
    public void onTouch(Activity activity, MotionEvent event, long timestamp) {
        if (foreground && isPageActivity(activity)) {
            // Every qualifying touch writes the same stage name, so how the procedure treats a
            // repeated stage name decides which time is kept.
            procedure.stage("firstInputTime", timestamp);
        }
    }

    @Override
    public void onKey(Activity activity, KeyEvent event, long timestamp) {
        if (foreground && isPageActivity(activity)) {
            procedure.stage("firstInputTime", timestamp);
        }
    }

    /**
     * Whether the window event came from this page's activity (or its fragment's host).
     */
    private boolean isPageActivity(Activity activity) {
        // For a fragment page the owner is the fragment's current activity, which is null once the
        // fragment is detached, so no event matches then; otherwise the owner is the page's
        // activity. The check compares identity, not equals.
        Fragment fragment = page.getFragment();
        Activity owner = fragment != null ? fragment.getActivity() : page.getActivity();
        return owner != null && owner == activity;
    }

    @Override
    protected void onProcessorStop() {
        // Copies the sample list, so samples added later to the base class's list do not change
        // what was recorded.
        procedure.addProperty("fpsSamples", new ArrayList<>(fpsSamples));
        procedure.addProperty("jankCount", jankCount);
        procedure.addProperty("gcCount", gcCount);
        // Joins the four level counts with commas, so 10, 2, 0 and 1 give "10,2,0,1".
        procedure.addProperty("fpsLevelCounts", fpsLevel0Count + "," + fpsLevel1Count + "," + fpsLevel2Count + "," + fpsLevel3Count);
        procedure.addProperty("trimLevelCounts", trimLevel0Count + "," + trimLevel1Count + "," + trimLevel2Count + "," + trimLevel3Count);
        if (trafficAtStart != null) {
            long[] traffic = TrafficCollector.getTrafficBytes();
            // The difference from the start snapshot: 5,000,000 bytes received now against
            // 4,200,000 at start reports 800,000.
            procedure.addProperty("trafficRxBytes", traffic[0] - trafficAtStart[0]);
            procedure.addProperty("trafficTxBytes", traffic[1] - trafficAtStart[1]);
        }
        // end comes after every property is added so they all belong to the ended procedure, and
        // the base class's stop runs last.
        procedure.end();
        super.onProcessorStop();
    }
}
