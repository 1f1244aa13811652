/*
 * Forwards a page's lifecycle callbacks to the dispatcher registered under the custom page
 * lifecycle key, passing the wrapped page each time. When no dispatcher is registered, or the one
 * found has another type, the callbacks do nothing. The one exception is the input-time recording
 * in onPageStarted, which always runs.
 */
package com.taobao.monitor.impl.data.lifecycle;

import com.taobao.monitor.impl.common.DispatcherRegistry;
import com.taobao.monitor.impl.data.InputTimeRecorder;
import com.taobao.monitor.impl.processor.page.Page;
import com.taobao.monitor.impl.trace.Dispatcher;
import com.taobao.monitor.impl.trace.CustomPageLifecycleDispatcher;
import com.taobao.monitor.impl.trace.TraceUtils;
import com.taobao.monitor.procedure.IPage;

import java.util.Map;

public class PageLifecycleReporter implements IPage.PageLifecycleCallback {

    private final Page page;

    /**
     * Stays null when the registry lookup yields no CustomPageLifecycleDispatcher.
     */
    private CustomPageLifecycleDispatcher lifeCycleDispatcher;

    public PageLifecycleReporter(Page page) {
        this.page = page;
        Dispatcher dispatcher = DispatcherRegistry.getDispatcher("CUSTOM_PAGE_LIFECYCLE_DISPATCHER");
        if (dispatcher instanceof CustomPageLifecycleDispatcher){
            lifeCycleDispatcher = (CustomPageLifecycleDispatcher) dispatcher;
        }
    }

    @Override
    public void onPageVisible() {
        if (!TraceUtils.isNull(lifeCycleDispatcher)) {
            lifeCycleDispatcher.dispatchVisible(page);
        }
    }


    @Override
    public void onPageStarted(String name, String url, Map<String,Object> params) {

        // Runs even without a dispatcher. It runs before the name and url below are set, so it
        // reads the page as it stood before this call.
        InputTimeRecorder.INSTANCE.recordPage(page.getFullPageName());

        if (!TraceUtils.isNull(lifeCycleDispatcher)) {
            // Name and url are applied only when a dispatcher will receive the started event.
            page.setPageName(name);
            page.setPageUrl(url);
            lifeCycleDispatcher.dispatchStarted(page,params);
        }
    }

    @Override
    public void onPageDisappeared() {
        if (!TraceUtils.isNull(lifeCycleDispatcher)) {
            lifeCycleDispatcher.dispatchDisappeared(page);
        }
    }

    @Override
    public void onPageDestroyed() {
        if (!TraceUtils.isNull(lifeCycleDispatcher)) {
            lifeCycleDispatcher.dispatchDestroyed(page);
        }
    }

}
