/*
 * Starts a scan of one path as soon as it is constructed and, acting as its own completion
 * listener, runs the optional callback when the scan reports back.
 */
package album.internal.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

/**
 * Asks the media scanner to add one file (a photo just taken) to the media store.
 */
public class MediaScanner implements MediaScannerConnection.OnScanCompletedListener {

    public interface MediaScanCallback {
        void onScanFinished();
    }

    private final MediaScanCallback callback;

    public MediaScanner(Context context, String path, MediaScanCallback callback) {
        this.callback = callback;
        // A null mime type array lets the scanner infer the type from the file extension.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, this);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        Log.i("SingleMediaScanner", "scanned " + path + " as " + uri);
        if (callback != null) {
            callback.onScanFinished();
        }
    }
}
