/*
 * Each test drives AgilePluginManager from the plug-in list that setUp writes into an
 * agileplugin.json asset. That list holds four entries (demo, remote, badmd5, proxy), and all of
 * them point at one version-1 apk, either as an asset or as a download from the local server.
 * Install results arrive through PluginInitListener and PluginUpdateListener callbacks, so the
 * test thread blocks on the Recorder's latches before it asserts. The manager is shared static
 * state, so a test that needs a fresh registry calls PluginTestEnv.resetFramework and then
 * initPluginInfo again. Beyond plain installs, the tests pin failure codes, signed apks, an update
 * and its revert, proxied components, manifest parsing and uninstall.
 */
package com.calbetra.agileplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.calbetra.agileplugin.apk.ApkExtractor;
import com.calbetra.agileplugin.binaryxml.reader.ManifestReader;
import com.calbetra.agileplugin.dynamic.ManifestParser;
import com.calbetra.agileplugin.dynamic.PluginComponents;
import com.calbetra.agileplugin.dynamic.ReceiverRecord;
import com.calbetra.agileplugin.dynamic.component.DynamicProxyActivity;
import com.calbetra.agileplugin.dynamic.component.DynamicProxyService;
import com.calbetra.agileplugin.dynamic.component.ProxyActivity0;
import com.calbetra.agileplugin.entity.InstallProgress;
import com.calbetra.agileplugin.entity.PluginInfo;
import com.calbetra.agileplugin.entity.PluginResult;
import com.calbetra.agileplugin.ssl.PluginUpdateListener;
import com.calbetra.agileplugin.storage.PathManager;
import com.calbetra.agileplugin.storage.PluginFiles;
import com.calbetra.agileplugin.task.TaskExecutor;
import com.calbetra.agileplugin.testplugin.DemoActivity;
import com.calbetra.agileplugin.testplugin.DemoApplication;
import com.calbetra.agileplugin.testplugin.DemoService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Install, update, roll back and uninstall of plug-ins listed in assets/agileplugin.json, with the
 * remote apk and the update check served by a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class AgilePluginInstallTest {
    /**
     * Gives each test a new directory for the built apks, the keystore and the asset zips, and
     * deletes it after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Created in setUp and stopped in tearDown, so its local HTTP server never outlives a test.
     */
    private PluginTestEnv env;
    private Application app;
    /**
     * The version-1 apk that setUp builds; its bytes back both the asset entries and /remote.apk,
     * so one md5 and one size fit all of them.
     */
    private File apk;

    /** Records install and update results. */
    static class Recorder implements PluginInitListener, PluginUpdateListener {
        /**
         * Counts down on success and on failure alike, so await returns in either case and the
         * test then checks success or the error code.
         */
        final CountDownLatch installed = new CountDownLatch(1);
        final CountDownLatch updated = new CountDownLatch(1);
        /**
         * Volatile because the callbacks may run on framework threads while the test thread reads
         * the fields after the latch opens.
         */
        volatile InstallProgress progress;
        /**
         * Stays false unless onInitSuccess ran, so a failure or a suspension both read as not
         * successful.
         */
        volatile boolean success;
        /**
         * Holds whichever update callback came last; the test tells the two apart by its state
         * field.
         */
        volatile PluginResult update;

        @Override
        public void onInitSuccess(InstallProgress p) {
            progress = p;
            success = true;
            installed.countDown();
        }

        @Override
        public void onInitFailure(InstallProgress p) {
            progress = p;
            installed.countDown();
        }

        /**
         * A suspended install releases neither latch, so await would fail once its 20 seconds run
         * out.
         */
        @Override
        public void onInitSuspend(InstallProgress p) {
        }

        @Override
        public void onUpdateSuccess(PluginResult r) {
            update = r;
            updated.countDown();
        }

        @Override
        public void onUpdateFailure(PluginResult r) {
            update = r;
            updated.countDown();
        }

        /**
         * Fails the test if no install callback arrives within 20 seconds, and returns this so
         * that callers can write install(...).success.
         */
        Recorder await() throws InterruptedException {
            assertTrue("install finished", installed.await(20, TimeUnit.SECONDS));
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Order matters in this method: the assets must be in place before initPluginInfo reads
        // agileplugin.json.
        app = RuntimeEnvironment.getApplication();
        env = new PluginTestEnv(tmp.getRoot());
        apk = env.buildApk("demo", 1);
        // Serves the same bytes as the asset apk, so the md5 computed from the file below is valid
        // for the download too.
        env.served.put("/remote.apk", Files.readAllBytes(apk.toPath()));
        String md5 = PluginTestEnv.md5(apk);
        // badmd5 downloads the good apk but declares a different md5, so the download itself
        // succeeds and only the hash check fails. Only proxy sets dynamicProxyEnable, and demo and
        // proxy both set asynInit.
        String json = "[{\"name\":\"demo\",\"version\":\"1\",\"path\":\"asset://demo.apk\",\"md5\":\"" + md5
                + "\",\"size\":" + apk.length() + ",\"asynInit\":true},"
                + "{\"name\":\"remote\",\"version\":\"1\",\"url\":\"" + env.url("/remote.apk") + "\",\"md5\":\"" + md5
                + "\",\"size\":" + apk.length() + "},"
                + "{\"name\":\"badmd5\",\"version\":\"1\",\"url\":\"" + env.url("/remote.apk")
                + "\",\"md5\":\"0123456789abcdef0123456789abcdef\",\"size\":" + apk.length() + "},"
                + "{\"name\":\"proxy\",\"version\":\"1\",\"path\":\"asset://demo.apk\",\"md5\":\"" + md5
                + "\",\"size\":" + apk.length() + ",\"asynInit\":true,\"dynamicProxyEnable\":true}]";
        Map<String, byte[]> assets = new HashMap<>();
        assets.put("agileplugin.json", json.getBytes(StandardCharsets.UTF_8));
        assets.put("demo.apk", Files.readAllBytes(apk.toPath()));
        env.addAssets(app, assets);
        // Cleared so that a value left by an earlier test cannot satisfy the assertSame checks on
        // the plug-in application.
        DemoApplication.created = null;
        AgilePluginManager.instance().initPluginInfo(app);
    }

    @After
    public void tearDown() {
        env.stop();
    }

    private Recorder install(String name) throws InterruptedException {
        Recorder recorder = new Recorder();
        // The same recorder serves as install and update listener, so
        // updateToNextVersionThenRevert can wait on its second latch.
        AgilePluginManager.instance().install(name, recorder, recorder);
        return recorder.await();
    }

    @Test
    public void assetPluginInstallsRunsItsApplicationAndLoadsClasses() throws Exception {
        Recorder r = install("demo");

        assertTrue(r.success);
        AgilePluginManager manager = AgilePluginManager.instance();
        assertTrue(manager.isPluginReady("demo"));
        AgilePlugin plugin = manager.getPlugin("demo");
        assertEquals(AgilePlugin.STATE_INSTALLED, plugin.getInstallState());
        // DemoApplication.onCreate stores itself in created, so this proves the framework built
        // and started the application object it hands out. The next lines check that
        // setHostApplication received the host app and that the plug-in context is the base
        // context.
        assertSame(plugin.getApplication(), DemoApplication.created);
        assertSame(app, DemoApplication.created.host);
        assertSame(plugin.getPluginContext(), DemoApplication.created.getBaseContext());
        // The built apk holds no dex, so this checks that the plug-in class loader resolves the
        // name; the class itself comes from the test class path.
        assertEquals(PluginTestEnv.PKG + ".DemoActivity",
                plugin.getClassLoader().loadClass(PluginTestEnv.PKG + ".DemoActivity").getName());
        assertEquals("1", plugin.getVersionCode());
    }

    @Test
    public void asyncInitPluginCreatesItsApplicationOffItsInstallQueue() throws Exception {
        // With hold set, DemoApplication.onCreate blocks. A task queued on the demo TaskExecutor
        // queue can then run only if the application is created somewhere other than that queue.
        DemoApplication.hold = new CountDownLatch(1);
        Recorder r = new Recorder();
        AgilePluginManager.instance().install("demo", r, r);
        CountDownLatch queued = new CountDownLatch(1);
        TaskExecutor.execute("demo", queued::countDown);
        try {
            assertTrue("the plugin's queue goes on while its application is created", queued.await(10, TimeUnit.SECONDS));
        } finally {
            // Runs in finally so the blocked onCreate is always released and later tests never see
            // hold set.
            DemoApplication.hold.countDown();
            DemoApplication.hold = null;
        }
        assertTrue(r.await().success);
    }

    @Test
    public void urlPluginDownloadsFromTheServerAndInstalls() throws Exception {
        Recorder r = install("remote");

        assertTrue(r.success);
        // 12 is the value checkPluginState reports for this plug-in after its download and install
        // succeed.
        assertEquals(12, AgilePluginManager.instance().checkPluginState("remote"));
        assertTrue(new File(AgilePluginManager.instance().getPlugin("remote").getApkFilePath()).isFile());
    }

    @Test
    public void downloadWithWrongMd5FailsWithItsCode() throws Exception {
        Recorder r = install("badmd5");

        assertFalse(r.success);
        // A wrong md5 yields error -106 and state 15, and the plug-in name is recorded among the
        // failed installs.
        assertEquals(-106, r.progress.getErrorCode());
        assertEquals(15, AgilePluginManager.instance().checkPluginState("badmd5"));
        assertTrue(AgilePluginManager.instance().getInstallFailPlugins().containsKey("badmd5"));
    }

    @Test
    public void unknownPluginFailsWith301() throws Exception {
        Recorder r = install("nope");

        assertFalse(r.success);
        assertEquals(-301, r.progress.getErrorCode());
    }

    @Test
    public void unknownPluginAskedBeforeInitFailsWith301OnceInitRuns() throws Exception {
        // Resetting first means install runs before any plug-in list is loaded. The request must
        // wait until initPluginInfo runs and only then fail, which is why the test awaits only
        // after that call.
        PluginTestEnv.resetFramework();
        Recorder r = new Recorder();
        AgilePluginManager.instance().install("nope", r, r);
        AgilePluginManager.instance().initPluginInfo(app);
        r.await();

        assertFalse(r.success);
        assertEquals(-301, r.progress.getErrorCode());
    }

    @Test
    public void pluginSignedUnderItsOwnKeyNameKeepsItsSignatures() throws Exception {
        File signed = env.buildApk("signed", 1);
        String keystore = new File(tmp.getRoot(), "plugin.jks").getPath();
        // keytool creates an RSA key pair valid for one day, and jarsigner signs the apk in place
        // under the alias plugin. Each command must exit with 0.
        for (String[] cmd : new String[][]{
                {"keytool", "-genkeypair", "-keystore", keystore, "-storepass", "secret", "-keypass", "secret",
                        "-alias", "plugin", "-keyalg", "RSA", "-dname", "CN=plugin", "-validity", "1"},
                {"jarsigner", "-keystore", keystore, "-storepass", "secret", signed.getPath(), "plugin"}}) {
            assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
        }
        Map<String, byte[]> assets = new HashMap<>();
        // md5 and size are read after signing, because jarsigner rewrites the file.
        assets.put("agileplugin.json", ("[{\"name\":\"signed\",\"version\":\"1\",\"path\":\"asset://signed.apk\",\"md5\":\""
                + PluginTestEnv.md5(signed) + "\",\"size\":" + signed.length() + "}]").getBytes(StandardCharsets.UTF_8));
        assets.put("signed.apk", Files.readAllBytes(signed.toPath()));
        env.addAssets(app, assets);
        // The manager is reset and reinitialized so the registry is built again after the asset
        // that holds the signed entry is added.
        PluginTestEnv.resetFramework();
        AgilePluginManager.instance().initPluginInfo(app);

        assertTrue(install("signed").success);
        assertNotNull(AgilePluginManager.instance().getPlugin("signed").getPackageInfo().signatures);
    }

    @Test
    public void updateToNextVersionThenRevert() throws Exception {
        File apk2 = env.buildApk("demo2", 2);
        env.served.put("/demo2.apk", Files.readAllBytes(apk2.toPath()));
        // Replaces the default /update answer that PluginTestEnv installs, so the update check now
        // offers version 2 with the md5, size and URL of apk2.
        env.served.put("/update", ("{\"success\":true,\"upgrade\":{\"upgradeType\":0,\"version\":2,\"downloadMd5\":\""
                + PluginTestEnv.md5(apk2) + "\",\"downloadUrl\":\"" + env.url("/demo2.apk") + "\",\"size\":"
                + apk2.length() + ",\"versionName\":\"2.0\"}}").getBytes(StandardCharsets.UTF_8));

        // A finished install starts the update check of the plug-in.
        Recorder r = install("demo");
        assertTrue(r.updated.await(20, TimeUnit.SECONDS));

        // State 1 is what this successful upgrade reports. After it the stored version is "2", and
        // revertVersion returns true and restores "1".
        assertEquals(1, r.update.state);
        assertEquals("2", PluginFiles.getVersion(app, "demo"));
        assertTrue(AgilePluginManager.instance().hasUpdate());
        AgilePlugin plugin = AgilePluginManager.instance().getPlugin("demo");
        assertTrue(plugin.revertVersion());
        assertEquals("1", PluginFiles.getVersion(app, "demo"));
    }

    @Test
    public void pluginActivityAndServiceStartThroughTheirProxies() throws Exception {
        install("proxy");
        AgilePluginManager manager = AgilePluginManager.instance();
        PluginInfo info = manager.getPlugin("proxy").getPluginInfo();

        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the Application
        // context, not from an activity.
        manager.startActivity(info, new Intent().setClassName(PluginTestEnv.PKG, PluginTestEnv.PKG + ".DemoActivity")
                .putExtra("text", "from host").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), app);
        // Robolectric only records the started intent, and the manager has redirected it to
        // ProxyActivity0 in the host.
        Intent proxyActivity = shadowOf(app).getNextStartedActivity();
        assertEquals(ProxyActivity0.class.getName(), proxyActivity.getComponent().getClassName());
        // Running the proxy's lifecycle through setup creates the plug-in activity inside it. The
        // assertions check that the target is the DemoActivity instance and that the extra from
        // the host reached it.
        DynamicProxyActivity host = Robolectric.buildActivity(ProxyActivity0.class, proxyActivity).setup().get();
        assertSame(DemoActivity.created, host.getTargetActivity());
        assertEquals("from host", DemoActivity.created.getIntent().getStringExtra("text"));

        // An implicit intent resolves through the intent filters of the plug-in's manifest.
        manager.startService(info, new Intent(PluginTestEnv.SERVICE_ACTION), app);
        // The recorded intent targets DynamicProxyService. startCommand(0, 1) calls onStartCommand
        // with flags 0 and start id 1, and DemoService.started shows that the call was forwarded
        // to the plug-in service.
        Intent proxyService = shadowOf(app).getNextStartedService();
        assertEquals(DynamicProxyService.class.getName(), proxyService.getComponent().getClassName());
        Robolectric.buildService(DynamicProxyService.class, proxyService).create().startCommand(0, 1);
        assertEquals(PluginTestEnv.SERVICE_ACTION, DemoService.started.getAction());
    }

    @Test
    public void binaryManifestGivesTheIntentFiltersWhenResourcesCannotReadIt() throws Exception {
        PackageInfo pi = app.getPackageManager().getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SERVICES);
        PluginComponents components = new PluginComponents(app, apk.getPath(), "demo", false, pi);
        // Reads the compiled binary AndroidManifest.xml straight out of the apk zip and fills the
        // components from it. The implicit action must then resolve to DemoService.
        ManifestReader reader = new ManifestReader();
        reader.open(ApkExtractor.openEntry(apk, "AndroidManifest.xml"));

        assertTrue(ManifestParser.parseApplication(reader, components));
        ReceiverRecord service = components.getServiceForIntent(new Intent(PluginTestEnv.SERVICE_ACTION), app);
        assertEquals(PluginTestEnv.PKG + ".DemoService", service.componentInfo.name);
    }

    @Test
    public void uninstallRemovesTheFilesOfAnIdlePlugin() throws Exception {
        install("demo");
        // While the plug-in is installed in this process, uninstall returns false, so the apk
        // under the version directory 1 is still there.
        assertFalse("refused while installed", AgilePluginManager.instance().uninstallPlugin(app, "demo"));
        File executeDir = new File(PathManager.getInternalInstance(app).getPrivateExecuteDir("demo"));
        assertTrue(new File(executeDir, "1/plugin.apk").isFile());

        // Next process: the plug-in is registered again but not installed (state 11).
        PluginTestEnv.resetFramework();
        // A fresh manager registers demo again without installing it, and uninstallPlugin then
        // succeeds.
        AgilePluginManager.instance().initPluginInfo(app);
        assertTrue(AgilePluginManager.instance().uninstallPlugin(app, "demo"));

        // Uninstall removes both the execute directory and the plug-in's entry under the
        // version-manager directory.
        assertFalse(executeDir.exists());
        assertFalse(new File(PathManager.getInternalInstance(app).getVersionManagerDir(), "demo").exists());
    }
}
