/*
 * Handles Flutter calls that pick images from the album or camera, and saves a remote image into
 * the device photo album. Picking stores the call's Result in the static pendingResult and opens a
 * picker page through Nav with request code 17 or 8. The static onActivityResult replies with the
 * picked paths once the host forwards the activity result. Saving starts SaveAlbumImageTask on a
 * new thread, which downloads the bitmap, writes a JPEG under DCIM/<app label> and asks the media
 * scanner to index it. MediaScanListener then posts the reply back through handler. Because
 * pendingResult is static, only one choose call can wait at a time across all instances.
 */
package com.alibaba.cloudgame.flutterkit.channel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.idlefish.flutterboost.FlutterBoost;
import com.quatero.cloudgame.album.ui.AlbumActivity;
import com.quatero.cloudgame.framework.utils.TLogUtil;
import com.quatero.cloudgame.widget.LogUtil;
import com.taobao.android.nav.Nav;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

@SuppressLint({"LongLogTag"})
public class AlbumChannel implements MethodChannel.MethodCallHandler {
    // Bound to the looper of the thread that constructs this channel, so MediaScanListener's
    // replies run there rather than on the scanner's callback thread.
    Handler handler = new Handler(Looper.myLooper());

    // Root used by getStorageDir when external storage is not mounted.
    private String defaultDir = "/sdcard";

    // The choose call waiting for the picker; the Flutter container hands the picker's result on
    // through onActivityResult.
    private static MethodChannel.Result pendingResult;

