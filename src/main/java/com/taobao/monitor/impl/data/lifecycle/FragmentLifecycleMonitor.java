/*
 * Turns support-library fragment lifecycle callbacks for one activity into page-monitoring events
 * and dispatcher notifications. On pre-attach it builds an IPage for the fragment, stores it in a
 * map keyed by that fragment and starts it. Resume then marks the page visible, stop marks it
 * disappeared, and detach takes it out of the map, destroys it and removes it from the global page
 * manager. Each callback also logs the fragment's simple class name and, when the dispatcher
 * passes the TraceUtils.isEmpty check, forwards the fragment with a fresh Clock timestamp to a
 * function dispatcher and to a lifecycle dispatcher. The map is the only state shared between
 * callbacks, so a fragment's page events depend on pre-attach having run for it first.
 */
package com.taobao.monitor.impl.data.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.taobao.monitor.MonitorGlobal;
import com.taobao.monitor.common.util.ActivityUtils;
import com.taobao.monitor.common.util.PageUtils;
import com.taobao.monitor.common.util.Clock;
import com.taobao.monitor.impl.common.CommonConfig;
import com.taobao.monitor.impl.common.DispatcherRegistry;
import com.taobao.monitor.impl.processor.page.Page;
import com.taobao.monitor.impl.processor.page.PageBuilder;
import com.taobao.monitor.impl.trace.LifeCycleDispatcher;
import com.taobao.monitor.impl.trace.Dispatcher;
import com.taobao.monitor.impl.trace.TraceUtils;
import com.taobao.monitor.impl.trace.FunctionDispatcher;
import com.taobao.monitor.logger.LoggerProxy;
import com.taobao.monitor.procedure.IPage;

import java.util.HashMap;
import java.util.Map;

public class FragmentLifecycleMonitor extends FragmentManager.FragmentLifecycleCallbacks{

    /**
     * Log tag passed to LoggerProxy by every callback, with the callback name and the fragment's
     * simple class name.
     */
    static final String TAG = "FragmentLifecycle";

    /**
     * Host activity whose window and schema URL are used for every page this monitor creates,
     * whichever fragment triggered it.
     */
    private final Activity activity;

    /**
     * Custom name set on every page built in onFragmentPreAttached, so all fragments under this
     * monitor share it.
     */
    private final String pageName;

    /**
     * Stays null when the registry holds no entry under this key or one of another type, because
     * instanceof is false in both cases.
     */
    private LifeCycleDispatcher lifeCycleDispatcher;

    private FunctionDispatcher functionDispatcher;

    /**
     * Pages keyed by fragment: filled in onFragmentPreAttached, read in onFragmentResumed and
     * onFragmentStopped, and emptied per fragment in onFragmentDetached.
     */
    private final Map<Fragment,IPage> fragmentPages = new HashMap<>();

    public FragmentLifecycleMonitor(Activity activity,String pageName){

        this.activity = activity;
        this.pageName = pageName;

        // Both dispatchers are looked up once here, and the cast is done only after an instanceof
        // check so a mismatched registry entry cannot throw.
        Dispatcher lifeCycleDispatcher = DispatcherRegistry.getDispatcher("FRAGMENT_LIFECYCLE_DISPATCHER");

        if (lifeCycleDispatcher instanceof LifeCycleDispatcher) {
            this.lifeCycleDispatcher = (LifeCycleDispatcher) lifeCycleDispatcher;
        }

        Dispatcher functionDispatcher = DispatcherRegistry.getDispatcher("FRAGMENT_LIFECYCLE_FUNCTION_DISPATCHER");

        if (functionDispatcher instanceof FunctionDispatcher) {
            this.functionDispatcher = (FunctionDispatcher) functionDispatcher;
        }

    }

