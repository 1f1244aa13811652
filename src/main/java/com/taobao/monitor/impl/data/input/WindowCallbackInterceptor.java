/*
 * Intercepts Window.Callback calls through a Java dynamic proxy. Every proxied call reaches
 * invoke. Touch and key dispatches are first shown to each registered listener in order, and then
 * every call is forwarded unchanged to the wrapped callback. The result or exception goes back to
 * the window.
 */
package com.taobao.monitor.impl.data.input;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Decorates another {@link Window.Callback} instance to observe {@link MotionEvent}s and
 * {@link KeyEvent}s being dispatched to the activity.
 */
public class WindowCallbackInterceptor implements InvocationHandler {

	private final Window.Callback callback;

	/**
	 * Plain ArrayList: a listener that adds or removes listeners while being notified would make
	 * the loop throw ConcurrentModificationException.
	 */
	final List<InputEventListener> listeners = new ArrayList<>(2);

	WindowCallbackInterceptor(Window.Callback callback) {
		this.callback = callback;
	}

	/**
	 * 添加监听者
	 * @param listener 监听者
	 */
	public void addListener(InputEventListener listener) {
		listeners.add(listener);
	}

	/**
	 * 移除监听者
	 * @param listener 监听者
	 */
	public void removeListener(InputEventListener listener) {
		listeners.remove(listener);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		String methodName = method.getName();
		// Methods are matched by name only. Any Window.Callback method with this name and a
		// MotionEvent first argument is observed.
		if ("dispatchTouchEvent".equals(methodName)) {
			if (args != null && args.length >= 1) {
				Object arg = args[0];
				if (arg instanceof MotionEvent) {
					for (InputEventListener listener : listeners) {
						listener.dispatchTouchEvent((MotionEvent) arg);
					}
				}
			}
		} else if ("dispatchKeyEvent".equals(methodName)) {
			if (args != null && args.length >= 1) {
				Object arg = args[0];
				if (arg instanceof KeyEvent) {
					for (InputEventListener listener : listeners) {
						listener.dispatchKeyEvent((KeyEvent) arg);
					}
				}
			}
		}
		// Listeners run before the real callback, so they see each event even when the activity
		// consumes it. The proxy's return value comes only from the wrapped callback.
		try {
			return method.invoke(callback, args);
		} catch (InvocationTargetException invocationTargetException) {
			// Forward the real cause.
			throw invocationTargetException.getTargetException();
		}
	}

	/**
	 * 输入事件监听者
	 */
	public interface InputEventListener {

		/**
		 * 按键事件
		 * @param event 事件
		 */
		void dispatchKeyEvent(KeyEvent event);

		/**
		 * 触摸事件
		 * @param event 事件
		 */
		void dispatchTouchEvent(MotionEvent event);
	}
}
