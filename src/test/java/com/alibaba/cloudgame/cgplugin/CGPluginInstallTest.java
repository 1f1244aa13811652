/*
 * Drives CGPluginManager the way a host app does, with init, addPlugin and start, against a
 * PluginTestEnv server in a temporary folder. The first test downloads a remote plug-in whose host
 * only HTTPDNS can resolve. The second makes two installs fail, then installs on a later network
 * change. The third runs the named Application class directly in non-plug-in mode. setUp replaces
 * the framework's static singletons by reflection, clears DemoApplication.created and serves an
 * HTTPDNS answer that maps plugins.test to loopback, so each test starts from an empty manager.
 */
package com.alibaba.cloudgame.cgplugin;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.alibaba.cloudgame.cgplugin.base.CGPluginInstallProxy;
import com.alibaba.cloudgame.cgplugin.log.CGPluginLogManager;
import com.alibaba.cloudgame.cgplugin.log.monitor.CGPluginMonitorAdapter;
import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.PluginTestEnv;
import com.calbetra.agileplugin.testplugin.DemoApplication;
import com.quatero.cloudgame.framework.utils.AppBuildConfigProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * init + addPlugin + start, as a host app calls the framework, in both of its modes. Plug-in mode
 * runs as a debug build, which makes no update checks that could outlive a test.
 */
@RunWith(RobolectricTestRunner.class)
public class CGPluginInstallTest {
    /**
     * JUnit creates and deletes this folder for each test. PluginTestEnv builds its apks and files
     * under it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private PluginTestEnv env;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        env = new PluginTestEnv(tmp.getRoot());
        // A new process: fresh framework singletons.
        ReflectionHelpers.setStaticField(CGPluginInstallProxy.class, "sPluginManager", new CGPluginInstallProxy());
        // With the proxy singleton replaced on the line above, no test sees an init or a plug-in
        // left by an earlier test.
        ReflectionHelpers.setStaticField(CGPluginManager.class, "sCGPluginManager", new CGPluginManager());
        // Cleared so the asserts on created can only pass for an application created in the
        // current test.
        DemoApplication.created = null;
        // HTTPDNS answers the plug-in host with the local server.
        env.served.put("/resolve", "{\"dns\":[{\"host\":\"plugins.test\",\"ips\":[\"127.0.0.1\"]}]}".getBytes(StandardCharsets.UTF_8));
        // The "host" query names the host that the DNS answer above resolves.
        System.setProperty("cgplugin.httpdns.url", env.url("/resolve?host=plugins.test"));
    }

    @After
    public void tearDown() {
        // Cleared so later test classes do not resolve through a server that has stopped.
        System.clearProperty("cgplugin.httpdns.url");
        env.stop();
    }

    /** Lists the remote plug-in "demo" at a host that only HTTPDNS knows; returns its apk bytes. */
    private byte[] listRemotePlugin() throws Exception {
        // The built apk carries version 1, matching the listed entry.
        File apk = env.buildApk("demo", 1);
        // The host name is swapped to plugins.test. The download can then only work if the HTTPDNS
        // answer maps it back to 127.0.0.1.
        String url = env.url("/demo.apk").replace("127.0.0.1", "plugins.test");
        // md5 and size come from the same apk file, so an integrity check on the downloaded bytes
        // can pass.
        String json = "[{\"name\":\"demo\",\"version\":\"1\",\"url\":\"" + url + "\",\"md5\":\"" + PluginTestEnv.md5(apk)
                + "\",\"size\":" + apk.length() + "}]";
        Map<String, byte[]> assets = new HashMap<>();
        assets.put("agileplugin.json", json.getBytes(StandardCharsets.UTF_8));
        // The listing reaches the app as its agileplugin.json asset.
        env.addAssets(app, assets);
        // Only the bytes are returned, so each caller decides when /demo.apk is served.
        return Files.readAllBytes(apk.toPath());
    }

    @Test
    public void pluginModeDownloadsThroughHttpDnsAndInstallsTheListedPlugin() throws Exception {
        env.served.put("/demo.apk", listRemotePlugin());
        final CountDownLatch installed = new CountDownLatch(1);

        // Initialises the log manager with true before the manager's own init.
        CGPluginLogManager.init(true);
        CGPluginManager manager = CGPluginManager.instance();
        // The last two arguments are debug and plug-in mode, matching the nonPluginMode test
        // below, which passes isDebuggable() and isAgilePluginMode() in the same places.
        manager.init(app, app, true, true);
        // The install callback runs off the test thread, so a latch signals it.
        manager.registerInstallEvent(name -> installed.countDown());
        manager.addPlugin("demo", "demo.apk", DemoApplication.class.getName()).start();

        assertTrue("installed", installed.await(20, TimeUnit.SECONDS));
        assertTrue(AgilePluginManager.instance().isPluginReady("demo"));
        // The plug-in's application was created with the host app as its host.
        assertSame(app, DemoApplication.created.host);
        assertTrue(CGPluginInstallProxy.getInstance().isInstallFinished());
        // The DNS result is kept in the QW_PLUGIN_DNS preference, which names the resolved host.
        assertTrue(CGPluginInstallProxy.getPreference(app, "QW_PLUGIN_DNS").contains("plugins.test"));
    }

    @Test
    public void pluginThatFailedTwiceInstallsOnNetworkChangeAfterTheTimeout() throws Exception {
        // The apk is listed but its bytes are held back, so /demo.apk still answers 404.
        byte[] apk = listRemotePlugin();
        // Two counts: the first install attempt and its single retry.
        final CountDownLatch failedTwice = new CountDownLatch(2);
        final CountDownLatch installed = new CountDownLatch(1);
        CGPluginManager manager = CGPluginManager.instance();
        manager.init(app, app, true, true);
        // The adapter overrides only the failure report, which counts the failures.
        manager.registerMonitor(new CGPluginMonitorAdapter() {
            @Override
            public void sendPluginInstallFailedEvent(String name, int retryCount, long startTs, String code, String detail) {
                failedTwice.countDown();
            }
        });
        manager.registerInstallEvent(name -> installed.countDown());
        manager.addPlugin("demo", "demo.apk", DemoApplication.class.getName()).start();
        // The apk is not served yet: the install and its retry fail.
        assertTrue("failed twice", failedTwice.await(20, TimeUnit.SECONDS));

        // From now on the download can succeed.
        env.served.put("/demo.apk", apk);
        // Advances the main-looper clock by 20 s, past the wait that the test name says must pass
        // before a network change retries.
        shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.SECONDS);
        // The first broadcast after registering is the sticky replay, which is skipped.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // This second broadcast is the one that reaches the retry logic.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Delivers the queued broadcasts on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue("installed", installed.await(20, TimeUnit.SECONDS));
        assertTrue(AgilePluginManager.instance().isPluginReady("demo"));
    }

    @Test
    public void nonPluginModeRunsTheNamedApplicationInApp() {
        CGPluginManager manager = CGPluginManager.instance();
        // The flags come from AppBuildConfigProxy, as a host app would pass them. The test name
        // says they select non-plug-in mode.
        manager.init(app, app, AppBuildConfigProxy.isDebuggable(), AppBuildConfigProxy.isAgilePluginMode());
        manager.addPlugin("demo", "demo.apk", DemoApplication.class.getName()).start();

        // Asserted right after start with no waiting: the named Application is created at once,
        // with the host app as its base context.
        assertSame(app, DemoApplication.created.getBaseContext());
    }
}
