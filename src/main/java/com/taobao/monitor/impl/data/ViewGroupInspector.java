package com.taobao.monitor.impl.data;

import android.view.ViewGroup;

import java.lang.reflect.Method;

/**
 * Looks at view groups that act as web views without extending android.webkit.WebView (a web
 * engine's own view): their class name ends in "WebView" and they offer getProgress().
 */
public class ViewGroupInspector {
    public static final ViewGroupInspector INSTANCE = new ViewGroupInspector();

    private ViewGroupInspector() {
    }

    public boolean isWebView(ViewGroup group) {
        return group.getClass().getName().endsWith("WebView") && progressMethod(group) != null;
    }

    /**
     * Load progress from the group's getProgress(), 0 when it cannot be read.
     */
    public int getProgress(ViewGroup group) {
        Method method = progressMethod(group);
        try {
            Object progress = method == null ? null : method.invoke(group);
            return progress instanceof Integer ? (Integer) progress : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    private Method progressMethod(ViewGroup group) {
        try {
            return group.getClass().getMethod("getProgress");
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
