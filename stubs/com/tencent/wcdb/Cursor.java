// Stands in for WCDB's com.tencent.wcdb.Cursor (its native code loads on Android only): the cursor
// its SQLiteDatabase.rawQuery returns, here an Android cursor.
package com.tencent.wcdb;

public interface Cursor extends android.database.Cursor {
}
