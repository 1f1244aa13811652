/*
 * Scan-completion callback that only logs when the media scanner finishes; the activity passed to
 * the constructor is not kept.
 */
package album.ui.actions;

import album.internal.utils.MediaScanner;

import android.util.Log;

import com.quatero.cloudgame.album.ui.AlbumActivity;

public class MediaScanListener implements MediaScanner.MediaScanCallback {

    public MediaScanListener(AlbumActivity activity) {
    }

    @Override
    public void onScanFinished() {
        Log.i("SingleMediaScanner","scan finish!");
    }
}
