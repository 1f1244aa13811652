/*
 * Sends a page-leave event on to listeners: onPageLeave wraps the page and the leave type in a
 * LeaveNotifier and hands it to the inherited dispatch.
 */
package com.taobao.monitor.impl.trace;

import com.taobao.monitor.impl.processor.page.Page;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PageLeaveDispatcher extends TraceDispatcher<PageLeaveDispatcher.PageLeaveListener> {
    public static final int TYPE_BACK = -3;
    public static final int TYPE_HOME = -4;
    public static final int TYPE_SWITCH = -5;
    /**
     * This marker for the negative leave codes above is kept only in source, so at runtime any int
     * is accepted as a type.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Documented
    public @interface PageLeaveType {
    }

    public void onPageLeave(final Page page, @PageLeaveType int type) {
        this.dispatch(new LeaveNotifier(this, page, type));
    }

    public interface PageLeaveListener {
        void onPageLeave(Page page, @PageLeaveType int type);
    }
}
