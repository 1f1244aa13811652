package com.alibaba.cloudgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.cloudgame.model.CGGamePrepareObj;
import com.calbetra.agileplugin.AgilePluginManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import paasplugins.StandInPlugin;

/**
 * SDK init from the app's start: the stand-in plug-ins install through the plug-in framework, the
 * JS core loads on QuickJS and answers with the app key, config, HTTP and crash reporter are set
 * up and 103010 arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudGameSdkInitTest {
    private SdkTestEnv env;

    @After
    public void tearDown() {
        env.stop();
    }

    @Test
    public void prepareBeforeInitWarnsThenInitInstallsPluginsAndEndsWith103010() throws Exception {
        env = new SdkTestEnv();
        ACGGamePaaSService.getCoreManager().prepare(new CGGamePrepareObj());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("103020/onWarning"), env.events);

        String handlerId = ACGGamePaaSService.getCoreManager().init(RuntimeEnvironment.getApplication(), "ak1", "as1");
        SdkTestEnv.await(() -> env.events.contains("103010/onStateChange"));

        assertTrue(env.events.contains("103010/onStateChange"));
        for (String name : new String[]{"emas-plugin", "cg-crash-plugin", "wl-plugin", "gamecore-plugin",
                "joystick-plugin", "acgse-plugin", "com.alibaba.cloudgame.scene.plugin",
                "com.alibaba.cloudgame.bizHelperPlugin"}) {
            assertTrue(name, AgilePluginManager.instance().isPluginReady(name));
        }
        assertTrue(ACGGamePaaSService.getCGPluginManager().isAllPluginReady());
        assertTrue(StandInPlugin.CALLS.contains("jsRuntimeEnv.refresh:"));
        assertTrue(StandInPlugin.CALLS.contains("gameCore.initQuickJS:" + 260));
        assertTrue(StandInPlugin.CALLS.contains("jsCore.init:" + handlerId + ",ak1"));
        assertTrue(StandInPlugin.CALLS.contains("appContext.set:ak1"));
        assertTrue(StandInPlugin.CALLS.contains("retrofit.initHttpRequest:ak1"));
        assertTrue(StandInPlugin.CALLS.contains("crash.initialize:2.11.23011810,ak1"));
    }
}
