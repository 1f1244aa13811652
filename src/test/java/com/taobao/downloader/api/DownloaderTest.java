/*
 * Robolectric tests that run the downloader's request queue against an HTTP server on a free
 * loopback port. /file serves the body and honours a Range start, /slow stalls halfway until the
 * gate opens, and /missing answers 404 and counts its hits. Downloads finish on other threads, so
 * each test adds a request with an Events listener and blocks in awaitEnd for the next terminal
 * callback. The tests cover an md5-checked download followed by a cache hit, a 404 after one
 * retry, stop and resume with a Range request, and a pause on no network that resumes on a
 * connectivity broadcast.
 */
package com.taobao.downloader.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.taobao.downloader.inner.IEnLoaderListener;
import com.taobao.downloader.inner.IRetryPolicy;
import com.taobao.downloader.util.Md5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads from a server on 127.0.0.1 through the shared DLFactory queue, configured the way the
 * plug-in download helpers configure it (one retry, mobile network, auto resume).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    /**
     * 200 KiB of random bytes. The fixed seed gives the same body on every run.
     */
    private static final byte[] BODY = new byte[200 * 1024];

    static {
        new Random(7).nextBytes(BODY);
    }

    private HttpServer server;
    private String base;
    /**
     * With a retry count of one, a request that fails every time reaches /missing exactly twice.
     */
    private final AtomicInteger missingHits = new AtomicInteger();
    /**
     * A single count: once the stop test opens the gate, later /slow responses no longer wait.
     */
    private final CountDownLatch gate = new CountDownLatch(1);
    /**
     * Written on a server thread and read on the test thread, hence volatile. It holds the last
     * Range header seen.
     */
    private volatile String rangeSeen;
    private Context context;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, which is read back for base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // With a thread pool, a /slow handler blocked on the gate does not hold up other
        // exchanges.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/file", exchange -> send(exchange, false));
        server.createContext("/slow", exchange -> send(exchange, true));
        server.createContext("/missing", exchange -> {
            missingHits.incrementAndGet();
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        context = RuntimeEnvironment.getApplication();
        // The shared singleton is initialised again before each test. The retry policy allows one
        // retry with 5-second connect and read timeouts.
        DLFactory.getInstance().init(context, new QueueConfig.Build().setAllowStop(false).setAutoResumeLimitReq(true)
                .setNetwork(Request.Network.MOBILE).setRetryPolicy(new IRetryPolicy() {
                    public int getRetryCount() {
                        return 1;
                    }

                    public int getConnectTimeout() {
                        return 5000;
                    }

                    public int getReadTimeout() {
                        return 5000;
                    }
                }).build());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Serves BODY, from the Range offset with 206 when asked. The slow one sends half, then waits
     * for the gate.
     */
    private void send(HttpExchange exchange, boolean slow) throws IOException {
        // Only the form "bytes=N-" is parsed. For example, "bytes=102400-" gives from = 102400,
        // and any end offset is ignored.
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null) {
            rangeSeen = range;
            from = Integer.parseInt(range.substring("bytes=".length(), range.indexOf('-')));
        }
        // The content length is the remaining byte count. Status 206 is sent only when from > 0,
        // so "bytes=0-" gets a 200.
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, BODY.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            // The split applies only to the first /slow request starting at 0. A resumed /slow
            // request with from > 0 gets the whole rest at once. For the first request, half =
            // 102400: bytes 0 to 102399 are sent and flushed, then the rest follows once the gate
            // opens.
            int half = slow && from == 0 ? BODY.length / 2 : BODY.length;
            out.write(BODY, from, half - from);
            out.flush();
            if (half < BODY.length) {
                // If the gate is never opened, the rest is sent after 10 seconds anyway.
                gate.await(10, TimeUnit.SECONDS);
                out.write(BODY, half, BODY.length - half);
            }
        } catch (IOException | InterruptedException e) {
            // the client went away after a stop
        }
    }

    private Request request(String path, String md5, Events events) {
        // The file name is the MD5 of the URL, so the same URL always maps to the same cache file.
        // That is what lets the second request find it.
        return new Request.Build().setUrl(base + path).setName(Md5Util.computeMD5(base + path) + ".apk").setMd5(md5)
                .setCachePath(context.getDir("acgdownload", Context.MODE_PRIVATE).getAbsolutePath())
                .setPriority(Request.Priority.IMMEDIATE).setNetwork(Request.Network.MOBILE).setListener(events).build();
    }

    @Test
    public void downloadLandsWithMd5AndSecondRequestHitsCache() throws Exception {
        // Signum 1 keeps the digest positive, and %032x restores leading zeros, giving the
        // 32-character lowercase hex form.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(BODY)));
        Events first = new Events();
        DLFactory.getInstance().getRequestQueue().add(request("/file", md5, first));
        String done = first.awaitEnd();
        // An end event has the form "completed <fromCache> <path>", so the path is whatever
        // follows the prefix.
        assertTrue(done, done.startsWith("completed false "));
        File file = new File(done.substring("completed false ".length()));
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
        // events records callbacks in order, so its head must be the start event.
        assertEquals("start", first.events.poll());
        // The last progress report reaches the full body length.
        assertEquals("progress " + BODY.length, first.lastProgress);

        Events second = new Events();
        DLFactory.getInstance().getRequestQueue().add(request("/file", md5, second));
        // The same URL, name and md5 complete from the cache, at the same path as the first
        // download.
        assertEquals("completed true " + file.getAbsolutePath(), second.awaitEnd());
    }

    @Test
    public void notFoundErrorsAfterRetry() throws Exception {
        Events events = new Events();
        DLFactory.getInstance().getRequestQueue().add(request("/missing", null, events));
        // The error code reported is the HTTP status.
        assertEquals("error 404", events.awaitEnd());
        assertEquals(2, missingHits.get());
    }

    @Test
    public void stopPausesRunningDownloadAndResumeFinishesIt() throws Exception {
        Events events = new Events();
        Request request = request("/slow", null, events);
        DLFactory.getInstance().getRequestQueue().add(request);
        // At least one progress report means part of the first half has arrived while the server
        // waits on the gate. Stopping at that point interrupts a transfer that is still running.
        assertTrue(events.firstProgress.await(10, TimeUnit.SECONDS));
        request.stop();
        // Opening the gate lets the blocked handler finish. A write to the closed connection is
        // swallowed by the handler's catch.
        gate.countDown();
        // false means the pause was not caused by a network limit.
        assertEquals("paused false", events.awaitEnd());
        assertEquals(Request.Status.PAUSED, request.getStatus());
        // No file exists at the final name while paused. The Range check below shows the resume
        // still starts past zero.
        assertFalse(new File(request.cachePath, request.name).exists());

        request.resume();
        String done = events.awaitEnd();
        assertTrue(done, done.startsWith("completed false "));
        // The Range header must ask for a positive start offset with no leading zero and an open
        // end.
        assertTrue(rangeSeen, rangeSeen.matches("bytes=[1-9][0-9]*-"));
        assertArrayEquals(BODY, Files.readAllBytes(new File(request.cachePath, request.name).toPath()));
    }

    @Test
    public void noNetworkPausesAndReconnectResumes() throws Exception {
        // The current network info is kept so it can be restored after the device is set offline.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        // A separate queue with the MOBILE network setting is used here, not the shared one, and
        // it has to be started explicitly.
        RequestQueue queue = new RequestQueue(context, new QueueConfig.Build().setNetwork(Request.Network.MOBILE).build());
        queue.start();
        Events events = new Events();
        queue.add(request("/file", null, events));
        // true means the pause came from the network limit.
        assertEquals("paused true", events.awaitEnd());

        shadowOf(manager).setActiveNetworkInfo(mobile);
        // The connectivity broadcast is delivered on the main looper, so the idle lets the queue's
        // receiver see the restored network.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.awaitEnd().startsWith("completed false "));
    }

    /**
     * Records callbacks; awaitEnd returns the next completed/error/paused/canceled one.
     */
    static class Events implements IEnLoaderListener {
        /**
         * events holds every callback in order. ends holds only terminal ones, which are also
         * added to events.
         */
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        final BlockingQueue<String> ends = new LinkedBlockingQueue<>();
        final CountDownLatch firstProgress = new CountDownLatch(1);
        volatile String lastProgress;

        String awaitEnd() throws InterruptedException {
            // This waits up to 20 seconds. On a timeout it returns every event seen so far, so a
            // failing assertion shows what did arrive.
            String end = ends.poll(20, TimeUnit.SECONDS);
            return end == null ? "timeout " + events : end;
        }

        private void end(String event) {
            events.add(event);
            ends.add(event);
        }

        public void onStart() {
            events.add("start");
        }

        public void onProgress(long current, long total) {
            // Every progress report, including those after a resume, must give the full body
            // length as its total.
            assertEquals(BODY.length, total);
            lastProgress = "progress " + current;
            // Only the first countDown matters; later calls leave the count at zero.
            firstProgress.countDown();
        }

        public void onCompleted(boolean fromCache, long elapsed, String path) {
            end("completed " + fromCache + " " + path);
        }

        public void onPaused(boolean isNetworkLimit) {
            end("paused " + isNetworkLimit);
        }

        public void onCanceled() {
            end("canceled");
        }

        public void onError(int errorCode, String errorMsg) {
            end("error " + errorCode);
        }
    }
}
