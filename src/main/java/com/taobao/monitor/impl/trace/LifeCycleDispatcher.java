/*
 * Reports fourteen fragment lifecycle steps to registered listeners. Each public method only
 * chooses a step name, which is the same as the method's own name, and hands it with the fragment
 * and the time to dispatchStep. dispatchStep wraps them in one ListenerCaller, so listeners tell
 * the steps apart by string, for example "onFragmentResumed". Renaming a public method without
 * changing its string, or the other way round, breaks any listener that matches on the old name.
 */
package com.taobao.monitor.impl.trace;

import android.support.v4.app.Fragment;

/**
 * Fragment lifecycle, "FRAGMENT_LIFECYCLE_DISPATCHER": each step reaches the listeners as the
 * fragment, the step's name and its time.
 */
public class LifeCycleDispatcher extends TraceDispatcher<LifeCycleDispatcher.FragmentLifecycleListener> {
    public interface FragmentLifecycleListener {
        void onFragmentLifecycle(Fragment fragment, String step, long time);
    }

    /**
     * Every public method goes through here, so a change to how steps are delivered, such as a
     * filter or an extra argument, only has to be made in this one place.
     */
    private void dispatchStep(final Fragment fragment, final String step, final long time) {
        dispatch(new ListenerCaller<FragmentLifecycleListener>() {
            @Override
            public void callListener(FragmentLifecycleListener listener) {
                listener.onFragmentLifecycle(fragment, step, time);
            }
        });
    }

    /**
     * Attach timing comes as two separate strings, a pre step and the step itself, and a listener
     * that handles attachment must match both names.
     */
    public void onFragmentPreAttached(Fragment fragment, long time) {
        dispatchStep(fragment, "onFragmentPreAttached", time);
    }

    public void onFragmentAttached(Fragment fragment, long time) {
        dispatchStep(fragment, "onFragmentAttached", time);
    }

    public void onFragmentPreCreated(Fragment fragment, long time) {
        dispatchStep(fragment, "onFragmentPreCreated", time);
    }

    public void onFragmentCreated(Fragment fragment, long time) {
        dispatchStep(fragment, "onFragmentCreated", time);
    }

    public void onFragmentActivityCreated(Fragment fragment, long time) {
        dispatchStep(fragment, "onFragmentActivityCreated", time);
    }

    public void onFragmentViewCreated(Fragment fragment, long time) {
        dispatchStep(fragment, "onFragmentViewCreated", time);
    }

    public void onFragmentStarted(Fragment fragment, long time) {
        dispatchStep(fragment, "onFragmentStarted", time);
    }

    public void onFragmentResumed(Fragment fragment, long time) {
        dispatchStep(fragment, "onFragmentResumed", time);
    }

    public void onFragmentPaused(Fragment fragment, long time) {
        dispatchStep(fragment, "onFragmentPaused", time);
    }

    public void onFragmentStopped(Fragment fragment, long time) {
        dispatchStep(fragment, "onFragmentStopped", time);
    }

    /**
     * No order between steps is enforced here: listeners receive whatever sequence the callers
     * send, save-state included.
     */
    public void onFragmentSaveInstanceState(Fragment fragment, long time) {
        dispatchStep(fragment, "onFragmentSaveInstanceState", time);
    }

    public void onFragmentViewDestroyed(Fragment fragment, long time) {
        dispatchStep(fragment, "onFragmentViewDestroyed", time);
    }

    public void onFragmentDestroyed(Fragment fragment, long time) {
        dispatchStep(fragment, "onFragmentDestroyed", time);
    }

    public void onFragmentDetached(Fragment fragment, long time) {
        dispatchStep(fragment, "onFragmentDetached", time);
    }
}
