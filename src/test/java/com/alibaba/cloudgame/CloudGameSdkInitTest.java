package com.alibaba.cloudgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.cloudgame.service.protocol.CGPaaSListener;
import com.calbetra.agileplugin.AgilePluginManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import paasplugins.StandInPlugin;

/**
 * SDK init from the app's start: the stand-in plug-ins install through the plug-in framework, the
 * JS core loads on QuickJS, config, HTTP and crash reporter are set up and 103010 arrives; the
 * SDK's analytics fetch their credentials through the gateway and send to the local log store.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudGameSdkInitTest {
    private HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String> bodies = new ConcurrentHashMap<>();
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(path);
            bodies.merge(path, body, (a, b) -> a + "\n" + b);
            byte[] answer = "{}".getBytes(StandardCharsets.UTF_8);
            int code = 200;
            if (path.equals("/getSlsConfig/1.0")) {
                answer = ("{\"model\":{\"token\":\"t1\",\"accessKeyId\":\"id1\",\"accessKeySecret\":\"s1\","
                        + "\"logEndpoint\":\"" + url("") + "\",\"logProject\":\"p1\",\"logStore\":\"store1\","
                        + "\"bizSig\":\"sig\",\"currentTime\":1,\"expireTime\":2}}").getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(code, answer.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(answer);
            }
        });
        server.start();
        System.setProperty("cg.emas.gateway.url", url(""));
        System.setProperty("cg.plugin.httpdns.url", url("/resolve"));
        StandInPlugin.CALLS.clear();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initInstallsPluginsLoadsJsCoreAndEndsWith103010() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ACGGamePaaSService.addListener(new CGPaaSListener() {
            @Override
            public void onGameEvent(String status, String type, String code, Object message, String level) {
                events.add(code + "/" + level);
            }
        });
        String handlerId = ACGGamePaaSService.getCoreManager().init(app, "ak1", "as1");

        await(() -> events.contains("103010/onStateChange"));
        System.out.println("EVENTS " + events);
        System.out.println("CALLS " + StandInPlugin.CALLS);
        assertTrue(events.contains("103010/onStateChange"));
        for (String name : new String[]{"emas-plugin", "cg-crash-plugin", "wl-plugin", "gamecore-plugin", "joystick-plugin",
                "acgse-plugin", "com.alibaba.cloudgame.scene.plugin", "com.alibaba.cloudgame.bizHelperPlugin"}) {
            assertTrue(name, AgilePluginManager.instance().isPluginReady(name));
        }
        assertTrue(ACGGamePaaSService.getCGPluginManager().isAllPluginReady());
        assertTrue(StandInPlugin.CALLS.contains("jsCore.init:" + handlerId + ",ak1"));
        assertTrue(StandInPlugin.CALLS.contains("retrofit.initHttpRequest:ak1"));
        assertTrue(StandInPlugin.CALLS.contains("crash.initialize:2.11.23011810,ak1"));

        await(() -> requests.contains("/logstores/store1"));
        System.out.println("REQUESTS " + requests);
        assertTrue(requests.contains("/getSlsConfig/1.0"));
        assertTrue(bodies.get("/logstores/store1"), bodies.get("/logstores/store1").contains("\"access_key\":\"ak1\""));
    }
}
