/*
 * Maps entity classes to SQLite tables by reflection: the table name comes from the nearest
 * @TableName up the class chain, and the columns come from every @Column field of the class and
 * its superclasses. find, insert and delete each open the database through the helper, make sure
 * the table exists with all its columns (once per class per manager), do their work and release
 * the database. All three are synchronized on the manager, and database errors are logged rather
 * than thrown.
 */
package com.alibaba.analytics.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.analytics.core.db.annotation.Column;
import com.alibaba.analytics.core.db.annotation.TableName;
import com.alibaba.analytics.utils.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stores entities in the tables their @TableName names, one column per @Column field plus the
 * row id "_id". A table is created the first time its class is used.
 */
public class DBMgr {

    private final SqliteHelper helper;
    /**
     * Classes whose table was already created and widened in this manager; a class is added only
     * after checkTable succeeds, so a failed check is retried on the next call.
     */
    private final Set<Class<?>> checkedTables = Collections.synchronizedSet(new HashSet<Class<?>>());

    public DBMgr(Context context, String dbName) {
        helper = new SqliteHelper(context, dbName);
    }

    /**
     * Rows of the entity's table; where and orderBy are SQL fragments with "?" for whereArgs, a
     * limit of 0 or less means all rows. Returns an empty list when the database can't be opened.
     */
    public synchronized <T extends DbEntity> List<T> find(Class<T> clazz, String where, String orderBy,
            int limit, String... whereArgs) {
        List<T> result = new ArrayList<T>();
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null) {
            return result;
        }
        Cursor cursor = null;
        try {
            checkTable(db, clazz);
            // A limit of 0 or below passes null, which leaves the query without a LIMIT clause; a
            // limit of 5 passes "5".
            cursor = db.query(getTableName(clazz), null, where, whereArgs, null, null, orderBy,
                    limit > 0 ? String.valueOf(limit) : null);
            List<Field> fields = getColumnFields(clazz);
            while (cursor.moveToNext()) {
                // Each entity is built through its no-argument constructor, so every stored class
                // needs an accessible one.
                T entity = clazz.newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getAnnotation(Column.class).value());
                    // Columns missing from the cursor or holding NULL leave the field at the value
                    // the constructor gave it.
                    if (index < 0 || cursor.isNull(index)) {
                        continue;
                    }
                    Class<?> type = field.getType();
                    // Booleans come back from integer columns, with any nonzero value meaning
                    // true; any type not matched here is read as a string.
                    if (type == boolean.class || type == Boolean.class) {
                        field.set(entity, cursor.getInt(index) != 0);
                    } else if (type == int.class || type == Integer.class) {
                        field.set(entity, cursor.getInt(index));
                    } else if (type == long.class || type == Long.class) {
                        field.set(entity, cursor.getLong(index));
                    } else if (type == double.class || type == Double.class) {
                        field.set(entity, cursor.getDouble(index));
                    } else {
                        field.set(entity, cursor.getString(index));
                    }
                }
                result.add(entity);
            }
        } catch (Throwable e) {
            // On any failure the rows already read are still returned, so the list may be partial.
            Logger.w("DBMgr", "find", clazz.getSimpleName(), e);
        } finally {
            helper.closeCursor(cursor);
            helper.release(db);
        }
        return result;
    }

    public synchronized void insert(List<? extends DbEntity> entities) {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null) {
            return;
        }
        try {
            // All entities go in one transaction: if any step throws, setTransactionSuccessful is
            // skipped and endTransaction rolls back the whole batch.
            db.beginTransaction();
            for (DbEntity entity : entities) {
                checkTable(db, entity.getClass());
                ContentValues values = new ContentValues();
                for (Field field : getColumnFields(entity.getClass())) {
                    Object value = field.get(entity);
                    String column = field.getAnnotation(Column.class).value();
                    if (value == null) {
                        values.putNull(column);
                    } else if (value instanceof Boolean) {
                        // Booleans are stored as 1 or 0, matching how find reads them back.
                        values.put(column, ((Boolean) value) ? 1 : 0);
                    } else {
                        // numbers as text; the column's type turns them back into numbers
                        values.put(column, value.toString());
                    }
                }
                db.insert(getTableName(entity.getClass()), null, values);
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            Logger.w("DBMgr", "insert", e);
        } finally {
            // endTransaction has its own try so that a failure there still lets the database be
            // released.
            try {
                db.endTransaction();
            } catch (Throwable e) {
            }
            helper.release(db);
        }
    }

    /**
     * Deletes the rows matching where ("?" for whereArgs).
     */
    public synchronized void delete(Class<? extends DbEntity> clazz, String where, String... whereArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null) {
            return;
        }
        try {
            checkTable(db, clazz);
            // A null where deletes every row, which is how deleteAll works.
            db.delete(getTableName(clazz), where, whereArgs);
        } catch (Throwable e) {
            Logger.w("DBMgr", "delete", clazz.getSimpleName(), e);
        } finally {
            helper.release(db);
        }
    }

    public void deleteAll(Class<? extends DbEntity> clazz) {
        delete(clazz, null);
    }

    private void checkTable(SQLiteDatabase db, Class<?> clazz) {
        if (checkedTables.contains(clazz)) {
            return;
        }
        // Every table gets the autoincrement _id key first, then one column per @Column field,
        // with all names quoted.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
                .append(getTableName(clazz)).append("\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : getColumnFields(clazz)) {
            String sqlType = getSqlType(field);
            sql.append(", \"").append(field.getAnnotation(Column.class).value()).append("\" ").append(sqlType);
        }
        sql.append(")");
        db.execSQL(sql.toString());
        Cursor cursor = null;
        try {
            // LIMIT 0 returns no rows but still reports the table's column names, so a table
            // created before a field was added gets that column through ALTER TABLE.
            cursor = db.rawQuery("SELECT * FROM \"" + getTableName(clazz) + "\" LIMIT 0", null);
            Set<String> existing = new HashSet<String>();
            for (String name : cursor.getColumnNames()) {
                existing.add(name);
            }
            for (Field field : getColumnFields(clazz)) {
                String column = field.getAnnotation(Column.class).value();
                if (!existing.contains(column)) {
                    db.execSQL("ALTER TABLE \"" + getTableName(clazz) + "\" ADD COLUMN \"" + column + "\" "
                            + getSqlType(field));
                    existing.add(column);
                }
            }
        } finally {
            helper.closeCursor(cursor);
        }
        // Marked only after creation and the column check succeed, since an exception above skips
        // this line.
        checkedTables.add(clazz);
    }

    private static String getSqlType(Field field) {
        Class<?> type = field.getType();
        // Strings map to TEXT, double and Double to REAL, and every other type, booleans and longs
        // included, to INTEGER.
        return type == String.class ? "TEXT"
                : type == double.class || type == Double.class ? "REAL" : "INTEGER";
    }

    private static String getTableName(Class<?> clazz) {
        // a subclass is stored in its entity parent's table
        while (clazz.getAnnotation(TableName.class) == null) {
            clazz = clazz.getSuperclass();
        }
        return clazz.getAnnotation(TableName.class).value();
    }

    private static List<Field> getColumnFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        // Walks from the class up to, but not including, Object, so fields of the class come
        // before those of its superclasses; setAccessible lets private fields be read and written.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getAnnotation(Column.class) != null) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
