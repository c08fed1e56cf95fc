/*
 * Logs the user out and shuts the app down on a background thread. It disconnects XMPP and push,
 * prepares the application for exit, waits briefly for other activities to close and then finishes
 * the calling activity. When the core service is running, cleanup is delegated to it through a
 * stop-service call carrying the flags. Otherwise this thread deletes data, clears credentials and
 * settings, and may relaunch the app and kill the process itself. The constructors choose which of
 * those flags are set.
 */
package app.handler;

import ak.application.AKApplication;
import app.db.EncryptedDatabaseHelper;
import ak.im.module.Server;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.BadgeManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;
import ak.im.utils.TimeUtils;

import app.res.AppContextHolder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.CookieManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class SecurityExitThread extends Thread {
    private final Activity activity;
    private final int exitCode;
    private boolean clearName;
    /**
     * Defaults: the password is cleared and the process killed; the name, data and restart are
     * left unless a constructor or setNeedRestart sets them.
     */
    private boolean clearPassword = true;
    private boolean killProcess = true;
    private boolean clearData = false;
    private boolean restart = false;
    private String tag = "SecurityExitThread";

    /**
     * The first three constructors keep the password and kill defaults. The last two set them
     * explicitly but leave restart false unless setNeedRestart is called.
     */
    public SecurityExitThread(Activity a, int exitCode) {
        activity = a;
        this.exitCode = exitCode;
        clearName = false;
    }

    public SecurityExitThread(Activity a, int exitCode, boolean clearData) {
        this.activity = a;
        this.exitCode = exitCode;
        this.clearName = false;
        this.clearData = clearData;
    }

    public SecurityExitThread(Activity a, int exitCode, boolean clearData,
                              boolean needRestart) {
        this.activity = a;
        this.exitCode = exitCode;
        this.clearName = false;
        this.clearData = clearData;
        this.restart = needRestart;
    }

    public SecurityExitThread(Activity a, int exitCode, boolean clearName,
                              boolean clearPwd, boolean killProcess) {
        this.activity = a;
        this.exitCode = exitCode;
        this.clearName = clearName;
        this.clearPassword = clearPwd;
        this.killProcess = killProcess;
    }

    public SecurityExitThread(Activity a, int exitCode, boolean clearName,
                              boolean clearPwd, boolean killProcess, boolean clearData) {
        this.activity = a;
        this.exitCode = exitCode;
        this.clearName = clearName;
        this.clearPassword = clearPwd;
        this.killProcess = killProcess;
        this.clearData = clearData;
    }

    @Override
    public void run() {
        Server server = AppConfigManager.getInstance().getServer();
        String scanFlag = "";
        if (server != null)
            scanFlag = "" + server.isScan();
        else
            scanFlag = "server is null";
        Log.i(tag, "start Security-Exit-Thread " + scanFlag);
        // Without an activity there is no application to shut down cleanly, so the process is
        // killed at once and all cleanup is skipped.
        if (activity == null) {
            android.os.Process.killProcess(android.os.Process.myPid());
            return;
        }
        ((AKApplication) activity.getApplication()).disconnectXmppRelatedAndMiPush();
        ((AKApplication) activity.getApplication()).doPreparedWorkBeforeExit(1, activity);
        // The stored password is cleared before the wait, so it is gone even if the process dies
        // during shutdown; it is cleared again later only on the inline path.
        if (clearPassword) {
            AppConfigManager.getInstance().setPassword(null);
            AppConfigManager.getInstance().setEncryptedPassword(null);
        }
        // Polls once per second: check, sleep, count. The fifth sleep reaches waitTimeout and ends
        // the loop, so the wait lasts about five seconds at most. An interrupt ends it early.
        int waitTimeout = 5;
        int timerCount = 0;
        boolean destoryed = false;
        Log.i(tag, "start time is " + TimeUtils.getCurDateLong());
        while (true) {
            destoryed = ((AKApplication) activity.getApplication())
                    .isActivitiesDestroyedExceptForActivity(activity);
            if (destoryed) {
                break;
            }
            try {
                Thread.sleep(1000);
                timerCount += 1;
            } catch (InterruptedException ex) {
                Log.i(tag, "waiting ActivitysDestroyed InterruptedException");
                break;
            }
            if (timerCount >= waitTimeout) {
                break;
            }

        }
        Log.i(tag, "end time is " + TimeUtils.getCurDateLong());
        // Not finishing in time is only logged; shutdown continues either way.
        if (!destoryed) {
            Log.w(tag, "not all activities destroyed!");
        } else {
            Log.i(tag, "all activities destroyed!");
            try {
                // Logs the activities that are still referenced, for diagnosis only.
                List<WeakReference<Activity>> list = AKApplication.getActivityList();
                Log.i(tag, "list:" + list);
                Log.i(tag, "list:" + list.size());
                for (int i = 0; i < list.size(); i++) {
                    WeakReference<Activity> w = list.get(i);
                    if (w.get() != null) {
                        Log.i(tag, "list:" + i + ",local name:" + w.get().getLocalClassName());
                    }
                }
            } catch (Exception e1) {
                Log.i(tag, "excp:" + e1.getMessage());
            }
        }
        // A further one-second pause before the calling activity is finished.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // When restarting, the calling activity is left open.
        if (!restart)
            activity.finish();
        AKApplication.setAppHadLogin(false);
        String msg = "sendStopService: mNeedClearName=" + clearName
                + " mNeedClearPwd=" + clearPassword + " mNeedKillProc="
                + killProcess + " mNeedClearData=" + clearData;
        Log.d(tag, msg);

        // With the core service running, this thread passes all five flags to it and does nothing
        // more; the branch below runs only when no service is running.
        if (AKApplication.isCoreServiceRunning()) {
            Log.i(tag, "here");
            AppContextHolder.sendStopService(clearName, clearPassword, killProcess,
                    clearData, restart);
        } else {
            Log.i(tag, "here1");
            Context context = AppContextHolder.get();
            // Deletes the user root and the sandbox. If a username is stored, it also deletes that
            // user's encrypted database and the download folder, then logs path checks to confirm
            // the deletion.
            if (clearData) {
                String userFilesRootPath = FileUtil.getUserRootPath();
                Log.i(tag, "delete file path:" + userFilesRootPath);
                FileUtil.deleteFile(userFilesRootPath);
                FileUtil.deleteFile(FileUtil.getSandBoxPath());
                String username = AppConfigManager.getInstance()
                        .getUsername();
                if (!TextUtils.isEmpty(username))
                    try {
                        File f = EncryptedDatabaseHelper.getEncryptedDatabasePath(context, username);
                        FileUtil.deleteFile(f);//delete files to free spce.
                        String downloadDirPath = FileUtil.getDownloadPath(context);
                        FileUtil.deleteFile(downloadDirPath);
                        boolean ret = FileUtil.checkPathValid(userFilesRootPath);
                        Log.w(tag, "after delete folder,ret:" + ret);
                        ret = FileUtil.checkPathValid(f.getAbsolutePath());
                        Log.w(tag, "after delete db-file:"+f.getAbsolutePath()+",ret:" + ret);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
            }

            // Clearing the name also clears the stored country data.
            if (clearName) {
                AppConfigManager.getInstance().setUsername(null);
                AppConfigManager.getInstance().setCountryDate(null, null, null);
            }
            // Clearing the password also cancels the connectivity job and removes all WebView
            // cookies.
            if (clearPassword) {
                AppConfigManager.getInstance().setPassword(null);
                AppConfigManager.getInstance().setEncryptedPassword(null);
                AkeyChatUtils.cancelConnectivityJobScheduler();
                //去掉cookies 内容
                CookieManager cm = CookieManager.getInstance();
                cm.removeAllCookie();
            }
            //收集日志相关配置
            AppConfigManager.getInstance().saveCollect_log(null);
            AppConfigManager.getInstance().saveReSendCollectLogNotice(null);
            AppConfigManager.getInstance().saveLoginConfig();

            // Relaunches through the package's launch intent with CLEAR_TOP; if the package has no
            // launch intent, only an error is logged.
            if (restart) {
                Log.d("ExitRestart", "restart");
                Intent i = context.getPackageManager()
                        .getLaunchIntentForPackage(context.getPackageName());
                if (i != null) {
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(i);
                } else {
                    Log.e(tag, "restart failed");
                }
            }
            // The badge is cleared before the kill. When restart is also set, the relaunch has
            // already been started before the process is killed.
            if (killProcess) {
                BadgeManager.getSingleton().clearBadge(context);

                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }

    /**
     * Must be called before the thread runs: run() reads restart when deciding whether to finish
     * the activity and again when deciding whether to relaunch.
     */
    public void setNeedRestart(boolean restart) {
        this.restart = restart;
    }
}
