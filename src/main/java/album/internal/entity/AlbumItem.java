package album.internal.entity;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.quatero.cloudgame.framework.R;

/**
 * One album (a media store bucket, or all images) with the number of its images.
 */
public class AlbumItem {

    /** Bucket id of the album that holds every image. */
    public static final String ALL_ID = "-1";
    public static final String COLUMN_COUNT = "count";
    /** Columns of the album cursor that {@link #valueOf(Cursor)} reads. */
    public static final String[] COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME, COLUMN_COUNT};

    public final String id;
    public final String displayName;
    public long count;

    public AlbumItem(String id, String displayName, long count) {
        this.id = id;
        this.displayName = displayName;
        this.count = count;
    }

    public static AlbumItem valueOf(Cursor cursor) {
        return new AlbumItem(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)),
                cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_COUNT)));
    }

    public boolean isAllMedia() {
        return ALL_ID.equals(id);
    }

    public String getDisplayName(Context context) {
        return isAllMedia() ? context.getString(R.string.album_all) : displayName;
    }
}
