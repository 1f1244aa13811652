/*
 * Delivers render progress for a page to every registered listener: the percent rendered with its
 * timestamp, and the moment the page was shown. Each method captures its arguments in a
 * ListenerCaller that runs the matching listener method for each listener on the caller's thread.
 */
package com.taobao.monitor.impl.trace;

import com.taobao.monitor.impl.processor.page.Page;

public class PageRenderDispatcher extends TraceDispatcher<PageRenderDispatcher.PageRenderListener> {
    public interface PageRenderListener {
        void onPageRenderStart(Page page, long timestamp);

        void onPageRenderPercent(Page page, float percent, long timestamp);

        void onPageRenderStatus(Page page, int status);

        void onPageShown(Page page, long timestamp);

        void onPageInteractive(Page page, long timestamp);
    }

    /**
     * percent is passed on as a float with no range check, so whatever scale the caller uses
     * reaches the listener unchanged.
     */
    public void onPageRenderPercent(final Page page, final float percent, final long timestamp) {
        dispatch(new ListenerCaller<PageRenderListener>() {
            @Override
            public void callListener(PageRenderListener listener) {
                listener.onPageRenderPercent(page, percent, timestamp);
            }
        });
    }

    public void onPageShown(final Page page, final long timestamp) {
        dispatch(new ListenerCaller<PageRenderListener>() {
            @Override
            public void callListener(PageRenderListener listener) {
                listener.onPageShown(page, timestamp);
            }
        });
    }
}
