/*
 * Drives the video player plug-in from the Dart side under Robolectric. Before each test it
 * registers shadow metadata for a 30000 ms, 640 by 360 clip, boots the engine and opens a Flutter
 * page. The tests then send method calls on the plug-in channel through the engine's messenger and
 * collect the player's events from its per-texture event channels. Playback time follows the main
 * looper's clock, so the tests advance it with idle and then check positions and events. The
 * helpers require each call to be answered before send returns, and fail the test on any error or
 * not-implemented answer.
 */
package com.uc.ump_video_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Looper;

import com.alibaba.cloudgame.flutterkit.ACGFlutterActivity;
import com.alibaba.cloudgame.flutterkit.Dart;
import com.idlefish.flutterboost.FlutterBoost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

@RunWith(RobolectricTestRunner.class)
public class UmpVideoPluginTest {

    private static final String CHANNEL = "flutter.io/umpVideoPlayer";
    /**
     * Only a key for the shadow metadata registered in setup; create passes this same string, so
     * the player's metadata lookups match it.
     */
    private static final String URL = "http://127.0.0.1:1/clip.mp4";

    private BinaryMessenger messenger;

    @Before
    public void engineWithPluginAndActivity() {
        // The clip's metadata, which the Apollo stand-in reads when it prepares (nothing is fetched).
        ShadowMediaMetadataRetriever.addMetadata(URL, MediaMetadataRetriever.METADATA_KEY_DURATION, "30000");
        ShadowMediaMetadataRetriever.addMetadata(URL, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(URL, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        // The app boots: FlutterTask creates the engine and registers the plug-in on it.
        Dart.boot();
        // A Flutter page shows: its container attaches the engine's plug-ins to it.
        Robolectric.buildActivity(ACGFlutterActivity.class).setup();
        // Read after the activity is set up, so the messenger belongs to the engine the page's
        // container has attached the plug-ins to; every call and listen in the tests goes through
        // it.
        messenger = FlutterBoost.instance().getEngine().getDartExecutor();
    }

    /** Calls a method as Dart does (arguments as key, value, ...) and returns its success reply. */
    private Object call(String method, Object... keyValues) {
        Map<String, Object> args = new HashMap<>();
        // Arguments come in pairs: an odd count throws ArrayIndexOutOfBoundsException on the last
        // key, and a non-String key throws ClassCastException.
        for (int i = 0; i < keyValues.length; i += 2) {
            args.put((String) keyValues[i], keyValues[i + 1]);
        }
        // A one-slot array lets the anonymous callback store the reply. The sentinel is left only
        // if no callback ran during send, since a null success reply, as from init, replaces it.
        final Object[] reply = {"no reply"};
        messenger.send(CHANNEL, new MethodCall(method, args), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                fail(method + ": " + errorMessage);
            }

            @Override
            public void notImplemented() {
                fail(method + " not implemented");
            }
        });
        // The reply is read as soon as send returns, so a handler that answers later on the looper
        // fails here rather than being waited for.
        assertFalse(method + " never replied", "no reply".equals(reply[0]));
        return reply[0];
    }

    /** Creates a player of URL and listens to its events. */
    private long create(List<Map<String, Object>> events) {
        // The textureId is read through Number, so an Integer or a Long reply both work. The event
        // channel name is the prefix plus that id, e.g. flutter.io/videoPlayer/videoEvents0 for id
        // 0.
        long id = ((Number) ((Map<?, ?>) call("create", "uri", URL)).get("textureId")).longValue();
        listen("flutter.io/videoPlayer/videoEvents" + id, events);
        // Runs the tasks already queued on the main looper without moving its clock, so events the
        // player has posted reach the sink registered just above before the test reads them.
        idle(Duration.ZERO);
        return id;
    }

