/*
 * Signs the user out after the server ends the session. onResume reads the reason, description,
 * remark and need_restart extras, clears the stored password, disconnects XMPP and maps the reason
 * to an exit type. Depending on the reason, it either shows a dialog whose confirm button starts
 * an ExitThread or starts one directly. ExitThread unregisters push, adjusts stored accounts by
 * exit type, asks the application to prepare for exit, waits up to about five seconds for other
 * activities to be destroyed, and then requests that services stop, optionally with a restart.
 * onDestroy kills the process itself if the core service is no longer running.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import ak.im.module.AccountInfo;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;
import ak.push.AKPushManager;
import ak.view.AKeyDialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.res.AppContextHolder;
import app.res.StringIds;
import app.res.StyleResources;

import com.asim.protobuf.Akeychat;

/**
 * 用户异地登录activity
 */

public class UserConflictActivity extends ActivitySupport {
    /**
     * These exit codes are passed to doPreparedWorkBeforeExit, and some of them also select what
     * ExitThread does to the stored accounts.
     */
    private static final int EXIT_TYPE_TRUST_DEV = 3;

    private static final int EXIT_TYPE_DOWNLOAD_FAIL = 16;
    private static final int EXIT_TYPE_DOWNLOAD_LIMIT = 17;
    private static final int EXIT_TYPE_PASSWORD_WRONG = 18;
    private static final int EXIT_TYPE_WRONG_DEVICECODE = 19;

    private AKeyDialog conflictDialog;
    private String description = null;
    private ExitThread exitThread;
    private boolean needRestart = false;

    /**
     * Runs off the main thread because it sleeps for several seconds while waiting for activities
     * to close.
     */
    private class ExitThread extends Thread {
        private int exitType;
        private boolean showDialog;
        private boolean restartApp;

        ExitThread(int t, boolean showDialog, boolean restartApp) {
            exitType = t;
            this.showDialog = showDialog;
            this.restartApp = restartApp;
        }

        @Override
        public void run() {
            Log.d("UserConflictActivity", "ExitThread " + exitType);
            AKPushManager.Companion.getInstance().unregisterPush();

            AppConfigManager cfgManager = AppConfigManager.getInstance();
            // The download-limit exit wipes user info and the phone/login key and deletes the
            // first stored account. The password and device-code exits keep that account but blank
            // its password.
            if (EXIT_TYPE_DOWNLOAD_LIMIT == exitType) {
                cfgManager.resetUserInfoForExist();
                cfgManager.clearPhoneAndLoginKey();
                if (cfgManager.getAccountInfos().size() > 0) {
                    cfgManager.deleteAccount(cfgManager.getAccountInfos().get(0));
                }
            } else if (EXIT_TYPE_PASSWORD_WRONG == exitType || EXIT_TYPE_WRONG_DEVICECODE == exitType) {
                if (cfgManager.getAccountInfos().size() > 0) {
                    AccountInfo accountInfo = cfgManager.getAccountInfos().get(0);
                    accountInfo.setPwd("");
                    cfgManager.addAccount(accountInfo, true);
                }
            }

            // With showDialog true the application is always prepared with type 3. For example,
            // onConfirmRestart passes 18, so the password is blanked above but
            // doPreparedWorkBeforeExit receives 3.
            int finalExitType = showDialog ? EXIT_TYPE_TRUST_DEV : exitType;
            ((AKApplication) getApplication()).doPreparedWorkBeforeExit(finalExitType, null);

            boolean bDestroyed = false;
            // Polls at most five times, one second apart, and stops early once the other
            // activities are gone or the thread is interrupted.
            int nSeconds = 5;
            while (nSeconds > 0) {
                bDestroyed = ((AKApplication) getApplication()).isActivitiesDestroyedExceptUserConflictActivity();
                if (bDestroyed) {
                    break;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Log.i("UserConflictActivity", "waiting ActivitysDestroyed InterruptedException");
                    break;
                }
                nSeconds--;
            }

            try {
                // One more second after the poll, whatever its outcome, before services are
                // stopped.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (bDestroyed == false) {
                Log.e("UserConflictActivity", "not all activities destroyed!");
            } else {
                Log.i("UserConflictActivity", "all activities destroyed!");
            }
            // restartApp decides whether the application is relaunched after the stop.
            AppContextHolder.sendStopService(false, true, true, false, restartApp);
        }
    }

    private void onConfirmExit(View view) {
        // Cancel-type reasons always exit with a restart requested.
        new ExitThread(EXIT_TYPE_TRUST_DEV, true, true).start();
        conflictDialog.dismiss();
    }

    private void onConfirmRestart(View view) {
        // The restart flag comes from the intent. The dialog is not dismissed here.
        new ExitThread(EXIT_TYPE_PASSWORD_WRONG, true, needRestart).start();
    }

    private void onConfirmThreadExit(View view) {
        // Starts the thread prepared in onResume. A Thread can be started only once.
        exitThread.start();
        conflictDialog.dismiss();
    }

