/*
 * Shows a picker over the media store's images. onCreate wires the views, then loads the albums
 * once the read permission is held or has been asked for. loadAlbums builds an in-memory album
 * cursor and hands it to AlbumGridHolder. showAlbum, reached through onAlbumSelected, fills medias
 * for the grid adapter. A tap on an image, or a photo taken through the capture cell, ends in
 * onSelected, which returns the result and finishes. The album position and a pending capture path
 * survive recreation through the saved state.
 */
package com.quatero.cloudgame.album.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quatero.cloudgame.framework.R;

import album.callbacks.SelectionCallback;
import album.internal.entity.AlbumItem;
import album.internal.entity.AlbumMedia;
import album.internal.entity.MediaSettings;
import album.internal.ui.widget.AlbumGridHolder;
import album.internal.utils.MediaScanner;
import album.ui.actions.AlbumCancelListener;
import album.ui.actions.AlbumCloseListener;
import album.ui.actions.AlbumPositionRunnable;
import album.ui.actions.MediaScanListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The photo picker (otthelper://photokit/album/choose, and .../camera/choose with a capture entry).
 * Lists the albums and images of the media store; a chosen image goes back to the opener with
 * RESULT_OK, its content uri as the data and the uris and paths as extras. Cancel or close: RESULT_CANCELED.
 */
public class AlbumActivity extends Activity implements SelectionCallback {

    private static final String TAG = "AlbumActivity";

    public static final String EXTRA_RESULT_URIS = "extra_result_uris";
    public static final String EXTRA_RESULT_PATHS = "extra_result_paths";

    /**
     * Keys of the saved state; through them the selected album and a capture begun before the
     * activity was recreated survive.
     */
    private static final String STATE_POSITION = "album_position";
    private static final String STATE_CAPTURE = "album_capture";
    private static final int REQUEST_PERMISSION = 1;
    private static final int REQUEST_CAPTURE = 2;
    /**
     * This projection fixes the cursor's column order: loadAlbums reads index 2 as the bucket id
     * and index 3 as its display name.
     */
    private static final String[] PROJECTION = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
    /**
     * Newest first, so the first image seen of each bucket is its newest.
     */
    private static final String ORDER = MediaStore.Images.Media.DATE_MODIFIED + " DESC";

    /** The album shown; kept when the screen is made again. */
    public static class AlbumState {
        public int selectedPosition;
    }

    private final AlbumState albumState = new AlbumState();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Images of the shown album, backing the grid adapter; when the capture cell is shown, grid
     * position p maps to index p - 1.
     */
    private final List<AlbumMedia> medias = new ArrayList<>();
    private AlbumGridHolder albumGridHolder;
    private GridView mediaGrid;
    private View emptyView;
    private Cursor albumCursor;
    /**
     * True when the grid's first cell is the capture entry.
     */
    private boolean captureShown;
    /**
     * File of a capture in progress; set only once the camera app has been started.
     */
    private String capturePath;

    /**
     * These static accessors let album helper classes in other packages read this activity's state
     * and trigger showAlbum.
     */
    public static AlbumState getAlbumState(AlbumActivity activity) {
        return activity.albumState;
    }

    public static AlbumGridHolder getAlbumGridHolder(AlbumActivity activity) {
        return activity.albumGridHolder;
    }

    public static void onAlbumSelected(AlbumActivity activity, AlbumItem album) {
        activity.showAlbum(album);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_activity);
        Uri uri = getIntent().getData();
        // The capture entry is on only when the opening uri's path is exactly "/camera/choose";
        // the flag lives on a shared MediaSettings instance, so it is set again on every open.
        MediaSettings.Flags.INSTANCE.captureEnabled = uri != null && "/camera/choose".equals(uri.getPath());
        if (savedInstanceState != null) {
            albumState.selectedPosition = savedInstanceState.getInt(STATE_POSITION);
            capturePath = savedInstanceState.getString(STATE_CAPTURE);
        }
        findViewById(R.id.album_cancel).setOnClickListener(new AlbumCancelListener(this));
        findViewById(R.id.album_close).setOnClickListener(new AlbumCloseListener(this));
        emptyView = findViewById(R.id.album_empty);
        mediaGrid = (GridView) findViewById(R.id.album_grid);
        mediaGrid.setAdapter(mediaAdapter);
        mediaGrid.setOnItemClickListener((parent, view, position, id) -> {
            if (captureShown && position == 0) {
                startCapture();
                return;
            }
            // Example: with the capture cell shown, a tap at position 3 picks medias index 2.
            AlbumMedia media = medias.get(captureShown ? position - 1 : position);
            onSelected(Collections.singletonList(media), Collections.singletonList(media.uri),
                    Collections.singletonList(media.path));
        });
        albumGridHolder = new AlbumGridHolder((ListView) findViewById(R.id.album_list),
                (TextView) findViewById(R.id.album_title));
        albumGridHolder.selectorView.setOnItemClickListener((parent, view, position, id) -> {
            // Stored before the post, so the runnable, run later on the main thread, finds the new
            // position in albumState.
            albumState.selectedPosition = position;
            handler.post(new AlbumPositionRunnable(this, albumCursor));
        });

        // From API 33 images are read under READ_MEDIA_IMAGES, and before that under
        // READ_EXTERNAL_STORAGE; below API 23 permissions are granted at install, so no request is
        // made.
        String permission = Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES"
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (Build.VERSION.SDK_INT < 23 || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            loadAlbums();
        } else {
            requestPermissions(new String[]{permission}, REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // without the permission the store shows what it lets this app read
        if (requestCode == REQUEST_PERMISSION) {
            loadAlbums();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_POSITION, albumState.selectedPosition);
        outState.putString(STATE_CAPTURE, capturePath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The last album cursor is closed here; loadAlbums closes the ones it replaces.
        if (albumCursor != null) {
            albumCursor.close();
        }
    }

    // The all-images album first, then one album per bucket, in the order of their newest image
    private void loadAlbums() {
        MatrixCursor albums = new MatrixCursor(AlbumItem.COLUMNS);
        Map<String, Object[]> buckets = new LinkedHashMap<>();
        int total = 0;
        // One pass over all images, counting them per bucket.
        Cursor images = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null, ORDER);
        if (images != null) {
            try {
                while (images.moveToNext()) {
                    String bucketId = images.getString(2);
                    Object[] row = buckets.get(bucketId);
                    if (row == null) {
                        // A bucket's row holds its running number from 1, its id, its name and a
                        // count that starts at 0; the all-images row takes number 0. Example:
                        // images in buckets A, B, A give A (1, count 2), B (2, count 1) and an
                        // all-images row with 3.
                        row = new Object[]{buckets.size() + 1, bucketId, images.getString(3), 0};
                        buckets.put(bucketId, row);
                    }
                    row[3] = (Integer) row[3] + 1;
                    total++;
                }
            } finally {
                images.close();
            }
        }
        // The all-images row is added first, although its total is known only after the pass.
        albums.addRow(new Object[]{0, AlbumItem.ALL_ID, null, total});
        for (Object[] row : buckets.values()) {
            albums.addRow(row);
        }
        // The permission result loads the albums again, so an earlier cursor is closed before it
        // is replaced.
        if (albumCursor != null) {
            albumCursor.close();
        }
        albumCursor = albums;
        albumGridHolder.setAlbums(this, albums);
        // Posted rather than run here, so it runs on a later turn of the main loop, after
        // setAlbums has returned.
        handler.post(new AlbumPositionRunnable(this, albums));
    }

    private void showAlbum(AlbumItem album) {
        medias.clear();
        // Only the all-images album offers the capture cell.
        captureShown = album.isAllMedia() && MediaSettings.Flags.INSTANCE.captureEnabled;
        // An empty album skips the query; the empty view below is judged by album.count, not by
        // how many rows a query gave.
        if (album.count > 0) {
            // The all-images album queries without a selection; other albums filter on BUCKET_ID
            // with the album id as the argument.
            Cursor images = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                    album.isAllMedia() ? null : MediaStore.Images.Media.BUCKET_ID + "=?",
                    album.isAllMedia() ? null : new String[]{album.id}, ORDER);
            if (images != null) {
                try {
                    while (images.moveToNext()) {
                        medias.add(AlbumMedia.valueOf(images));
                    }
                } finally {
                    images.close();
                }
            }
        }
        mediaAdapter.notifyDataSetChanged();
        boolean empty = album.count == 0;
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        mediaGrid.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    private void startCapture() {
        // The photo goes to the app's own external pictures folder and is named after the current
        // millis, as "IMG_<millis>.jpg".
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes through a content uri of the app's ".fileprovider" authority, and
        // the write grant flag lets it do so.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CAPTURE);
            // Set only after the launch succeeds, so without a camera app the old path stays and
            // nothing is returned.
            capturePath = file.getAbsolutePath();
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no camera app", e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful capture with a known path is returned; a cancelled camera leaves the
        // picker open.
        if (requestCode != REQUEST_CAPTURE || resultCode != RESULT_OK || capturePath == null) {
            return;
        }
        File file = new File(capturePath);
        new MediaScanner(this, capturePath, new MediaScanListener(this));
        // The result uri is a FileProvider uri of the file, not a media store uri.
        AlbumMedia media = new AlbumMedia(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file), capturePath);
        onSelected(Collections.singletonList(media), Collections.singletonList(media.uri),
                Collections.singletonList(media.path));
    }

    @Override
    public void onSelected(@NonNull List<AlbumMedia> medias, @NonNull List<Uri> uris, @NonNull List<String> paths) {
        Intent data = new Intent();
        // The first uri becomes the result's data, so uris must hold at least one entry; both
        // callers here pass single-element lists.
        data.setData(uris.get(0));
        data.putParcelableArrayListExtra(EXTRA_RESULT_URIS, new ArrayList<>(uris));
        data.putStringArrayListExtra(EXTRA_RESULT_PATHS, new ArrayList<>(paths));
        // Lets the opener read the returned content uris.
        data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        setResult(RESULT_OK, data);
        finish();
    }

    // Cells of the grid: the capture entry first when shown, then the images as thumbnails
    private final BaseAdapter mediaAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // One extra cell when the capture entry is shown.
            return medias.size() + (captureShown ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            // Null marks the capture cell; getView shows a camera icon for it.
            return captureShown && position == 0 ? null : medias.get(captureShown ? position - 1 : position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int size = getResources().getDimensionPixelSize(R.dimen.album_cell_size);
            // A recycled cell keeps the size and crop it was given when it was made.
            ImageView cell = (ImageView) convertView;
            if (cell == null) {
                cell = new ImageView(AlbumActivity.this);
                cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            AlbumMedia media = (AlbumMedia) getItem(position);
            if (media == null) {
                cell.setImageResource(android.R.drawable.ic_menu_camera);
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the image size, so the sample factor is chosen before
                // any pixels are decoded.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(media.path, options);
                // The factor is the shorter side over the cell size, at least 1. With a 300-pixel
                // cell, a 4000x3000 image gives 3000 / 300 = 10, while a 200x100 image gives 0,
                // raised to 1.
                options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / size);
                options.inJustDecodeBounds = false;
                cell.setImageBitmap(BitmapFactory.decodeFile(media.path, options));
            }
            return cell;
        }
    };
}
