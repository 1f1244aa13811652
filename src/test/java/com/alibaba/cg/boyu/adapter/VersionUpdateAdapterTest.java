/*
 * Exercises the version-update service against a local HTTP server on a free port. One path
 * answers the version check with the JSON held in answer, and the other serves a 50000-byte file
 * of zeros as the download. Before each test the app is booted with consent stored and the service
 * is fetched from the registry. Results arrive on other threads, so the callbacks feed blocking
 * queues that are polled with timeouts. The handler reads answer at each request, so a test can
 * reassign it between two checks to change what the next one receives.
 */
package com.alibaba.cg.boyu.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.alibaba.cg.base.util.PrivacyUtil;
import com.quatero.cloudgame.service.QuateRoGameService;
import com.quatero.cloudgame.service.update.VersionUpdateProtocol;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VersionUpdateAdapterTest {

    private HttpServer server;
    /**
     * Read by the server thread at every request to the check path; tests replace it to change
     * later answers.
     */
    private String answer;
    private Application app;
    private VersionUpdateProtocol update;

    @Before
    public void bootAppWithLocalUpdateServer() throws IOException {
        // Port 0 lets the system pick a free port; a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // downloadUrl points back at this server, so the download started by apkUpdate is served
        // locally too.
        answer = "{\"code\":0,\"result\":{\"downloadUrl\":\"" + base + "/boyu.apk\",\"versionVid\":\"2\","
                + "\"versionDesc\":\"fixes\",\"updateType\":1}}";
        server.createContext("/app/version/slot", ex -> send(ex, answer.getBytes(StandardCharsets.UTF_8)));
        server.createContext("/boyu.apk", ex -> send(ex, new byte[50000]));
        server.start();
        // Set before app.onCreate below, so the property is already present while the boot runs.
        System.setProperty("boyu.update.url", base + "/app/version/slot");

        app = RuntimeEnvironment.getApplication();
        PrivacyUtil.savePrivacyFlag(app, false);
        // Clearing the cached flag makes the next privacy check read the consent just saved.
        ReflectionHelpers.setStaticField(PrivacyUtil.class, "sShouldShowPrivacy", null);
        // Runs application startup again, now with consent stored, so the update service gets
        // registered.
        app.onCreate();
        shadowOf(Looper.getMainLooper()).idle();
        update = QuateRoGameService.getService(VersionUpdateProtocol.class);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void send(HttpExchange ex, byte[] body) throws IOException {
        // The length is sent up front, so the client reads exactly body.length bytes.
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    @Test
    public void checkReportsNewerVersionAndApkUpdateDownloadsAndStartsInstall() throws Exception {
        BlockingQueue<String> results = new LinkedBlockingQueue<>();
        update.checkUpdate(results::add);
        assertEquals("{\"needUpdate\":true,\"updateType\":1,\"versionDesc\":\"fixes\"}", results.poll(5, TimeUnit.SECONDS));

        BlockingQueue<String> progress = new LinkedBlockingQueue<>();
        update.apkUpdate(progress::add);
        List<Intent> started = new ArrayList<>();
        // Up to 250 rounds of 20 ms, about five seconds, stopping once two activities have
        // started; each round drains the main looper so posted progress reports and starts can
        // run.
        for (int i = 0; i < 250 && started.size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                started.add(intent);
            }
        }
        List<String> steps = new ArrayList<>(progress);
        // More than one entry shows that intermediate progress was reported, not only the final
        // 100.
        assertTrue(steps.toString(), steps.size() > 1);
        assertEquals("{\"progress\":100}", steps.get(steps.size() - 1));

        // No permission to install yet: the settings screen for it opens, then the installer.
        assertEquals(2, started.size());
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, started.get(0).getAction());
        Intent install = started.get(1);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.alibaba.cg.boyu.fileprovider", install.getData().getAuthority());
        // The last segment of the content URI is the file name under filesDir/Download; 50000
        // bytes is exactly what the server sent.
        File apk = new File(new File(app.getFilesDir(), "Download"), install.getData().getLastPathSegment());
        assertEquals(50000, apk.length());
    }

    @Test
    public void unreadableVersionAfterANewerOneAnswersNoUpdate() throws Exception {
        BlockingQueue<String> results = new LinkedBlockingQueue<>();
        update.checkUpdate(results::add);
        assertEquals("{\"needUpdate\":true,\"updateType\":1,\"versionDesc\":\"fixes\"}", results.poll(5, TimeUnit.SECONDS));

        // The answer is the same except that the version string is now "2.1". The check must then
        // report no update, and getNeedUpdate must read false even though the previous check
        // reported one.
        answer = answer.replace("\"versionVid\":\"2\"", "\"versionVid\":\"2.1\"");
        update.checkUpdate(results::add);
        assertEquals("{\"needUpdate\":false}", results.poll(5, TimeUnit.SECONDS));
        assertFalse(update.getNeedUpdate());
    }

    @Test
    public void failedCheckAnswersNoUpdate() throws Exception {
        BlockingQueue<String> results = new LinkedBlockingQueue<>();
        // A non-zero code with no result.
        answer = "{\"code\":7}";
        update.checkUpdate(results::add);
        assertEquals("{\"needUpdate\":false}", results.poll(5, TimeUnit.SECONDS));

        // No server at all: the request fails after its retries, which run on the main looper.
        server.stop(0);
        update.checkUpdate(results::add);
        // idleFor advances the looper's clock by 50 ms, so delayed retries fire without real
        // waiting, and the sleep gives the network thread time to fail; at most 100 rounds.
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // poll without a timeout returns null if no answer came, which fails the comparison.
        assertEquals("{\"needUpdate\":false}", results.poll());
    }
}