    /** Replies the picked images' paths to the waiting choose call, or null when cancelled. */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 17 and 8 are the ones chooseAlbumImage and chooseCameraImage pass to forResult, so
        // other activity results pass through untouched.
        if ((requestCode == 17 || requestCode == 8) && pendingResult != null) {
            MethodChannel.Result result = pendingResult;
            // Cleared before replying, so a second delivery of the same result cannot answer the
            // call twice.
            pendingResult = null;
            result.success(resultCode == Activity.RESULT_OK && data != null
                    ? data.getStringArrayListExtra(AlbumActivity.EXTRA_RESULT_PATHS) : null);
        }
    }

    // Called on SaveAlbumImageTask's worker thread, since it does blocking network I/O. Any
    // exception during connect or decode is logged and yields a null return. The connection is
    // disconnected in every case.
    Bitmap downloadBitmap(String url) {
        LogUtil.logd("ACGAlbumFlutterPlugin", "saveBitMap url:" + url);
        Bitmap bitmap = null;
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.setDoInput(true);
            httpURLConnection.connect();
            InputStream inputStream = httpURLConnection.getInputStream();
            try {
                bitmap = BitmapFactory.decodeStream(inputStream);
            } finally {
                inputStream.close();
            }
            LogUtil.logd("ACGAlbumFlutterPlugin", "downloadBitMap size:" + bitmap.getByteCount());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.loge("ACGAlbumFlutterPlugin", "downloadBitMap failed");
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return bitmap;
    }

    private String getStorageDir() {
        // Unless external storage is Environment.MEDIA_MOUNTED, the path falls back to
        // defaultDir.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory().toString() : this.defaultDir;
    }

    // Reads the label of this app's own package. On NameNotFoundException it returns an empty
    // string, so the album folder becomes DCIM itself.
    private String getApplicationName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            return (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            com.alibaba.cloudgame.base.utils.LogUtil.e("ACGAlbumFlutterPlugin", "getApplicationName is null");
            return "";
        }
    }

    // For example, with storage mounted at /sdcard and a label of Game, the result is
    // /sdcard/DCIM/Game.
    private String getAlbumPath(Context context) {
        return getStorageDir() + "/DCIM/" + getApplicationName(context);
    }

    // Ends by starting a media scan and does not answer result itself; MediaScanListener replies
    // when the scan finishes. Write failures are only printed, and the scan is requested anyway.
    final void saveImageToAlbum(Context context, Bitmap bitmap, MethodChannel.Result result, String fileUrl) {
        String albumPath = getAlbumPath(context);
        File file = new File(albumPath);
        if (!file.exists()) {
            // Creates any missing parent folders, so a fresh DCIM/<label> path works on first use.
            file.mkdirs();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(albumPath);
        sb.append(File.separator);
        sb.append("boyu_");
        // The millisecond clock makes each name unique per save, giving
        // albumPath/boyu_<millis>.jpg.
        sb.append(System.currentTimeMillis());
        sb.append(".jpg");
        String imagePath = sb.toString();
        StringBuilder logMessage = new StringBuilder();
        logMessage.append("saveImageToAlbum, distPath:");
        logMessage.append(imagePath);
        LogUtil.logd("ACGAlbumFlutterPlugin", logMessage.toString());
        File imageFile = new File(imagePath);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
            // Quality 100 is the maximum JPEG quality, so the image is stored with the least
            // compression loss.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        MediaScannerConnection.scanFile(context, new String[]{imagePath}, new String[]{"image/jpeg", "image/png", "image/gif", "image/jpg"}, new MediaScanListener(this, fileUrl, result));
    }

    // Opens the album picker with request code 17. onActivityResult answers the result.
    private void chooseAlbumImage(Map<?, ?> map, MethodChannel.Result result) {
        try {
            Log.d("ACGAlbumFlutterPlugin", "chooseAlbumImage() called with: options = [" + map + "], callback = [" + result + "]");
            if (FlutterBoost.instance().currentActivity() != null) {
                // The count value must be a String, or the cast throws and the catch answers with
                // CHOOSE_FAILED. A missing count defaults to "1".
                String count = map.containsKey("count") ? (String) map.get("count") : "1";
                // Stored before navigating, so the result is already waiting when onActivityResult
                // arrives. A later choose call replaces an earlier stored Result.
                pendingResult = result;
                Nav.from(FlutterBoost.instance().currentActivity()).forResult(17).toUri(new Uri.Builder().scheme("otthelper").authority("photokit").appendPath("album/choose").appendQueryParameter("count", count).build());
            } else {
                // With no foreground activity there is nothing to launch from, so the call is
                // answered with null at once.
                result.success(null);
            }
        } catch (Exception e) {
            TLogUtil.printException(e);
            // Clears only if the stored Result is still this call's, so a newer waiting call is
            // left intact.
            if (pendingResult == result) {
                pendingResult = null;
            }
            result.error("CHOOSE_FAILED", e.getMessage(), null);
        }
    }

    // Camera picker with request code 8. count is fixed at 1 and the map is only logged.
    // onActivityResult answers the result.
    private void chooseCameraImage(Map<?, ?> map, MethodChannel.Result result) {
        try {
            Log.d("ACGAlbumFlutterPlugin", "chooseCameraImage() called with: options = [" + map + "], callback = [" + result + "]");
            if (FlutterBoost.instance().currentActivity() != null) {
                // Like the album path, the Result is stored before navigation so onActivityResult
                // can answer it.
                pendingResult = result;
                Nav.from(FlutterBoost.instance().currentActivity()).forResult(8).toUri(new Uri.Builder().scheme("otthelper").authority("photokit").appendPath("camera/choose").appendQueryParameter("count", "1").build());
            }
        } catch (Exception e) {
            TLogUtil.printException(e);
        }
    }

    @Override
    public void onMethodCall(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {
        LogUtil.logd("ACGAlbumFlutterPlugin", "onMethodCall method:" + methodCall.method + ", argument:" + String.valueOf(methodCall.arguments));
        // chooseAlbumImage answers with an error unless the arguments are a Map, while chooseCameraImage
        // substitutes an empty map.
        if (methodCall.method.equals("chooseAlbumImage")) {
            // The album branch needs a Map because chooseAlbumImage reads count from it.
            Object arguments = methodCall.arguments;
            if (arguments instanceof Map) {
                chooseAlbumImage((Map) arguments, result);
            } else {
                result.error("INVALID_ARGUMENT", "arguments must be a map", null);
            }
        } else {
            Map options = null;
            if (methodCall.method.equals("chooseCameraImage")) {
                Object arguments = methodCall.arguments;
                if (arguments instanceof Map) {
                    options = (Map) arguments;
                }
                chooseCameraImage(options == null ? new HashMap() : options, result);
            } else if (methodCall.method.equals("saveAlbumImage")) {
                // Reads fileUrl from the argument map. The same URL is echoed back in the reply so
                // Flutter can match it to the request.
                String fileUrl = methodCall.argument("fileUrl");
                // The download blocks, so it runs off the calling thread. The reply comes later
                // through MediaScanListener and handler.
                new Thread(new SaveAlbumImageTask(this, fileUrl, result)).start();
            } else {
                result.notImplemented();
            }
        }
    }
}
