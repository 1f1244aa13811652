/*
 * Robolectric tests for the APM monitor, checking what it writes to the "APM" log tag after the
 * app's own boot starts it. Most tests reach the home through firstStartHome: the welcome screen,
 * consent, a denied permission, then the Flutter home. They act on the home and then leave it, so
 * its page processor writes a /pageLoad procedure, which lastRecord parses from the last
 * "Procedure:->" line. Other tests check top-activity tracking, page-load stage order, a jump to a
 * web page, and the block watcher reporting a long main-thread task. forgetConsent clears static
 * consent state after each test.
 */
package com.taobao.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.cg.base.util.PrivacyUtil;
import com.alibaba.cg.boyu.R;
import com.alibaba.cg.boyu.welcome.WelcomeActivity;
import com.alibaba.cloudgame.flutterkit.ACGFlutterActivity;
import com.alibaba.cloudgame.flutterkit.Dart;
import com.quatero.cloudgame.framework.webview.ui.CGSysWebViewActivity;
import com.quatero.cloudgame.widget.StorageTools;
import com.taobao.application.common.AppLifecycleFacade;
import com.taobao.monitor.impl.common.MonitorExecutors;
import com.taobao.monitor.impl.data.block.BlockWatcher;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApmMonitorTest {

    /** The app's boot starts the monitor (AnalyticsTask). */
    private static void startMonitor() {
        Dart.boot();
    }

    /** The last APM log line whose text starts with prefix. */
    private static String lastLog(String prefix) {
        // Later matches overwrite earlier ones, so the most recent line wins. With no match, the
        // assertion fails and names the prefix.
        String found = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("APM")) {
            if (item.msg.startsWith(prefix)) {
                found = item.msg;
            }
        }
        assertNotNull("no APM log starting with " + prefix, found);
        return found;
    }

    /** The consent is kept in statics: the next test's app starts as a new install again. */
    @After
    public void forgetConsent() {
        // Both statics cache consent. Clearing them forces the next read to start over.
        StorageTools.sSharedPreferences = null;
        ReflectionHelpers.setStaticField(PrivacyUtil.class, "sShouldShowPrivacy", null);
    }

    /** First start as a new user: the welcome screen, Agree (the boot starts the monitor), the Flutter home. */
    private static ActivityController<ACGFlutterActivity> firstStartHome() {
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The positive button of the consent dialog is Agree. The idle runs the boot work it
        // triggers.
        ShadowDialog.getLatestDialog().findViewById(R.id.qw_dialog_positive_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The welcome screen then requests a permission. A denied answer still leads on to the
        // next activity.
        ShadowActivity.PermissionsRequest request = shadowOf(welcome.get()).getLastRequestedPermission();
        welcome.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        Intent intent = shadowOf(welcome.get()).getNextStartedActivity();
        // This follows the lifecycle order of a real switch: the welcome screen pauses before the
        // home is created and stops only afterwards.
        welcome.pause();
        ActivityController<ACGFlutterActivity> home = Robolectric.buildActivity(ACGFlutterActivity.class, intent).setup();
        welcome.stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** The properties of the last /pageLoad record (written when a page's processor stops). */
    private static JSONObject lastRecord() throws Exception {
        // The JSON after the prefix is the whole procedure, and only its properties object is
        // returned.
        return new JSONObject(lastLog("Procedure:->").substring("Procedure:->".length())).getJSONObject("properties");
    }

    /** Leaves the home by back and gives its record. */
    private static JSONObject back(ActivityController<ACGFlutterActivity> home) throws Exception {
        // finish is called before pause, stop and destroy, so the activity is finishing when it
        // leaves, as with a back press.
        home.get().finish();
        home.pause().stop().destroy();
        return lastRecord();
    }

    @Test
    public void applicationMemoryCallbacksReachTheHomeRecord() throws Exception {
        ActivityController<ACGFlutterActivity> home = firstStartHome();
        Application app = RuntimeEnvironment.getApplication();
        // Each of the two trim calls adds one to its own slot of the four counted in
        // trimLevelCounts.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        app.onLowMemory();
        JSONObject properties = back(home);
        assertEquals("0,1,1,0", properties.getString("trimLevelCounts"));
        // Low memory is not a trim level. It appears as a separate event named lowMemory in the
        // procedure line.
        assertTrue(lastLog("Procedure:->").contains("\"name\":\"lowMemory\""));
    }

    @Test
    public void fpsLevelsAddUpToTheFpsSamples() throws Exception {
        ActivityController<ACGFlutterActivity> home = firstStartHome();
        View decor = home.get().getWindow().getDecorView();
        // The monitor's clock is the wall clock. A pause, then a swipe and smooth draws for about a
        // second, then a swipe and slow draws.
        Thread.sleep(200);
        // Each pair is {draw interval ms, batch length ms}. The first batch draws every 10 ms for
        // 1050 ms, the second every 60 ms for 1300 ms, and each starts with a move event. The
        // expected counts put one sample in the first and one in the last of the four levels.
        for (int[] batch : new int[][]{{10, 1050}, {60, 1300}}) {
            decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
            for (long end = System.currentTimeMillis() + batch[1]; System.currentTimeMillis() < end; ) {
                Thread.sleep(batch[0]);
                decor.getViewTreeObserver().dispatchOnDraw();
            }
        }
        JSONObject properties = back(home);
        assertEquals(2, properties.getJSONArray("fpsSamples").length());
        assertEquals("1,0,0,1", properties.getString("fpsLevelCounts"));
    }

    @Test
    public void goingFromHomeToAWebPageIsAJumpInTheForeground() throws Exception {
        List<Integer> events = new ArrayList<>();
        ActivityController<ACGFlutterActivity> home = firstStartHome();
        // The listener is registered after the home has started, so it sees only events from the
        // jump onward.
        AppLifecycleFacade.registerApmListener(events::add);
        // This is the same nav channel call the Flutter side makes. The activity it starts is read
        // from the shadow application.
        Dart.call("com.alibaba.cloudgame/nav", "navigate", "otthelper://web?url=http%3A%2F%2F127.0.0.1%2Fhelp");
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        home.pause();
        Robolectric.buildActivity(CGSysWebViewActivity.class, web).setup();
        // A jump keeps the home's record open; its destroy writes it.
        home.stop().destroy();
        assertEquals("jumpNextPage", lastRecord().getString("leaveType"));
        // The event list's text is the failure message.
        assertFalse(events.toString(), events.contains(1));
    }

    @Test
    public void topActivityIsTheResumedActivity() {
        // The monitor is started without going through the welcome flow.
        startMonitor();
        Activity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertSame(first, AppLifecycleFacade.getTopActivity());
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(second, AppLifecycleFacade.getTopActivity());
    }

    @Test
    public void openingAndLeavingTheFlutterContainerRecordsThePageLoadStages() throws Exception {
        startMonitor();
        // The Flutter container is built without an intent.
        ActivityController<ACGFlutterActivity> controller = Robolectric.buildActivity(ACGFlutterActivity.class).setup();
        controller.get().finish();
        controller.pause().stop().destroy();

        // The processor ends its procedure on leaving and writes it through LoggerProxy.
        JSONObject procedure = new JSONObject(lastLog("Procedure:->").substring("Procedure:->".length()));
        assertEquals("/pageLoad", procedure.getString("topic"));
        assertEquals("ACGFlutterActivity", procedure.getJSONObject("properties").getString("pageName"));
        JSONObject stages = procedure.getJSONObject("stages");
        // Stage values are timestamps, and they must not decrease from create to visible to
        // disappear.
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
        // commit writes synchronously, so init reads the setting already stored.
        app.getSharedPreferences("apm", Context.MODE_PRIVATE).edit().putBoolean("block_watcher_sample", true).commit();
        try {
            ApmMonitor.instance().init(app, null);
            Robolectric.buildActivity(Activity.class).setup();
            // Advancing the looper clock lets frames run before the long task is posted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The posted task holds the main thread for 450 ms on the looper clock.
            new Handler(Looper.getMainLooper()).post(() -> SystemClock.sleep(450));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The report is written on the monitor's own handler thread, so that looper is drained
            // before the log is read.
            shadowOf(MonitorExecutors.instance().handler().getLooper()).idle();

            JSONObject report = new JSONObject(lastLog("BlockWatcher:->{").substring("BlockWatcher:->".length()));
            // blockTime is in nanoseconds: 450 ms is 450,000,000 ns.
            assertTrue(report.getLong("blockTime") >= 450_000_000L);
            assertEquals(Activity.class.getName(), report.getString("topActivity"));
            assertTrue(report.getString("mainThreadStackTrace").length() > 0);
        } finally {
            // Stopping the watcher in finally keeps it from running into the next test, even when
            // an assertion fails.
            BlockWatcher.stop();
        }
    }
}