    /**
     * Extra values handed to onPageStarted: the activity's schema URL, the activity name and the
     * fragment's full page name, under the keys schemaUrl, activityName and fullPageName.
     */
    private Map<String,Object> buildParams(Activity activity,Fragment fragment){
        Map<String, Object> params = new HashMap<>();

        params.put("schemaUrl",ActivityUtils.getSchemaUrl(activity));

        params.put("activityName",ActivityUtils.getActivityName(activity));

        params.put("fullPageName",PageUtils.getFullPageName(fragment));

        return params;
    }

    @Override
    public void onFragmentActivityCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
        super.onFragmentActivityCreated(fm, f, savedInstanceState);

        // Each callback follows this order: function dispatcher first, then the log line, then the
        // lifecycle dispatcher. Each dispatcher call reads Clock.currentTimeMillis() on its own,
        // so the two timestamps for one event can differ slightly.
        if (!TraceUtils.isEmpty(functionDispatcher)){

            // The callback name is passed as a string, so the function dispatcher tells events
            // apart by that text rather than by which method was invoked.
            functionDispatcher.onFunction(f.getActivity(),f,"onFragmentActivityCreated", Clock.currentTimeMillis());

        }

        LoggerProxy.log(TAG,"onFragmentActivityCreated",f.getClass().getSimpleName());

