/*
 * Wraps an activity's existing window callback in a dynamic proxy whose handler is a
 * WindowCallbackInterceptor. A listener on the interceptor forwards key and touch events,
 * timestamped by Clock, to the window event dispatcher.
 */
package com.taobao.monitor.impl.data.input;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.taobao.monitor.common.util.Clock;
import com.taobao.monitor.impl.trace.WindowEventDispatcher;

import java.lang.reflect.Proxy;

/**
 * Puts a WindowCallbackInterceptor in front of an activity's window callback, so that its touch
 * and key events reach the window event dispatcher before the activity handles them.
 */
public class WindowCallbackInstaller {
    private WindowCallbackInstaller() {
    }

    public static void install(final Activity activity, final WindowEventDispatcher dispatcher) {
        Window window = activity.getWindow();
        Window.Callback callback = window == null ? null : window.getCallback();
        // With no window or no callback, the activity is left without input monitoring rather than
        // given a proxy with nothing to delegate to.
        if (callback == null) {
            return;
        }
        WindowCallbackInterceptor interceptor = new WindowCallbackInterceptor(callback);
        interceptor.addListener(new WindowCallbackInterceptor.InputEventListener() {
            @Override
            public void dispatchKeyEvent(KeyEvent event) {
                dispatcher.onKey(activity, event, Clock.currentTimeMillis());
            }

            @Override
            public void dispatchTouchEvent(MotionEvent event) {
                dispatcher.onTouch(activity, event, Clock.currentTimeMillis());
            }
        });
        // The proxy implements only Window.Callback, so the window still sees the same interface
        // while each call passes through the interceptor.
        window.setCallback((Window.Callback) Proxy.newProxyInstance(Window.Callback.class.getClassLoader(),
                new Class<?>[]{Window.Callback.class}, interceptor));
    }
}
