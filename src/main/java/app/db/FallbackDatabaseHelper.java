/*
 * Opens and caches a single encrypted database and upgrades it to a fixed version, falling back to
 * read-only when a writable open fails. getReadableDatabase first tries getWritableDatabase and
 * only opens read-only after a SQLiteException. getWritableDatabase runs onCreate or the
 * subclass's onUpgrade inside a transaction, remembers the pre-upgrade version in olderVersion and
 * swaps the new handle into database. The opening flag, checked under the object lock, rejects a
 * recursive open and a close() made during initialization.
 */
package app.db;

import ak.im.utils.FileUtil;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;

import android.content.Context;

import com.tencent.wcdb.database.SQLiteCantOpenDatabaseException;
import com.tencent.wcdb.database.SQLiteCipherSpec;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteException;

import java.io.File;

import ak.im.doc.Md5Utils;

/**
 * 操作数据库类的基类
 *这个基类提供了数据库的开启，关闭等操作，子类需要重写onUpgrade方法以实现自
 *己需要的数据库操作
 */
public abstract class FallbackDatabaseHelper extends EncryptedDatabaseHelper{

	
	private static final String TAG = "a";
	private final Context context;
    private String dbName;
	private final SQLiteDatabase.CursorFactory cursorFactory;
	/**
	 * The cached handle shared by both getters and close; it is replaced only after a successful
	 * open.
	 */
	private SQLiteDatabase database = null;
	private boolean opening = false;
	/**
	 * Used only by the read-only path; the writable path opens without a cipher spec.
	 */
	private SQLiteCipherSpec cipherSpec = new SQLiteCipherSpec().setPageSize(1024).setSQLCipherVersion(3);
	private final int version;
	protected String dbPath;
	/**
	 * Records the version read from disk before any upgrade, so a caller can tell which migration
	 * ran; it is 0 for a newly created file.
	 */
	private volatile int olderVersion;
	public FallbackDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version) {
		// The MD5 of the name becomes the helper's key, but both getters open the file with
		// derivePasswordBytes(name) instead.
		super(context, name, Md5Utils.MD5Encode(name));
		this.context = context;
		this.dbName = name;
		this.cursorFactory = cursorFactory;
		this.version = version;
	}
	private void ensureParentDirectory(String dbPath) {
		File parent = new File(dbPath).getParentFile();
		if (!parent.exists()) {
			// Tries mkdirs up to three times and stops at the first success. The method returns
			// normally even if all three attempts fail.
			for (int i = 0; i < 3; i++) {
				if (parent.mkdirs()) {
					Log.e(TAG, "create db parent folder success.");
					break;
				} else {
					Log.e(TAG, "create db parent folder failed.");
                }
            }
        }
    }
	@Override
	public synchronized void close() {
		if (opening) {
			throw new IllegalStateException("Closed during initialization");
		}
		if (database != null && database.isOpen()) {
			database.close();
			database = null;
		}
	}
	public int getOlderVersion(){
		return olderVersion;
	}
    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
		if (database != null && database.isOpen()) {
			return database; // The database is already open for business
		}
		if (opening) {
			throw new IllegalStateException("getReadableDatabase called recursively");
		}

		try {
			// Any SQLiteException from the writable attempt is swallowed here unless dbName is
			// null. If the name is empty, getWritableDatabase returns null without throwing, and
			// that null is returned to the caller.
			return getWritableDatabase();// 这里是尝试获取可写的
		} catch (SQLiteException e) {
			if (dbName == null) // 无法创建只读数据库
				throw e;
			Log.e(TAG, "Couldn't open " + dbName + " for writing (will try read-only):", e);
		}

		SQLiteDatabase db = null;
		try {
			opening = true;
			String path = getEncryptedDatabasePath(context, dbName).getPath();
			db = SQLiteDatabase.openDatabase(path, derivePasswordBytes(dbName), cipherSpec, cursorFactory, 0, null);
			// A read-only handle cannot migrate, so a version mismatch aborts with an exception,
			// and the finally block closes the handle.
			if (db.getVersion() != version) {
				throw new SQLiteException(
						"Can't upgrade read-only database from version " + db.getVersion() + " to " + version + ": " + path);
			}

			onOpen(db);
			Log.w(TAG, "Opened " + dbName + " in read-only mode");
			database = db;
			Log.i(TAG,"get new readable db: "+ database);
			return database;
		} finally {
			opening = false;
			// Closes the handle on every exit where it was not stored in database, so a failed
			// read-only open never leaks.
			if (db != null && db != database)
				db.close();
		}
	}

	@Override
	public abstract void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion);

	@Override
    public synchronized SQLiteDatabase getWritableDatabase() {
		// A cached read-only handle is not reused; the method falls through and opens a writable
		// one.
		if (database != null && database.isOpen() && !database.isReadOnly()) {
			return database; // 数据库已经打开
		} else{
			Log.i(TAG,"get old writable db failed.");
		}

		if (opening)
			throw new IllegalStateException("getWritableDatabase called recursively");

		boolean success = false;
		SQLiteDatabase db = null;
		File path = null;
		try {
			opening = true;
			if (StringUtils2.empty(dbName)) {
				Log.w(TAG, "database path,mName is null");
				// Returns null with opening reset by finally; success stays false, so the cached
				// handle is left as it is.
				return null;
			} else {
				Log.i(TAG, "database path,mName is not null,name is:" + dbName);
				path = getEncryptedDatabasePath(context, dbName);
				Log.i(TAG, "database path:" + path);
				setWriteAheadLoggingEnabled(false);
				db = SQLiteDatabase.openOrCreateDatabase(path, derivePasswordBytes(dbName), cursorFactory, null);
			}
			int version = db.getVersion();
			Log.i(TAG,"check old db version:"+version);
			olderVersion = version;
			// Version 0 means a new file and gets onCreate. Any other mismatch, for example 3 on
			// disk against version 5, calls onUpgrade(db, 3, 5). setVersion runs only if that call
			// did not throw, and it commits in the same transaction.
			if (version != this.version) {
				db.beginTransaction();
				try {
					if (version == 0) {
						onCreate(db);
					} else {
						onUpgrade(db, version, this.version);
					}
					db.setVersion(this.version);
					Log.d(TAG, "database upgrade success.");
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
                }
            }
			success = true;
			Log.i(TAG, "get new writable db(success): " + db+",ver:"+version);
			return db;
		} catch (SQLiteCantOpenDatabaseException e) {
			e.printStackTrace();
			String sdcardPath = FileUtil.getSDCardRootDirectory();
			boolean needCreateDirectory = false;
			File f = new File(sdcardPath);
			Log.w(TAG,"f.getTotalSpace():"+f.getTotalSpace()+",f.getUsableSpace():"+f.getUsableSpace());
			// When less than 1 MiB (1,048,576 bytes) is usable on the SD card root, the failure is
			// only logged and no directory is created.
			if (f.getUsableSpace() < 1024 * 1024){
				Log.w(TAG, "sdcardPath == null || f== null || (f.getTotalSpace()-f.getUsableSpace() < 1024*1024)");
			}
			else{
				Log.w(TAG, "create db encounter excp,"+e.getMessage());
				StackTraceElement[] stes = e.getStackTrace();
				int i=0;
				// 只有异常出自数据库打开时才需要创建数据库的父目录
				for(StackTraceElement ste:stes){
					Log.w(TAG,"stact error info:"+"ste[" + i++ + "]:" + ste.toString());
					// Creates the parent directory only when the stack trace shows the failure
					// came from SQLiteDatabase.open; path is already set at that point.
					if(ste.toString().contains("SQLiteDatabase.open")){
						needCreateDirectory = true;
						break;
					}
				}
				if (needCreateDirectory) {
					Log.w(TAG, "encouter excp ,and need create db parent directory.");
					ensureParentDirectory(path.getPath());
				} else {
					Log.w(TAG, "encouter excp ,but need not create db parent directory.");
                }
            }
		} catch (Exception e) {
			Log.w(TAG, "encounter excp in getWriteableDatabase by create or open.");
			e.printStackTrace();
		} finally {
			opening = false;
			// On success the previously cached handle is closed before the new one takes its
			// place, so at most one handle stays cached.
			if (success) {
				if (database != null) {
					try {
						Log.d(TAG, "we close database in getWritebleDatabase");
						database.close();
					} catch (Exception e) {
						Log.e(TAG, "encounter excp in getWriteableDatabase by close db.");
                    }
                }
				database = db;
			} else {
				if (db != null) {
					Log.w(TAG,"create database failed,db.close");
					db.close();
				}
            }
		}
		Log.i(TAG, "get new writable db: " + db);
		// Every caught exception ends here, so a failed open always throws even after the parent
		// directory was created; a later call can then succeed.
		throw new SQLiteException("Couldn't open " + dbName + " for writing");
	}
}
