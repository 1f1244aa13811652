/*
 * Runs the app's monitor pipeline against a local HTTP collector. Setup stores privacy consent,
 * boots the app and writes the collector's address into the analytics preferences. The /upload
 * context queues each body, and the /config context serves the config field. Tests register
 * monitor points and commit dimension values, then advance the main looper past aggregation and
 * parse the single uploaded log. Two tests swap in a new DBMgr and clear cached singletons to act
 * as a restart, so what they read back must come from the database file.
 */
package com.alibaba.mtl.appmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Looper;

import com.alibaba.analytics.core.config.ConfigManager;
import com.alibaba.analytics.core.config.timestamp.TimestampRecord;
import com.alibaba.analytics.core.db.DBMgr;
import com.alibaba.analytics.core.logbuilder.LogLevelManager;
import com.alibaba.analytics.runtime.AnalyticsManager;
import com.alibaba.analytics.tnet.Ipv6Keys;
import com.alibaba.analytics.utils.SpSetting;
import com.alibaba.appmonitor.model.RegisterCache;
import com.alibaba.cg.base.util.PrivacyUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.sun.net.httpserver.HttpExchange;
import com.quatero.cloudgame.widget.StorageTools;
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
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppMonitorTest {

    private HttpServer collector;
    /**
     * Filled on the server's handler thread and drained by nextLog with a timeout, hence a
     * blocking queue.
     */
    private final BlockingQueue<String> uploads = new LinkedBlockingQueue<>();
    /**
     * Volatile because the handler thread reads it; while null, /config answers 404 with an empty
     * body.
     */
    private volatile String config;

    @Before
    public void startAppWithCollector() throws IOException {
        // Port 0 lets the system pick a free port, which is read back when the host preference is
        // written.
        collector = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        collector.createContext("/upload", exchange -> {
            uploads.add(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            reply(exchange, 200, "{}");
        });
        collector.createContext("/config", exchange -> reply(exchange, config == null ? 404 : 200, config));
        collector.start();
        // The app boots at start once the privacy consent is stored.
        Application app = RuntimeEnvironment.getApplication();
        // Clears cached preferences and privacy state so onCreate reads the freshly stored
        // consent.
        StorageTools.sSharedPreferences = null;
        PrivacyUtil.savePrivacyFlag(app, false);
        ReflectionHelpers.setStaticField(PrivacyUtil.class, "sShouldShowPrivacy", null);
        app.onCreate();
        // Idling the main looper lets startup work posted by onCreate run before the upload host
        // is redirected.
        shadowOf(Looper.getMainLooper()).idle();
        // Uploads go to the address stored under this key, here the collector's loopback port.
        AnalyticsManager.getInstance().getContext().getSharedPreferences(SpSetting.FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString(Ipv6Keys.TNET_HOST_PORT_IPV6, "127.0.0.1:" + collector.getAddress().getPort()).commit();
    }

    @After
    public void stopCollector() {
        collector.stop(0);
    }

    @Test
    public void committedValuesArriveAtTheCollectorWithTheDeviceFingerprint() throws Exception {
        AppMonitor.register("test", "load", MeasureSet.create(),
                DimensionSet.create().addDimension("name").addDimension("result"));
        // Two commits to one point end up as two values of one event in a single batch.
        commit("load", "name", "a", "result", "ok");
        commit("load", "name", "b", "result", "fail");

        JSONObject stat = stat(nextLog());
        JSONArray values = event(stat, "load").getJSONArray("values");
        assertEquals(2, values.size());
        assertEquals("a", values.getJSONObject(0).getJSONObject("dimensions").getString("name"));
        assertEquals("fail", values.getJSONObject(1).getJSONObject("dimensions").getString("result"));
        JSONObject meta = stat.getJSONObject("meta");
        // The meta block carries the device fingerprint: S4 is checked against Build.BRAND, S5
        // against Build.MODEL and A9 against the package name.
        assertEquals(Build.BRAND, meta.getString("S4"));
        assertEquals(Build.MODEL, meta.getString("S5"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), meta.getString("A9"));
    }

    @Test
    public void commitsOfUnregisteredPointsOrDimensionsAreRefused() throws Exception {
        AppMonitor.register("test", "refuse", null, DimensionSet.create().addDimension("name"));
        // An unregistered point, an undeclared dimension and one valid commit; only z may arrive.
        commit("unknown", "name", "x");
        commit("refuse", "other", "y");
        commit("refuse", "name", "z");

        JSONObject stat = stat(nextLog());
        assertNull(event(stat, "unknown"));
        JSONArray values = event(stat, "refuse").getJSONArray("values");
        assertEquals(1, values.size());
        assertEquals("z", values.getJSONObject(0).getJSONObject("dimensions").getString("name"));
    }

    @Test
    public void registrationsAndSyncedConfigSurviveAReopen() throws Exception {
        // The served config carries timestamp 42 and a log level of 1 for 6600, both checked after
        // the restart.
        config = "{\"analytics\":{\"timestamp\":\"42\",\"values\":{\"loglevel\":\"{\\\"6600\\\":\\\"1\\\"}\"}}}";
        AppMonitor.register("test", "persist", null, DimensionSet.create().addDimension("name"));
        commit("persist", "name", "first");
        // Consuming the first batch means the next nextLog sees only the commits made after the
        // restart.
        nextLog();

        // A restart: a new connection to the database file and empty caches.
        Context context = AnalyticsManager.getInstance().getContext();
        // A fresh DBMgr on ut.db and null singletons act as a restart, so later lookups must read
        // the database rather than memory.
        ReflectionHelpers.setField(AnalyticsManager.getInstance(), "dbManager", new DBMgr(context, "ut.db"));
        ReflectionHelpers.setStaticField(RegisterCache.class, "instance", null);
        ReflectionHelpers.setStaticField(ConfigManager.class, "instance", null);
        ReflectionHelpers.setStaticField(LogLevelManager.class, "instance", null);

        // The point comes back from stat_register_temp with its dimensions, the log level from utap_system.
        commit("persist", "other", "x");
        commit("persist", "name", "second");
        JSONObject log = nextLog();
        // The _level arg shows that the log level was restored from the stored config.
        assertEquals("1", log.getJSONObject("args").getString("_level"));
        JSONArray values = event(stat(log), "persist").getJSONArray("values");
        // The commit with the undeclared dimension is refused, since the reloaded registration
        // still declares only name.
        assertEquals(1, values.size());
        assertEquals("second", values.getJSONObject(0).getJSONObject("dimensions").getString("name"));

        // The synced timestamp is stored 10 s after the sync.
        List<TimestampRecord> stamps = null;
        // Polls every 100 ms for up to 15 s, reading through a new DBMgr each time, until the
        // timestamp row appears.
        for (int i = 0; i < 150 && (stamps == null || stamps.isEmpty()); i++) {
            Thread.sleep(100);
            stamps = new DBMgr(context, "ut.db").find(TimestampRecord.class, "namespace = ?", null, -1, "analytics");
        }
        assertEquals("42", stamps.get(0).timestamp);
    }

    @Test
    public void registrationSurvivesAReopenOfATableFromAnOlderVersion() throws Exception {
        // stat_register_temp as an older version left it, without the column is_commit_detail
        Context context = AnalyticsManager.getInstance().getContext();
        // Recreates the table without is_commit_detail, so registering must cope with the missing
        // column.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("ut.db"), null);
        old.execSQL("DROP TABLE IF EXISTS stat_register_temp");
        old.execSQL("CREATE TABLE stat_register_temp (_id INTEGER PRIMARY KEY AUTOINCREMENT, module TEXT,"
                + " monitor_point TEXT, measures TEXT, dimensions TEXT)");
        old.close();
        ReflectionHelpers.setField(AnalyticsManager.getInstance(), "dbManager", new DBMgr(context, "ut.db"));
        AppMonitor.register("test", "older", null, DimensionSet.create().addDimension("name"));

        // Reopens again and drops the register cache, so the commit must find the point in the
        // old-shaped table.
        ReflectionHelpers.setField(AnalyticsManager.getInstance(), "dbManager", new DBMgr(context, "ut.db"));
        ReflectionHelpers.setStaticField(RegisterCache.class, "instance", null);
        commit("older", "name", "kept");
        JSONArray values = event(stat(nextLog()), "older").getJSONArray("values");
        assertEquals("kept", values.getJSONObject(0).getJSONObject("dimensions").getString("name"));
    }

    /**
     * Builds dimension values from name-value pairs and commits them under module test with no
     * measure values.
     */
    private static void commit(String point, String... nameValues) {
        DimensionValueSet values = DimensionValueSet.create();
        for (int i = 0; i < nameValues.length; i += 2) {
            values.setValue(nameValues[i], nameValues[i + 1]);
        }
        AppMonitor.Stat.commit("test", point, values, null);
    }

    /** Lets the 30 s of aggregation pass and returns the one log of the batch the collector gets. */
    private JSONObject nextLog() throws InterruptedException {
        // Advancing the main looper 30 s triggers the upload; the body must then reach the server
        // within 15 s or the assertion fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        String body = uploads.poll(15, TimeUnit.SECONDS);
        assertNotNull(body);
        // Each test expects exactly one log under records.6600, so a batch holding two logs fails
        // here.
        JSONArray logs = JSON.parseObject(body).getJSONObject("records").getJSONArray("6600");
        assertEquals(1, logs.size());
        return logs.getJSONObject(0);
    }

    private static JSONObject stat(JSONObject log) {
        // The stat arg is itself a JSON string and is parsed a second time.
        return JSON.parseObject(log.getJSONObject("args").getString("stat"));
    }

    /** The data of one monitor point of module "test" in an aggregate, or null. */
    private static JSONObject event(JSONObject stat, String point) {
        JSONArray data = stat.getJSONArray("data");
        for (int i = 0; i < data.size(); i++) {
            JSONObject event = data.getJSONObject(i);
            if ("test".equals(event.getString("module")) && point.equals(event.getString("monitorPoint"))) {
                return event;
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        // A null or empty body declares length -1, which HttpServer takes as no body; otherwise
        // the exact byte length is sent.
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
