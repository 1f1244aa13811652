/*
 * Drives four small channels through Dart.call on the booted engine and checks their answers. The
 * cgAgilePlugin flags are read before and after an SDK init. Vibration is checked on the
 * Robolectric vibrator shadow. The preload method answers with an error reply and the vitality
 * report with notImplemented.
 */
package com.alibaba.cloudgame.flutterkit.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Vibrator;

import com.alibaba.cloudgame.SdkTestEnv;
import com.alibaba.cloudgame.flutterkit.Dart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** cgAgilePlugin, acgvibrate, cgPreload and cgVitalitySystem on the app's engine. */
@RunWith(RobolectricTestRunner.class)
public class SmallChannelsTest {

    /**
     * Prefixes the shared com.alibaba.cloudgame/ namespace, so callers pass only the last segment:
     * cgPreload becomes com.alibaba.cloudgame/cgPreload.
     */
    private static Dart.Reply call(String channel, String method, Object arguments) {
        return Dart.call("com.alibaba.cloudgame/" + channel, method, arguments);
    }

    @Test
    public void paasPluginFlagFollowsTheSdkPluginInstall() throws Exception {
        Dart.boot();
        // Before any SDK init the PaaS flag reads false; it turns true only after the init below.
        assertEquals(false, call("cgAgilePlugin", "isPaasPluginInstalled", null).value);

        SdkTestEnv env = new SdkTestEnv();
        try {
            Map<String, Object> init = new HashMap<>();
            init.put("accessKey", "ak1");
            init.put("accessSecret", "as1");
            init.put("env", "pre");
            init.put("externParams", "{}");
            Dart.call("acggame_paassdk_flutter_plugin", "init", init);
            // The init completes asynchronously against the local SdkTestEnv, so the test polls
            // until the flag flips rather than asserting at once.
            SdkTestEnv.await(() -> Boolean.TRUE.equals(call("cgAgilePlugin", "isPaasPluginInstalled", null).value));
            assertEquals(true, call("cgAgilePlugin", "isPaasPluginInstalled", null).value);
            assertEquals(false, call("cgAgilePlugin", "isRTCPluginInstalled", null).value);
        } finally {
            // Stopping the environment in finally keeps it from outliving a failed assertion.
            env.stop();
        }
    }

    @Test
    public void vibratePreloadAndVitality() {
        Application app = Dart.boot();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(true, call("acgvibrate", "vibrate", Collections.singletonMap("duration", 300)).value);
        // The shadow records the last requested duration, so the int 300 sent from Dart reads back
        // as 300L.
        assertEquals(300L, shadowOf(vibrator).getMilliseconds());
        assertEquals(true, call("acgvibrate", "cancel", null).value);
        assertFalse(shadowOf(vibrator).isVibrating());

        // Nothing in the app prepares the home data, so the preload answers "not ready".
        Dart.Reply preload = call("cgPreload", "getHomePreloadData", null);
        assertEquals("error", preload.kind);
        assertEquals("-1", preload.code);
        assertEquals("notImplemented", call("cgVitalitySystem", "report", null).kind);
    }
}
