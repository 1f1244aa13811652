/*
 * Starts a local HttpServer on a free loopback port. Its one root context records every request
 * and answers from a path-to-Answer map. The constructor then points the SDK's gateway, HTTPDNS
 * and plug-in update URLs at the server and registers this object as an SDK listener. Tests put
 * answers in place with ok or answer before they trigger SDK work, then poll with await. await
 * runs the main looper, so posted listener callbacks land in events. requests and events are
 * written from server threads and the looper, and stop closes the server.
 */
package com.alibaba.cloudgame;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.cloudgame.service.protocol.CGPaaSListener;
import com.calbetra.agileplugin.ssl.PluginUpdater;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import paasplugins.StandInPlugin;

/**
 * What the SDK tests share: one local server for the gateway, the log store, HTTPDNS, the plug-in
 * update check and plug-in downloads (path -> answer; a missing path answers 404), the settings
 * pointed at it, an SDK listener that records "code/level", and waiting on the main looper.
 */
public final class SdkTestEnv implements CGPaaSListener {
    /** Answer of a path: status and body. */
    public interface Answer {
        /**
         * Returns {Integer status, body}. The body is sent as is when it is a byte[], otherwise as
         * its String.valueOf text. A thrown exception becomes a 500 reply.
         */
        Object[] answer(HttpExchange exchange, String body) throws Exception;
    }

    /**
     * Port 0 lets the system pick a free port, which port() and url() read back.
     */
    final HttpServer server;
    /**
     * A concurrent map, because tests replace answers while server threads are reading them.
     */
    final Map<String, Answer> answers = new ConcurrentHashMap<>();
    /** "path body" of each request, in order. */
    final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Filled by onGameEvent with "code/level" strings.
     */
    final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public SdkTestEnv() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool gives each request its own thread, so a slow answer does not hold up the
        // next request.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The body is read before logging, so entries look like "/logstores/store1 <body>".
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The space after the path lets requested("/x ") match the exact path and not longer
            // paths that share its start.
            requests.add(path + " " + body);
            Answer answer = answers.get(path);
            Object[] reply;
            try {
                // Paths with no answer get 404 with an empty body.
                reply = answer == null ? new Object[]{404, new byte[0]} : answer.answer(exchange, body);
            } catch (Exception e) {
                // A failing answer still replies, with 500 and the exception text, so the SDK call
                // does not hang.
                reply = new Object[]{500, String.valueOf(e)};
            }
            byte[] bytes = reply[1] instanceof byte[] ? (byte[]) reply[1] : String.valueOf(reply[1]).getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body. Writing the empty array afterwards
            // is then harmless.
            exchange.sendResponseHeaders((Integer) reply[0], bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        });
        server.start();
        // By default the plug-in update check gets a success reply instead of a 404.
        ok("/update", "{\"success\":true}");
        // Set before any SDK call in a test, so the gateway and HTTPDNS requests come here.
        System.setProperty("cg.emas.gateway.url", url(""));
        System.setProperty("cg.plugin.httpdns.url", url("/resolve"));
        PluginUpdater.setUpdateUrl(url("/update"));
        // Clears the calls StandInPlugin recorded earlier, so each environment starts counting
        // from zero.
        StandInPlugin.CALLS.clear();
        // From here on SDK events come to onGameEvent.
        ACGGamePaaSService.addListener(this);
    }

    public void ok(String path, Object body) {
        // A fixed 200 answer that ignores the request.
        answers.put(path, (exchange, b) -> new Object[]{200, body});
    }

    public void answer(String path, Answer answer) {
        answers.put(path, answer);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public List<String> events() {
        return events;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public boolean requested(String prefix) {
        // Iterating a synchronized list requires holding its lock, otherwise a server thread could
        // add to it mid-loop.
        synchronized (requests) {
            for (String request : requests) {
                if (request.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onGameEvent(String status, String type, String code, Object message, String level) {
        // Same "code/level" format that the tests search for, for example "103010/onStateChange".
        events.add(code + "/" + level);
    }

    /** Runs the main looper until done holds (at most 20 s). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Deadline of 20 s from now.
        long end = System.currentTimeMillis() + 20000;
        // Between checks, run the main looper and sleep 10 ms so server and SDK threads can
        // progress.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A final run of the looper delivers what was posted last. await does not throw on
        // timeout, so the caller's asserts decide.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void stop() {
        // A delay of 0 closes the server at once.
        server.stop(0);
    }
}
