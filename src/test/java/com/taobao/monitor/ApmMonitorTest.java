package com.taobao.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.alibaba.cg.boyu.welcome.WelcomeActivity;
import com.alibaba.cloudgame.flutterkit.ACGFlutterActivity;
import com.alibaba.cloudgame.flutterkit.Dart;
import com.taobao.application.common.AppLifecycleFacade;
import com.taobao.application.common.c_2;
import com.taobao.monitor.impl.common.MonitorExecutors;
import com.taobao.monitor.impl.data.block.BlockWatcher;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ApmMonitorTest {

    /** The app's boot starts the monitor (AnalyticsTask). */
    private static void startMonitor() {
        Dart.boot();
    }

    /** The last APM log line whose text starts with prefix. */
    private static String lastLog(String prefix) {
        String found = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("APM")) {
            if (item.msg.startsWith(prefix)) {
                found = item.msg;
            }
        }
        assertNotNull("no APM log starting with " + prefix, found);
        return found;
    }

    @Test
    public void topActivityIsTheResumedActivity() {
        startMonitor();
        Activity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertSame(first, AppLifecycleFacade.getTopActivity());
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(second, AppLifecycleFacade.getTopActivity());
        assertSame(second, c_2.ia());
    }

    @Test
    public void openingAndLeavingTheFlutterContainerRecordsThePageLoadStages() throws Exception {
        startMonitor();
        ActivityController<ACGFlutterActivity> controller = Robolectric.buildActivity(ACGFlutterActivity.class).setup();
        controller.get().finish();
        controller.pause().stop().destroy();

        // The processor ends its procedure on leaving and writes it through LoggerProxy.
        JSONObject procedure = new JSONObject(lastLog("Procedure:->").substring("Procedure:->".length()));
        assertEquals("/pageLoad", procedure.getString("topic"));
        assertEquals("ACGFlutterActivity", procedure.getJSONObject("properties").getString("pageName"));
        JSONObject stages = procedure.getJSONObject("stages");
        long created = stages.getLong("pageCreateTime");
        assertTrue(created <= stages.getLong("pageVisibleTime"));
        assertTrue(stages.getLong("pageVisibleTime") <= stages.getLong("pageDisappearTime"));
        assertTrue(stages.has("leaveTime"));
        // Back is labelled as the first commit's processor maps it.
        assertEquals("F2B", procedure.getJSONObject("properties").getString("leaveType"));
    }

    @Test
    public void mainThreadBlockOver300msIsReported() throws Exception {
        // Frames come every 16 ms, as from a display, and the stored setting turns the watcher on.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Application app = (Application) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("apm", Context.MODE_PRIVATE).edit().putBoolean("block_watcher_sample", true).commit();
        try {
            ApmMonitor.instance().init(app, null);
            Robolectric.buildActivity(Activity.class).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            new Handler(Looper.getMainLooper()).post(() -> SystemClock.sleep(450));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            shadowOf(MonitorExecutors.instance().handler().getLooper()).idle();

            JSONObject report = new JSONObject(lastLog("BlockWatcher:->{").substring("BlockWatcher:->".length()));
            assertTrue(report.getLong("blockTime") >= 450_000_000L);
            assertEquals(Activity.class.getName(), report.getString("topActivity"));
            assertTrue(report.getString("mainThreadStackTrace").length() > 0);
        } finally {
            BlockWatcher.stop();
        }
    }
}
