/*
 * Runs the SLS analytics service against one local server, started once for the class, that stands
 * in for both the config endpoint and the log store. The handlers record each request into static
 * queues and answer with values from static fields that each test may change; both are read on the
 * server's thread. Before every test the queues are cleared, the answers are reset, the app is
 * booted with consent stored, and the first config fetch is awaited until the service holds a
 * usable config. Each test then sends an event or forces a refresh and polls the queues.
 */
package com.alibaba.cg.boyu.analytics.impl.sls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.cg.base.util.PrivacyUtil;
import com.alibaba.cg.boyu.analytics.AnalyticsService;
import com.quatero.cloudgame.service.QuateRoGameService;
import com.quatero.cloudgame.service.ut.CGUTProtocol;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SlsAnalyticsServiceTest {

    private static HttpServer server;
    /**
     * One entry, the HTTP method, per config fetch.
     */
    private static final BlockingQueue<String> configRequests = new LinkedBlockingQueue<>();
    /**
     * One entry per log post: the project header, the token header and the body, joined by spaces;
     * a missing header shows as null.
     */
    private static final BlockingQueue<String> logs = new LinkedBlockingQueue<>();
    /**
     * Status code returned for log posts; volatile because the server thread reads what the test
     * thread writes.
     */
    private static volatile int logAnswer;
    /**
     * Canned config; the tests check that its token tok and bizSig sig reach the log posts.
     */
    private static final String CONFIG = "{\"result\":{\"securityToken\":\"tok\",\"accessKeyId\":\"id\",\"accessKeySecret\":\"secret\","
            + "\"currentTime\":1,\"expiration\":4102444800000,\"bizSig\":\"sig\"}}";
    private static volatile String configAnswer;

    @BeforeClass
    public static void startLocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/stsconfig/schedslsconf", ex -> {
            configRequests.add(ex.getRequestMethod());
            send(ex, 200, configAnswer);
        });
        server.createContext("/logstores/boyu-log", ex -> {
            logs.add(ex.getRequestHeaders().getFirst("x-log-project") + " "
                    + ex.getRequestHeaders().getFirst("x-acs-security-token") + " "
                    + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            send(ex, logAnswer, "");
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("boyu.sls.config.url", base + "/stsconfig/schedslsconf");
        System.setProperty("boyu.sls.endpoint", base);
    }

    @AfterClass
    public static void stopLocalServer() {
        server.stop(0);
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // With HttpServer a length of 0 means a chunked body, so an empty body is sent with -1,
        // which means no body.
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    /** The app starts with consent stored, so AnalyticsTask runs and fetches the SLS config. */
    @Before
    public void bootApp() throws Exception {
        // The queues are static and outlive each test, so leftovers from an earlier test are
        // dropped here.
        configRequests.clear();
        logs.clear();
        logAnswer = 200;
        configAnswer = CONFIG;
        Application app = RuntimeEnvironment.getApplication();
        PrivacyUtil.savePrivacyFlag(app, false);
        ReflectionHelpers.setStaticField(PrivacyUtil.class, "sShouldShowPrivacy", null);
        app.onCreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Waits up to five seconds for the fetch made during boot; null fails the comparison.
        assertEquals("POST", configRequests.poll(5, TimeUnit.SECONDS));
        SlsAnalyticsService sls = (SlsAnalyticsService) AnalyticsService.getInstance();
        // The config is applied off the test thread, so this waits up to 100 × 20 ms for it to
        // become legal; if it never does, the loop simply ends.
        for (int i = 0; i < 100 && sls.mCgSlsConfigObject.isIllegalConfig(); i++) {
            Thread.sleep(20);
        }
    }

    private static void track(String event) {
        QuateRoGameService.getService(CGUTProtocol.class).trackCustomEvent("home", 19999, "cg_app", event, "button",
                Collections.singletonMap("chainId", "c1"));
    }

    @Test
    public void committedEventReachesTheLogEndpointWithItsFields() throws Exception {
        track("launch");
        String log = logs.poll(5, TimeUnit.SECONDS);
        assertNotNull(log);
        // The prefix is the project header followed by the token from CONFIG; the rest is the JSON
        // body.
        assertTrue(log, log.startsWith("boyu-log-sls tok "));
        JSONObject fields = new JSONObject(log.substring("boyu-log-sls tok ".length()))
                .getJSONArray("__logs__").getJSONObject(0);
        assertEquals("cg_app", fields.getString("module"));
        assertEquals("launch", fields.getString("phase"));
        assertEquals("button", fields.getString("entity"));
        // chainId from the event's map and bizSig from the config appear as chain_id and biz_sign
        // in the log.
        assertEquals("c1", fields.getString("chain_id"));
        assertEquals("sig", fields.getString("biz_sign"));
        assertTrue(fields.has("dpi"));
    }

    @Test
    public void unauthorisedAnswerFetchesTheConfigAgain() throws Exception {
        // The log store now rejects posts with 401.
        logAnswer = 401;
        track("launch");
        // The rejected post itself is still recorded like any other.
        assertNotNull(logs.poll(5, TimeUnit.SECONDS));
        // SEND_UNAUTHORIZED reaches ProducerResultCallback, which refreshes the config.
        assertEquals("POST", configRequests.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void answerWithoutATokenKeepsTheConfigInUse() throws Exception {
        SlsAnalyticsService sls = (SlsAnalyticsService) AnalyticsService.getInstance();
        // The same config without the securityToken field.
        configAnswer = CONFIG.replace("\"securityToken\":\"tok\",", "");
        sls.refreshSlsConfig();
        assertEquals("POST", configRequests.poll(5, TimeUnit.SECONDS));
        // Waits up to five seconds for the refresh to finish before the token is read.
        for (int i = 0; i < 250 && sls.isRefreshingToken; i++) {
            Thread.sleep(20);
        }
        // The token from the first config survives a refresh whose answer lacks one.
        assertEquals("tok", sls.mCgSlsConfigObject.token);
    }
}
