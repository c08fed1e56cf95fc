/*
 * Wraps a Context so that any database opened through it resolves its file directly under the
 * application's files directory instead of the default database directory. The directory is
 * created first if it is missing.
 */
package app.db;

import ak.application.AKApplication;
import ak.im.utils.Log;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;

class DataBaseContext extends ContextWrapper{

    public DataBaseContext(Context context) {
        super(context);
    }

    /**
     * 重写这个方法，将创建的数据库放在应用的files目录下:
     * files/dbName
     */
    @Override
    public File getDatabasePath(String name) {
        // The path is built from the global AKApplication.appContext, not from the wrapped
        // context, and the name is used unchanged as the file name.
        String dbPath = AKApplication.appContext.getFilesDir().getAbsolutePath() + File.separator + name;
        File filePath = new File(AKApplication.appContext.getFilesDir().getAbsolutePath());
        if (!filePath.exists()) {
            // The mkdirs result is not checked; the returned File may point into a directory that
            // still does not exist.
            filePath.mkdirs();
        }
        File f = new File(dbPath);
        Log.i("ExternalKVDBHelper", "dbPath:" + dbPath);

        return f;
    }
}
