package com.calbetra.agileplugin;

import android.content.Context;
import android.content.res.AssetManager;

import com.calbetra.agileplugin.apk.HashUtils;
import com.calbetra.agileplugin.apk.ProcessUtils;
import com.calbetra.agileplugin.dynamic.DynamicProxyManager;
import com.calbetra.agileplugin.ssl.PluginUpdater;
import com.calbetra.agileplugin.storage.PathManager;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * What the plug-in tests share: a test plug-in apk made with aapt from a manifest (its classes are
 * on the test class path), assets added to the app as an apk would ship them, a local server for
 * downloads and update checks, and a fresh framework as after a process start.
 */
public final class PluginTestEnv {
    public static final String PKG = "com.calbetra.agileplugin.testplugin";
    static final String SERVICE_ACTION = "com.calbetra.agileplugin.testplugin.SERVICE";

    /** Path -> body served by the local server; a missing path answers 404. */
    public final Map<String, byte[]> served = new ConcurrentHashMap<>();
    final HttpServer server;
    final File dir;

    public PluginTestEnv(File dir) throws Exception {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = served.get(exchange.getRequestURI().getPath());
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        served.put("/update", "{\"success\":true}".getBytes(StandardCharsets.UTF_8));
        PluginUpdater.setUpdateUrl(url("/update"));
        resetFramework();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    /** A plug-in apk of the given versionCode: an aapt-compiled manifest, no dex. */
    public File buildApk(String name, int versionCode) throws Exception {
        File work = new File(dir, name + "-src");
        work.mkdirs();
        String manifest = "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + PKG
                + "\" android:versionCode=\"" + versionCode + "\" android:versionName=\"" + versionCode + ".0\">"
                + "<application android:name=\"" + PKG + ".DemoApplication\">"
                + "<activity android:name=\"" + PKG + ".DemoActivity\"/>"
                + "<service android:name=\"" + PKG + ".DemoService\"><intent-filter>"
                + "<action android:name=\"" + SERVICE_ACTION + "\"/></intent-filter></service>"
                + "</application></manifest>";
        Files.write(new File(work, "AndroidManifest.xml").toPath(), manifest.getBytes(StandardCharsets.UTF_8));
        File apk = new File(dir, name + ".apk");
        Process p = new ProcessBuilder("aapt", "package", "-f", "-M", new File(work, "AndroidManifest.xml").getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath())
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + out);
        }
        return apk;
    }

    public static String md5(File file) {
        return HashUtils.md5(file);
    }

    /** Adds files under assets/ to the app's AssetManager, as the app apk ships its assets. */
    public void addAssets(Context context, Map<String, byte[]> assets) throws Exception {
        File zip = new File(dir, "assets-" + System.nanoTime() + ".zip");
        try (ZipOutputStream os = new ZipOutputStream(new FileOutputStream(zip))) {
            for (Map.Entry<String, byte[]> e : assets.entrySet()) {
                os.putNextEntry(new ZipEntry("assets/" + e.getKey()));
                os.write(e.getValue());
                os.closeEntry();
            }
        }
        Method addAssetPath = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
        addAssetPath.setAccessible(true);
        addAssetPath.invoke(context.getAssets(), zip.getPath());
    }

    /** The framework's singletons as a new process has them (files on disk stay). */
    public static void resetFramework() throws Exception {
        setStatic(AgilePluginManager.class, "instance", null);
        setStatic(PathManager.class, "internalInstance", null);
        setStatic(PathManager.class, "externalInstance", null);
        setStatic(DynamicProxyManager.class, "instance", null);
        setStatic(ProcessUtils.class, "mProcessName", null);
    }

    private static void setStatic(Class<?> clazz, String name, Object value) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
