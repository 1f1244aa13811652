/*
 * Bundles the four callback roles that a monitored page exposes: lifecycle, a data collector for
 * events, properties and named stages, a recorder for numbered stages, and a render recorder.
 * Callers fetch a role through its getter and call it directly, and PageDefaults.EmptyPage returns
 * one object for all four.
 */
package com.taobao.monitor.procedure;

import java.util.Map;

/**
 * A monitored page: its lifecycle callback and the recorders that feed its procedure.
 */
public interface IPage {
    PageDataCollector getDataCollector();

    PageStageRecorder getStageRecorder();

    PageRenderRecorder getRenderRecorder();

    PageLifecycleCallback getLifecycleCallback();

    interface PageLifecycleCallback {
        void onPageStarted(String pageName, String pageUrl, Map<String, Object> properties);

        void onPageVisible();

        void onPageDisappeared();

        void onPageDestroyed();
    }

    interface PageDataCollector {
        void onEvent(String eventId, Object ext);

        void addProperty(String key, Object value);

        /**
         * Stages here are named by a string, while PageStageRecorder.onStageChanged identifies a
         * stage by a number.
         */
        void onStage(String stage, long timestamp);
    }

    interface PageRenderRecorder {
        void onRenderStart(long timestamp);

        void onRenderPercent(float percent, long timestamp);

        void onRenderStatus(int status);

        void onVisible(long timestamp);

        void onInteractive(long timestamp);

        void onLoadFinish(long timestamp);

        void onUsable(long timestamp);
    }

    interface PageStageRecorder {
        void onStageChanged(int stage, long timestamp);
    }
}
