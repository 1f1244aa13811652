package com.alibaba.cloudgame.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.res.AssetManager;

import com.alibaba.cloudgame.ACGGamePaaSService;
import com.alibaba.cloudgame.SdkTestEnv;
import com.calbetra.agileplugin.AgilePluginManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Plug-ins listed by URL: one on a host that HTTPDNS (a local server) resolves downloads through
 * the resolved IP with its Host header; one whose download fails is reported (103030) and installs
 * again on the next network change.
 */
@RunWith(RobolectricTestRunner.class)
public class CGPluginManagerTest {
    static {
        // Android's HTTP stack sends a caller's Host header; the JDK's does so only with this set.
        System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SdkTestEnv env;

    @After
    public void tearDown() {
        env.stop();
    }

    private static byte[] asset(Application app, String name) throws Exception {
        try (InputStream in = app.getAssets().open(name)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void urlPluginsDownloadThroughHttpDnsAndFailedOneRetriesOnNetworkChange() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        env = new SdkTestEnv();
        int port = env.port();
        // The shipped listing with wl-plugin on a CDN host and cg-crash-plugin on the local server.
        JSONArray listing = new JSONArray(new String(asset(app, "agileplugin.json"), StandardCharsets.UTF_8));
        for (int i = 0; i < listing.length(); i++) {
            JSONObject plugin = listing.getJSONObject(i);
            if (plugin.getString("name").equals("wl-plugin")) {
                plugin.remove("path");
                plugin.put("url", "http://files.cdn.example:" + port + "/wl.apk");
            } else if (plugin.getString("name").equals("cg-crash-plugin")) {
                plugin.remove("path");
                plugin.put("url", env.url("/crash.apk"));
            }
        }
        File zip = tmp.newFile("listing.zip");
        try (ZipOutputStream os = new ZipOutputStream(new FileOutputStream(zip))) {
            os.putNextEntry(new ZipEntry("assets/agileplugin.json"));
            os.write(listing.toString().getBytes(StandardCharsets.UTF_8));
        }
        Method addAssetPath = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
        addAssetPath.invoke(app.getAssets(), zip.getPath());

        env.ok("/resolve", "{\"dns\":[{\"host\":\"files.cdn.example\",\"ips\":[\"127.0.0.1\"]}]}");
        final byte[] wl = asset(app, "plugins/wl-plugin.apk");
        final byte[] crash = asset(app, "plugins/cg-crash-plugin.apk");
        final String[] wlHost = new String[1];
        final CountDownLatch wlServed = new CountDownLatch(1);
        final boolean[] serveCrash = {false};
        // The manager clears its download dir once the plugins the init waits for are ready;
        // wl-plugin is served after that, so the clearing cannot take its downloaded file.
        final File downloadDir = app.getDir("acgdownload", 0);
        env.answer("/wl.apk", (exchange, body) -> {
            for (int i = 0; i < 1000 && downloadDir.exists(); i++) {
                Thread.sleep(10);
            }
            wlHost[0] = exchange.getRequestHeaders().getFirst("Host");
            wlServed.countDown();
            return new Object[]{200, wl};
        });
        env.answer("/crash.apk", (exchange, body) -> {
            // fails after the CDN download, which a failure would send past HTTPDNS
            wlServed.await(10, TimeUnit.SECONDS);
            return serveCrash[0] ? new Object[]{200, crash} : new Object[]{404, new byte[0]};
        });

        ACGGamePaaSService.getCoreManager().init(app, "ak1", "as1");
        SdkTestEnv.await(() -> env.events().contains("103030/onError") && AgilePluginManager.instance().isPluginReady("wl-plugin"));
        assertEquals("files.cdn.example", wlHost[0]);
        assertTrue(AgilePluginManager.instance().isPluginReady("wl-plugin"));
        assertTrue(env.events().contains("103030/onError"));
        assertFalse(AgilePluginManager.instance().isPluginReady("cg-crash-plugin"));

        serveCrash[0] = true;
        // the first connected broadcast after start is not taken as a change
        app.sendBroadcast(new Intent(CGPluginManager.CONNECTIVITY_ACTION));
        app.sendBroadcast(new Intent(CGPluginManager.CONNECTIVITY_ACTION));
        SdkTestEnv.await(() -> AgilePluginManager.instance().isPluginReady("cg-crash-plugin"));
        assertTrue(AgilePluginManager.instance().isPluginReady("cg-crash-plugin"));
        // the crash reporter is not one the init waits for
        assertTrue(env.events().contains("103010/onStateChange"));
    }
}
