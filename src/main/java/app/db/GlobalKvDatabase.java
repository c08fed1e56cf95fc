/*
 * Stores string key-value pairs in one SQLite table, `kv`, behind a process-wide singleton that
 * keeps an in-memory HashMap copy. initDBHelper loads every row into the map through getAll before
 * it publishes the instance, and all getters then read only from the map. The put methods write
 * the map first, then upsert the row: a COUNT(*) query picks update or insert. Values are held as
 * text, and the typed getters parse them, returning the caller's default for missing, empty or
 * unparsable values. Database errors are printed and swallowed, and the affected calls return -1,
 * 0 or false instead.
 */
package app.db;

import ak.im.utils.Log;

import app.res.AppContextHolder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.HashMap;

public class GlobalKvDatabase extends SQLiteOpenHelper {

    private static volatile GlobalKvDatabase instance;

    public GlobalKvDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Lazily creates the instance from the application context. The null check is unlocked, but
     * initDBHelper is synchronized and checks again, so only one helper is created.
     */
    public static GlobalKvDatabase KV() {
        if (instance == null) {
            initDBHelper(AppContextHolder.get());
        }
        return instance;
    }

    public static synchronized void initDBHelper(Context context) {
        if (instance == null) {
            // getAll runs before instance is assigned, so any caller that sees the instance finds
            // cache non-null; the getters dereference cache without checking it.
            GlobalKvDatabase helper = new GlobalKvDatabase(new DataBaseContext(context), ".ExternalKV", null, 1);
            Log.i("GlobalKVDBHelper", "init");
            helper.getAll();
            instance = helper;
        }
    }

