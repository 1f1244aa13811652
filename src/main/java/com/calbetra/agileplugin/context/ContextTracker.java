/*
 * Keeps a static list of context callbacks, a ready flag and a set of names, all guarded by the
 * class lock. Callers register callbacks, and dispatch runs each one once and then empties the
 * list, so getContext only finds an Activity among callbacks registered since the last dispatch.
 */
package com.calbetra.agileplugin.context;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 分发启动的插件的context对象
 */
public class ContextTracker {

    public interface ContextCallback {
        void callback();
        Context getContext();
    }

    private static final List<ContextCallback> callbacks = new ArrayList<>();

    private static boolean ready;

    private static final Set<String> blockedNames = new HashSet<>();

    public static synchronized void register(ContextCallback cb) {
        callbacks.add(cb);
        return;
    }

    public static synchronized void dispatch() {
        // dispatch clears ready, and it stays false until markReady or allowNames runs.
        ready = false;
        for (ContextCallback cb : callbacks) {
            cb.callback();
        }
        callbacks.clear();
    }

    public static synchronized void markReady() {
        ready = true;
    }

    public static synchronized boolean isEnabledFor(String name) {
        // Names passed to allowNames land in this set, so they report false even while ready is
        // true.
        if (blockedNames.contains(name)) {
            return false;
        }
        return ready;
    }

    public static synchronized void allowNames(List<String> names) {
        blockedNames.addAll(names);
        ready = true;
    }

    public static synchronized Context getContext() {
        // The first callback whose context is an Activity wins; non-Activity contexts are skipped.
        for (ContextCallback cb: callbacks) {
            Context context = cb.getContext();
            if (context instanceof Activity) {
                return context;
            }
        }

        return null;
    }

}
