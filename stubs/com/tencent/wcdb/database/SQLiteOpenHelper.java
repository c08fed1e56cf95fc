// Stands in for WCDB's com.tencent.wcdb.database.SQLiteOpenHelper (native code Android-only): opens
// the named database in the context's database folder through the stub SQLiteDatabase (Android's
// SQLite), creating or upgrading it to the helper's version in one transaction.
package com.tencent.wcdb.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;

public abstract class SQLiteOpenHelper {
    private final Context context;
    private final String name;
    private final byte[] password;
    private final SQLiteCipherSpec cipher;
    private final SQLiteDatabase.CursorFactory factory;
    private final int version;
    private final DatabaseErrorHandler errorHandler;
    private SQLiteDatabase database;
    private boolean initializing;
    private boolean writeAheadLogging;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        this(context, name, null, null, factory, version, null);
    }

    public SQLiteOpenHelper(Context context, String name, byte[] password, SQLiteCipherSpec cipher,
                            SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        if (version < 1) throw new IllegalArgumentException("Version must be >= 1, was " + version);
        this.context = context;
        this.name = name;
        this.password = password;
        this.cipher = cipher;
        this.factory = factory;
        this.version = version;
        this.errorHandler = errorHandler;
    }

    public String getDatabaseName() {
        return name;
    }

    /**
     * Only the flag is stored and nothing reads it, so the journal mode never changes; WCDB's
     * helper, like Android's, also switches an already open database to or from write-ahead
     * logging.
     */
    public synchronized void setWriteAheadLoggingEnabled(boolean enabled) {
        writeAheadLogging = enabled;
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        return getDatabase();
    }

    /**
     * WCDB's helper, like Android's, falls back to a read-only open when the writable open fails;
     * this stub opens the same way as getWritableDatabase and never opens read-only.
     */
    public synchronized SQLiteDatabase getReadableDatabase() {
        return getDatabase();
    }

    private SQLiteDatabase getDatabase() {
        if (database != null && database.isOpen()) {
            return database;
        }
        if (initializing) {
            throw new IllegalStateException("getDatabase called recursively");
        }
        SQLiteDatabase db = null;
        try {
            initializing = true;
            db = SQLiteDatabase.openDatabase(context.getDatabasePath(name).getPath(), password, cipher, factory,
                    SQLiteDatabase.CREATE_IF_NECESSARY, errorHandler);
            int current = db.getVersion();
            if (current != version) {
                db.beginTransaction();
                try {
                    if (current == 0) {
                        onCreate(db);
                    } else if (current > version) {
                        onDowngrade(db, current, version);
                    } else {
                        onUpgrade(db, current, version);
                    }
                    db.setVersion(version);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            onOpen(db);
            database = db;
            return db;
        } finally {
            initializing = false;
            if (db != null && db != database) {
                db.close();
            }
        }
    }

    public synchronized void close() {
        if (initializing) throw new IllegalStateException("Closed during initialization");
        if (database != null && database.isOpen()) {
            database.close();
            database = null;
        }
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        throw new SQLiteException("Can't downgrade database from version " + oldVersion + " to " + newVersion);
    }

    public void onOpen(SQLiteDatabase db) {
    }
}