    /**
     * Empties the map before deleting the rows. If the delete fails, the map is empty while the
     * rows stay in the table.
     */
    public void clearTable() {
        try {
            cache.clear();
            SQLiteDatabase database = getWritableDatabase();
            database.execSQL("DELETE FROM kv");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * field is joined into the WHERE text, so it must be a column name; only data is bound as an
     * argument. Returns the number of rows deleted, or 0 on error.
     */
    public int deleteByField(String field, String data) {
        try {
            SQLiteDatabase database = getWritableDatabase();
            return database.delete("kv", field + "=?", new String[]{data});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Stays null until getAll runs; the put and remove methods check for null before touching it.
     */
    private HashMap<String, String> cache = null;

    /**
     * Loads only while cache is null, so later calls do nothing. If the query fails, cache stays
     * an empty map and is never reloaded.
     */
    public void getAll() {
        if (cache == null) {
            cache = new HashMap<>();
            Cursor cursor = null;
            try {
                SQLiteDatabase database = getReadableDatabase();
                cursor = database.rawQuery("SELECT * FROM kv", null);
                while (cursor.moveToNext()) {
                    cache.put(cursor.getString(cursor.getColumnIndex("_key")), cursor.getString(cursor.getColumnIndex("value")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Boolean.valueOf never throws: it gives true only for "true" in any case, so a stored "yes"
     * returns false, not defValue. defValue comes back only for a missing or empty entry.
     */
    public synchronized boolean getBoolean(String key, boolean defValue) {
        String temp = cache.get(key);
        if (TextUtils.isEmpty(temp)) {
            return defValue;
        }
        try {
            return Boolean.valueOf(temp);
        } catch (Exception e) {
            return defValue;
        }
    }

    public synchronized float getFloat(String key, float defValue) {
        String temp = cache.get(key);
        if (TextUtils.isEmpty(temp)) {
            return defValue;
        }
        try {
            return Float.valueOf(temp);
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * A value outside int range, such as "3000000000" from putLong, or a float text such as "1.5",
     * fails Integer.valueOf and returns defValue.
     */
    public synchronized int getInt(String key, int defValue) {
        String temp = cache.get(key);
        if (TextUtils.isEmpty(temp)) {
            return defValue;
        }
        try {
            return Integer.valueOf(temp);
        } catch (Exception e) {
            return defValue;
        }

    }

    public synchronized long getLong(String key, long defValue) {
        String temp = cache.get(key);
        if (TextUtils.isEmpty(temp)) {
            return defValue;
        }
        try {
            return Long.valueOf(temp);
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * An empty stored string is treated like a missing key and returns defValue.
     */
    public synchronized String getString(String key, String defValue) {
        String temp = cache.get(key);
        return TextUtils.isEmpty(temp) ? defValue : temp;
    }

    /**
     * With CONFLICT_IGNORE, a row whose _key already exists is left as it is and the call returns
     * -1, the same result as an error.
     */
    public long insert(ContentValues content) {
        if (content == null) {
            Log.w("GlobalKVDBHelper", "content is null");
            return -1;
        }
        try {
            SQLiteDatabase database = getWritableDatabase();
            return database.insertWithOnConflict("kv", null,content, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Expects a query whose first column is a count. Returns true only when that count is above
     * zero, and false for an empty result or any error.
     */
    public boolean isExistsBySQL(String sql, String[] args) {
        Cursor cursor = null;
        try {
            SQLiteDatabase database = getReadableDatabase();
            cursor = database.rawQuery(sql, args);
            if (cursor.moveToFirst()) {
                long count = cursor.getInt(0);
                return count > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return false;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        // _key is UNIQUE, so the table holds at most one row per key; _id only gives rows an
        // autoincrement primary key.
        builder.append("CREATE TABLE IF NOT EXISTS ")
                .append("kv")
                .append(" (").append("_id")
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("_key")
                .append(" TEXT UNIQUE DEFAULT '' ,")
                .append("value")
                .append(" TEXT DEFAULT '' ")
                .append(");");
        db.execSQL(builder.toString());
    }

    /**
     * Version is fixed at 1 in initDBHelper, so this upgrade hook is not reached for that version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * The cache is updated before the database and whatever its outcome. Because the method is
     * synchronized, no other synchronized put or remove on this instance can run between the count
     * check and the write.
     */
    public synchronized void putBoolean(String key, boolean value) {
        if (cache != null) {
            cache.put(key, String.valueOf(value));
        }

        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("SELECT COUNT(*) FROM ").append("kv")
                .append(" WHERE ").append("_key").append(" =?");

        boolean isExists;
        ContentValues contentValues = new ContentValues();
        contentValues.put("_key", key);
        contentValues.put("value", String.valueOf(value));

        isExists = isExistsBySQL(sqlBuilder.toString(), new String[]{key});
        if (isExists) {
            update(contentValues, "_key=?", new String[]{key});
        } else {
            insert(contentValues);
        }
    }

    public synchronized void putFloat(String key, float value) {
        if (cache != null) {
            cache.put(key, String.valueOf(value));
        }
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("SELECT COUNT(*) FROM ").append("kv")
                .append(" WHERE ").append("_key").append(" =?");

        boolean isExists;
        ContentValues contentValues = new ContentValues();
        contentValues.put("_key", key);
        // The Float goes into a TEXT column, so it comes back from getAll as text, for example
        // "1.5". That matches String.valueOf in the cache.
        contentValues.put("value", value);

        isExists = isExistsBySQL(sqlBuilder.toString(), new String[]{key});
        if (isExists) {
            update(contentValues, "_key=?", new String[]{key});
        } else {
            insert(contentValues);
        }
    }

    public synchronized void putInt(String key, int value) {
        if (cache != null) {
            cache.put(key, String.valueOf(value));
        }
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("SELECT COUNT(*) FROM ").append("kv")
                .append(" WHERE ").append("_key").append(" =?");

        boolean isExists;
        ContentValues contentValues = new ContentValues();
        contentValues.put("_key", key);
        contentValues.put("value", value);

        isExists = isExistsBySQL(sqlBuilder.toString(), new String[]{key});
        if (isExists) {
            update(contentValues, "_key=?", new String[]{key});
        } else {
            insert(contentValues);
        }
    }

    public synchronized void putLong(String key, long value) {
        if (cache != null) {
            cache.put(key, String.valueOf(value));
        }
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("SELECT COUNT(*) FROM ").append("kv")
                .append(" WHERE ").append("_key").append(" =?");

        boolean isExists;
        ContentValues contentValues = new ContentValues();
        contentValues.put("_key", key);
        contentValues.put("value", value);

        isExists = isExistsBySQL(sqlBuilder.toString(), new String[]{key});
        if (isExists) {
            update(contentValues, "_key=?", new String[]{key});
        } else {
            insert(contentValues);
        }
    }

    /**
     * A null value puts null in the cache for this key, and getString then returns the default.
     * The result of the update or insert is only logged.
     */
    public synchronized void putString(String key, String value) {
        if (cache != null) {
            cache.put(key, value);
        }
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("SELECT COUNT(*) FROM ").append("kv")
                .append(" WHERE ").append("_key").append(" =?");

        boolean isExists;
        ContentValues contentValues = new ContentValues();
        contentValues.put("_key", key);
        contentValues.put("value", value);
        isExists = isExistsBySQL(sqlBuilder.toString(), new String[]{key});
        long result;
        if (isExists) {
            result = update(contentValues, "_key=?", new String[]{key});
            Log.i("GlobalKVDBHelper", "UPDATE:" + result);
        } else {
            result = insert(contentValues);
            Log.i("GlobalKVDBHelper", "INSERT:" + result);
        }
    }

    /**
     * A null key is ignored. Otherwise the key is removed from the map and its row deleted; a
     * failed delete is only printed.
     */
    public synchronized void remove(String key) {
        if(key == null){
            return;
        }
        if (cache != null) {
            cache.remove(key);
        }
        deleteByField("_key", key);
    }

    /**
     * Returns the number of rows changed, or -1 if an exception is thrown.
     */
    public int update(ContentValues content, String where, String[] whereArgs) {
        try {
            SQLiteDatabase database = getWritableDatabase();
            return database.update("kv", content, where, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

}
