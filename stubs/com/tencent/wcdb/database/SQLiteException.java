// Stands in for WCDB's com.tencent.wcdb.database.SQLiteException (native code Android-only): thrown
// when the database behind the stub SQLiteDatabase can't be opened or upgraded.
package com.tencent.wcdb.database;

public class SQLiteException extends RuntimeException {
    public SQLiteException(String message) {
        super(message);
    }

    public SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
