/*
 * Sends a periodic analytics hit through the UT tracker so the app is reported as alive. start()
 * clears any queued messages and schedules the first one 4800 ms later. HeartbeatHandler then
 * reports and reschedules itself, so the loop repeats every 4800 ms with no stop method in this
 * class. Report failures are caught and printed, not thrown.
 */
package com.alibaba.cloudgame.flutterkit.heartbeat;

import android.os.Handler;

import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;

import java.util.HashMap;
import java.util.Map;

public class AppLiveHeartbeat {

    final Handler heartbeatHandler = new HeartbeatHandler(this);

    public static AppLiveHeartbeat getInstance() {
        return SingletonHolder.INSTANCE;
    }

    static void reportHeartbeat() {
        try {
            Map<String, String> args = new HashMap<>();
            args.put("spm", "0.0.app.live");
            args.put("localTime", Long.toString(System.currentTimeMillis()));

            UTHitBuilders.UTHitBuilder builder = new UTOriginalCustomHitBuilder("appLiveHeart", 19999, "appLiveHeart",
                    null, null, args);
            UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
        } catch (Exception e) {
            System.out.println("reportAppLive Exception:" + e);
        }
    }

    public void start() {
        // Clearing queued messages first makes a second start() call restart the timer instead of
        // running two loops in parallel.
        heartbeatHandler.removeCallbacksAndMessages(null);
        heartbeatHandler.sendEmptyMessageDelayed(0, 4800);
    }

    private static class SingletonHolder {
        private static final AppLiveHeartbeat INSTANCE = new AppLiveHeartbeat();
    }
}
