// Stands in for WCDB's com.tencent.wcdb.database.SQLiteCantOpenDatabaseException (native code
// Android-only): the file could not be opened or created.
package com.tencent.wcdb.database;

public class SQLiteCantOpenDatabaseException extends SQLiteException {
    public SQLiteCantOpenDatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
