/*
 * Checks four pieces of the SDK base under Robolectric: the service registry keyed by protocol
 * class, listener delivery filtered by app key and posted to the main looper, the "env_android"
 * preference shared by StorageTools and the Flutter PrefsHelper, and keep-alive tuning of
 * CGThreadPoolExecutor from CGThreadContext. The registry and the thread config are static state
 * that outlives a test. So the registry test removes its entry again, and tearDown writes 1 back
 * to ExecutorConfig.sFake after every test.
 */
package com.alibaba.cloudgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alibaba.cloudgame.base.utils.StorageTools;
import com.alibaba.cloudgame.cgexecutor.config.CGThreadContext;
import com.alibaba.cloudgame.cgexecutor.config.ExecutorConfig;
import com.alibaba.cloudgame.cgexecutor.threadpool.CGThreadPoolExecutor;
import com.alibaba.cloudgame.flutterkit.prefs.PrefsHelper;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.protocol.CGPaaSListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's own groundwork: the service registry, listener delivery by app key, the environment
 * setting shared with the Flutter PaaS channel, and the thread-pool tuning.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudGameSdkBaseTest {

    /**
     * An empty interface that serves only as a registry key, so the registry test touches no real
     * SDK protocol.
     */
    interface Probe {
    }

    @After
    public void tearDown() {
        // Runs after each test, because the tuning test rebuilds the shared thread config with
        // setThreadFake(2).
        ExecutorConfig.sFake = 1;
    }

    @Test
    public void registryKeepsOneServicePerProtocolAndNullRemovesIt() {
        // Two distinct anonymous instances let assertSame tell which registration won.
        Probe first = new Probe() {
        };
        Probe second = new Probe() {
        };
        // Before any registration the key has no service.
        assertNull(CloudGameService.getService(Probe.class));
        CloudGameService.registerService(Probe.class, first);
        // A second registration for the same class replaces the first, so the registry holds one
        // service per protocol.
        CloudGameService.registerService(Probe.class, second);
        assertSame(second, CloudGameService.getService(Probe.class));
        // Registering null clears the key, and getService returns null again.
        CloudGameService.registerService(Probe.class, null);
        assertNull(CloudGameService.getService(Probe.class));
    }

    @Test
    public void listenerGetsEventsOfCurrentAppKeyOrBroadcastOnMainThread() {
        CGPaaSListenerManager manager = new CGPaaSListenerManager();
        final List<String> codes = new ArrayList<>();
        CGPaaSListener listener = new CGPaaSListener() {
            @Override
            public void onGameEvent(String status, String type, String code, Object message, String level) {
                codes.add(code + "/" + level);
            }
        };
        // addListener returns true for a listener it did not hold before.
        assertTrue(manager.addListener(listener));
        // Only events tagged with this key, or with no key at all, reach the listener from here
        // on.
        manager.refreshCurrentAppKey("ak1");
        // The trailing "ak2" differs from the current key "ak1", so this event is dropped.
        manager.onListener("h1", "onWarning", "10", "103020", "other key", "ak2");
        manager.onListener("h1", "onStateChange", "10", "103010", "own key", "ak1");
        // This call carries no app key, so it is delivered regardless of the current key.
        manager.onListener("h1", "onError", "10", "103030", "everyone");
        // onListener only posts the delivery, so nothing has arrived before the main looper runs.
        assertTrue(codes.isEmpty());
        // Running the main looper delivers the posted events in the order they were sent.
        shadowOf(Looper.getMainLooper()).idle();
        // The second argument of onListener arrives as level and the fourth as code, so
        // ("onStateChange", "103010") is recorded as "103010/onStateChange".
        assertEquals(Arrays.asList("103010/onStateChange", "103030/onError"), codes);
    }

    @Test
    public void sdkReadsEnvironmentTheFlutterChannelStored() {
        Context context = RuntimeEnvironment.getApplication();
        // A key that was never written reads as 0.
        assertEquals(0, StorageTools.getPreferenceInt(context, "env_android"));
        // A value written through PrefsHelper is read back through StorageTools, so both use the
        // same preference store for this key.
        PrefsHelper.putInt(context, "env_android", 1);
        assertEquals(1, StorageTools.getPreferenceInt(context, "env_android"));
    }

    @Test
    public void tunedPoolsTakeWhiteListedKeepAliveUnlessBlackListed() {
        Map<String, Long> keepAlive = new HashMap<>();
        keepAlive.put("OkHttp", 30000L);
        // Default keep-alive is 5000 ms, thread names matching "OkHttp" get 30000 ms, and names
        // matching "EventLink" are excluded from tuning.
        CGThreadContext.getInstance().getBuilder()
                .setThreadFake(2)
                .setKeepAlive(5000)
                .addCGKeepAliveTimeWhites(keepAlive)
                .addThreadPoolBlack(Collections.singletonList("EventLink"))
                .builder();

        // The factory names its thread "OkHttp Dispatcher". The white-list entry therefore turns
        // the requested 60 s into 30000 ms and lets core threads time out.
        CGThreadPoolExecutor okHttp = new CGThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), r -> new Thread(r, "OkHttp Dispatcher"));
        assertEquals(30000, okHttp.getKeepAliveTime(TimeUnit.MILLISECONDS));
        assertTrue(okHttp.allowsCoreThreadTimeOut());
        // With no thread factory and a keep-alive of 0 s, the pool takes the configured default of
        // 5000 ms.
        CGThreadPoolExecutor other = new CGThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        assertEquals(5000, other.getKeepAliveTime(TimeUnit.MILLISECONDS));
        // The thread name "EventLink-1" hits the black list, so the requested 60 s (60000 ms)
        // stays unchanged.
        CGThreadPoolExecutor black = new CGThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), r -> new Thread(r, "EventLink-1"));
        assertEquals(60000, black.getKeepAliveTime(TimeUnit.MILLISECONDS));
        // Shut down every pool so no worker threads outlive the test.
        okHttp.shutdown();
        other.shutdown();
        black.shutdown();
    }
}
