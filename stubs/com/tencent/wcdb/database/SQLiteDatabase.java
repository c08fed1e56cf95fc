// Stands in for WCDB's com.tencent.wcdb.database.SQLiteDatabase, whose native code loads on Android
// only: it hands every call on to Android's own SQLite. Android's SQLite does not encrypt, so the
// password and cipher spec given at open are not applied to the file.
package com.tencent.wcdb.database;

import android.content.ContentValues;
import android.database.CursorWrapper;
import android.database.DatabaseErrorHandler;
import android.os.SystemClock;

import java.io.File;

public final class SQLiteDatabase {
    public static final int CONFLICT_ROLLBACK = android.database.sqlite.SQLiteDatabase.CONFLICT_ROLLBACK;
    public static final int CONFLICT_ABORT = android.database.sqlite.SQLiteDatabase.CONFLICT_ABORT;
    public static final int CONFLICT_FAIL = android.database.sqlite.SQLiteDatabase.CONFLICT_FAIL;
    public static final int CONFLICT_IGNORE = android.database.sqlite.SQLiteDatabase.CONFLICT_IGNORE;
    public static final int CONFLICT_REPLACE = android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;
    public static final int CONFLICT_NONE = android.database.sqlite.SQLiteDatabase.CONFLICT_NONE;
    public static final int OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;
    public static final int OPEN_READONLY = android.database.sqlite.SQLiteDatabase.OPEN_READONLY;
    public static final int CREATE_IF_NECESSARY = android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY;

    /** Makes the cursors of a query; the stub's cursors are Android's, so none is called. */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;
    private SQLiteTrace trace;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public static SQLiteDatabase openDatabase(String path, byte[] password, SQLiteCipherSpec cipher,
                                              CursorFactory factory, int flags, DatabaseErrorHandler errorHandler) {
        try {
            return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags, errorHandler));
        } catch (android.database.sqlite.SQLiteCantOpenDatabaseException e) {
            throw new SQLiteCantOpenDatabaseException(e.getMessage(), e);
        } catch (android.database.sqlite.SQLiteException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public static SQLiteDatabase openOrCreateDatabase(File file, byte[] password, CursorFactory factory,
                                                      DatabaseErrorHandler errorHandler) {
        return openDatabase(file.getPath(), password, null, factory, CREATE_IF_NECESSARY, errorHandler);
    }

    public void setTraceCallback(SQLiteTrace callback) {
        trace = callback;
    }

    private void traced(String sql, int argCount, long start) {
        SQLiteTrace t = trace;
        if (t != null) {
            t.onSQLExecuted(this, sql, argCount, SystemClock.uptimeMillis() - start);
        }
    }

    public void execSQL(String sql) {
        long start = SystemClock.uptimeMillis();
        db.execSQL(sql);
        traced(sql, 0, start);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        long start = SystemClock.uptimeMillis();
        db.execSQL(sql, bindArgs);
        traced(sql, bindArgs == null ? 0 : bindArgs.length, start);
    }

    public com.tencent.wcdb.Cursor rawQuery(String sql, String[] selectionArgs) {
        long start = SystemClock.uptimeMillis();
        com.tencent.wcdb.Cursor cursor = new AndroidCursor(db.rawQuery(sql, selectionArgs));
        traced(sql, selectionArgs == null ? 0 : selectionArgs.length, start);
        return cursor;
    }

    public com.tencent.wcdb.Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                                         String groupBy, String having, String orderBy) {
        long start = SystemClock.uptimeMillis();
        com.tencent.wcdb.Cursor cursor = new AndroidCursor(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
        // The trace gets a label made from the table name, not the SQL that Android builds, unlike
        // WCDB, which reports the statement it runs.
        traced("query " + table, selectionArgs == null ? 0 : selectionArgs.length, start);
        return cursor;
    }

    /**
     * Inserts, updates, deletes and transaction calls never reach the trace callback here; only
     * execSQL, rawQuery and query report.
     */
    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        return db.insertOrThrow(table, nullColumnHack, values);
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
        return db.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public boolean inTransaction() {
        return db.inTransaction();
    }

    public int getVersion() {
        return db.getVersion();
    }

    public void setVersion(int version) {
        db.setVersion(version);
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public boolean isReadOnly() {
        return db.isReadOnly();
    }

    public String getPath() {
        return db.getPath();
    }

    public void close() {
        db.close();
    }

    @Override
    public String toString() {
        return "SQLiteDatabase: " + db.getPath();
    }

    private static final class AndroidCursor extends CursorWrapper implements com.tencent.wcdb.Cursor {
        AndroidCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
