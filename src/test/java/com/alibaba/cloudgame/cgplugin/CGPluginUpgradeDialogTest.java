/*
 * Runs the app's boot, then lets the plug-in framework install the bundled version 1 of "demo"
 * from its assets. The update check then goes through the app's gateway and is answered with
 * version 2, served from a host only HTTPDNS knows. The test polls the main looper until the
 * upgrade dialog appears and checks its message. Pressing the positive button must start the
 * splash deep link in a new task and kill the process. setUp saves the gateway property, and
 * tearDown puts it back and stops the server.
 */
package com.alibaba.cloudgame.cgplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import com.alibaba.cg.base.tasks.boot.BootPrivacyReceiver;
import com.alibaba.cloudgame.plugin.R;
import com.calbetra.agileplugin.PluginTestEnv;
import com.calbetra.agileplugin.testplugin.DemoApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * An update reported through the app's gateway (new-style update params) is downloaded, applied
 * and announced by the upgrade dialog, whose positive button restarts the app.
 */
@RunWith(RobolectricTestRunner.class)
public class CGPluginUpgradeDialogTest {
    /**
     * JUnit creates and deletes this folder for each test. PluginTestEnv builds both apks under
     * it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private PluginTestEnv env;
    private String gateway;

    @Before
    public void setUp() throws Exception {
        env = new PluginTestEnv(tmp.getRoot());
        // System.setProperty returns the previous value, kept here so tearDown can put it back.
        gateway = System.setProperty("boyu.mtop.url", env.url(""));
        // Plug-in host names are resolved through the local /resolve answer.
        System.setProperty("cgplugin.httpdns.url", env.url("/resolve"));
    }

    @After
    public void tearDown() {
        // A previous gateway value exists only when setProperty returned one.
        if (gateway != null) {
            System.setProperty("boyu.mtop.url", gateway);
        }
        System.clearProperty("cgplugin.httpdns.url");
        env.stop();
    }

    @Test
    public void reportedUpgradeShowsDialogWhosePositiveButtonRestartsToSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The user agreed: the boot registers the app's gateway.
        app.sendBroadcast(new Intent(BootPrivacyReceiver.bootTaskStartAction).setPackage(app.getPackageName()));
        // Delivers the boot-start broadcast, so the gateway is registered before the manager
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
        // Version 1 is installed from assets. Version 2, under the name demo2, is the upgrade the
        // gateway reports.
        File apk = env.buildApk("demo", 1);
        File apk2 = env.buildApk("demo2", 2);
        Map<String, byte[]> assets = new HashMap<>();
        assets.put("agileplugin.json", ("[{\"name\":\"demo\",\"version\":\"1\",\"path\":\"asset://demo.apk\",\"md5\":\""
                + PluginTestEnv.md5(apk) + "\",\"size\":" + apk.length() + "}]").getBytes(StandardCharsets.UTF_8));
        assets.put("demo.apk", Files.readAllBytes(apk.toPath()));
        env.addAssets(app, assets);
        // Resolves plugins.test to loopback so the upgrade URL below can be downloaded.
        env.served.put("/resolve", "{\"dns\":[{\"host\":\"plugins.test\",\"ips\":[\"127.0.0.1\"]}]}".getBytes(StandardCharsets.UTF_8));
        env.served.put("/demo2.apk", Files.readAllBytes(apk2.toPath()));
        // The gateway reply gives upgradeType 11, versionCode 2, md5 and size of the second apk, a
        // plugins.test URL for it, and "New version" as desc, which the dialog shows.
        env.served.put("/mtop.liteplay.app.plugin.upgrade/1.0/", ("{\"data\":{\"upgradeType\":11,\"versionCode\":2,\"fileMd5\":\""
                + PluginTestEnv.md5(apk2) + "\",\"fileUrl\":\"" + env.url("/demo2.apk").replace("127.0.0.1", "plugins.test")
                + "\",\"size\":" + apk2.length() + ",\"versionName\":\"2.0\",\"desc\":\"New version\"}}").getBytes(StandardCharsets.UTF_8));

        CGPluginManager manager = CGPluginManager.instance();
        // Debug is false here. Per the install test's note, a debug build in plug-in mode makes no
        // update checks, so this setting lets the check run.
        manager.init(app, app, false, true);
        HashMap<String, String> params = new HashMap<>();
        params.put("appVersion", "1.0.1");
        // appVersion is set through the new-style update params before start, so the check can
        // send it.
        manager.setPluginUpdateParams(params);
        // A started activity for the dialog to show on.
        Robolectric.buildActivity(Activity.class).setup();
        manager.addPlugin("demo", "demo.apk", DemoApplication.class.getName()).start();

        Dialog dialog = null;
        // Up to 400 rounds of 50 ms, 20 s in all. Each round runs the main looper so work posted
        // from download threads gets the dialog shown.
        for (int i = 0; i < 400 && dialog == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
        }
        assertNotNull("upgrade dialog", dialog);
        // The message view holds the desc sent by the gateway.
        assertEquals("New version", ((TextView) dialog.findViewById(R.id.qw_dialog_message)).getText().toString());

        dialog.findViewById(R.id.qw_dialog_positive_text).performClick();
        // The click starts an activity on the app, which the shadow records.
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals("qwcg://splash", restart.getDataString());
        // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application context
        // and not from an activity.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The restart also kills the current process, which ShadowProcess records.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
