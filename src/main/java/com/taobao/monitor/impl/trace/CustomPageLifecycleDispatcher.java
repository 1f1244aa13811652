/*
 * Turns four page lifecycle events into listener calls. Each event captures the page, and for
 * start also its properties map, in a ListenerCaller that TraceDispatcher applies to each listener
 * in the order they registered. No order between the four events is enforced here, so a destroyed
 * event is delivered even when no started event came first. The dispatch method names and the
 * listener method names use different verbs, so a search for one will not find the other.
 */
package com.taobao.monitor.impl.trace;

import com.taobao.monitor.impl.processor.page.Page;

import java.util.Map;

/**
 * Page lifecycle, "CUSTOM_PAGE_LIFECYCLE_DISPATCHER": the page's lifecycle reporter dispatches
 * started/visible/disappeared/destroyed, which the page processors hear as
 * create/appear/disappear/destroy.
 */
public class CustomPageLifecycleDispatcher extends TraceDispatcher<CustomPageLifecycleDispatcher.CustomPageLifecycleListener> {
    public interface CustomPageLifecycleListener {
        void onPageCreate(Page page, Map<String, Object> properties);

        void onPageAppear(Page page);

        void onPageDisappear(Page page);

        void onPageDestroy(Page page);
    }

    /**
     * The properties map is passed on as is, not copied: every listener sees the same map,
     * including any change an earlier listener makes to it, and a null map reaches the listeners
     * as null.
     */
    public void dispatchStarted(final Page page, final Map<String, Object> properties) {
        dispatch(new ListenerCaller<CustomPageLifecycleListener>() {
            @Override
            public void callListener(CustomPageLifecycleListener listener) {
                listener.onPageCreate(page, properties);
            }
        });
    }

    public void dispatchVisible(final Page page) {
        dispatch(new ListenerCaller<CustomPageLifecycleListener>() {
            @Override
            public void callListener(CustomPageLifecycleListener listener) {
                listener.onPageAppear(page);
            }
        });
    }

    public void dispatchDisappeared(final Page page) {
        dispatch(new ListenerCaller<CustomPageLifecycleListener>() {
            @Override
            public void callListener(CustomPageLifecycleListener listener) {
                listener.onPageDisappear(page);
            }
        });
    }

    public void dispatchDestroyed(final Page page) {
        dispatch(new ListenerCaller<CustomPageLifecycleListener>() {
            @Override
            public void callListener(CustomPageLifecycleListener listener) {
                listener.onPageDestroy(page);
            }
        });
    }
}
