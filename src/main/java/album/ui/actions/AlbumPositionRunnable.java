/*
 * Restores the album chosen earlier. It moves the shared cursor to the saved selected position and
 * syncs the selector widget and grid holder to that position. It then builds an album item from
 * the cursor row and hands it to the activity.
 */
package album.ui.actions;

import album.internal.entity.AlbumItem;
import album.internal.entity.MediaSettings;
import album.internal.ui.widget.AlbumGridHolder;

import android.database.Cursor;

import com.quatero.cloudgame.album.ui.AlbumActivity;

public class AlbumPositionRunnable implements Runnable {

    public final AlbumActivity activity;
    public final Cursor cursor;

    public AlbumPositionRunnable(AlbumActivity albumActivity,
                                 Cursor cursor) {
        activity = albumActivity;
        this.cursor = cursor;
    }

    @Override
    public void run() {
        // The cursor must sit on the saved row before AlbumItem.valueOf reads it below.
        cursor.moveToPosition(AlbumActivity.getAlbumState(activity).selectedPosition);
        AlbumGridHolder albumGridHolder = AlbumActivity.getAlbumGridHolder(activity);
        int position = AlbumActivity.getAlbumState(activity).selectedPosition;
        albumGridHolder.selectorView.setSelection(position);
        albumGridHolder.selectAlbum(activity, position);
        AlbumItem albumItem = AlbumItem.valueOf(cursor);
        // the capture entry adds one more item to the count
        if (albumItem.isAllMedia() && MediaSettings.Flags.INSTANCE.captureEnabled) {
            // For example, an all-media album of 10 items reports 11.
            albumItem.count += 1;
        }
        AlbumActivity.onAlbumSelected(activity, albumItem);
    }
}
