/*
 * Runs UrlHttpUtil's get and post against a local HttpServer that echoes method, query and body on
 * /echo and answers 404 "missing" elsewhere. Each call's callback completes a CompletableFuture
 * with "200:<body>" or "<code>:<message>", so one string per case is compared. The cases are a GET
 * sent to a fixed IP in place of its host name, a POST with form params, a 404, and a POST after
 * the server has stopped.
 */
package com.alibaba.cloudgame.cgplugin.base.httpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * GET and POST against a local server: a 200 hands over the body, anything else reports the
 * code and message.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlHttpUtilTest {
    /**
     * A new server is started before each test and stopped after it.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port, read back in url().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /echo answers "<method> <query> <body>", any other path 404 "missing".
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean known = exchange.getRequestURI().getPath().equals("/echo");
            // getQuery() is null when the URL has none, and it is then printed as "null". A POST
            // with form params echoes "POST null k=v".
            byte[] answer = (known ? exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " " + body : "missing").getBytes(StandardCharsets.UTF_8);
            // The exact body length is sent and the exchange is closed, so the client reads the
            // whole answer.
            exchange.sendResponseHeaders(known ? 200 : 404, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** "200:<body>" or "<code>:<message>". */
    private static CallBackUtil.CallBackString outcome(final CompletableFuture<String> result) {
        // Turns either callback into a single string so one assertEquals covers success and
        // failure.
        return new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(int code, String errorMessage) {
                result.complete(code + ":" + errorMessage);
            }

            @Override
            public void onResponse(String response) {
                // "200:" is added here because onResponse carries no status code.
                result.complete("200:" + response);
            }
        };
    }

    @Test
    public void getAndPostReachTheServerAndReportFailures() throws Exception {
        CompletableFuture<String> get = new CompletableFuture<>();
        // The given IP replaces the URL's host name, which no resolver knows.
        UrlHttpUtil.get("http://plugins.test:" + server.getAddress().getPort() + "/echo", "127.0.0.1",
                Collections.singletonMap("a", "1"), outcome(get));
        // The parameter goes into the query and the body is empty, which leaves a trailing space:
        // "GET a=1 ".
        assertEquals("200:GET a=1 ", get.get(10, TimeUnit.SECONDS));

        CompletableFuture<String> post = new CompletableFuture<>();
        // Null passes no IP, and the params are sent as the form body "k=v".
        UrlHttpUtil.post(url("/echo"), null, Collections.singletonMap("k", "v"), outcome(post));
        assertEquals("200:POST null k=v", post.get(10, TimeUnit.SECONDS));

        CompletableFuture<String> missing = new CompletableFuture<>();
        UrlHttpUtil.get(url("/none"), outcome(missing));
        // A 404 goes to onFailure, with the response body "missing" as the message.
        assertEquals("404:missing", missing.get(10, TimeUnit.SECONDS));

        // Stopping the server makes the next connection fail.
        server.stop(0);
        CompletableFuture<String> refused = new CompletableFuture<>();
        UrlHttpUtil.post(url("/echo"), null, Collections.singletonMap("k", "v"), outcome(refused));
        // A failed connection is reported with code 0, and the message starts with the exception's
        // text.
        assertTrue(refused.get(10, TimeUnit.SECONDS), refused.get().startsWith("0:java.net.ConnectException"));
    }
}
