/*
 * Boots the app's Flutter side, initialises the SDK core with a key pair and waits until the core
 * reports its state change. It then drives the gamePad channel as Dart would and checks the calls
 * that StandInPlugin recorded. The stick event goes first. The touch down follows only after
 * setHidConfig has turned touch input on.
 */
package com.alibaba.cloudgame.flutterkit;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.cloudgame.ACGGamePaaSService;
import com.alibaba.cloudgame.SdkTestEnv;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import paasplugins.StandInPlugin;

/** gamePad events from Dart reach the game core of the initialised SDK as its event objects. */
@RunWith(RobolectricTestRunner.class)
public class GamePadChannelTest {
    /**
     * Channel name used by every gamePad call in this class.
     */
    private static final String GAME_PAD = "com.alibaba.cloudgame/gamePad";
    private SdkTestEnv env;

    @After
    public void tearDown() {
        // Stops the environment this test created so that the next test starts without it.
        env.stop();
    }

    /**
     * Turns alternating key and value arguments into a map. Keys must be Strings and the count
     * even: args("x", 1, "y") would read pairs[3] and overrun the array.
     */
    private static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void stickHidAndTouchReachTheGameCore() throws Exception {
        Application app = Dart.boot();
        env = new SdkTestEnv();
        ACGGamePaaSService.getCoreManager().init(app, "ak1", "as1");
        // Blocks until the SDK's events include the state change, so the channel calls below reach
        // an initialised core.
        SdkTestEnv.await(() -> env.events().contains("103010/onStateChange"));

        Dart.call(GAME_PAD, "sendStickEvent", args("xValue", 1.0, "yValue", -0.5, "action", 2));
        // Passing CALLS.toString() as the message makes a failing check print every recorded call.
        assertTrue(StandInPlugin.CALLS.toString(),
                StandInPlugin.CALLS.contains("gameCore.gamepad:virtualGamePadEnabled,0,254,63"));

        // A touch down without a slot starts a finger once touch input is on.
        Dart.call(GAME_PAD, "setHidConfig", args("hidConfig", "touch", "enable", true));
        Dart.call(GAME_PAD, "sendTouchEvent", args("action", 0, "x", 5, "y", 6, "id", 1));
        assertTrue(StandInPlugin.CALLS.contains("gameCore.setHidConfig:touch,true"));
        assertTrue(StandInPlugin.CALLS.toString(), StandInPlugin.CALLS.contains("gameCore.touch:0"));
    }
}
