/*
 * Wraps a SQLite database, named by the given uuid, in a reference count so that several users
 * share one open connection. getWritableDatabase opens it on first use and counts each caller, and
 * release undoes one count. When the count reaches zero, a close is scheduled for 30 seconds
 * later. The close runs only if no new caller arrived in the meantime. All these steps synchronize
 * on the helper instance. Each open forces the journal mode to DELETE.
 */
package com.ta.audid.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.device.util.Logger;
import com.alibaba.analytics.utils.TaskExecutor;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

public class SqliteHelper extends SQLiteOpenHelper {
    private static final int databaseVersion = 2;
 
    /**
     * Number of getWritableDatabase calls not yet matched by release. The delayed close acts only
     * when it is zero.
     */
    private AtomicInteger openCount = new AtomicInteger();
    private DelayCloseDbTask delayCloseTask = new DelayCloseDbTask();
    /**
     * Pending delayed close; it is cancelled and replaced each time the count drops to zero.
     */
    private Future<?> closeFuture;

    private SQLiteDatabase database;

    public SqliteHelper(Context context, String uuid) {
        super(context, uuid, null, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int olderVersion, int newVersion) {
    }

    /**
     * Releases one use of the database; when no use is left, closing is scheduled after 30 seconds.
     */
    public synchronized void release(SQLiteDatabase database) {

        if (database == null) {
            return;
        }

        try {
            // Example: two callers raise the count to 2. The first release leaves 1 and schedules
            // nothing, and the second reaches 0 and schedules the close.
            if (openCount.decrementAndGet() == 0) {
                if (closeFuture != null) {
                    closeFuture.cancel(false);
                }

                closeFuture = TaskExecutor.getInstance().schedule(null, delayCloseTask, 30000);
            }
        } catch (Throwable e) {

        }
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        try {
            if (database == null) {
                database = super.getWritableDatabase();
            }

            // Incremented also when the cached connection is reused. If opening throws, the count
            // stays unchanged and null may be returned.
            openCount.incrementAndGet();
        } catch (Throwable e) {
            Logger.w("TAG", "e", e);
        }
        return database;
    }

    /**
     * Switches the journal mode to DELETE when the database is opened.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("PRAGMA journal_mode=DELETE", null);
            cursor.moveToFirst();
        } catch (Throwable e) {

        }

        closeCursor(cursor);
        super.onOpen(db);
    }

    public void closeCursor(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Throwable t) {

            }
        }
    }


    /**
     * Closes the database if it is still unused when the task runs.
     */
    class DelayCloseDbTask implements Runnable {

        @Override
        public void run() {
            synchronized (SqliteHelper.this) {
                // A caller that reached getWritableDatabase before this runs has raised the count
                // above zero, so the close is skipped.
                if (openCount.get() == 0) {
                    if (database != null) {
                        database.close();
                        database = null;
                    }
                }
            }
        }
    }
}