        if (!TraceUtils.isEmpty((lifeCycleDispatcher))){

            lifeCycleDispatcher.onFragmentActivityCreated(f, Clock.currentTimeMillis());

        }

    }

    @Override
    public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
        super.onFragmentAttached(fm, f, context);

        if (!TraceUtils.isEmpty(functionDispatcher)){

            functionDispatcher.onFunction(f.getActivity(),f,"onFragmentAttached", Clock.currentTimeMillis());

        }

        LoggerProxy.log(TAG,"onFragmentAttached",f.getClass().getSimpleName());

        if (!TraceUtils.isEmpty((lifeCycleDispatcher))){

            lifeCycleDispatcher.onFragmentAttached(f, Clock.currentTimeMillis());

        }

    }

    @Override
    public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
        super.onFragmentCreated(fm, f, savedInstanceState);

        if (!TraceUtils.isEmpty(functionDispatcher)){

            functionDispatcher.onFunction(f.getActivity(),f,"onFragmentCreated", Clock.currentTimeMillis());

        }

        LoggerProxy.log(TAG,"onFragmentCreated",f.getClass().getSimpleName());

        if (!TraceUtils.isEmpty((lifeCycleDispatcher))){

            lifeCycleDispatcher.onFragmentCreated(f, Clock.currentTimeMillis());

        }

    }

    @Override
    public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
        super.onFragmentDestroyed(fm, f);

        if (!TraceUtils.isEmpty(functionDispatcher)){

            functionDispatcher.onFunction(f.getActivity(),f,"onFragmentDestroyed", Clock.currentTimeMillis());

        }

        LoggerProxy.log(TAG,"onFragmentDestroyed",f.getClass().getSimpleName());

        if (!TraceUtils.isEmpty((lifeCycleDispatcher))){

            lifeCycleDispatcher.onFragmentDestroyed(f, Clock.currentTimeMillis());

        }

    }

    @Override
    public void onFragmentDetached(FragmentManager fm, Fragment f) {
        super.onFragmentDetached(fm, f);

        // Removing first means later resumed or stopped calls for this fragment find no page. The
        // result is null when the fragment never went through onFragmentPreAttached on this
        // monitor.
        IPage page = fragmentPages.remove(f);

        if (page != null){
            // The page is told it is destroyed before the global page manager drops it, so the
            // page still holds its registration while it handles the destroy event.
            page.getLifecycleCallback().onPageDestroyed();

            MonitorGlobal.pageManager.removePage(page);
        }

        if (!TraceUtils.isEmpty(functionDispatcher)){

            functionDispatcher.onFunction(f.getActivity(),f,"onFragmentDetached", Clock.currentTimeMillis());

        }

        LoggerProxy.log(TAG,"onFragmentDetached",f.getClass().getSimpleName());

        if (!TraceUtils.isEmpty((lifeCycleDispatcher))){

            lifeCycleDispatcher.onFragmentDetached(f, Clock.currentTimeMillis());

        }

    }

    @Override
    public void onFragmentPaused(FragmentManager fm, Fragment f) {
        super.onFragmentPaused(fm, f);

        if (!TraceUtils.isEmpty(functionDispatcher)){

            functionDispatcher.onFunction(f.getActivity(),f,"onFragmentPaused", Clock.currentTimeMillis());

        }

        LoggerProxy.log(TAG,"onFragmentPaused",f.getClass().getSimpleName());

        if (!TraceUtils.isEmpty((lifeCycleDispatcher))){

            lifeCycleDispatcher.onFragmentPaused(f, Clock.currentTimeMillis());

        }

    }

    @Override
    public void onFragmentPreAttached(FragmentManager fm, Fragment f, Context context) {
        super.onFragmentPreAttached(fm, f, context);

        // Unlike the other callbacks, the log line comes first here, ahead of page creation and
        // both dispatcher calls.
        LoggerProxy.log(TAG,"onFragmentPreAttached",f.getClass().getSimpleName());

        // The page is bound to the fragment, the host activity's window and the shared custom
        // name. Whether monitoring is active is taken from CommonConfig.pageMonitorEnabled at the
        // moment this fragment pre-attaches.
        IPage page = new PageBuilder().setMonitorEnabled(CommonConfig.pageMonitorEnabled).setFragment(f).setWindow(this.activity.getWindow()).setCustomName(this.pageName).create();

        // Stored before the page is started so that later callbacks for the same fragment can find
        // it. A second pre-attach for the same fragment replaces the map entry.
        fragmentPages.put(f,page);

        // Starts the page with the fragment's page name, the activity's schema URL and the
        // parameter map. For example, buildParams supplies the three keys schemaUrl, activityName
        // and fullPageName.
        page.getLifecycleCallback().onPageStarted(PageUtils.getPageName(f),ActivityUtils.getSchemaUrl(activity),buildParams(activity,f));

        if (!TraceUtils.isEmpty(functionDispatcher)){

            functionDispatcher.onFunction(f.getActivity(),f,"onFragmentPreAttached", Clock.currentTimeMillis());

        }

        if (!TraceUtils.isEmpty((lifeCycleDispatcher))){

            lifeCycleDispatcher.onFragmentPreAttached(f, Clock.currentTimeMillis());

        }

    }

    @Override
    public void onFragmentPreCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
        super.onFragmentPreCreated(fm, f, savedInstanceState);

        if (!TraceUtils.isEmpty(functionDispatcher)){

            functionDispatcher.onFunction(f.getActivity(),f,"onFragmentPreCreated", Clock.currentTimeMillis());

        }

        LoggerProxy.log(TAG,"onFragmentPreCreated",f.getClass().getSimpleName());

        if (!TraceUtils.isEmpty((lifeCycleDispatcher))){

            lifeCycleDispatcher.onFragmentPreCreated(f, Clock.currentTimeMillis());

        }

    }

    @Override
    public void onFragmentResumed(FragmentManager fm, Fragment f) {
        super.onFragmentResumed(fm, f);

        // A plain lookup; the entry stays in the map until detach.
        IPage page = fragmentPages.get(f);

        if (page != null){

            // Visibility is signalled on resume, so a fragment that starts but never resumes is
            // never reported as visible.
            page.getLifecycleCallback().onPageVisible();

        }

        if (!TraceUtils.isEmpty(functionDispatcher)){

            functionDispatcher.onFunction(f.getActivity(),f,"onFragmentResumed", Clock.currentTimeMillis());

        }

        LoggerProxy.log(TAG,"onFragmentResumed",f.getClass().getSimpleName());

        if (!TraceUtils.isEmpty((lifeCycleDispatcher))){

            lifeCycleDispatcher.onFragmentResumed(f, Clock.currentTimeMillis());

        }

    }

    @Override
    public void onFragmentSaveInstanceState(FragmentManager fm, Fragment f, Bundle outState) {
        super.onFragmentSaveInstanceState(fm, f, outState);

        if (!TraceUtils.isEmpty(functionDispatcher)){

            functionDispatcher.onFunction(f.getActivity(),f,"onFragmentSaveInstanceState", Clock.currentTimeMillis());

        }

        LoggerProxy.log(TAG,"onFragmentSaveInstanceState",f.getClass().getSimpleName());

        if (!TraceUtils.isEmpty((lifeCycleDispatcher))){

            lifeCycleDispatcher.onFragmentSaveInstanceState(f, Clock.currentTimeMillis());

        }

    }

    @Override
    public void onFragmentStarted(FragmentManager fm, Fragment f) {
        super.onFragmentStarted(fm, f);

        if (!TraceUtils.isEmpty(functionDispatcher)){

            functionDispatcher.onFunction(f.getActivity(),f,"onFragmentStarted", Clock.currentTimeMillis());

        }

        LoggerProxy.log(TAG,"onFragmentStarted",f.getClass().getSimpleName());

        if (!TraceUtils.isEmpty((lifeCycleDispatcher))){

            lifeCycleDispatcher.onFragmentStarted(f, Clock.currentTimeMillis());

        }

    }

    @Override
    public void onFragmentStopped(FragmentManager fm, Fragment f) {
        super.onFragmentStopped(fm, f);

        // Read without removing, so a stopped fragment can resume and be shown as visible again.
        IPage page = fragmentPages.get(f);

        // The instanceof test also rejects null, so fragments without a stored page are skipped.
        // Unlike resume and detach, this branch acts only on pages that are Page instances.
        if (page instanceof Page){

            page.getLifecycleCallback().onPageDisappeared();

        }

        if (!TraceUtils.isEmpty(functionDispatcher)){

            functionDispatcher.onFunction(f.getActivity(),f,"onFragmentStopped", Clock.currentTimeMillis());

        }

        LoggerProxy.log(TAG,"onFragmentStopped",f.getClass().getSimpleName());

        if (!TraceUtils.isEmpty((lifeCycleDispatcher))){

            lifeCycleDispatcher.onFragmentStopped(f, Clock.currentTimeMillis());

        }

    }

    @Override
    public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
        // Only the dispatchers and the log see the created view; the page stored for this fragment
        // is not touched here.
        super.onFragmentViewCreated(fm, f, v, savedInstanceState);

        if (!TraceUtils.isEmpty(functionDispatcher)){

            functionDispatcher.onFunction(f.getActivity(),f,"onFragmentViewCreated", Clock.currentTimeMillis());

        }

        LoggerProxy.log(TAG,"onFragmentViewCreated",f.getClass().getSimpleName());

        if (!TraceUtils.isEmpty((lifeCycleDispatcher))){

            lifeCycleDispatcher.onFragmentViewCreated(f, Clock.currentTimeMillis());

        }

    }

    @Override
    public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
        // Destroying the view leaves the fragment's page in the map; the page ends only in
        // onFragmentDetached.
        super.onFragmentViewDestroyed(fm, f);

        if (!TraceUtils.isEmpty(functionDispatcher)){

            functionDispatcher.onFunction(f.getActivity(),f,"onFragmentViewDestroyed", Clock.currentTimeMillis());

        }

        LoggerProxy.log(TAG,"onFragmentViewDestroyed",f.getClass().getSimpleName());

        if (!TraceUtils.isEmpty((lifeCycleDispatcher))){

            lifeCycleDispatcher.onFragmentViewDestroyed(f, Clock.currentTimeMillis());

        }

    }

}
