/*
 * Drives the user, notification, ut, monitor and tlog channels through Dart.call on a freshly
 * booted engine. Results are read where the app leaves them: in the replies, on a Dart-side event
 * stream, in the default tracker's sent hits, and in files/tlog/tlog.log. Several tests need a set
 * order. Login is asked before afterLogin answers it. An observer is added before send. The ut
 * page tests first open a Flutter page in ACGFlutterActivity.
 */
package com.alibaba.cloudgame.flutterkit.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.cg.base.tasks.FlutterRouter;
import com.alibaba.cloudgame.flutterkit.ACGFlutterActivity;
import com.alibaba.cloudgame.flutterkit.Dart;
import com.idlefish.flutterboost.FlutterBoost;
import com.quatero.cloudgame.framework.utils.TLogUtil;
import com.quatero.cloudgame.widget.XEnv;
import com.ut.mini.UTAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.EventChannel;

/** The user, notification, ut (pages) and tlog channels on the app's engine. */
@RunWith(RobolectricTestRunner.class)
public class AppChannelsTest {

    /**
     * Prefix that each test joins with a channel's short name.
     */
    private static final String CHANNEL = "com.alibaba.cloudgame/";

    /**
     * Turns alternating String keys and values into a HashMap. An odd count overruns on the last
     * read. ServerChannelsTest imports it, which is why it is package-visible.
     */
    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    @Test
    public void loginIsAnsweredByTheSignInAndUserInfoCarriesTheUsersFields() {
        Dart.boot();
        Dart.Reply login = Dart.call(CHANNEL + "user", "login", null);
        // The login call stays pending with no reply until the sign-in completes.
        assertEquals("none", login.kind);

        // The sign-in page hands the account over; the stand-in signs in and broadcasts the login.
        String account = "{\"userId\":\"u1\",\"mixUserId\":\"m1\",\"name\":\"Ann\",\"gender\":2,\"sessionToken\":\"s1\"}";
        // afterLogin also settles the earlier pending login, which then holds result true.
        assertEquals("success", Dart.call(CHANNEL + "user", "afterLogin", map("result", "success", "model", account)).value);
        assertEquals(Collections.singletonMap("result", true), login.value);

        Map<?, ?> info = (Map<?, ?>) Dart.call(CHANNEL + "user", "fetchUserInfo", null).value;
        // Each account field comes back under an acg_ prefix, so userId "u1" appears as
        // acg_userId.
        assertEquals("u1", info.get("acg_userId"));
        assertEquals("m1", info.get("acg_mixUserId"));
        assertEquals("Ann", info.get("acg_name"));
        assertEquals(2, info.get("acg_gender"));
        assertEquals("s1", info.get("acg_sessionToken"));
        assertEquals(true, info.get("acg_islogin"));
    }

    @Test
    public void sendOnAnObservedActionReachesTheEventStreamWithItsParams() {
        Dart.boot();
        final List<Object> events = new ArrayList<>();
        // Registering a sink straight on the engine's executor listens to notificationDispatch the
        // way a Dart stream listener would.
        FlutterBoost.instance().getEngine().getDartExecutor().listen(CHANNEL + "notificationDispatch", null,
                new EventChannel.EventSink() {
                    @Override
                    public void success(Object event) {
                        events.add(event);
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                    }

                    @Override
                    public void endOfStream() {
                    }
                });
        // Only actions that were added as observers are forwarded to the stream.
        assertEquals("addObserver success", Dart.call(CHANNEL + "notification", "addObserver", map("action", "GameReady")).value);

        Dart.Reply sent = Dart.call(CHANNEL + "notification", "send",
                map("action", "GameReady", "param", map("gameId", "g1", "count", 3)));
        assertEquals(Collections.singletonMap("result", "WX_SUCCESS"), sent.value);
        // The param entries are flattened next to the action, and count 3 arrives as the long 3L,
        // so the expected map uses 3L.
        assertEquals(Collections.singletonList(map("action", "GameReady", "gameId", "g1", "count", 3L)), events);
    }

    /** An observer added before Dart listens to the stream still forwards its broadcasts once it does. */
    @Test
    public void observerAddedBeforeTheStreamIsListenedToForwardsItsBroadcasts() {
        Dart.boot();
        // No sink is listening yet when this observer is added.
        Dart.call(CHANNEL + "notification", "addObserver", map("action", "GameReady"));
        final List<Object> events = new ArrayList<>();
        FlutterBoost.instance().getEngine().getDartExecutor().listen(CHANNEL + "notificationDispatch", null,
                new EventChannel.EventSink() {
                    public void success(Object event) {
                        events.add(event);
                    }

                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                    }

                    public void endOfStream() {
                    }
                });

