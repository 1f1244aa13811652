package com.alibaba.cloudgame.flutterkit.channel.paas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.alibaba.cloudgame.ACGGamePaaSService;
import com.alibaba.cloudgame.SdkTestEnv;
import com.alibaba.cloudgame.flutterkit.ACGFlutterLandscapeActivity;
import com.alibaba.cloudgame.flutterkit.Dart;
import com.alibaba.cloudgame.flutterkit.R;
import com.alibaba.fastjson.JSON;
import com.idlefish.flutterboost.FlutterBoost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.EventChannel;
import paasplugins.StandInPlugin;
import paasplugins.gamecore.GameCore;

/**
 * The PaaS channel from the app's start: Dart's calls on acggame_paassdk_flutter_plugin reach the
 * SDK (plug-ins installed, JS core on QuickJS, config, HTTP, crash reporter) and its game core, and
 * the SDK's events come back as JSON on the event channel.
 */
@RunWith(RobolectricTestRunner.class)
public class PaasChannelTest {
    private static final String CHANNEL = "acggame_paassdk_flutter_plugin";
    /**
     * Written by the event sink and read by await polls, hence a synchronized list; init clears it
     * before each run.
     */
    private final List<String> codes = Collections.synchronizedList(new ArrayList<String>());
    private SdkTestEnv env;

    @After
    public void tearDown() {
        // Stops the SDK environment created inside the test.
        env.stop();
    }

    private static Map<String, Object> args(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static Object call(String method, Object arguments) {
        return Dart.call(CHANNEL, method, arguments).value;
    }

    /**
     * Scans under CALLS's own lock so entries added meanwhile cannot disturb the stream; matches
     * entries such as jsCore.init:...,ak1 by start and end only.
     */
    private static boolean called(String prefix, String suffix) {
        synchronized (StandInPlugin.CALLS) {
            return StandInPlugin.CALLS.stream().anyMatch(c -> c.startsWith(prefix) && c.endsWith(suffix));
        }
    }

    private void init(String key, String secret) throws InterruptedException {
        // Clearing first means the wait and the equality check below see only this init's events;
        // 103010 must be the only code.
        codes.clear();
        call("init", args("accessKey", key, "accessSecret", secret, "env", "pre", "externParams", "{}"));
        SdkTestEnv.await(() -> codes.contains("103010"));
        assertEquals(Collections.singletonList("103010"), codes);
        // The JS core init is matched only by its prefix and a suffix ending in the access key.
        assertTrue(called("jsCore.init:", "," + key));
        // The other plug-in calls are matched exactly, each recorded text ending in the access
        // key.
        for (String call : new String[]{"appContext.set:", "retrofit.initHttpRequest:", "crash.initialize:2.11.23011810,"}) {
            assertTrue(call + key, StandInPlugin.CALLS.contains(call + key));
        }
    }

    @Test
    public void dartDrivesTheSdkAndGetsItsEvents() throws Exception {
        Dart.boot();
        env = new SdkTestEnv();
        // Listens on the channel name plus _event; each event is a JSON string whose EVENT_CODE is
        // kept.
        FlutterBoost.instance().getEngine().getDartExecutor().listen(CHANNEL + "_event", null, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                codes.add(JSON.parseObject((String) event).getString("EVENT_CODE"));
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
            }

            @Override
            public void endOfStream() {
            }
        });
        String prepare = "{\"mixGameId\":\"g1\",\"userId\":\"u1\",\"region\":\"r1\",\"deviceType\":\"mobile\"}";
        call("prepare", prepare);
        // prepare before any init already yields exactly one event, 103020.
        assertEquals(Collections.singletonList("103020"), codes);

        init("ak1", "as1");
        assertTrue(ACGGamePaaSService.getCGPluginManager().isAllPluginReady());
        assertTrue(StandInPlugin.CALLS.contains("gameCore.initQuickJS:260"));

        codes.clear();
        // The landscape page must exist before startGame, since the game view is placed in its
        // game_paas_channel_content container.
        Activity activity = Robolectric.buildActivity(ACGFlutterLandscapeActivity.class).setup().get();
        call("prepare", prepare);
        // startGame answers -1 here; the lifecycle is checked through the events and the view
        // instead.
        assertEquals(-1, call("startGame", null));
        ViewGroup game = activity.findViewById(R.id.game_paas_channel_content);
        assertEquals(GameCore.GAME_VIEW_TAG, game.getChildAt(0).getTag());
        call("pause", null);
        call("resume", null);
        call("requestRegionList", args("mixGameId", "g1"));
        call("stop", null);
        // The six codes arrive asynchronously, and their exact order is asserted once all are in.
        SdkTestEnv.await(() -> codes.size() >= 6);
        assertEquals(Arrays.asList("201010", "202010", "203010", "204010", "206010", "205010"), codes);
        // Stopping the game removes its view from the container.
        assertEquals(0, game.getChildCount());
        assertEquals("r1", call("getCurrentRegion", null));

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The display size equals the page's display metrics in pixels.
        assertEquals(args("width", metrics.widthPixels, "height", metrics.heightPixels), call("getDisplaySize", null));
        assertEquals("{\"version\":\"2.11.23011810\"}", call("getVersion", null));
        call("setGameChainId", args("gameChainId", "chain-7"));
        assertEquals("{\"chainId\":\"chain-7\"}", call("getChainId", null));

        call("refreshConfig", args("appKey", "ak1", "appSecret", "as1", "region", "r2"));
        assertTrue(called("gameCore.refreshConfig:", ",ak1"));
        assertTrue(StandInPlugin.CALLS.contains("retrofit.updateHttpInfo:ak1"));

        // A second init with other keys must again emit only 103010 and repeat the plug-in calls
        // ending in ak2.
        init("ak2", "as2");
    }
}
