/*
 * Opens one shared SQLite database and closes it lazily by reference counting. Each
 * getWritableDatabase call adds a holder and each release removes one. When the count reaches
 * zero, a close is scheduled with a 30000 delay, so an early reopen reuses the open handle. The
 * open, the release and the close task all lock this helper, so the count check and the close
 * cannot interleave with a new open.
 */
package com.alibaba.analytics.core.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.analytics.utils.Logger;
import com.alibaba.analytics.utils.TaskExecutor;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

public class SqliteHelper extends SQLiteOpenHelper {
	/**
	 * When set, no new database is opened, but a handle that is already open is still returned.
	 */
	static boolean disabled;
    private final static int DB_VERSION = 2;
    private SQLiteDatabase database;
    private AtomicInteger openCount = new AtomicInteger();
    private Future<?> closeFuture;
    private DelayCloseDbTask closeTask = new DelayCloseDbTask();
    private static DatabaseErrorHandler errorHandler = new DbErrorHandler(); 

    public SqliteHelper(Context context, String name) {
        super(context, name, null, DB_VERSION,errorHandler);
    }

    /**
     * onCreate and onUpgrade are empty, so the framework creates and changes no tables here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }

    public synchronized void release(SQLiteDatabase db){
        if (db == null) {
            return;
        }
        
        try {
        	// the last holder schedules a delayed close
        	if (openCount.decrementAndGet() == 0) {
                if (closeFuture != null) {
                    closeFuture.cancel(false);
                }
                closeFuture = TaskExecutor.getInstance().schedule(null, closeTask, 30000);
            }	
		} catch (Throwable e) {
		}
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
    	try {	
    		if (database == null) {
    			if(disabled){
        			return null;
        		}else{
        			database = super.getWritableDatabase();
        		}
            }
            // Every call counts, including reuse of the open handle, so each one needs a matching
            // release.
            openCount.incrementAndGet();
		} catch (Throwable e) {
			// On failure the count is not raised and the current field is returned, which may be
			// null.
			Logger.w("TAG", "e",e);
		}
        return database;
    }
    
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

	public void closeCursor(Cursor cursor){
		if (cursor != null) {
			try {
				cursor.close();
			} catch (Throwable e) {
			}
		}
	}

    // closes the database once nobody holds it
    class DelayCloseDbTask implements Runnable {
        public void run() {
            synchronized (SqliteHelper.this) {
            	// A getWritableDatabase call made after the close was scheduled raises the count
            	// again, and this check then keeps the database open.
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
