// Stands in for WCDB's com.tencent.wcdb.database.SQLiteCipherSpec (native code Android-only). It
// holds the cipher settings; Android's SQLite, which the stub SQLiteDatabase uses, does not encrypt.
package com.tencent.wcdb.database;

public class SQLiteCipherSpec {
    public int pageSize = 4096;
    public int sqlCipherVersion;

    public SQLiteCipherSpec setPageSize(int size) {
        pageSize = size;
        return this;
    }

    public SQLiteCipherSpec setSQLCipherVersion(int version) {
        sqlCipherVersion = version;
        return this;
    }
}
