/*
 * Collects the inputs for a page and assembles a Page with its processor and lifecycle reporter.
 * It falls back to an empty page when monitoring is off or there is no root view. Setters return
 * the builder so calls chain, and create only reads the fields, so repeated calls build separate
 * pages.
 */
package com.taobao.monitor.impl.processor.page;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;

import com.taobao.monitor.common.util.ActivityUtils;
import com.taobao.monitor.common.util.FragmentUtils;
import com.taobao.monitor.impl.data.lifecycle.PageLifecycleReporter;
import com.taobao.monitor.logger.LoggerProxy;
import com.taobao.monitor.procedure.IPage;
import com.taobao.monitor.procedure.PageDefaults;

/**
 * Page 创建方法
 *
 * 通过 getLifecycleCallback() 观察生命周期
 */
public class PageBuilder {
    private static final String TAG = "CustomPageBuilder";
    /**
     * Unlike enabled, false here skips building a Page at all, and create returns an empty page.
     */
    private boolean monitorEnabled = true;       //是否监控页面
    private boolean useProcessor = true;        //使用 PageLoadProcessor
    private boolean enabled = true;             //启用页面加载监控
    private String customName;                  //给页面命名
    Fragment fragment;
    Activity activity;
    private View rootView;

    public PageBuilder setWindow(final Window window) {
        // A null window leaves any previously set root view unchanged.
        if (window != null) {
            rootView = window.getDecorView();
        }
        return this;
    }

    public PageBuilder setFragment(final Fragment fragment) {
        this.fragment = fragment;
        return this;
    }

    public PageBuilder setActivity(final Activity activity) {
        this.activity = activity;
        return this;
    }

    public PageBuilder setMonitorEnabled(boolean monitorEnabled) {
        this.monitorEnabled = monitorEnabled;
        return this;
    }

    public PageBuilder setUseProcessor(boolean useProcessor) {
        this.useProcessor = useProcessor;
        return this;
    }

    public PageBuilder setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public PageBuilder setCustomName(String customName) {
        this.customName = customName;
        return this;
    }

    /**
     * 设置 rootView
     */
    public PageBuilder setRootView(View rootView) {
        this.rootView = rootView;
        return this;
    }

    @NonNull
    public IPage create() {
        // The checks run in order: monitoring off takes precedence over a missing root view, and
        // only the missing view is logged.
        if (!monitorEnabled) {
            return new PageDefaults.EmptyPage();
        }

        if (rootView == null) {
            LoggerProxy.log(TAG, "create error: page root view is null");
            return new PageDefaults.EmptyPage();
        }

        Page page = new Page();
        page.setRootView(rootView);
        page.setCustomName(customName);

        /*
         * 填充 page
         */
        if (activity != null) {
            // When both are set, the activity is used and the fragment is ignored; with neither,
            // the full page name stays null.
            page.setActivity(activity);
            page.setFullPageName(ActivityUtils.getActivityName(activity));
        } else if (fragment != null) {
            page.setFragment(fragment);
            page.setFullPageName(FragmentUtils.getFragmentName(fragment));
        }

        /*
         * 处理器
         */
        BasePageProcessor processor;
        // The page must already hold its activity or fragment here, because the processor
        // constructor creates the procedure and picks its registry key from them.
        if (useProcessor) {
            processor = new PageLoadProcessor(page);
        } else {
            processor = new EmptyPageProcessor(page);
        }

        /*
         * 页面观测者
         */
        processor.setEnabled(enabled);
        // The same flag goes to both the processor and the page so they agree; the processor is
        // attached to the page only after the lifecycle reporter is built.
        page.setEnabled(enabled);
        PageLifecycleReporter lifecycle = new PageLifecycleReporter(page);
        page.setProcessor(processor);
        page.setLifecycle(lifecycle);

        return page;
    }
}
