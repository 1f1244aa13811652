/*
 * Keeps a list of CGPaaSListener objects and forwards game events to them on the main thread.
 * Callers register through addListener and removeListener, set the active app key with
 * refreshCurrentAppKey, and then call onListener. The five-argument overload always sends with the
 * broadcast key. The six-argument one delivers only when the given key matches the current one.
 */
package com.alibaba.cloudgame;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.service.protocol.CGPaaSListener;
import com.alibaba.cloudgame.service.protocol.CGPaaSListenerProtocol;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CGPaaSListenerManager implements CGPaaSListenerProtocol {
    private static final String TAG = "CGPaaSListenerManager";
    private String currentAppKey;
    /**
     * Copy-on-write, so the main-thread loop can iterate while other threads add or remove
     * listeners without a ConcurrentModificationException; each write copies the array.
     */
    private List<CGPaaSListener> listeners = new CopyOnWriteArrayList<>();

    public void clearData() {
    }

    public String getCurrentAppKey() {
        return this.currentAppKey;
    }

    public List<CGPaaSListener> getListeners() {
        return this.listeners;
    }

    public void onListener(String handlerId, String level, String type, String code, Object message) {
        onListener(handlerId, level, type, code, message, "-200");
    }

    public void refreshCurrentAppKey(String appKey) {
        this.currentAppKey = appKey;
    }

    /**
     * A null listener gives false, and an already registered listener gives true without a second
     * add, so each listener gets one call per event.
     */
    public boolean addListener(CGPaaSListener listener) {
        if (this.listeners == null || listener == null) {
            return false;
        }
        if (this.listeners.contains(listener)) {
            return true;
        }
        this.listeners.add(listener);
        return true;
    }

    /**
     * Returns true for any non-null listener, whether or not it was registered.
     */
    public boolean removeListener(CGPaaSListener listener) {
        if (this.listeners == null || listener == null) {
            return false;
        }
        if (this.listeners.contains(listener)) {
            this.listeners.remove(listener);
        }
        return true;
    }

    public void onListener(final String handlerId, final String level, final String type, final String code, final Object message, String appKey) {
        LogUtil.e(TAG, " appKey:" + appKey + " mCurrentAppKey:" + this.currentAppKey);
        // An empty list posts nothing. With current key "A", appKey "A" is delivered and "B" is
        // dropped silently; with no current key set, only broadcast events get through.
        if (this.listeners != null && this.listeners.size() > 0) {
            // "-200" marks events that go to every listener regardless of the current app key
            if ("-200".equals(appKey) || (!TextUtils.isEmpty(this.currentAppKey) && this.currentAppKey.equals(appKey))) {
                // Listeners run later on the main thread, and the list is read when the runnable
                // runs, not at post time. Note that level is passed last to onGameEvent.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        for (CGPaaSListener listener : CGPaaSListenerManager.this.listeners) {
                            listener.onGameEvent(handlerId, type, code, message, level);
                        }
                    }
                });
            }
        }
    }
}
