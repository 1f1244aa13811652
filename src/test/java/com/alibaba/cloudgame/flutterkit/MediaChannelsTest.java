/*
 * Runs the input, lottie, album and uploader channels against a home activity built fresh in
 * setUp. A local HTTP server on a free port is both the download source and the upload target. It
 * keeps each PUT body in files by path and answers a GET with the stored bytes or 404. So one test
 * can seed a download, and another can read back what was uploaded. Channels that answer later are
 * polled through await, which idles the main looper until the reply leaves "none". Scanner takes
 * the media scanner's place only in the test that declares it in its Config.
 */
package com.alibaba.cloudgame.flutterkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.cloudgame.flutterkit.channel.lottie.ClearLayout;
import com.quatero.cloudgame.album.oss.OssClientManager;
import com.quatero.cloudgame.album.ui.AlbumActivity;
import com.quatero.cloudgame.album.ui.AlbumActivityTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Channels input, lottie, album and uploader, called on the app's engine over the home container. */
@RunWith(RobolectricTestRunner.class)
public class MediaChannelsTest {

    /** The device's media scanner: a file that exists gets a media uri. */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        /**
         * Calls the listener at once with the first path only. A file that exists gets a fixed
         * content uri, and a missing one gets null, so the save path sees a scan result without a
         * device scanner.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types,
                                       MediaScannerConnection.OnScanCompletedListener listener) {
            listener.onScanCompleted(paths[0], new File(paths[0]).isFile()
                    ? Uri.parse("content://media/external/images/media/1") : null);
        }
    }

    /**
     * Built and set up before each test; its content view holds the Flutter view that the lottie
     * layout is placed beside.
     */
    private ACGFlutterActivity home;
    private HttpServer server;
    /**
     * Bodies kept by the server, keyed by request path such as "/pic.png". Tests put bytes here
     * before a GET and read uploads from it after a PUT.
     */
    private final Map<String, byte[]> files = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        Dart.boot();
        home = Robolectric.buildActivity(ACGFlutterActivity.class).setup().get();
        // Port 0 lets the system choose a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if ("PUT".equals(exchange.getRequestMethod())) {
                files.put(path, exchange.getRequestBody().readAllBytes());
            }
            // A PUT is answered with an empty body even though its bytes were stored. A GET of an
            // unknown path finds null here.
            byte[] body = "PUT".equals(exchange.getRequestMethod()) ? new byte[0] : files.get(path);
            // A length of -1 tells HttpServer that no body follows, so empty PUT replies and 404s
            // send headers only.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body == null ? new byte[0] : body);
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

    /**
     * Tries at most 1000 rounds of idling the main looper and sleeping 10 ms, about 10 s. It
     * returns the reply either way, so a reply still "none" fails the caller's assertions.
     */
    private static Dart.Reply await(Dart.Reply reply) throws InterruptedException {
        for (int i = 0; i < 1000 && "none".equals(reply.kind); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return reply;
    }

    @Test
    public void showInputTypingAndSendRepliesTheText() {
        Map<String, Object> args = new HashMap<>();
        args.put("hintText", "say");
        args.put("maxCount", 20);
        Dart.Reply reply = Dart.call("com.alibaba.cloudgame/input", "showInput", args);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.input_edit_content)).setText("hello");
        Spanned count = (Spanned) ((TextView) dialog.findViewById(R.id.text_character_count)).getText();
        // "hello" has 5 characters against maxCount 20, which gives "5/20".
        assertEquals("5/20", count.toString());
        // The colour is checked on the span over the first character of the count.
        assertEquals(0xffff3112, count.getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());
        dialog.findViewById(R.id.btn_send).performClick();
        // No polling is needed here: the click on send answers the pending call before
        // performClick returns.
        assertEquals("success", reply.kind);
        assertEquals(true, ((Map<?, ?>) reply.value).get("send"));
        assertEquals("hello", ((Map<?, ?>) reply.value).get("text"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void lottieViewGoesBelowFlutterViewLeavesAfterItsDurationAndClearRemovesTheLayout() throws Exception {
        File json = File.createTempFile("anim", ".json");
        Files.write(json.toPath(), "{\"v\":\"5.5.2\"}".getBytes());
        Map<String, Object> args = new HashMap<>();
        args.put("json", json.getPath());
        // Position, size and rotation all take 10. Only the 500 ms duration drives the timing
        // checked below.
        for (String key : new String[]{"x", "y", "width", "height", "rotation"}) {
            args.put(key, 10);
        }
        args.put("duration", 500);
        Dart.call("com.alibaba.cloudgame/lottie", "addLottieView", args);

        ViewGroup content = home.findViewById(android.R.id.content);
        // The layout is inserted at index 0, so the Flutter view now sits at index 1, above the
        // animation.
        ClearLayout layout = (ClearLayout) content.getChildAt(0);
        assertTrue(content.getChildAt(1) instanceof io.flutter.embedding.android.FlutterView);
        assertTrue(((LottieAnimationView) layout.getChildAt(0)).isAnimating());
        // Advancing the looper by exactly the 500 ms duration is enough for the animation view to
        // leave the layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, layout.getChildCount());

        Dart.call("com.alibaba.cloudgame/lottie", "clear", null);
        // clear removes the layout itself, leaving only the Flutter view.
        assertEquals(1, content.getChildCount());
    }

    @Test
    @Config(shadows = Scanner.class)
    public void saveAlbumImageDownloadsIntoDcimAndRepliesSuccess() throws Exception {
        // Marks external storage as mounted so that the save can write under it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x4 PNG gives real image bytes for the server to hand out.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        files.put("/pic.png", png.toByteArray());

        Dart.Reply reply = await(Dart.call("com.alibaba.cloudgame/album", "saveAlbumImage",
                Collections.singletonMap("fileUrl", url("/pic.png"))));
        assertEquals("{\"method\":\"savePictureSuccess\",\"fileUrl\":\"" + url("/pic.png") + "\"}", reply.value);
        // The image is saved under DCIM in a folder named by the app's label.
        String[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/"
                + home.getPackageManager().getApplicationLabel(home.getApplicationInfo())).list();
        assertEquals(1, saved.length);
        // The saved name gets a fixed prefix and a .jpg ending even though the source is a PNG.
        assertTrue(saved[0], saved[0].startsWith("boyu_") && saved[0].endsWith(".jpg"));
    }

    @Test
    public void chooseAlbumImageOpensThePickerAndRepliesThePickedPath() {
        // Answers MediaStore queries under the "media" authority, and the read permission is
        // granted so that the picker can list the inserted image.
        Robolectric.setupContentProvider(AlbumActivityTest.MediaStoreProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DATA, "/sdcard/DCIM/Camera/a.jpg");
        image.put(MediaStore.Images.Media.BUCKET_ID, "1");
        home.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);

        Dart.Reply reply = Dart.call("com.alibaba.cloudgame/album", "chooseAlbumImage", Collections.singletonMap("count", "1"));
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(17, started.requestCode);
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AdapterView<?> grid = album.findViewById(com.quatero.cloudgame.framework.R.id.album_grid);
        grid.performItemClick(null, 0, 0);
        // Picking an item alone does not answer Dart; the reply waits for the activity result.
        assertEquals("none", reply.kind);

        // Hands the album's result back to home as the system would. Only then does the channel
        // reply with the picked paths.
        shadowOf(home).receiveResult(started.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        assertEquals(Collections.singletonList("/sdcard/DCIM/Camera/a.jpg"), reply.value);
    }

    @Test
    public void uploadImagePutsTheFileAndRepliesItsUrl() throws Exception {
        // Points the upload client at the local server under /oss, so its PUT lands in files.
        System.setProperty(OssClientManager.ENDPOINT_PROPERTY, url("/oss"));
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});

        Dart.Reply reply = await(Dart.call("com.alibaba.cloudgame/uploader", "uploadImage",
                Collections.singletonMap("url", photo.getPath())));
        Map<?, ?> value = (Map<?, ?>) reply.value;
        assertEquals(0, value.get("errorCode"));
        String uploaded = (String) value.get("url");
        assertTrue(uploaded, uploaded.startsWith(url("/oss/")));
        // The uploaded URL's path is the key the server stored under, and its 3 bytes match the
        // file written above.
        assertEquals(3, files.get(Uri.parse(uploaded).getPath()).length);
    }
}
