/*
 * Describes one monitored screen: its names, URL and custom name, weak links to its activity,
 * fragment and root view, and the processor and lifecycle callback through which the IPage
 * interface reports. The weak references keep the page from holding an activity, fragment or view
 * alive, so each getter may return null once the target is collected. The data collector, stage
 * recorder and render recorder are the same BasePageProcessor, which PageBuilder sets before
 * handing the page out.
 */
package com.taobao.monitor.impl.processor.page;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.taobao.monitor.procedure.IPage;

import java.lang.ref.WeakReference;

public class Page implements IPage {
    private static final String TAG = "Page";

    //页面名字
    private String pageName = null;

    //完整页面名
    private String fullPageName = null;

    //页面url地址
    private String pageUrl = null;

    //页面自定义名称
    private String customName;

    //页面处理器
    private BasePageProcessor processor;

    /**
     * Null until setActivity is called; getActivity and hasActivity treat a null reference and a
     * cleared one the same way.
     */
    private WeakReference<Activity> activityRef;

    private WeakReference<Fragment> fragmentRef;

    private WeakReference<View> rootView;

    /**
     * Volatile, so a value written by setFinishing on one thread is seen by isFinishing on
     * another.
     */
    private volatile boolean isFinishing = false;

    /**
     * Mirrors the enabled flag given to the processor; here it is only stored and returned.
     */
    private boolean enabled;

    //生命周期
    private IPage.PageLifecycleCallback lifecycle;

    @NonNull
    @Override
    public IPage.PageDataCollector getDataCollector() {
        // Returns the processor field, which is null until setProcessor has been called.
        return processor;
    }

    @NonNull
    @Override
    public IPage.PageStageRecorder getStageRecorder() {
        return processor;
    }

    @NonNull
    @Override
    public IPage.PageRenderRecorder getRenderRecorder() {
        return processor;
    }

    @NonNull
    @Override
    public IPage.PageLifecycleCallback getLifecycleCallback() {
        return lifecycle;
    }

    public @Nullable
    String getPageName() {
        return pageName;
    }

    public void setFragment(Fragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    public void setFullPageName(String fullPageName) {
        this.fullPageName = fullPageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public @Nullable
    String getFullPageName() {
        return fullPageName;
    }

    public String getCustomName() {
        return customName;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public @Nullable
    String getPageUrl() {
        return pageUrl;
    }

    public void setActivity(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public void setRootView(View rootView) {
        this.rootView = new WeakReference<>(rootView);
    }

    public @Nullable
    Activity getActivity() {
        if (activityRef != null) {
            return activityRef.get();
        } else {
            return null;
        }
    }

    public @Nullable
    Fragment getFragment() {
        if (fragmentRef != null) {
            return fragmentRef.get();
        } else {
            return null;
        }
    }

    public @Nullable
    Context getContext() {
        // Derived from the root view rather than the activity, so a fragment page also has a
        // context while its view is alive.
        if (rootView != null) {
            View view = rootView.get();
            if (view != null) {
                return view.getContext();
            }
        }

        return null;
    }

    public @Nullable
    View getRootView() {
        if (rootView != null) {
            return rootView.get();
        } else {
            return null;
        }
    }

    /**
     * 判断是否有宿主Activity
     *
     * @return true if it has an activity
     */
    public boolean hasActivity() {
        return activityRef != null && activityRef.get() != null;
    }

    /**
     * 判断是否有宿主fragment
     *
     * @return true if it has a fragment
     */
    public boolean hasFragment() {
        return fragmentRef != null && fragmentRef.get() != null;
    }

    /**
     * 判断页面是否已结束
     *
     * @return is finishing
     */
    public boolean isFinishing() {
        Activity activity = getActivity();
        Fragment fragment = getFragment();
        // The page counts as finishing if any source says so. For example, a fragment being
        // removed counts even while its activity keeps running, and setFinishing(true) counts even
        // when both references are cleared.
        boolean isActivityFinishing =
                activity != null && activity.isFinishing();
        boolean isFragmentFinishing =
                fragment != null && (fragment.isRemoving() ||
                        (fragment.getActivity() != null && fragment.getActivity().isFinishing())
                );
        return isActivityFinishing || isFragmentFinishing || isFinishing;
    }

    public void setProcessor(@NonNull final BasePageProcessor processor) {
        this.processor = processor;
    }

    public void setLifecycle(@NonNull final IPage.PageLifecycleCallback lifecycle) {
        this.lifecycle = lifecycle;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setFinishing(boolean finishing) {
        isFinishing = finishing;
    }

}
