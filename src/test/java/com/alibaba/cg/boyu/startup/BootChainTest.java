/*
 * Runs the boot chain that follows consent, started by the boot-start broadcast, and checks that
 * the services it sets up work. Each test calls boot, which drains the main looper so the queued
 * tasks finish. The tests then use the services through the registry or their utility classes:
 * task log lines, the tlog file, orange config kept in shared preferences, local broadcasts,
 * passport login state and gateway requests. The gateway test points the app at a local HTTP
 * server through a system property that is set before boot and cleared afterward. request waits
 * for the callback by alternating looper drains with short latch waits.
 */
package com.alibaba.cg.boyu.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.cg.base.tasks.boot.BootPrivacyReceiver;
import com.alibaba.cg.base.util.PrivacyUtil;
import com.quatero.cloudgame.framework.passport.PassportUtils;
import com.quatero.cloudgame.framework.utils.TLogUtil;
import com.quatero.cloudgame.service.QuateRoGameService;
import com.quatero.cloudgame.service.base.CGBroadcastProtocol;
import com.quatero.cloudgame.service.base.CGSystemProtocol;
import com.quatero.cloudgame.service.mtop.CGHttpRequestProtocol;
import com.quatero.cloudgame.service.orange.CGOrangeProtocol;
import com.quatero.cloudgame.service.passport.CGPassportProtocol;
import com.quatero.cloudgame.widget.OrangeUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class BootChainTest {

    /** The boot that the app runs once the user has agreed: a boot-start broadcast starts it. */
    private static Application boot() {
        Application app = RuntimeEnvironment.getApplication();
        // Starts from a state where consent is not yet stored, so the chain is started by the
        // broadcast below, not by stored consent.
        assertTrue(PrivacyUtil.shouldShowPrivacy(app));
        // setPackage keeps the broadcast inside this app.
        app.sendBroadcast(new Intent(BootPrivacyReceiver.bootTaskStartAction).setPackage(app.getPackageName()));
        // Draining the looper delivers the broadcast and runs the tasks it posts.
        shadowOf(Looper.getMainLooper()).idle();
        return app;
    }

    @Test
    public void bootRegistersWorkingProtocols() throws Exception {
        Application app = boot();
        assertNotNull(QuateRoGameService.getService(CGSystemProtocol.class));
        // TaskMonitor recorded every task of the chain.
        StringBuilder taskLog = new StringBuilder();
        // The task log lines are written under the tag "b".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("b")) {
            taskLog.append(item.msg).append('\n');
        }
        // The trailing comma stops a name from matching as the prefix of a longer name.
        for (String task : new String[]{"FlutterTask", "ProtocolTask", "AnalyticsTask", "TongdunTask"}) {
            assertTrue(taskLog.toString(), taskLog.toString().contains("task begin=" + task + ","));
        }

        TLogUtil.iLog("Boot", "hello tlog");
        // The line written through TLogUtil appears in files/tlog/tlog.log with the otthelper
        // prefix, then the tag and the message.
        String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "tlog/tlog.log").toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("otthelper Boot hello tlog"));

        // commit writes synchronously, so the value is in the orange_cg_config preferences before
        // the cg_config reads below.
        app.getSharedPreferences("orange_cg_config", Context.MODE_PRIVATE).edit().putString("gamePad", "on").commit();
        assertEquals("on", OrangeUtil.getInstance().getConfig("cg_config", "gamePad", "off"));
        // A key that is not present returns the given default.
        assertEquals("off", OrangeUtil.getInstance().getConfig("cg_config", "unknown", "off"));
        // The protocol view of the same namespace must return the value written above.
        assertEquals("on", QuateRoGameService.getService(CGOrangeProtocol.class).getConfigs("cg_config").get("gamePad"));

        final AtomicReference<String> received = new AtomicReference<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.set(intent.getAction());
            }
        }, new IntentFilter("cg.test"));
        // LocalBroadcastManager delivers through the main looper, so the receiver runs only during
        // the idle below.
        assertTrue(QuateRoGameService.getService(CGBroadcastProtocol.class).sendBroadcast(new Intent("cg.test")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cg.test", received.get());
    }

    @Test
    public void passportStartsSignedOutAndSignsInTheGivenAccount() {
        boot();
        // After boot no account is set, so the status asks for login.
        assertEquals(CGPassportProtocol.PASSPORT_INIT_STATUS_NEED_LOGIN, PassportUtils.getInitStatus());
        assertTrue(!PassportUtils.isLogin());
        // Setting the account JSON makes isLogin true and getUserId return 42; logout clears it
        // again.
        PassportUtils.setAccountInfo("{\"userId\":\"42\",\"sessionToken\":\"s1\"}");
        assertTrue(PassportUtils.isLogin());
        assertEquals("42", PassportUtils.getUserId());
        PassportUtils.logout();
        assertTrue(!PassportUtils.isLogin());
    }

    @Test
    public void gatewayRequestReachesTheServerAtTheSetAddress() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only this path, the apiName followed by the version, is known. Its answer echoes the
            // query string as name, so the test sees how the parameters were encoded (id=7). Any
            // other path gets 404 with "no api".
            boolean known = exchange.getRequestURI().getPath().equals("/mtop.cg.user.get/1.0/");
            byte[] body = (known ? "{\"data\":{\"name\":\"" + exchange.getRequestURI().getQuery() + "\"}}" : "no api")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(known ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Set before boot so the request below goes to the local server; it is cleared in finally
        // so later tests do not see it.
        System.setProperty("boyu.mtop.url", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            boot();
            CGHttpRequestProtocol gateway = QuateRoGameService.getService(CGHttpRequestProtocol.class);
            Map<String, Object> ok = request(gateway, "mtop.cg.user.get");
            assertEquals("id=7", ((Map<?, ?>) ok.get("success")).get("name"));
            Map<String, Object> missing = request(gateway, "mtop.cg.none");
            // The error key is the HTTP status as a string.
            assertEquals("404", missing.get("error"));
        } finally {
            System.clearProperty("boyu.mtop.url");
            server.stop(0);
        }
    }

    /**
     * Sends one gateway request with apiName, version and parameters {id: 7} and returns what the
     * callback gave: "success" with the data map, or "error" with the key. If no callback comes
     * within about five seconds, the map is returned empty.
     */
    private static Map<String, Object> request(CGHttpRequestProtocol gateway, String api) throws InterruptedException {
        Map<String, Object> params = new HashMap<>();
        params.put("apiName", api);
        params.put("version", "1.0");
        Map<String, Object> query = new HashMap<>();
        query.put("id", 7);
        params.put("parameters", query);
        final Map<String, Object> outcome = new HashMap<>();
        final CountDownLatch done = new CountDownLatch(1);
        gateway.asyncRequest(params, null, new CGHttpRequestProtocol.MtopRequestCallback() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                outcome.put("success", map);
                done.countDown();
            }

            @Override
            public void onError(String key, String value, Map<String, Object> map) {
                outcome.put("error", key);
                done.countDown();
            }
        });
        // Callbacks may be posted to the main looper, which only runs while idled, so each round
        // drains it and then waits 50 ms on the latch.
        for (int i = 0; i < 100 && done.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            done.await(50, TimeUnit.MILLISECONDS);
        }
        return outcome;
    }
}
