/*
 * Runs AlbumActivity against an in-memory content provider registered under the media authority,
 * which serves rows of an images table. Each test inserts rows through the opener's resolver and
 * opens the picker with Nav for a result. It then builds the started AlbumActivity and idles the
 * main looper so that queued loading finishes before the checks on the album list, grid and result
 * intent. The cases cover bucket filtering and picking, an empty store with cancel or close, and
 * the camera path that captures a new photo.
 */
package com.quatero.cloudgame.album.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quatero.cloudgame.framework.R;
import com.taobao.android.nav.Nav;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    /** The media store's images table, in memory. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Created in onCreate as an in-memory database; setUp registers a new provider for each
         * test, so each test starts with no rows.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The columns match the MediaStore.Images.Media constants that the insert helper
            // fills.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id TEXT,"
                    + " bucket_display_name TEXT, date_modified INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the uri and passes the selection, arguments and order straight through, so
            // AlbumActivity's own filters and sort run in SQLite.
            return db.query("images", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the table uri with the new row id appended, the form that the test later
            // compares with the picker's result data.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Activity opener;

    @Before
    public void setUp() {
        // Registering under the media authority routes
        // MediaStore.Images.Media.EXTERNAL_CONTENT_URI to this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        // A started activity to act as the caller, since the picker is opened for a result.
        opener = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Uri insert(String path, String bucketId, String bucket, long modified) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.BUCKET_ID, bucketId);
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
        return opener.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    // As AlbumChannel opens the picker: Nav from the current activity, for a result
    private AlbumActivity open(String path, int requestCode) {
        assertTrue(Nav.from(opener).forResult(requestCode).toUri(new Uri.Builder().scheme("otthelper")
                .authority("photokit").appendPath(path).appendQueryParameter("count", "1").build()));
        ShadowActivity.IntentForResult started = shadowOf(opener).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(AlbumActivity.class.getName(), started.intent.getComponent().getClassName());
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, started.intent).setup().get();
        // Runs the work AlbumActivity posted to the main looper, such as loading rows, before the
        // caller inspects the views.
        shadowOf(Looper.getMainLooper()).idle();
        return album;
    }

    private static void click(AdapterView<?> view, int position) {
        // Passes the position as the id and a null view, then idles the looper so that the click's
        // effects are visible.
        view.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsAlbumsAndImagesAndReturnsThePickedOne() {
        // Camera holds a (modified 1) and c (modified 2), and Screenshots holds b (modified 3).
        // The list shows "All images" plus the two buckets, so it has 3 rows.
        insert("/sdcard/DCIM/Camera/a.jpg", "1", "Camera", 1);
        insert("/sdcard/Pictures/Screenshots/b.jpg", "2", "Screenshots", 3);
        Uri c = insert("/sdcard/DCIM/Camera/c.jpg", "1", "Camera", 2);
        AlbumActivity album = open("album/choose", 17);

        AdapterView<?> albums = album.findViewById(R.id.album_list);
        AdapterView<?> grid = album.findViewById(R.id.album_grid);
        TextView title = album.findViewById(R.id.album_title);
        assertEquals(3, albums.getCount());
        assertEquals("All images", title.getText().toString());
        assertEquals(3, grid.getCount());

        // In the list, position 2 is Camera. Its grid has two images, and position 0 must be c,
        // the newer one by date_modified.
        click(albums, 2);
        assertEquals("Camera", title.getText().toString());
        assertEquals(2, grid.getCount());
        click(grid, 0);

        assertTrue(album.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        Intent result = shadowOf(album).getResultIntent();
        assertEquals(c, result.getData());
        // The picked image comes back three ways: as the intent data, in the uri list and in the
        // path list.
        assertEquals(Collections.singletonList(c), result.getParcelableArrayListExtra(AlbumActivity.EXTRA_RESULT_URIS));
        assertEquals(Collections.singletonList("/sdcard/DCIM/Camera/c.jpg"),
                result.getStringArrayListExtra(AlbumActivity.EXTRA_RESULT_PATHS));
    }

    @Test
    public void emptyStoreShowsCloseAndCancelOrCloseReturnCanceled() {
        AlbumActivity album = open("album/choose", 17);
        // With no rows, the empty view shows. A finished activity cannot be reused, so the second
        // case opens a new picker.
        assertEquals(View.VISIBLE, album.findViewById(R.id.album_empty).getVisibility());
        album.findViewById(R.id.album_close).performClick();
        assertTrue(album.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(album).getResultCode());

        album = open("album/choose", 17);
        album.findViewById(R.id.album_cancel).performClick();
        assertTrue(album.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(album).getResultCode());
    }

    @Test
    public void cameraPathOffersCaptureAndReturnsThePhoto() {
        AlbumActivity album = open("camera/choose", 8);
        // The camera path shows a single grid cell even with an empty store, and the empty view
        // stays hidden.
        assertEquals(View.GONE, album.findViewById(R.id.album_empty).getVisibility());
        AdapterView<?> grid = album.findViewById(R.id.album_grid);
        assertEquals(1, grid.getCount());
        click(grid, 0);

        ShadowActivity.IntentForResult capture = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Simulates the camera returning RESULT_OK with no data. The picker must then return the
        // EXTRA_OUTPUT uri it chose, whose path is a .jpg under Pictures.
        shadowOf(album).receiveResult(capture.intent, Activity.RESULT_OK, null);

        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        Intent result = shadowOf(album).getResultIntent();
        assertEquals(output, result.getData());
        String path = result.getStringArrayListExtra(AlbumActivity.EXTRA_RESULT_PATHS).get(0);
        assertTrue(path, path.endsWith(".jpg") && path.contains("Pictures"));
    }
}
