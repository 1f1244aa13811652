/*
 * Configures the shared CGThreadContext once per process from preferences and fixed defaults, then
 * toggles its monitor. init reads the thread-fake flag and a JSON list of thread names from
 * StorageTools preferences, adds fixed keep-alive exemptions, and builds the context. pause and
 * resume then switch the monitor off or on. Calls made before init, or after an init whose build
 * threw, do nothing because threadContext is still null.
 */
package com.alibaba.cloudgame.patch;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.cloudgame.base.global.CGConfig;
import com.alibaba.cloudgame.base.utils.StorageTools;
import com.alibaba.cloudgame.cgexecutor.config.CGThreadContext;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThreadPrefManager {

    private CGThreadContext threadContext;
    private boolean monitorEnabled;
    /**
     * Set before the work in init runs, so an init that throws is not retried on later calls.
     */
    private boolean initialized = false;


    public static final String THREAD_FAKE_KEY = "threadFake";
    public static final String THREAD_WHITE_KEY = "threadWhite";

    private static final String TAG = "ThreadPrefManager";
    private static final ThreadPrefManager INSTANCE = new ThreadPrefManager();

    private ThreadPrefManager() {

    }

    public static ThreadPrefManager getInstance() {
        return INSTANCE;
    }


    /**
     * Maps a thread name to its keep-alive in milliseconds. 30 * 1000L is 30 seconds, compared
     * with the keepAlive of 5000 set in init.
     */
    private void addKeepAliveWhites(Map<String, Long> cgKeepAliveTimeWhites) {
        cgKeepAliveTimeWhites.put("CGTaskExecutors", 30 * 1000L);
        cgKeepAliveTimeWhites.put("OkHttp", 30 * 1000L);
    }

    private void addThreadBlacks(List<String> threadBlacks) {
        threadBlacks.add("EventLink");
        threadBlacks.add("CrashSDKBkgdHandler");
        threadBlacks.add("CrashSDKNormalHandler");
        threadBlacks.add("CrashSDKAnrHandler");
        threadBlacks.add("ut_exposure");
        threadBlacks.add("Analytics_Client");
        threadBlacks.add("emasmtopsdk.LoginHandler");
        threadBlacks.add("emasmtopsdk.LoginHandler");
    }

    public void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        try {
            Map<String, Long> cgKeepAliveTimeWhites = new HashMap<>();
            List<String> threadBlacks = new ArrayList<>();
            // Passed to the builder empty.
            Map<String, Integer> corePoolSizeWhite = new HashMap<>();
            // Defaults to 1 when the preference has never been stored.
            int threadFake = StorageTools.getPreferenceInt(context, THREAD_FAKE_KEY, 1);
            // The string stored under THREAD_WHITE_KEY is read as a JSON array of names and
            // appended to the black list given to the builder. For example, ["a","b"] adds two
            // names.
            String threadBlackString = StorageTools.getPreference(context, THREAD_WHITE_KEY);
            if (!TextUtils.isEmpty(threadBlackString)) {
                // Unparsable JSON is swallowed, leaving the list without entries from preferences.
                try {
                    List<String> tmpThreadBlacks = JSON.parseArray(threadBlackString, String.class);
                    if (tmpThreadBlacks != null) {
                        threadBlacks.addAll(tmpThreadBlacks);
                    }
                } catch (Throwable throwable) {
                }
            }
            addKeepAliveWhites(cgKeepAliveTimeWhites);
            int keepAlive = 5000;
            int handlerThreadFake = 1;
            int threadMonitor = 1;
            int monitorDelay = 0;
            // Read by pause and resume, which only forward to updateMonitor when this is true.
            monitorEnabled = false;
            Log.e(TAG, "CGThreadContext threadFake=" + threadFake + " keepAliveTime=" + keepAlive + " threadfakerBlack=" + threadBlacks + " threadMonitor=" + threadMonitor + " monitorDelay=" + monitorDelay);
            // Debug output follows CGConfig's global log switch. builder() returns the context
            // kept for pause and resume; if it throws, the empty catch leaves threadContext null.
            threadContext = CGThreadContext.getInstance().getBuilder()
                    .setDebug(CGConfig.getInstance().enableGloabalLog)
                    .setContext(context)
                    .setThreadFake(threadFake)
                    .addCGKeepAliveTimeWhites(cgKeepAliveTimeWhites)
                    .setKeepAlive(keepAlive)
                    .addThreadPoolBlack(threadBlacks)
                    .addCorePoolSizeWhite(corePoolSizeWhite)
                    .setHandlerThreadFake(handlerThreadFake)
                    .setEnableMonitor(monitorEnabled)
                    .setMonitorDelayMillis(monitorDelay)
                    .builder();
        } catch (Exception e) {
        }
    }

    public void pause() {
        if (threadContext != null && monitorEnabled) {
            threadContext.updateMonitor(false);
        }
    }

    public void resume() {
        if (threadContext != null && monitorEnabled) {
            threadContext.updateMonitor(true);
        }
    }

}
