/*
 * Forwards touch and key events from an activity's window to each registered listener, together
 * with the event object and its time, on the thread that dispatches. Every listener receives the
 * same MotionEvent or KeyEvent instance, not a copy.
 */
package com.taobao.monitor.impl.trace;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class WindowEventDispatcher extends TraceDispatcher<WindowEventDispatcher.WindowEventListener> {
    public interface WindowEventListener {
        void onTouch(Activity activity, MotionEvent event, long time);

        void onKey(Activity activity, KeyEvent event, long time);
    }

    public void onTouch(final Activity activity, final MotionEvent event, final long time) {
        dispatch(new ListenerCaller<WindowEventListener>() {
            @Override
            public void callListener(WindowEventListener listener) {
                listener.onTouch(activity, event, time);
            }
        });
    }

    public void onKey(final Activity activity, final KeyEvent event, final long time) {
        dispatch(new ListenerCaller<WindowEventListener>() {
            @Override
            public void callListener(WindowEventListener listener) {
                listener.onKey(activity, event, time);
            }
        });
    }
}
