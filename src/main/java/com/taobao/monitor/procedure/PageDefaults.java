/*
 * Supplies an IPage that ignores every call. EmptyPage returns the same shared Nothing object from
 * each of its four getters, and Nothing implements all four callback interfaces with empty bodies.
 * Callers can therefore call any recorder on it without null checks.
 */
package com.taobao.monitor.procedure;

import java.util.Map;

public class PageDefaults {
    /**
     * Page handed out when monitoring is off: every accessor gives a callback that does nothing.
     */
    public static class EmptyPage implements IPage {
        /**
         * One static instance serves every EmptyPage; it holds no state, so sharing it across
         * pages and threads does not change any result.
         */
        private static final Nothing NOTHING = new Nothing();

        @Override
        public PageDataCollector getDataCollector() {
            return NOTHING;
        }

        @Override
        public PageStageRecorder getStageRecorder() {
            return NOTHING;
        }

        @Override
        public PageRenderRecorder getRenderRecorder() {
            return NOTHING;
        }

        @Override
        public PageLifecycleCallback getLifecycleCallback() {
            return NOTHING;
        }
    }

    /**
     * A single class implementing all four interfaces is what lets one object back every getter.
     * Adding a method to any of the IPage callback interfaces needs an empty override here, or
     * this class no longer compiles.
     */
    private static class Nothing implements IPage.PageLifecycleCallback, IPage.PageDataCollector,
            IPage.PageRenderRecorder, IPage.PageStageRecorder {
        @Override
        public void onPageStarted(String pageName, String pageUrl, Map<String, Object> properties) {
        }

        @Override
        public void onPageVisible() {
        }

        @Override
        public void onPageDisappeared() {
        }

        @Override
        public void onPageDestroyed() {
        }

        /**
         * Events, properties and stages are all dropped here; nothing is stored or forwarded.
         */
        @Override
        public void onEvent(String eventId, Object ext) {
        }

        @Override
        public void addProperty(String key, Object value) {
        }

        @Override
        public void onStage(String stage, long timestamp) {
        }

        @Override
        public void onRenderStart(long timestamp) {
        }

        @Override
        public void onRenderPercent(float percent, long timestamp) {
        }

        @Override
        public void onRenderStatus(int status) {
        }

        @Override
        public void onVisible(long timestamp) {
        }

        @Override
        public void onInteractive(long timestamp) {
        }

        @Override
        public void onLoadFinish(long timestamp) {
        }

        @Override
        public void onUsable(long timestamp) {
        }

        @Override
        public void onStageChanged(int stage, long timestamp) {
        }
    }
}
