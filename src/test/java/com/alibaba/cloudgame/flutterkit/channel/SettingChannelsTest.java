/*
 * Calls the setting, cgorange, nav and scan channels as Dart would. It checks the replies and the
 * side effects: files in the cache dir, started activities, local broadcasts, toasts and the
 * navigator's preprocessor. Tests that need a server start their own on a free port and set the
 * system property for its URL before Dart.boot. They clear that property and stop the server in
 * finally, so later tests do not pick it up. Late answers are polled with short sleeps until the
 * reply leaves "none" or the expected value shows.
 */
package com.alibaba.cloudgame.flutterkit.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.alibaba.cg.boyu.startup.TongdunTask;
import com.alibaba.cloudgame.flutterkit.Dart;
import com.quatero.cloudgame.framework.webview.ui.CGSysWebViewActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.taobao.android.nav.Nav;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import scan.ScanActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** setting, cgorange, nav and scan, called as Dart calls them on the app's engine. */
@RunWith(RobolectricTestRunner.class)
public class SettingChannelsTest {

    /**
     * Joins the channel's short name onto the common prefix.
     */
    private static Dart.Reply call(String channel, String method, Object arguments) {
        return Dart.call("com.alibaba.cloudgame/" + channel, method, arguments);
    }

    /**
     * Turns alternating String keys and values into a HashMap; an odd count overruns on the last
     * read.
     */
    private static Map<String, Object> args(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        // Always sends a fixed length equal to the body's size; every body used here is non-empty.
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    @Test
    public void appVersionAndCacheSizeThenClear() throws IOException {
        Application app = Dart.boot();
        assertEquals(Collections.singletonMap("versionName", "v1.0.0"), call("setting", "getAppVersion", null).value);

        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "page.bin"))) {
            // 2048 zero bytes show as "2.00KB". After clearing, the empty cache shows "0KB"
            // without decimals.
            out.write(new byte[2048]);
        }
        assertEquals("2.00KB", ((Map<?, ?>) call("setting", "checkCacheSize", null).value).get("cacheSize"));
        assertEquals(true, ((Map<?, ?>) call("setting", "clearCacheSize", null).value).get("isSuccess"));
        assertEquals("0KB", ((Map<?, ?>) call("setting", "checkCacheSize", null).value).get("cacheSize"));
    }

    @Test
    public void versionCheckAnswersLaterAndApkUpdateSendsProgress() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The port is already bound at create, so it can be read before start.
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The slot reply points downloadUrl at this same server, so the apk download below is
        // local too.
        server.createContext("/slot", ex -> send(ex, ("{\"code\":0,\"result\":{\"downloadUrl\":\"" + base
                + "/boyu.apk\",\"versionVid\":\"2\",\"versionDesc\":\"fixes\",\"updateType\":1}}").getBytes(StandardCharsets.UTF_8)));
        server.createContext("/boyu.apk", ex -> send(ex, new byte[20000]));
        server.start();
        System.setProperty("boyu.update.url", base + "/slot");
        try {
            Application app = Dart.boot();
            Dart.Reply check = call("setting", "checkVersionUpdate", null);
            // Waits up to 250 rounds of 20 ms for the version check to answer.
            for (int i = 0; i < 250 && "none".equals(check.kind); i++) {
                Thread.sleep(20);
            }
            // This reply is a JSON string, not a map.
            assertEquals("{\"needUpdate\":true,\"updateType\":1,\"versionDesc\":\"fixes\"}", check.value);

            final List<String> progress = Collections.synchronizedList(new ArrayList<String>());
            // Progress arrives as local broadcasts with a string "progress" extra. The receiver is
            // registered before apkUpdate, so no progress is missed.
            LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    progress.add(intent.getStringExtra("progress"));
                }
            }, new IntentFilter("boyu.intent.action.updateProgress"));
            assertEquals("success", call("setting", "apkUpdate", null).kind);
            Intent install = null;
            // Takes started activities until one carries a MIME type, which is the install intent;
            // others are skipped.
            for (int i = 0; i < 250 && install == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                Intent started = shadowOf(app).getNextStartedActivity();
                install = started != null && started.getType() != null ? started : null;
            }
            assertTrue(progress.toString(), progress.contains("100"));
            assertEquals("application/vnd.android.package-archive", install.getType());
            // Counts the apk's bytes through the content resolver; the 20000 matches what the
            // server sent.
            int size = 0;
            try (InputStream apk = app.getContentResolver().openInputStream(install.getData())) {
                while (apk.read() >= 0) {
                    size++;
                }
            }
            assertEquals(20000, size);
            assertEquals("success", call("setting", "stopApkUpdate", null).kind);
        } finally {
            System.clearProperty("boyu.update.url");
            server.stop(0);
        }
    }

    @Test
    public void blackBoxJoinQQAndNavigationToPages() {
        Application app = Dart.boot();
        String blackBox = (String) call("setting", "getBlackBox", null).value;
        assertFalse(blackBox.isEmpty());
        // Changing ANDROID_ID and rerunning TongdunTask must give a different blackBox than the
        // first one.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "another-device");
        new TongdunTask(app, true).run();
        assertNotEquals(blackBox, call("setting", "getBlackBox", null).value);

        assertEquals("success", call("setting", "joinQQ", args("uri", "mqqapi://card/show_pslcard?uin=1")).kind);
        // The uri passed to joinQQ becomes the data of the started activity.
        assertEquals(Uri.parse("mqqapi://card/show_pslcard?uin=1"), shadowOf(app).getNextStartedActivity().getData());
        // Without a uri no activity starts; a toast is queued instead, which idling the looper
        // shows.
        call("setting", "joinQQ", args());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未安装手Q或当前版本不支持", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        // navigate takes a bare String argument rather than a map, and the url inside it is
        // percent-encoded.
        call("nav", "navigate", "otthelper://web?url=http%3A%2F%2F127.0.0.1%2Fhelp");
        assertEquals(CGSysWebViewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("success", call("scan", "showScanPage", null).kind);
        assertEquals(ScanActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        final List<Uri> asked = new ArrayList<>();
        // Returning true lets each navigation proceed while its uri is recorded for the check
        // below.
        Nav.registerPreprocessor(new Nav.NavPreprocessor() {
            @Override
            public boolean beforeNavTo(Intent intent) {
                asked.add(intent.getData());
                return true;
            }
        });
        assertEquals("success", call("setting", "goToTestPage", args("key", "k1")).kind);
        // The key argument becomes the testKey query of the backdoor uri.
        assertEquals(Uri.parse("otthelper://backdoor?testKey=k1"), asked.get(0));
    }

    @Test
    public void orangeLoadsANamespaceFromTheConfigServer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only the boyu_config namespace query gets values; any other query gets an empty object.
        server.createContext("/orange", ex -> send(ex, ("namespace=boyu_config".equals(ex.getRequestURI().getQuery())
                ? "{\"home_tab\":\"games\",\"permission_float_show_count\":\"5\"}" : "{}").getBytes(StandardCharsets.UTF_8)));
        server.start();
        System.setProperty("boyu.orange.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/orange");
        try {
            Dart.boot();
            Map<String, Object> tab = args("namespace", "boyu_config", "key", "home_tab", "defaultVal", "home");
            // The first getConfig starts the load; polling waits up to 5 s until the default
            // "home" gives way.
            for (int i = 0; i < 250 && "home".equals(call("cgorange", "getConfig", tab).value); i++) {
                Thread.sleep(20);
            }
            assertEquals("games", call("cgorange", "getConfig", tab).value);
            Map<String, String> all = new HashMap<>();
            all.put("home_tab", "games");
            all.put("permission_float_show_count", "5");
            assertEquals(all, call("cgorange", "getConfigs", args("namespace", "boyu_config")).value);
            // A key the server did not send falls back to the given default.
            assertEquals("d", call("cgorange", "getConfig", args("namespace", "boyu_config", "key", "x", "defaultVal", "d")).value);
        } finally {
            System.clearProperty("boyu.orange.url");
            server.stop(0);
        }
    }

    @Test
    public void orangeKeepsItsValuesAndDefaultsWithTheServerDown() throws InterruptedException {
        Application app = Dart.boot();
        // The value is stored ahead of time under the prefs file named orange_ plus the namespace,
        // so the channel can answer from it while the server is unreachable.
        app.getSharedPreferences("orange_ott_helper_global_config", Context.MODE_PRIVATE).edit().putString("tab", "games").commit();
        // The first ask starts the load from the closed port set in pom.xml; it fails.
        call("cgorange", "getConfigs", args("namespace", "ott_helper_global_config"));
        // Gives the failing load time to finish before the reads.
        Thread.sleep(300);
        assertEquals("games", call("cgorange", "getConfig",
                args("namespace", "ott_helper_global_config", "key", "tab", "defaultVal", "home")).value);
        assertEquals("home", call("cgorange", "getConfig",
                args("namespace", "ott_helper_global_config", "key", "missing", "defaultVal", "home")).value);
        // getConfigs returns only the stored entry, since the failed load added nothing.
        assertEquals(Collections.singletonMap("tab", "games"),
                call("cgorange", "getConfigs", args("namespace", "ott_helper_global_config")).value);
    }
}
