package com.alibaba.cloudgame;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.service.protocol.CGPaaSListener;
import com.alibaba.cloudgame.service.protocol.CGPaaSListenerProtocol;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This keeps listeners in insertion order and forwards game events to them on the main thread.
 */
public class CGPaaSListenerManager implements CGPaaSListenerProtocol {
    private static final String TAG = "CGPaaSListenerManager";
    private String currentAppKey;
    private List<CGPaaSListener> listeners = new CopyOnWriteArrayList<>();

    public void clearData() {
    }

    public String getCurrentAppKey() {
        return this.currentAppKey;
    }

    public List<CGPaaSListener> getListeners() {
        return this.listeners;
    }

    /**
     * This defaults to the broadcast key, so every listener gets the event.
     */
    public void onListener(String str, String str2, String str3, String str4, Object obj) {
        onListener(str, str2, str3, str4, obj, "-200");
    }

    public void refreshCurrentAppKey(String str) {
        this.currentAppKey = str;
    }

    /**
     * A duplicate add returns true without adding a second entry. A null listener returns false.
     */
    public boolean addListener(CGPaaSListener cGPaaSListener) {
        if (this.listeners == null || cGPaaSListener == null) {
            return false;
        }
        if (this.listeners.contains(cGPaaSListener)) {
            return true;
        }
        this.listeners.add(cGPaaSListener);
        return true;
    }

    /**
     * Removing a listener that was never added still returns true.
     */
    public boolean removeListener(CGPaaSListener cGPaaSListener) {
        if (this.listeners == null || cGPaaSListener == null) {
            return false;
        }
        if (this.listeners.contains(cGPaaSListener)) {
            this.listeners.remove(cGPaaSListener);
        }
        return true;
    }

    public void onListener(final String str, final String str2, final String str3, final String str4, final Object obj, String str5) {
        LogUtil.e(TAG, " appKey:" + str5 + " mCurrentAppKey:" + this.currentAppKey);
        List<CGPaaSListener> list = this.listeners;
        if (list != null && list.size() > 0) {
            // "-200" marks events that go to every listener regardless of the current app key
            if ("-200".equals(str5) || (!TextUtils.isEmpty(this.currentAppKey) && this.currentAppKey.equals(str5))) {
                // Listeners run later on the main thread, and the list is read when the runnable
                // runs, not at post time. Note that str2 is passed last to onGameEvent.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        for (CGPaaSListener onGameEvent : CGPaaSListenerManager.this.listeners) {
                            onGameEvent.onGameEvent(str, str3, str4, obj, str2);
                        }
                    }
                });
            }
        }
    }
}
