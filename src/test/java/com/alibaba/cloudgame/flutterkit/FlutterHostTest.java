package com.alibaba.cloudgame.flutterkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.cg.base.tasks.FlutterRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class FlutterHostTest {

    private static final String HOME = "acg://flutter?init_orientation=3&un_flutter=true&flutter_path=/";

    private static Intent open(Application app, String url) {
        FlutterRouter.getInstance().openUrl(app, url);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void bootBindsChannelsOnTheAppEngine() {
        Application app = Dart.boot();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        Dart.Reply network = Dart.call("com.alibaba.cloudgame/environment", "fetchNetworkStatus", null);
        assertEquals("WIFI", ((Map<?, ?>) network.value).get("network"));
        assertEquals("notImplemented", Dart.call("com.alibaba.cloudgame/rtc", "start", null).kind);

        Map<String, Object> args = new HashMap<>();
        args.put("gameChainId", "chain-7");
        Dart.call("acggame_paassdk_flutter_plugin", "setGameChainId", args);
        Dart.Reply chain = Dart.call("acggame_paassdk_flutter_plugin", "getChainId", null);
        assertEquals("{\"chainId\":\"chain-7\"}", chain.value);
    }

    @Test
    public void homeOpensOnRootAndBackTwiceLeaves() {
        Application app = Dart.boot();
        Intent intent = open(app, HOME);
        assertEquals(ACGFlutterActivity.class.getName(), intent.getComponent().getClassName());
        ACGFlutterActivity home = Robolectric.buildActivity(ACGFlutterActivity.class, intent).setup().get();
        assertEquals("/", home.getUrl());

        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(home.isFinishing());
        assertEquals("再点一次退出App", ShadowToast.getTextOfLatestToast());

        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(home.isFinishing());
    }

    @Test
    public void landscapeUrlOpensLandscapeContainerWhoseBackIsABroadcast() {
        Application app = Dart.boot();
        Intent intent = open(app, "acg://flutter?init_orientation=6&flutter_path=/game");
        assertEquals(ACGFlutterLandscapeActivity.class.getName(), intent.getComponent().getClassName());
        ACGFlutterLandscapeActivity game = Robolectric.buildActivity(ACGFlutterLandscapeActivity.class, intent).setup().get();
        assertEquals("/game", game.getUrl());

        final AtomicBoolean back = new AtomicBoolean();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                back.set(true);
            }
        }, new IntentFilter("ACGBackPressedNotification"));
        game.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(back.get());
        assertFalse(game.isFinishing());
    }
}
