/*
 * Keeps login settings as key/value rows in one SQLite table, opened through WCDB, and mirrors
 * them in two in-memory maps: one for rows flagged enterprise = 1 and one for all other rows.
 * queryForHashMap rebuilds both maps from the table, and the lazy getters trigger it. The typed
 * getters read only the simple map and fall back to a default when a value is missing, empty or
 * unparseable. Each put method updates the matching map if it is loaded, then runs a COUNT(*)
 * lookup on the key to choose between update and insert. The import methods copy SharedPreferences
 * and MMKV entries into the table and clear those sources only after every batch row gets a
 * non-zero id.
 */
package ak.im.loginDB;

import app.db.DataBaseHelper;
import ak.im.utils.Log;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;


import com.tencent.mmkv.MMKV;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

import ak.im.flavor.FlavorConfigKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppLoginDBHelper extends SQLiteOpenHelper
{
    /**
     * Shared instance, created once under the class lock in initDBHelper; getDataBase checks it
     * without the lock and takes the lock only while it is null.
     */
    private static AppLoginDBHelper instance;
    /**
     * Rows whose enterprise column is not 1, keyed by the key column. It stays null until
     * queryForHashMap runs, and the typed getters read it directly, so get or getAll must load it
     * first.
     */
    private HashMap<String, String>simpleData = null;
    /**
     * Rows with enterprise = 1. queryForHashMap fills it, and importDataFromSpEnterprise replaces
     * it with only the entries it imports.
     */
    private HashMap<String,String> enterpriseData = null;
    private Context context;
    public AppLoginDBHelper(Context context)
    {
        // Opens bonchat_login.db at schema version 5; the table is created in onCreate the first
        // time a readable or writable database is requested.
        super(context,"bonchat_login.db",null,5);
        this.context = context;
    }

    /**
     * The instance keeps the context passed on the first call; contexts passed on later calls are
     * ignored.
     */
    public static AppLoginDBHelper getDataBase(Context context)
    {
        if(instance == null)
        {

            initDBHelper(context);
        }
        return instance;
    }

    public static synchronized void initDBHelper(Context context)
    {
        if(instance == null)
        {
            instance = new AppLoginDBHelper(context);
            Log.i("AppLoginDBHelper","init AppLoginDB");
        }
    }

    /**
     * 根据字段及字段值，删除表中满足条件的数据，返回删除的行数，出错时返回 0
     */
    public synchronized int deleteByField(String field_name, String field_value)
    {
        int result = 0;
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            // field_name is concatenated into the where clause, so it must be a column name; only
            // field_value is bound as an argument.
            result = db.delete("login_simple_data", field_name+"=?", new String[]{field_value});
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    public String get(String key)
    {
        // The first call loads both caches with a single full-table query.
        if(simpleData == null)getAll();
        return simpleData.get(key);
    }

    public HashMap<String,String> getAll()
    {
        // The check looks only at simpleData, so once that map is loaded the table is not read
        // again; the put methods keep the caches current by writing to them directly.
        if(simpleData == null)
        queryForHashMap("SELECT * FROM login_simple_data",null);
        return simpleData;
    }

    public HashMap<String,String> getAllEnterpriseMap()
    {
        // Runs the same full-table query as getAll, which fills both maps at once; queryForHashMap
        // splits the rows by their enterprise flag.
        if(enterpriseData == null)
            queryForHashMap("SELECT * FROM login_simple_data",null);
        return enterpriseData;
    }

    public boolean getBoolean(String key,boolean default_value)
    {
        // Boolean.valueOf gives true only for "true" in any letter case; any other non-empty text
        // yields false rather than the default. For example, "1" gives false.
        String value = simpleData.get(key);
        if(TextUtils.isEmpty(value))return default_value;
        try
        {
            return Boolean.valueOf(value);
        }
        catch (Exception e)
        {
            return default_value;
        }
    }

    public String getEnterprise(String key)
    {
        // getAll queries only when simpleData is null, so this loads the enterprise map only if
        // neither cache has been loaded yet.
        if(enterpriseData == null)getAll();
        return enterpriseData.get(key);
    }

    public float getFloat(String key,float default_value)
    {
        String value = simpleData.get(key);
        if(TextUtils.isEmpty(value))return default_value;
        try
        {
            // Accepts text such as "1.5" or "1e3"; any other non-empty text reaches the catch and
            // returns default_value.
            return Float.valueOf(value);
        }
        catch (Exception e)
        {
            return default_value;
        }
    }

    public int getInt(String key,int default_value)
    {
        String value = simpleData.get(key);
        if(TextUtils.isEmpty(value))return default_value;
        try
        {
            // Decimal text and values outside the int range both fail to parse. For example, "3.0"
            // and "3000000000" each return default_value.
            return Integer.valueOf(value);
        }
        catch (Exception e)
        {
            return default_value;
        }
    }

    public long getLong(String key,long default_value)
    {
        String value = simpleData.get(key);
        if(TextUtils.isEmpty(value))return default_value;
        try
        {
            // Text written by putLong, for example "1234567890123", parses back, while a suffix
            // such as "12L" fails and returns the default.
            return Long.valueOf(value);
        }
        catch (Exception e)
        {
            return default_value;
        }
    }

    public String getString(String key,String default_value)
    {
        String value = simpleData.get(key);
        // A stored empty string counts as absent and also returns default_value.
        if(TextUtils.isEmpty(value))return default_value;
        else return value;
    }


    /**
     * Copies every non-empty value from the given SharedPreferences and then from the default MMKV
     * store into the simple cache and the table, and clears both sources once the rows are stored. The batch insert ignores
     * conflicts, so a key already in the table keeps its stored row while the cache takes the
     * imported value.
     */
    public void importDataFromSp(SharedPreferences sp)
    {
        // Makes sure both caches exist before imported values are added to simpleData.
        getAll();
        Map<String,?> spxxData = sp.getAll();
        List<ContentValues> items = new ArrayList<ContentValues>();
        for(String key : spxxData.keySet())
        {
            // Non-string preferences are stored as text. For example, a Boolean true becomes
            // "true" and reads back through getBoolean.
            String value = String.valueOf(spxxData.get(key));
            if(!TextUtils.isEmpty(value))
            {
                simpleData.put(key,value);
                ContentValues content = new ContentValues();
                content.put("key",key);
                content.put("value",value);
                Log.i("xyzoldData","simple data key is: "+key+"***"+value);
                items.add(content);
            }
        }

        //然后读取mmkv的数据
        MMKV mmkv = MMKV.defaultMMKV();
        boolean clearMmkv = false;
        // When allKeys() returns null, clearMmkv stays false and MMKV is left as it is.
        if(mmkv.allKeys() != null)
        {
            for (String tempKey : mmkv.allKeys())
            {
                String value = null;
                // These keys hold typed values, so each is read with the matching typed getter and
                // then turned into text. Each getter's default is what gets imported if the key
                // has no value of that type.
                if("b9810d5fec350b9ff10671205aaa63b6".equals(tempKey))
                {
                    value = String.valueOf(mmkv.getLong(tempKey,-1L));
                }
                else if("box_talk_root_id".equals(tempKey))
                {
                    value = String.valueOf(mmkv.getLong(tempKey,0L));
                }
                else if("4eef1db24e30556f9efc3673b4535ba8".equals(tempKey))
                    value = String.valueOf(mmkv.getInt(tempKey, FlavorConfigKt.getDefaultLoginCategory()));
                else if("agree_privacy".equals(tempKey))
                {
                    value = String.valueOf(mmkv.getBoolean(tempKey,false));
                }
                else
                {
                    // Every other key is read as a string; an empty result is skipped by the check
                    // below.
                    value = String.valueOf(mmkv.getString(tempKey,""));
                }

                if(!TextUtils.isEmpty(value))
                {
                    simpleData.put(tempKey,value);
                    ContentValues content = new ContentValues();
                    content.put("key",tempKey);
                    content.put("value",value);
                    items.add(content);
                    Log.i("xyzoldData","mmkv data key is: "+tempKey+"***"+value);
                }
            }
             // Set after the loop whether or not any key gave a non-empty value, so MMKV is
             // cleared whenever it listed keys and the batch passes.
             clearMmkv = true;
        }
        if(items.size() > 0)
        {
            long[] ids = insert("login_simple_data",items);
            Log.i("AppLoginDBHelper","import success data size is "+ids.length);
            // If any id is 0, both sources are left intact and the method returns early, so the
            // import can run again later.
            if(!allInserted(ids))return;
        }
        // apply() writes the cleared preferences to disk asynchronously.
        sp.edit().clear().apply();
        if(clearMmkv)mmkv.clear();
    }

    /**
     * Returns true when no element is 0, including for an empty array. insert leaves the ids of
     * rows it never reached at 0 when an exception stops the loop, so such a batch counts as not
     * fully inserted.
     */
    private boolean allInserted(long[] ids)
    {
        for (long id : ids)
        {
            if(id == 0)return false;
        }
        return true;
    }


    /**
     * Moves the given preferences into the table as rows with enterprise = 1 and replaces
     * enterpriseData with only the imported entries. Unlike importDataFromSp, it keeps any
     * non-null value, including empty text, and touches neither simpleData nor MMKV.
     */
    public void importDataFromSpEnterprise(SharedPreferences sp)
    {
        Map<String,?> spxxEnterpriseData = sp.getAll();
        List<ContentValues> items = new ArrayList<ContentValues>();
        enterpriseData = new HashMap<>();
        for(String key : spxxEnterpriseData.keySet())
        {
            Object dataObject = spxxEnterpriseData.get(key);
            if(dataObject != null)
            {
                enterpriseData.put(key,dataObject.toString());
                ContentValues content = new ContentValues();
                content.put("key",key);
                content.put("value",dataObject.toString());
                // This flag is what queryForHashMap uses to route a row into enterpriseData on the
                // next reload.
                content.put("enterprise",1);
                items.add(content);
                Log.i("xyzoldData","enterprise data key is: "+key+"***"+dataObject.toString());
            }
        }
        if(items.size() > 0)
        {
            long[] ids = insert("login_simple_data",items);
            Log.i("AppLoginDBHelper","import success data size is "+ids.length);
            if(!allInserted(ids))return;
        }
        // Reached when there were no entries or when every row received a non-zero id.
        sp.edit().clear().apply();
    }

    /**
     * Inserts all rows in one transaction and returns ids in the same order as contents. Returns
     * null for a null list. On an exception the transaction ends without being marked successful,
     * so the writes roll back, but the array is still returned.
     */
    public long[] insert(String tableName,List<ContentValues> contents)
    {
        if(contents == null)
        {
            Log.w("AppLoginDBHelper","contents is null,return");
            return null;
        }
        final long id[] = new long[contents.size()];
        SQLiteDatabase db = null;
        try
        {
            db = getWritableDatabase();
            db.beginTransaction();
            int i = 0;
            for (ContentValues content : contents)
            {
                // The key column is UNIQUE, so with CONFLICT_IGNORE an existing key keeps its row
                // instead of aborting the batch.
                id[i] = db.insertWithOnConflict(tableName, null, content,
                        SQLiteDatabase.CONFLICT_IGNORE);
                i++;
            }
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            Log.w("AppLoginDBHelper","insert message encounter exception,in Exception branch:"+e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            if(db != null)
                db.endTransaction();
        }

        return id;
    }

    /**
     * Expects a query whose first column is a count. Returns true only when the first row holds a
     * value greater than 0; an empty result or any error gives false.
     */
    public boolean isExistsBySQL(String sql,String [] strings)
    {
        boolean isExists = false;
        Cursor cursor = null;
        try
        {
            cursor = getReadableDatabase().rawQuery(sql, strings);
            if(cursor.moveToFirst())
            {
                isExists = cursor.getInt(0) > 0;
                cursor.close();
            }
            else
            {
                cursor.close();
                return false;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            // Closes the cursor when an exception skipped the explicit close in the try block.
            if(cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }
        return isExists;
    }

    public void logAllData()
    {
        // Logs nothing unless both caches are loaded; when they are, every entry of both maps is
        // written at debug level.
        if(simpleData == null || enterpriseData == null)return;
        try
        {
            for (String tempKey : simpleData.keySet())
            {
                Log.d("xyzAlldata","simple key is "+tempKey+"\n"+"value is "+simpleData.get(tempKey));
            }
            for (String tempKey : enterpriseData.keySet())
            {
                Log.d("xyzAlldata","simple key is "+tempKey+"\n"+"value is "+enterpriseData.get(tempKey));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        StringBuilder sql_sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        // Because key is UNIQUE, each key has at most one row. enterprise defaults to 0, so rows
        // inserted without the flag load as simple data.
        sql_sb.append("login_simple_data").append(" (").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("key").append(" TEXT UNIQUE DEFAULT '' ,").append("enterprise").append(" INTEGER DEFAULT 0 ,")
                .append("value").append(" TEXT DEFAULT '' ").append(");");
        db.execSQL(sql_sb.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Only logs; a table created under an earlier version is kept unchanged.
        Log.i("AppLoginDBHelper","version is " +oldVersion+ "  "+newVersion);
    }

    /**
     * enterprise == 1 targets the enterprise cache and any other value targets the simple cache. A
     * cache is updated only if loaded; otherwise the next query picks up the row. The enterprise
     * column is written too, so a key can switch maps on the next reload.
     */
    public void put(String key,String value,int enterprise)
    {
       if(enterprise == 1)
       {
           if(enterpriseData != null)
                enterpriseData.put(key,value);
       }
       else
       {
           if(simpleData != null)
                simpleData.put(key,value);
       }
        StringBuilder sql_sb = new StringBuilder("SELECT COUNT(*) FROM ");
        sql_sb.append("login_simple_data").append(" WHERE ").append("key").append(" =?");
        ContentValues content = new ContentValues();
        content.put("key",key);
        content.put("value",value);
        content.put("enterprise",enterprise);
        // An existing key is updated in place; otherwise a new row is inserted.
        if(isExistsBySQL(sql_sb.toString(), new String[]{key}))
        {
            update("login_simple_data", content, "key=?", new String[]{key});
        }
        else
        {
            insert("login_simple_data", content);
        }
    }

    /**
     * The content leaves out enterprise, so an update keeps the row's current flag and a new row
     * gets the default 0. Returns the shared instance so calls can be chained.
     */
    public AppLoginDBHelper putBoolean(String key , boolean value)
    {
        if(simpleData != null)
        simpleData.put(key,String.valueOf(value));

        StringBuilder sql_sb = new StringBuilder("SELECT COUNT(*) FROM ");
        sql_sb.append("login_simple_data").append(" WHERE ").append("key").append(" =?");
        ContentValues content = new ContentValues();
        content.put("key",key);
        content.put("value",String.valueOf(value));
        if(isExistsBySQL(sql_sb.toString(), new String[]{key}))
        {
            update("login_simple_data", content, "key=?", new String[]{key});
        }
        else
        {
            insert("login_simple_data", content);
        }
        return instance;
    }

    public AppLoginDBHelper putFloat(String key , float value)
    {
        if(simpleData != null)
            simpleData.put(key,String.valueOf(value));

        StringBuilder sql_sb = new StringBuilder("SELECT COUNT(*) FROM ");
        sql_sb.append("login_simple_data").append(" WHERE ").append("key").append(" =?");
        ContentValues content = new ContentValues();
        content.put("key",key);
        // The Float is stored in the TEXT value column, which SQLite's text affinity turns into
        // text, for example 1.5 becomes "1.5".
        content.put("value",value);

        if(isExistsBySQL(sql_sb.toString(), new String[]{key}))
        {
            update("login_simple_data", content, "key=?", new String[]{key});
        }
        else
        {
            insert("login_simple_data", content);
        }
        return instance;
    }

    public AppLoginDBHelper putInt(String key , int value)
    {
        if(simpleData != null)
            simpleData.put(key,String.valueOf(value));

        StringBuilder sql_sb = new StringBuilder("SELECT COUNT(*) FROM ");
        sql_sb.append("login_simple_data").append(" WHERE ").append("key").append(" =?");
        ContentValues content = new ContentValues();
        content.put("key",key);
        // The int goes into the TEXT column the same way, for example 7 is stored as "7", matching
        // the cached String.valueOf(7).
        content.put("value",value);
        if(isExistsBySQL(sql_sb.toString(), new String[]{key}))
        {
            update("login_simple_data", content, "key=?", new String[]{key});
        }
        else
        {
            insert("login_simple_data", content);
        }
        return instance;
    }

    public AppLoginDBHelper putLong(String key , long value)
    {
        if(simpleData != null)
            simpleData.put(key,String.valueOf(value));

        StringBuilder sql_sb = new StringBuilder("SELECT COUNT(*) FROM ");
        sql_sb.append("login_simple_data").append(" WHERE ").append("key").append(" =?");
        ContentValues content = new ContentValues();
        content.put("key",key);
        // The long is stored as its decimal text, which getLong parses back.
        content.put("value",value);

        if(isExistsBySQL(sql_sb.toString(), new String[]{key}))
        {
            update("login_simple_data", content, "key=?", new String[]{key});
        }
        else
        {
            insert("login_simple_data", content);
        }
        return instance;
    }

    public AppLoginDBHelper putString(String key , String value)
    {
        if(simpleData != null)
            simpleData.put(key,value);

        StringBuilder sql_sb = new StringBuilder("SELECT COUNT(*) FROM ");
        sql_sb.append("login_simple_data").append(" WHERE ").append("key").append(" =?");
        ContentValues content = new ContentValues();
        content.put("key",key);
        content.put("value",value);

        // Holds the rows-updated count from update, or the new row id or -1 from insert; it is
        // only logged.
        long result = 0;
        if(isExistsBySQL(sql_sb.toString(), new String[]{key}))
        {
            result = update("login_simple_data", content, "key=?", new String[]{key});
        }
        else
        {
            result = insert("login_simple_data", content);
        }
        Log.i("AppLoginDBHelper", "putString " + key + " result is " + result);
        return instance;
    }
    public void queryForHashMap(String sql,String[] args)
    {
        // Both caches are replaced with empty maps before reading, so a failed query leaves them
        // empty rather than null.
        simpleData = new HashMap<String, String>();
        enterpriseData = new HashMap<>();
        Cursor cursor = null;
        try
        {
            cursor = getReadableDatabase().rawQuery(sql, args);
            while (cursor.moveToNext())
            {
                // The result must contain enterprise, key and value columns. A flag of 1 routes
                // the row to enterpriseData, and any other value routes it to simpleData.
                if(cursor.getInt(cursor.getColumnIndex("enterprise")) == 1)
                {
                    enterpriseData.put(cursor.getString(cursor.getColumnIndex("key")),cursor.getString(cursor.getColumnIndex("value")));
                }
                else
                {
                    simpleData.put(cursor.getString(cursor.getColumnIndex("key")),cursor.getString(cursor.getColumnIndex("value")));
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(cursor != null && !cursor.isClosed())cursor.close();
        }
    }

    /**
     * Maps only the first row and passes the total row count to the mapper. Returns null when
     * there are no rows or the query fails.
     */
    public <T> T queryForObject(DataBaseHelper.RowMapper<T> rowMapper,String sql,String[] strings)
    {
        T t = null;
        com.tencent.wcdb.Cursor cursor = null;
        try
        {
            cursor = getReadableDatabase().rawQuery(sql, strings);
            if (cursor.moveToFirst())
            {
                t =  rowMapper.mapRow(cursor, cursor.getCount());
            }
            cursor.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }
        return t;
    }

    /**
     * Returns the number of rows changed, or -1 when an exception is caught.
     */
    public int update(String tableName,ContentValues values,String where,String[] whereArgs)
    {
        try
        {
            SQLiteDatabase db = getWritableDatabase();
            return db.update(tableName,values,where,whereArgs);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns the new row id, or -1 for null content or on an exception. With CONFLICT_IGNORE, a
     * duplicate key leaves the existing row unchanged.
     */
    public long insert(String tableName,ContentValues content)
    {
        if(content == null)
        {
            Log.w("AppLoginDBHelper","content is null");
            return -1;
        }
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            return db.insertWithOnConflict(tableName,null,content,
                    SQLiteDatabase.CONFLICT_IGNORE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }
    }

    public void apply()
    {

    }

    public void commit()
    {

    }
}
