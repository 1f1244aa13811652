package album.internal.entity;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * One image of the media store (or a photo just taken): its content uri and file path.
 */
public class AlbumMedia {

    public final Uri uri;
    public final String path;

    public AlbumMedia(Uri uri, String path) {
        this.uri = uri;
        this.path = path;
    }

    /** Reads the row the cursor stands on; the cursor holds the _id and _data columns. */
    public static AlbumMedia valueOf(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
        return new AlbumMedia(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id),
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
    }
}