        Dart.call(CHANNEL + "notification", "send", map("action", "GameReady", "param", map("gameId", "g1")));
        assertEquals(Collections.singletonList(map("action", "GameReady", "gameId", "g1")), events);
    }

    /** A page entered after another one carries the earlier page's spm as spm-url. */
    @Test
    public void enteredPageIsTrackedWithTheSpmOfThePageBefore() {
        Application app = Dart.boot();
        // Opening a Flutter page and building the started intent into ACGFlutterActivity gives the
        // ut calls an activity to track against.
        FlutterRouter.getInstance().openUrl(app, "acg://flutter?init_orientation=3&flutter_path=/");
        Intent intent = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(ACGFlutterActivity.class, intent).setup();

        // After these three calls, the last two hits are the home page followed by the game page.
        Dart.call(CHANNEL + "ut", "setPage", map("pageName", "Page_Home", "spm", "a.home"));
        Dart.call(CHANNEL + "ut", "pageEnter", map("pageName", "Page_Game", "spm", "a.game"));
        Dart.call(CHANNEL + "ut", "pageLeave", map());

        List<Map<String, String>> hits = UTAnalytics.getInstance().getDefaultTracker().getSentHits();
        Map<String, String> game = hits.get(hits.size() - 1);
        assertEquals("Page_Home", hits.get(hits.size() - 2).get("page"));
        assertEquals("Page_Game", game.get("page"));
        assertEquals("a.game", game.get("spm-cnt"));
        // The earlier page's spm "a.home" returns as the game hit's spm-url with ".1.1" appended.
        assertEquals("a.home.1.1", game.get("spm-url"));
    }

    /** The entries of a page's nested "parameters" are tracked as its properties, not the map itself. */
    @Test
    public void pageParametersAreTrackedAsPageProperties() {
        Application app = Dart.boot();
        FlutterRouter.getInstance().openUrl(app, "acg://flutter?init_orientation=3&flutter_path=/");
        Robolectric.buildActivity(ACGFlutterActivity.class, shadowOf(app).getNextStartedActivity()).setup();

        // The nested parameters map is sent next to the page name and spm, and its gameId entry
        // should surface on the hit.
        Dart.call(CHANNEL + "ut", "setPage", map("pageName", "Page_Game", "spm", "a.game", "parameters", map("gameId", "g1")));
        Dart.call(CHANNEL + "ut", "pageLeave", map());

        List<Map<String, String>> hits = UTAnalytics.getInstance().getDefaultTracker().getSentHits();
        Map<String, String> game = hits.get(hits.size() - 1);
        assertEquals("g1", game.get("gameId"));
        assertFalse(game.containsKey("parameters"));
    }

    /** Outside the online env a ut call starts the live heartbeat: one hit every 4.8 s. */
    @Test
    public void heartbeatSendsItsHitsOnceAUtCallStartsIt() {
        Dart.boot();
        // Set before the ut call that starts the heartbeat.
        XEnv.sEnv = 1;
        Dart.call(CHANNEL + "ut", "custom", map("pageName", "Page_Home"));
        // 9700 ms covers two 4.8 s periods (9600 ms) but not a third (14400 ms), so exactly two
        // beats are expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9700));

        int beats = 0;
        for (Map<String, String> hit : UTAnalytics.getInstance().getDefaultTracker().getSentHits()) {
            beats += "appLiveHeart".equals(hit.get("page")) ? 1 : 0;
        }
        assertEquals(2, beats);
    }

    /** tlog calls of every level, and monitor data synced by Flutter, end in the app's log. */
    @Test
    public void everyLogLevelAndSyncedDataReachTheAppLog() throws Exception {
        Application app = Dart.boot();
        TLogUtil.sTLogProtocol = null;
        String[] levels = {"testLog", "testLogTrace", "iLog", "iLogTrace", "toInvestigateTomorrow", "wakeMeInTheMiddleOfTheNight"};
        for (String level : levels) {
            // Each level is called with the same module and tag, and content named after the level
            // so that every line can be found.
            Dart.call(CHANNEL + "tlog", level, map("module", "flutter", "tag", "home", "content", level + "-text"));
        }
        Dart.call(CHANNEL + "monitor", "syncData", map("fps", "58"));
        String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "tlog/tlog.log").toPath()), "UTF-8");
        for (String level : levels) {
            // Module and tag precede the content on each line, separated by single spaces.
            assertTrue(level, log.contains(" flutter home " + level + "-text"));
        }
        // The synced map is logged with module monitor and tag syncData in Map toString form.
        assertTrue(log.contains(" monitor syncData {fps=58}"));
    }
}