    @Override
    public void finish() {
        super.finish();
        // Removes the exit animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent theme leaves only the dialog visible over whatever lies beneath.
        setTheme(StyleResources.Transparent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("UserConflictActivity", "conflictActivity ondestroy");
        if (conflictDialog != null) {
            conflictDialog = null;
        }
        // Kills its own process when no core service remains to do it.
        if (AKApplication.isCoreServiceRunning() == false) {
            Log.i("UserConflictActivity", "i'll kill my self:" + android.os.Process.myPid());
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            Log.i("UserConflictActivity", "core service is running, it will be responsible for process killing");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        description = intent.getStringExtra("description");
        // Once a dialog or thread exists, a later resume only refreshes description, so the
        // disconnect and exit setup run once.
        if (this.conflictDialog != null || this.exitThread != null)
            return;
        AppConfigManager.getInstance().clearPwdInSharedPref();
        if (XMPPConnectionManager.Companion.getInstance().isEffective()) {
            XMPPConnectionManager.Companion.getInstance().disconnect("UserConflictActivity");
        }
        String reason = intent.getStringExtra("reason");
        int type;
        needRestart = intent.getBooleanExtra("need_restart", false);

        // Cancel reasons show the remark, when present, under a title taken from the description.
        if (Akeychat.SessionEndReason.APPCANCEL.name().equals(reason) || Akeychat.SessionEndReason.OSSCANCEL.name().equals(reason)) {
            conflictDialog = new AKeyDialog(this);
            if (!TextUtils.isEmpty(intent.getStringExtra("remark"))) {
                conflictDialog.setTitle(intent.getStringExtra("description"));
                conflictDialog.setMessage(LocalizedStringUtil.getString(context, StringIds.cancel_commit_reason) + ": " + intent.getStringExtra("remark"));
            } else {
                conflictDialog.setTip(intent.getStringExtra("description"));
            }
            conflictDialog.setPositiveButton(LocalizedStringUtil.getString(context, StringIds.know), this::onConfirmExit);
            conflictDialog.setCanceledOnTouchOutside(false);
            conflictDialog.show();
            return;
        } else if (Akeychat.SessionEndReason.MANYWRONGPASSWORD.name().equals(reason)) {
            conflictDialog = new AKeyDialog(this);
            conflictDialog.setTitle(AKApplication.getAppName());
            conflictDialog.setMessage(description);
            conflictDialog.setPositiveButton(LocalizedStringUtil.getString(context, StringIds.know), this::onConfirmRestart);
            conflictDialog.setCanceledOnTouchOutside(false);
            conflictDialog.show();
            return;
        } else {
            // Starts as 1 with a description and 2 without; the checks below may override it. For
            // example, KICK with a description becomes 4, KICK without one stays 2, and USERDELETE
            // becomes 0 either way.
            if (!TextUtils.isEmpty(description) && description.length() > 0) {
                type = 1;
            } else {
                type = 2;
            }
            if (Akeychat.SessionEndReason.TRUSTDEVICECANCEL.name().equals(reason) ||
                    Akeychat.SessionEndReason.MAINDEVICECANCEL.name().equals(reason) ||
                    Akeychat.SessionEndReason.OSSDELETETRUSTDEVICE.name().equals(reason) ||
                    Akeychat.SessionEndReason.OSSDELETEMAINDEVICE.name().equals(reason)) {
                type = 3;
            } else if (Akeychat.SessionEndReason.KICK.name().equals(reason) || Akeychat.SessionEndReason.PASSWORDCHANGE.name().equals(reason)) {
                if (!TextUtils.isEmpty(description))
                    type = 4;
            }
            if (Akeychat.SessionEndReason.MAINDEVICEKICK.name().equals(reason) || Akeychat.SessionEndReason.BACKGROUNDKICK.name().equals(reason) ||
                    Akeychat.SessionEndReason.USERDELETE.name().equals(reason))
                type = 0;
            // A license reason forces a restart whatever need_restart said.
            if (Akeychat.SessionEndReason.LICENSEILLEGAL.name().equals(reason)) {
                needRestart = true;
            }
            // The guard above returned if a dialog existed, so this is false here and each thread
            // below keeps its own exit type.
            boolean needShow = this.conflictDialog != null && this.conflictDialog.isShowing();
            Log.i("UserConflictActivity", "kill reason is " + reason + ",type is " + type + "，needShow is " + needShow + ", needRestart is " + needRestart);
            exitThread = null;
            switch (type) {
                case 0:
                    exitThread = new ExitThread(EXIT_TYPE_DOWNLOAD_LIMIT, needShow, needRestart);
                    break;
                case 1:
                    exitThread = new ExitThread(EXIT_TYPE_TRUST_DEV, needShow, needRestart);
                    break;
                case 2:
                    exitThread = new ExitThread(EXIT_TYPE_DOWNLOAD_FAIL, needShow, needRestart);
                    break;
                case 3:
                    exitThread = new ExitThread(EXIT_TYPE_PASSWORD_WRONG, needShow, needRestart);
                    break;
                case 4:
                    exitThread = new ExitThread(EXIT_TYPE_WRONG_DEVICECODE, needShow, needRestart);
                    break;
                default:
                    exitThread = new ExitThread(EXIT_TYPE_TRUST_DEV, needShow, needRestart);
            }

            // With a description the user must confirm first. Without one the exit begins at once.
            if (!TextUtils.isEmpty(description)) {
                //有描述信息则先提示用户，确认后再退出，否则直接退出
                conflictDialog = new AKeyDialog(this);
                conflictDialog.setTitle(AKApplication.getAppName());
                conflictDialog.setMessage(description);
                conflictDialog.setCanceledOnTouchOutside(false);
                conflictDialog.setPositiveButton(LocalizedStringUtil.getString(context, StringIds.know), this::onConfirmThreadExit);
                conflictDialog.show();
            } else {
                exitThread.start();
            }
        }
    }
}
