/*
 * Boots the app under Robolectric so that it registers its HttpService, then drives that service
 * against a local HTTP server on a free port. The handlers echo the request, fail twice before
 * succeeding, answer late, or send a 20000-byte file. The tests check query, header and form
 * encoding, retries on server errors, the mapped timeout, and streamed downloads with their HTTP
 * error report. JUnit makes a new instance for each test, so the server and flakyHits start fresh
 * every time.
 */
package com.alibaba.cg.base.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.cg.base.util.PrivacyUtil;
import com.quatero.cloudgame.service.download.DownloadListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.http.api.HttpService;
import app.http.model.HttpRequest;
import app.http.model.HttpResponse;
import app.service.registry.ServiceRegistry;

@RunWith(RobolectricTestRunner.class)
public class RetrofitHttpServiceTest {

    private HttpServer server;
    private String base;
    private HttpService http;
    /**
     * Counts hits on /flaky, so the test can check how many requests the retries made.
     */
    private final AtomicInteger flakyHits = new AtomicInteger();

    @Before
    public void bootAppWithLocalServer() throws IOException {
        // Port 0 lets the system choose a free port, which is read back into base after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A thread pool lets handlers run at the same time, so the slow one does not hold up other
        // requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/echo", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("X-Server", "local");
            // The answer is the method, query, body and X-Test header separated by spaces; a
            // missing query or header prints as null.
            answer(ex, 200, ex.getRequestMethod() + " " + ex.getRequestURI().getQuery() + " " + body
                    + " h=" + ex.getRequestHeaders().getFirst("X-Test"));
        });
        // incrementAndGet makes hits 1 and 2 fail with 500, and hit 3 onwards succeed.
        server.createContext("/flaky", ex -> answer(ex, flakyHits.incrementAndGet() < 3 ? 500 : 200, "ok"));
        server.createContext("/slow", ex -> {
            try {
                // 1500 ms is well past the 300 ms timeout the timeout test sets.
                Thread.sleep(1500);
            } catch (InterruptedException ignored) {
            }
            answer(ex, 200, "late");
        });
        server.createContext("/file", ex -> {
            byte[] data = new byte[20000];
            // The length is sent up front, so the client can report totalLength as 20000.
            ex.sendResponseHeaders(200, data.length);
            ex.getResponseBody().write(data);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();

        // The app starts with consent stored, so its boot tasks run and register the HTTP service.
        Application app = RuntimeEnvironment.getApplication();
        PrivacyUtil.savePrivacyFlag(app, false);
        ReflectionHelpers.setStaticField(PrivacyUtil.class, "sShouldShowPrivacy", null);
        app.onCreate();
        // Runs the work onCreate posted to the main looper, so the service is registered before
        // getService.
        shadowOf(Looper.getMainLooper()).idle();
        http = ServiceRegistry.getService(HttpService.class);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Headers with the exact byte length must go out before the body; close ends the exchange.
     */
    private static void answer(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private HttpRequest request(String path, String method) {
        HttpRequest request = new HttpRequest();
        // apiName holds the full URL here, base plus path.
        request.apiName = base + path;
        request.method = method;
        return request;
    }

    /** Waits for the answer; retries are posted to the main looper, so it runs meanwhile. */
    private HttpResponse call(HttpRequest request) throws InterruptedException {
        BlockingQueue<HttpResponse> answers = new LinkedBlockingQueue<>();
        // The answer arrives on another thread; the queue lets this thread wait for it.
        http.requestAsync(request, answers::add);
        // 200 polls of up to 20 ms each give about 4 seconds of real waiting. After each empty
        // poll, 20 ms of looper time passes so that posted retries come due.
        for (int i = 0; i < 200; i++) {
            HttpResponse response = answers.poll(20, TimeUnit.MILLISECONDS);
            if (response != null) {
                return response;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        throw new AssertionError("no answer");
    }

    @Test
    public void getSendsQueryAndHeadersAndPostSendsForm() throws Exception {
        HttpRequest get = request("/echo", HttpRequest.METHOD_GET);
        get.parameters = Collections.singletonMap("q", "1");
        get.headerSystemMap.put("X-Test", "h1");
        HttpResponse response = call(get);
        assertEquals("200", response.retCode);
        // Two spaces because the GET body is empty: method, query, empty body, header.
        assertEquals("GET q=1  h=h1", response.dataJson);
        // The server's X-Server value must appear in quotes inside headerStr.
        assertTrue(response.headerStr, response.headerStr.contains("\"local\""));

        HttpRequest post = request("/echo", HttpRequest.METHOD_POST);
        post.parameters = Collections.singletonMap("a", "b");
        // With no query string the query prints null, the parameters arrive as the form body a=b,
        // and no X-Test header was set.
        assertEquals("POST null a=b h=null", call(post).dataJson);
    }

    @Test
    public void serverErrorsAreRetriedAndTimeoutIsMapped() throws Exception {
        HttpResponse response = call(request("/flaky", HttpRequest.METHOD_GET));
        assertEquals("200", response.retCode);
        // Exactly three hits: two 500s that were retried, then the 200, with no request after
        // success.
        assertEquals(3, flakyHits.get());

        HttpRequest slow = request("/slow", HttpRequest.METHOD_GET);
        slow.timeoutMilliseconds = 300;
        // With no retry, the single timed-out attempt is the answer, and the call does not wait
        // for the 1500 ms reply.
        slow.retryCount = 0;
        response = call(slow);
        // A timeout shows up as the mapper's timeout code in retCode.
        assertEquals(String.valueOf(NetworkErrorMapper.ERROR_TIMEOUT), response.retCode);
        assertEquals("请求连接超时", response.retMsg);
    }

    @Test
    public void downloadStreamsTheFileAndReportsHttpErrors() throws Exception {
        BlockingQueue<String> results = new LinkedBlockingQueue<>();
        DownloadListener listener = new DownloadListener() {
            @Override public void onStart() { }
            @Override public void onFail(String e) { results.add("fail " + e); }
            @Override public void onProgress(int progress) { }
            @Override public void onFinish(String path) { }
        };
        // The callback reads the whole stream, then records the bytes read against totalLength;
        // try-with-resources closes the stream.
        http.download(base + "/file", response -> {
            try (InputStream in = response.responseStream) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                results.add(out.size() + "/" + response.totalLength);
            } catch (IOException e) {
                results.add("io " + e);
            }
        }, listener);
        // Waits up to 5 seconds; 20000/20000 means every byte arrived and the length was reported.
        assertEquals("20000/20000", results.poll(5, TimeUnit.SECONDS));

        http.download(base + "/missing", response -> results.add("body"), listener);
        // A missing path returns 404, which is reported through the listener's onFail and not
        // through the response callback.
        assertEquals("fail http code 404", results.poll(5, TimeUnit.SECONDS));
    }
}
