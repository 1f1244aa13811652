/*
 * A ListenerCaller that holds one page-leave event, made up of the page and a leave type code, and
 * hands both to each listener it is applied to.
 */
package com.taobao.monitor.impl.trace;

import com.taobao.monitor.impl.processor.page.Page;

/**
 * Tells each page-leave listener which page was left and how.
 */
class LeaveNotifier implements TraceDispatcher.ListenerCaller<PageLeaveDispatcher.PageLeaveListener> {
    private final Page page;
    /**
     * Leave type code, passed to listeners unchanged.
     */
    private final int type;

    LeaveNotifier(PageLeaveDispatcher dispatcher, Page page, int type) {
        this.page = page;
        this.type = type;
    }

    @Override
    public void callListener(PageLeaveDispatcher.PageLeaveListener listener) {
        listener.onPageLeave(page, type);
    }
}
