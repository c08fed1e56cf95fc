/*
 * Configures a WCDB open helper for an encrypted database. The password is derived from the
 * database name and the APK signature, so the same name gives the same password only while the
 * signing key stays the same. The static path helpers name the file by hashing the user's JID.
 * onCreate is empty and onUpgrade only logs, so schema work is left to subclasses.
 */
package app.db;

import ak.im.utils.AkeyChatUtils;
import ak.im.utils.StringUtils2;

import android.content.Context;
import android.util.Log;

import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

import java.io.File;

import ak.im.doc.Md5Utils;

/**
 * 设置数据库加密，数据库密码由数据库名和APK签名派生。
 */

public class EncryptedDatabaseHelper extends SQLiteOpenHelper{

	private Context context;
	private String key;
	private String userName;
	public EncryptedDatabaseHelper(Context context, String name, String pwd) {
		// Passes pwd's bytes as the key and 105 as the schema version. The file-name argument
		// concatenates a byte array with a string, which relies on Java's string conversion of the
		// array object.
		super(context, derivePasswordBytes(name)+"-encrypted.db", pwd.getBytes(), null, null, 105, null);
		this.userName = name;
		this.context = context;
		this.key = pwd;
	}

	protected static String derivePassword(String name) {
		// The name is hashed first, then the APK signature is appended, and the result is hashed
		// again, so both inputs affect the final value.
		return Md5Utils.MD5Encode(Md5Utils.MD5Encode(name) + AkeyChatUtils.getAPKSignature());
	}

	protected static byte[] derivePasswordBytes(String name) {
		return derivePassword(name).getBytes();
    }

	public static File getEncryptedDatabasePath(Context context,String name) {
		// Resolves the name through the context's getDatabasePath, so a DataBaseContext would
		// place the file in the files directory.
		return context.getDatabasePath(getEncryptedDatabasePathStr(name));
    }
    public static String getEncryptedDatabasePathStr(String name) {
        // The file name is the MD5 hash of the JID that StringUtils2 derives from name, followed
        // by "-R.db".
        return Md5Utils.MD5Hash(StringUtils2.getJidByName(name)) + "-R.db";
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs the two versions and changes no schema.
        Log.i("EncryptedDBHelper", String.format("Upgrading database from version %d to version %d.", oldVersion, newVersion));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }


}
