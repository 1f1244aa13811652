package com.alibaba.cloudgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.alibaba.cloudgame.model.CGGamePrepareObj;
import com.alibaba.cloudgame.service.model.CGServiceClusterType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import paasplugins.StandInPlugin;
import paasplugins.gamecore.GameCore;

/**
 * After init, the SDK's calls reach the game core stand-in and come back as its events: prepare,
 * start (game view in the container), pause, resume, stop, region list; its own values (display
 * size, version); a second init with other credentials switches them.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudGameSdkSessionTest {
    private SdkTestEnv env;

    @After
    public void tearDown() {
        env.stop();
    }

    private static boolean called(String prefix, String suffix) {
        synchronized (StandInPlugin.CALLS) {
            return StandInPlugin.CALLS.stream().anyMatch(c -> c.startsWith(prefix) && c.endsWith(suffix));
        }
    }

    @Test
    public void gameSessionReachesGameCoreAndSecondInitSwitchesCredentials() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        env = new SdkTestEnv();
        ACGGamePaaSService.getCoreManager().init(app, "ak1", "as1");
        SdkTestEnv.await(() -> env.events.contains("103010/onStateChange"));
        env.events.clear();

        CGGamePrepareObj prepare = new CGGamePrepareObj();
        prepare.mixGameId = "g1";
        prepare.userId = "u1";
        prepare.region = "r1";
        prepare.deviceType = "mobile";
        ACGGamePaaSService.ACGCoreManager core = ACGGamePaaSService.getCoreManager();
        core.prepare(prepare);
        FrameLayout container = new FrameLayout(app);
        core.start(app, container);
        assertEquals(GameCore.GAME_VIEW_TAG, container.getChildAt(0).getTag());
        core.pause();
        core.resume();
        ACGGamePaaSService.getRegionManager().requestRegionList("g1");
        core.stop();
        SdkTestEnv.await(() -> env.events.size() >= 6);
        assertEquals(Arrays.asList("201010/onStateChange", "202010/onStateChange", "203010/onStateChange",
                "204010/onStateChange", "206010/onStateChange", "205010/onStateChange"), env.events);
        assertEquals(0, container.getChildCount());
        assertTrue(called("gameCore.requestRegionList:", ",g1,false"));
        assertEquals("r1", ACGGamePaaSService.getRegionManager().getCurrentRegion());

        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels + "x" + metrics.heightPixels, ACGGamePaaSService.getInteractManager().getDisplaySize());
        assertEquals("2.11.23011810", ACGGamePaaSService.getUtilManager().getVersion());

        Map<String, Object> config = new HashMap<>();
        config.put("appKey", "ak1");
        config.put("appSecret", "as1");
        config.put("region", "r2");
        core.refreshConfig(config);
        assertTrue(called("gameCore.refreshConfig:", ",ak1"));
        assertTrue(StandInPlugin.CALLS.contains("retrofit.updateHttpInfo:ak1"));

        env.events.clear();
        ACGGamePaaSService.getCoreManager().init(app, "ak2", "as2",
                Collections.singletonMap(CGServiceClusterType.getServiceCulsterKey(), "yuanjing"));
        SdkTestEnv.await(() -> env.events.contains("103010/onStateChange"));
        assertEquals(Collections.singletonList("103010/onStateChange"), env.events);
        assertTrue(StandInPlugin.CALLS.contains("appContext.set:ak2"));
        assertTrue(StandInPlugin.CALLS.contains("retrofit.initHttpRequest:ak2"));
        assertTrue(StandInPlugin.CALLS.contains("crash.initialize:2.11.23011810,ak2"));
    }
}
