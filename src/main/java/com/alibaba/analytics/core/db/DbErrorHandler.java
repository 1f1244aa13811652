package com.alibaba.analytics.core.db;

import android.database.DatabaseErrorHandler;
import android.database.DefaultDatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.analytics.utils.Logger;

/**
 * On corruption the database file is deleted (Android's default) and the helper is switched off,
 * so the analytics core goes on without storing.
 */
public class DbErrorHandler implements DatabaseErrorHandler {

    @Override
    public void onCorruption(SQLiteDatabase db) {
        Logger.w("DbErrorHandler", "corrupt", db.getPath());
        SqliteHelper.disabled = true;
        new DefaultDatabaseErrorHandler().onCorruption(db);
    }
}
