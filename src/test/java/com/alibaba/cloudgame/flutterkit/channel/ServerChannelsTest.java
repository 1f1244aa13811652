/*
 * Starts one local HTTP server for the whole class and points the mtop, SLS config and SLS
 * endpoint system properties at it. The mtop, ut click and monitor paths then end at this server.
 * Handlers answer fixed JSON. The log store and upload contexts also queue each request body in
 * logs or uploads, and tests poll those queues with a timeout. The server and queues are static,
 * so all tests in the class share them. That is why the click test clears logs before it acts.
 */
package com.alibaba.cloudgame.flutterkit.channel;

import static com.alibaba.cloudgame.flutterkit.channel.AppChannelsTest.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alibaba.analytics.runtime.AnalyticsManager;
import com.alibaba.analytics.tnet.Ipv6Keys;
import com.alibaba.analytics.utils.SpSetting;
import com.alibaba.cg.boyu.analytics.AnalyticsService;
import com.alibaba.cloudgame.flutterkit.Dart;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The mtop, ut (events) and monitor channels, whose work ends at a server: here a local one. */
@RunWith(RobolectricTestRunner.class)
public class ServerChannelsTest {

    private static final String CHANNEL = "com.alibaba.cloudgame/";
    /**
     * Bound once in startLocalServer and stopped in stopLocalServer, so every test uses the same
     * port.
     */
    private static HttpServer server;
    /**
     * Bodies posted to the log store, in arrival order; the handler thread adds them and tests
     * take them.
     */
    private static final BlockingQueue<String> logs = new LinkedBlockingQueue<>();
    /**
     * Bodies posted to /upload, read by the monitor test.
     */
    private static final BlockingQueue<String> uploads = new LinkedBlockingQueue<>();

    @BeforeClass
    public static void startLocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echoes the raw query string as gameId, so a test can see which parameters the client
        // sent.
        server.createContext("/mtop.game.detail/1.0/", ex -> send(ex, "{\"data\":{\"gameId\":\""
                + ex.getRequestURI().getQuery() + "\",\"score\":9}}"));
        // Security token config that the analytics service asks for through the
        // boyu.sls.config.url property.
        server.createContext("/stsconfig/schedslsconf", ex -> send(ex, "{\"result\":{\"securityToken\":\"tok\","
                + "\"accessKeyId\":\"id\",\"accessKeySecret\":\"secret\",\"currentTime\":1,\"expiration\":4102444800000,\"bizSig\":\"sig\"}}"));
        server.createContext("/logstores/boyu-log", ex -> {
            logs.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            send(ex, "");
        });
        server.createContext("/upload", ex -> {
            uploads.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            send(ex, "{}");
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("boyu.mtop.url", base);
        System.setProperty("boyu.sls.config.url", base + "/stsconfig/schedslsconf");
        System.setProperty("boyu.sls.endpoint", base);
    }

    @AfterClass
    public static void stopLocalServer() {
        server.stop(0);
    }

    private static void send(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // A length of -1 tells HttpServer that no body follows, which the empty log store reply
        // needs.
        ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    @Test
    public void mtopRequestAnswersWithTheServersJson() throws Exception {
        Dart.boot();
        Dart.Reply reply = Dart.call(CHANNEL + "mtop", "request", map("apiName", "mtop.game.detail", "version", "1.0",
                "method", "GET", "parameters", map("id", "g7")));
        // Polls up to 500 rounds of 10 ms while idling the main looper, so the reply can be
        // delivered.
        for (int i = 0; i < 500 && "none".equals(reply.kind); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // GET parameters reach the server as the query "id=g7", which the handler returns as
        // gameId.
        assertEquals(map("gameId", "id=g7", "score", 9), reply.value);
    }

    @Test
    public void clickIsCommittedToTheAppLogWithItsProperties() throws Exception {
        Dart.boot();
        // Reads the service's private config through reflection. It waits up to 200 rounds of 20
        // ms until isIllegalConfig returns false, re-reading the field each round in case the
        // object was replaced.
        Object config = ReflectionHelpers.getField(AnalyticsService.getInstance(), "mCgSlsConfigObject");
        for (int i = 0; i < 200 && (boolean) ReflectionHelpers.callInstanceMethod(config, "isIllegalConfig"); i++) {
            Thread.sleep(20);
            config = ReflectionHelpers.getField(AnalyticsService.getInstance(), "mCgSlsConfigObject");
        }
        // Drops bodies posted before the click, so the next poll returns the click's log.
        logs.clear();
        Dart.call(CHANNEL + "ut", "click", map("pageName", "Page_Home", "arg1", "play", "spm", "a.home.game.1", "gameId", "g7"));

        // Waits up to 5 s for the posted body; the click is the first entry of its __logs__ array.
        JSONObject log = JSON.parseObject(logs.poll(5, TimeUnit.SECONDS)).getJSONArray("__logs__").getJSONObject(0);
        assertEquals("alicgBoyu", log.getString("module"));
        assertEquals("reportClick", log.getString("entity"));
        JSONObject properties = JSON.parseObject(log.getString("args"));
        assertEquals("a.home.game.1", properties.getString("spm"));
        assertEquals("g7", properties.getString("gameId"));
    }

    @Test
    public void monitorCommitIsStoredAndUploaded() throws Exception {
        Dart.boot();
        // Stores the local server's host and port under the IPv6 tnet key in the analytics prefs,
        // committed before any monitor call.
        AnalyticsManager.getInstance().getContext().getSharedPreferences(SpSetting.FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString(Ipv6Keys.TNET_HOST_PORT_IPV6, "127.0.0.1:" + server.getAddress().getPort()).commit();
        Dart.call(CHANNEL + "monitor", "register", map("module", "flutter", "monitorPoint", "load",
                "dimensions", new ArrayList<>(Arrays.asList("page", "cost"))));
        Dart.call(CHANNEL + "monitor", "commit", map("module", "flutter", "monitorPoint", "load",
                "dimensions", map("page", "home", "cost", 12)));
        // Advances 30 s of main-looper time to trigger the delayed upload, then waits up to 15 s
        // of real time for its body.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

        String body = uploads.poll(15, TimeUnit.SECONDS);
        assertNotNull(body);
        JSONObject log = JSON.parseObject(body).getJSONObject("records").getJSONArray("6600").getJSONObject(0);
        JSONArray data = JSON.parseObject(log.getJSONObject("args").getString("stat")).getJSONArray("data");
        JSONObject dimensions = null;
        // Scans every event in the stat data and keeps the dimensions of the flutter/load one.
        for (int i = 0; i < data.size(); i++) {
            JSONObject event = data.getJSONObject(i);
            if ("flutter".equals(event.getString("module")) && "load".equals(event.getString("monitorPoint"))) {
                dimensions = event.getJSONArray("values").getJSONObject(0).getJSONObject("dimensions");
            }
        }
        // The cost sent as the int 12 comes back as the string "12".
        assertEquals(map("page", "home", "cost", "12"), dimensions.getInnerMap());
    }
}
