/*
 * Passes one fragment method call to every registered listener on the calling thread: the host
 * activity, the fragment, the method's name and a time.
 */
package com.taobao.monitor.impl.trace;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Hands on each fragment callback as the name of the method that ran.
 */
public class FunctionDispatcher extends TraceDispatcher<FunctionDispatcher.FunctionListener> {
    public interface FunctionListener {
        void onFunction(Activity activity, Fragment fragment, String method, long time);
    }

    /**
     * Nothing here checks activity or fragment for null; both reach the listeners exactly as
     * given.
     */
    public void onFunction(final Activity activity, final Fragment fragment, final String method, final long time) {
        dispatch(new ListenerCaller<FunctionListener>() {
            @Override
            public void callListener(FunctionListener listener) {
                listener.onFunction(activity, fragment, method, time);
            }
        });
    }
}