    @SuppressWarnings("unchecked")
    private void listen(String channel, final List<Map<String, Object>> events) {
        // Each event must be a map with an "event" key for event() and lastPos() to find it; an
        // error on the stream fails the test, and its end is ignored.
        messenger.listen(channel, null, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                events.add((Map<String, Object>) event);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                fail(errorMessage);
            }

            @Override
            public void endOfStream() {
            }
        });
    }

    private static void idle(Duration duration) {
        // Advances the main looper's clock by duration and runs each task that falls due; the
        // position checks below show the player's position moving only with this clock.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Returns the first event with that name, or null when none arrived.
     */
    private static Map<String, Object> event(List<Map<String, Object>> events, String name) {
        for (Map<String, Object> event : events) {
            if (name.equals(event.get("event"))) {
                return event;
            }
        }
        return null;
    }

    @Test
    public void createRepliesTextureIdAndReportsInitializedWithDuration() {
        assertEquals("Android " + Build.VERSION.RELEASE, call("getPlatformVersion"));
        assertEquals(null, call("init"));
        List<Map<String, Object>> events = new ArrayList<>();
        create(events);

        Map<String, Object> initialized = event(events, "initialized");
        // The values are compared as Integer, because assertEquals boxes 30000 that way and
        // Integer.equals is false for a Long. Position replies are compared with 1000L instead, so
        // they must be Long.
        assertEquals(30000, initialized.get("duration"));
        assertEquals(640, initialized.get("width"));
        // One buffered range, from 0 to the full 30000 ms, given as a list of [start, end] pairs.
        assertEquals(Arrays.asList(Arrays.asList(0, 30000)), event(events, "bufferingUpdate").get("values"));
        assertNotNull(event(events, "onStart"));
        assertNotNull(event(events, "firstFrame"));
    }

    @Test
    public void playPauseSeekAndPositionFollowThePlayer() {
        List<Map<String, Object>> events = new ArrayList<>();
        long id = create(events);
        // No play call was made, so the player starts by itself after create; 1000 ms of clock
        // gives position 1000.
        idle(Duration.ofMillis(1000));
        assertEquals(1000L, call("position", "textureId", id));
        assertEquals(1000, lastPos(events));

        call("pause", "textureId", id);
        idle(Duration.ofMillis(500));
        // Still 1000 after 500 ms of clock, because a paused player does not move.
        assertEquals(1000L, call("position", "textureId", id));
        assertNotNull(event(events, "onPause"));

        call("seekTo", "textureId", id, "location", 20000);
        // The seek takes effect before any idle, so position reads 20000 at once; playing on for
        // 250 ms then gives 20000 + 250 = 20250.
        assertEquals(20000L, call("position", "textureId", id));
        call("play", "textureId", id);
        idle(Duration.ofMillis(250));
        assertEquals(20250L, call("position", "textureId", id));
    }

    private static int lastPos(List<Map<String, Object>> events) {
        // -1 means no pos event arrived. Later pos events overwrite earlier ones, so the last one
        // wins, and its value is cast to Integer.
        int pos = -1;
        for (Map<String, Object> event : events) {
            if ("pos".equals(event.get("event"))) {
                pos = (Integer) event.get("pos");
            }
        }
        return pos;
    }

    @Test
    public void completionWithLoopingPlaysAgainFromTheStart() {
        List<Map<String, Object>> events = new ArrayList<>();
        long id = create(events);
        call("setLooping", "textureId", id, "looping", true);
        call("seekTo", "textureId", id, "location", 29000);
        // 29000 + 1000 ms reaches the 30000 ms end, which must report completed. With looping on,
        // play restarts from 0, so 500 ms more gives position 500 rather than 30000.
        idle(Duration.ofMillis(1000));
        assertNotNull(event(events, "completed"));
        idle(Duration.ofMillis(500));
        assertEquals(500L, call("position", "textureId", id));
    }

    @Test
    public void disposeThenCreateGetsAFreshPlayer() {
        List<Map<String, Object>> first = new ArrayList<>();
        long id = create(first);
        List<Map<String, Object>> extend = new ArrayList<>();
        // The asserts after dispose run with no idle, so onDestroy and onStat must be sent during
        // the dispose call itself, and this sink has to be registered before it.
        listen("flutter.io/videoPlayer/extendEvents" + id, extend);
        call("setVolume", "textureId", id, "volume", 0.5);
        call("dispose", "textureId", id);
        assertNotNull(event(extend, "onDestroy"));
        // The stat values carry the volume as the string "0.5", not as the double passed to
        // setVolume.
        assertEquals("0.5", ((Map<?, ?>) event(extend, "onStat").get("values")).get("volume"));
        call("releaseExtendChannel", "textureId", id);

        List<Map<String, Object>> second = new ArrayList<>();
        long next = create(second);
        // The new player gets a different texture id and reads the same URL metadata again, so its
        // duration is again 30000.
        assertTrue(next != id);
        assertEquals(30000, event(second, "initialized").get("duration"));
    }

    @Test
    public void createWithoutUriOrAssetAnswersAnError() {
        final String[] code = {"no reply"};
        // Sent directly instead of through call(), which fails the test on any error; here the
        // error code is the result being checked.
        messenger.send(CHANNEL, new MethodCall("create", new HashMap<String, Object>()), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                code[0] = "success";
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                code[0] = errorCode;
            }

            @Override
            public void notImplemented() {
                code[0] = "notImplemented";
            }
        });
        assertEquals("invalid_argument", code[0]);
    }

    @Test
    public void systemVolumeSetIsReadBack() {
        call("setSystemVolume", "percent", 0.2);
        // The 1e-9 tolerance allows for rounding when the percent is stored and read back.
        assertEquals(0.2, (Double) call("getCurrentVolumePercent"), 1e-9);
    }
}
