/*
 * Records each uncaught exception: it logs it, stores the crash time in private shared preferences
 * under crashTimeKey, then hands the exception to the default handler that existed when this
 * object was built, or, if there was none, finishes all activities and kills the process.
 */
package ak.im.utils;

import ak.application.AKApplication;

import android.content.Context;
import android.content.SharedPreferences;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static String crashInfoPrefsName = "asim_crash_info";
    public static String crashTimeKey = "crash_time";

    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    /**
     * 构造函数。
     *
     * @param ctx 用于保存崩溃时间的上下文
     */
    public CrashHandler(Context ctx) {
        context = ctx;
        // Captured once at construction; a default handler installed later is not seen.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    private void logCrash(Throwable ex) {
        AkeyChatUtils.logException(ex);
    }

    /**
     * 这个是最关键的函数，当程序中有未被捕获的异常，系统将会自动调用#uncaughtException方法
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("CrashHandler", "thread name:" + thread.getName() +
                ",uncaughtException:" + ex);
        logCrash(ex);
        SharedPreferences crashInfo = context.getSharedPreferences(crashInfoPrefsName, Context.MODE_PRIVATE);
        // commit writes synchronously, so the time is stored before the exception is handed on or
        // the process is killed.
        crashInfo.edit().putLong(crashTimeKey, DateUtils.getRightTime()).commit();
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            AKApplication.finishAllActivity();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
