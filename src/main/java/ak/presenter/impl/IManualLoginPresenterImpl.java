/*
 * Runs a login from the login screen and reacts to its outcome. startLogin reads the login key and
 * password from the view or from stored config and writes them into AppConfigManager. It then asks
 * AKCDiscoverManager to resolve the chosen server; on success it posts a LoginType event for
 * subscribers. handleLoginResult later receives a LoginErrorInfo, maps its code to a toast,
 * dialog, activity launch or new login, and restores the login view through a bit mask. Both paths
 * share the XMPPConnectionManager doLogin flag, which drops a second start while discovery is
 * pending, and timeoutSubscription, which schedules log uploads.
 */
package ak.presenter.impl;

import ak.application.AKApplication;
import ak.im.module.AKCDiscoverGlobal;
import ak.im.module.DiscoverExtKt;
import ak.im.sdk.manager.AKCDiscoverManager;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.service.AKCoreService;
import ak.im.ui.activity.AKeyLauncherActivity;
import ak.im.ui.activity.IBaseActivity;
import ak.im.ui.activity.UserConflictActivity;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.uitls.AKCCheckPoint;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.Log;
import ak.im.utils.StringUtils;
import app.smack.AKLoginException;
import app.smack.LoginErrorInfo;
import ak.view.AKeyDialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import ak.im.presenter2.LoginPresenterImpl;

import ak.im.doc.Md5Utils;

import ak.im.event.ManualSignInStartEvent;
import event.LoginStartEvent;
import ak.im.event.LoginType;

import ak.im.flavor.FlavorConfigKt;

import io.reactivex.Observable;

import io.reactivex.disposables.Disposable;

import ak.im.presenter.LoginPresenter;

import app.res.AppContextHolder;
import app.res.StringIds;

import ak.im.adapter.LoginView;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the view twice: as LoginView for login-specific dialogs and as IBaseActivity for context,
 * toasts and alert dialogs; the same LoginView is also handed to LoginPresenterImpl.
 */
public class IManualLoginPresenterImpl extends LoginPresenterImpl implements LoginPresenter {

    private final String logTag = "IManualLoginPresenterImpl";
    /**
     * Category 1 makes getLoginKey derive a cellphone from the stored username and makes a
     * non-manual startLogin reuse the stored phone; categories 1 and 3 save a manually entered key
     * as the phone.
     */
    private int loginCategory = FlavorConfigKt.getDefaultLoginCategory();
    /**
     * Null until the first startLogin that has a server selected; "one_key_login" is stored as
     * "manual_login", and any other type is kept as given.
     */
    private String loginType;
    /**
     * At most one pending log upload; scheduleLogUpload replaces or disposes it, so only the
     * latest timer can fire.
     */
    Disposable timeoutSubscription = null;
    // view update flags applied at the end of handleLoginResult
    private final int hideAnimationFlag = 256;
    private final int displayViewFlag = 16;
    private final int enableViewFlag = 1;
    /**
     * 273 equals 256 | 16 | 1, so the default mask hides the animation, redisplays the view and
     * re-enables it.
     */
    private final int allViewFlags = 273;
    private IBaseActivity activityView;
    private LoginView loginView;
    /**
     * Created lazily by showFailedDialog and reused for every later discovery failure.
     */
    private AKeyDialog dialog;

    public IManualLoginPresenterImpl(LoginView view,IBaseActivity activityView) {
        super(view);
        this.activityView = activityView;
        this.loginView = view;
    }
    /**
     * Used by the delayed timer: if the app has logged in by the time it fires, nothing is
     * uploaded.
     */
    private static void uploadLogIfNotLoggedIn(String timeoutScenario,Long timestamp) throws Exception{
        if (!AKApplication.isAppHadLogin()) FileUtil.uploadLogFile("auto",timeoutScenario);
    }
    /**
     * Used for immediate uploads after a known failure, so it does not check the login state.
     */
    private static void uploadLog(String timeoutScenario,Long timestamp) throws Exception{
        FileUtil.uploadLogFile("auto",timeoutScenario);
    }

    /**
     * With shouldNowUp false, arms a 15 second timer only when none is pending, so repeated starts
     * do not push the deadline back. With true, it disposes any pending timer and uploads at once.
     * Example: startLogin at 0 s arms the timer; a discovery error at 3 s cancels it and uploads
     * right away with the error code as the scenario.
     */
    private void scheduleLogUpload(boolean shouldNowUp, String scenario) throws Exception {

        if ((timeoutSubscription == null || timeoutSubscription.isDisposed()) && !shouldNowUp)
            timeoutSubscription = Observable.timer(15, TimeUnit.SECONDS).subscribe((Long timestamp) -> uploadLogIfNotLoggedIn(scenario,timestamp));

        if (shouldNowUp) {
            if (timeoutSubscription!=null&&!timeoutSubscription.isDisposed()) timeoutSubscription.dispose();
            timeoutSubscription = Observable.timer(0, TimeUnit.SECONDS).subscribe((Long timestamp)->uploadLog(scenario,timestamp));
        }
    }

    int loginState = 0;
    @Override
    public int getLoginCategory()
    {
        return loginCategory;
    }

    @Override
    public String getLoginKey() {
        // Category 1 logs in by phone, so the number is taken from the saved username instead of
        // the saved login key.
        if(getLoginCategory()== 1) {
            return StringUtils.getCellphoneByName(AppConfigManager.getInstance().getUsername());
        }
        return AppConfigManager.getInstance().getLoginKey();
    }

    @Override
    public String getLoginType() {
        return loginType;
    }

    @Override
    public boolean handleLoginResult(LoginErrorInfo errorInfo) {
        // Cleared before any branch so that the early returns below also leave the flag reset.
        AppConfigManager.getInstance().loginInProgress=false;
        int error = errorInfo.code;
        String errorDes = errorInfo.message;
        // Branches lower this mask: 0 when a dialog takes over the screen and the animation must
        // stay, and 257 (hide plus enable, without redisplay) for 913.
        int needUpdateView = allViewFlags;
        Log.i(logTag, "handle login event:" + error + ",des:" + errorDes);
        // Compares the top activity with the view this presenter serves; a different
        // AKeyLauncherActivity instance is logged as checkpoint 10001 and, if configured, triggers
        // an immediate upload. Handling of the error continues either way.
        Activity topA = AKApplication.getTopActivity();
        if (topA != null) {
            int curHashCode = topA.hashCode();
            Log.i(logTag, "top hash is " + curHashCode + ",view hash " + loginView.hashCode());
            if (topA instanceof AKeyLauncherActivity&&loginView!=null) {
                if(curHashCode!=loginView.hashCode()){
                    //判断activity 是否和当前的login presenter的主体相同，若果不同则报错。
                    AKCCheckPoint.aliyunLog(new HashMap<String,String>(){{put("t","10001");}},AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APPERROR.getValue());
                    if(AKCAppConfiguration.instance.needRecord("10001")) try {
                        scheduleLogUpload(true,"10001");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        // Branches that return true skip the trailing mask handling and the final showUpdateDialog
        // call; all others fall through to them.
        if (1003 == error) {
            needUpdateView = allViewFlags;
        } else if (911 == error) {
            Log.i(logTag, "discover server unavailable");
            loginView.showToast(errorDes);
        } else if (401 == error || 24 == error || 5 == error) {
            Log.i(logTag, "check error code for :" + errorDes);
            if (401 == error) {
                AKLoginException exception = new AKLoginException(error, errorDes);
                errorInfo.exception = exception;
                loginView.showLoginResultDialogHasDetailErrorInfo(exception, error);
            } else {
                String des = TextUtils.isEmpty(errorDes) ? LocalizedStringUtil.getString(activityView.getContext(), StringIds.login_error_hint_2) : errorDes;
                loginView.showLoginResultDialogHasDetailErrorInfo(new AKLoginException(401, des),
                        error);
            }
        } else if (403 == error) {
            // An empty message falls back to the localized account_lock text.
            if (!TextUtils.isEmpty(errorDes))
                loginView.showLoginResultDialog(errorDes, error);
            else loginView.showLoginResultDialog(LocalizedStringUtil.getString(activityView, StringIds.account_lock), error);
        } else if (12 == error) {
            // For 12 the trailing showUpdateDialog also receives true as its second argument,
            // since it tests 12 == error.
            if (!TextUtils.isEmpty(errorDes))
                loginView.showUpgradeHintDialog(errorDes);
            else loginView.showUpgradeHintDialog(LocalizedStringUtil.getString(activityView, StringIds.app_too_old));
        } else if (902 == error) {
            loginView.showLoginResultDialog(errorDes, error);
        } else if (900 == error) {
            loginView.showLoginResultDialog(errorDes, error);
        } else if (903 == error) {
            loginView.showLoginResultDialog(errorDes, error);
        } else if (1002 == error || 1004 == error) {
            loginView.showLoginResultDialog(errorDes, error);
        } else if (905 == error) {
            loginView.showLoginResultDialog(errorDes, error);
        } else if (904 == error) {
            String des = TextUtils.isEmpty(errorDes) ? StringUtils.getStrByResId(StringIds.deleted_user) : errorDes;
            loginView.showLoginResultDialog(des, error);
        } else if (901 == error) {
            // 901 hands off to UserConflictActivity with reason and description extras instead of
            // a dialog on this screen.
            Intent intent = new Intent();
            intent.setClass(activityView.getContext(), UserConflictActivity.class);
            intent.putExtra("reason", 901);
            intent.putExtra("description", errorDes);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activityView.getActivity().startActivity(intent);
        } else if (441 == error) {
            if (!TextUtils.isEmpty(errorDes)) {
                loginView.showToast(errorDes);
            }
            // The password field is cleared even when no message is shown.
            loginView.clearPwd();
        } else if (-1 == error) {
            loginView.showToast(errorDes);
        } else if (913 == error) {
            // 913 leaves the view hidden but re-enabled, and the check after the mask skips
            // showUpdateDialog for this code only.
            loginView.refreshViewWhenNetError();
            needUpdateView = hideAnimationFlag | enableViewFlag;
        } else if (13 == error) {
            Log.i(logTag, "empty password");
            // 13 only wipes the saved password; no message reaches the user.
            AppConfigManager.getInstance().clearPwdInSharedPref();
        } else if (301 == error) {
            loginView.showToast(errorDes);
        } else if (405 == error) {
            loginView.showToast(errorDes);
        } else if (LoginErrorInfo.isLoginNeedMainDev(error)) {
            // Uses the dialog_bind_tips text when no message came; mask 0 keeps the animation
            // running behind the dialog.
            loginView.showBindDialog(TextUtils.isEmpty(errorDes) ? LocalizedStringUtil.getString(activityView, StringIds.dialog_bind_tips) : errorDes);
            needUpdateView = 0;
        } else if (LoginErrorInfo.isDeactivateAccountWithRecovery(error) ||
                LoginErrorInfo.isDeactivateAccount(error)) {
            loginView.showLoginResultDialog(errorDes, error);
            needUpdateView = 0;
        } else if (error == 19) {
            AKLoginException exception = errorInfo.exception;
            // The verify dialog gets "feedback" only when the wrapped exception's original code is
            // 67; 19 passes false and 20 passes true as the second argument.
            loginView.showVerifyDialog(exception != null && exception.getOrigErrorCode() == 67 ? "feedback"
                            : LocalizedStringUtil.getString(activityView, StringIds.dialog_trust_dev_tips),
                    false,errorDes);
            needUpdateView = 0;
        } else if (error == 20) {
            loginView.showVerifyDialog(LocalizedStringUtil.getString(activityView, StringIds.dialog_trust_dev_tips),
                    true,errorDes);
            needUpdateView = 0;
        } else if (error == 925) {
            // 925 starts a fresh automatic login; through the one-argument overload runMode 0
            // becomes mode 1, or 2 when autoLoginEnabled is set.
            startLogin("normal_auto_login");
            needUpdateView = 0;
        } else if (4 == error || 32 == error || 31 == error ||
                303000116 == error) {
            // Original codes 64 to 66 restore the view here and return; any other original code,
            // e.g. 67, falls through to the trailing mask steps. The typed password is kept in
            // codeInput either way.
            boolean restoreView = errorInfo.exception.getOrigErrorCode() <= 66 &&
                    errorInfo.exception.getOrigErrorCode() >= 64;
            errorInfo.exception.codeInput = loginView.getPassword();//将密码保存起来
            if(restoreView){
                loginView.hideLoginAnimation();
                loginView.displayLoginView();
                loginView.enableLoginView();
            }
            loginView.showLoginResultDialogHasDetailErrorInfo(errorInfo.exception, error);
            if(restoreView) {
                return true;
            }
        } else if (80 == error || 81 == error) {
            // 80 and 81 build their own exception whose original code equals the error, then
            // restore the view before showing it.
            AKLoginException exception = new AKLoginException(error, errorDes);
            exception.setOrigErrorCode(error);
            exception.codeInput = loginView.getPassword();
            loginView.hideLoginAnimation();
            loginView.displayLoginView();
            loginView.enableLoginView();
            loginView.showLoginResultDialogHasDetailErrorInfo(exception, error);
            return true;
        } else if (28 == error) {
            Log.i("debugForb", "here");
            AppConfigManager.getInstance().clearPwdInSharedPref();
            loginView.showLoginResultDialog(errorDes, error);
        } else if (65538 == error) {
            AppConfigManager.getInstance().clearPwdInSharedPref();
            loginView.showLoginResultDialog(errorDes, error);
        } else if (1001 == error) {
            loginView.showLoginResultDialog(errorDes, error);
        } else if (41 == error || 42 == error || 49 == error) {
            // Calls showUpdateDialog itself because it returns early; its second argument is
            // false, as error is 41, 42 or 49 here.
            loginView.hideLoginAnimation();
            loginView.displayLoginView();
            loginView.enableLoginView();
            loginView.showUpdateDialog(true, 12 == error);
            loginView.dealGetCodeForLogin(error, errorDes);
            return true;
        } else if (44 == error || 48 == error) {
            // Unlike the neighbouring branches, the view is not redisplayed, only re-enabled.
            loginView.hideLoginAnimation();
            loginView.enableLoginView();
            loginView.showLoginResultDialog(errorDes, error);
            return true;
        } else if (LoginErrorInfo.isLoginConflictNew(error) ||
                47 == error) {
            Log.i(logTag, "CONFLICT_NEW OR AUTHTOKEN_EXPIRED:" + error);
            // Login conflicts and 47 drop the saved password so the next automatic login cannot
            // reuse it.
            AppConfigManager.getInstance().clearPwdInSharedPref();
            loginView.showLoginResultDialog(errorDes, error);
        } else if (LoginErrorInfo.isDeleteAccountForReport(error)) {
            AKLoginException exception = new AKLoginException(error, errorDes);
            exception.setOrigErrorCode(error);
            exception.codeInput = loginView.getPassword();
            loginView.hideLoginAnimation();
            loginView.displayLoginView();
            loginView.enableLoginView();
            // Accounts removed after a report get the report view, with the typed password
            // attached to the exception.
            loginView.showReportView(exception);
            return true;
        } else if (814 == error || 815 == error || 816 == error) {
            // Returns before the mask steps, so the view keeps its current state behind the
            // dialog.
            loginView.showLoginResultDialog(errorDes, error);
            return true;
        } else if (!TextUtils.isEmpty(errorDes) && !LoginErrorInfo.isNamingError(error)) {
            loginView.showLoginResultDialog(errorDes, error);
        } else {
            loginView.showToast(errorDes);
        }
        // Applies the mask bits in a fixed order: hide the animation, then display, then enable.
        if ((needUpdateView & hideAnimationFlag) == hideAnimationFlag) {
            loginView.hideLoginAnimation();
        }
        if ((needUpdateView & displayViewFlag) == displayViewFlag) {
            loginView.displayLoginView();
        }
        if ((needUpdateView & enableViewFlag) == enableViewFlag) {
            loginView.enableLoginView();
        }
        if (913 != error)
            loginView.showUpdateDialog(true, 12 == error);
        return true;
    }

    @Override
    public void onlySetLoginCategory(int category) {
        // Changes only the field; selectLoginCategory below also switches the view to the
        // category.
        loginCategory = category;
    }

    @Override
    public void selectLoginCategory(int category)
    {
        loginCategory = category;
        loginView.selectLoginCategory(category);
    }

    public void showFailedDialog(String msg) {
        // Built once with the app name as title and a button that only dismisses; later calls just
        // swap the message and show it again.
        if (dialog == null) {
            dialog = new AKeyDialog(activityView.getContext());
            dialog.setPositiveButton(LocalizedStringUtil.getString(activityView, StringIds.know), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.setTitle(AKApplication.getAppName());
        }
        dialog.setMessage(msg);
        dialog.show();
    }

    @Override
    public void startLogin(String type, int runMode)
    {
       // Defaults isFb to false.
       startLogin(type, runMode,false);
    }

    @SuppressLint("CheckResult")
    @Override
    public void startLogin(String type, int runMode,boolean isFb) {
        Log.i(logTag,"startLogin isFeedback "+isFb);
        boolean isFbModel = AppConfigManager.getInstance().isLoginByFeedBack();
        // In feedback mode after a completed login no new login starts: a feedback request opens
        // the feedback activity for the stored feedback user, and a manual request makes the view
        // quit feedback mode. It returns before any state changes.
        if (isFbModel && AKApplication.isAppHadLogin()) {
            if (isFb) AkeyChatUtils.startFeedBackActivity(
                    AKApplication.getTopActivity(),
                    UserManager.getInstance().loadFeedBackUser().getName(), "", null);
            else {
                if ("manual_login".equals(type))
                    loginView.quiteFeedbackRestart();
            }
            return;
        }
        // Records the feedback flag before the server check, so it is set even when the login is
        // abandoned below.
        AppConfigManager.getInstance().setFeedbackModel(isFb);
        //登录事件，检测点check初始化
        if (!AKApplication.isAppInBackground)
            AKCCheckPoint.initCheckAction("CHECKPOINT_LOGIN");
        EventBusUtils.sendEvent(new LoginStartEvent());
        // LoginStartEvent has already been sent, but loginType stays unchanged when no server is
        // selected.
        if (AppConfigManager.getInstance().getServer() == null) {
            String msg = StringUtils.getStrByResId(StringIds.pls_choose_a_server);
            activityView.showToast(msg);
            return;
        }
        // Only loginType and the event use the mapped value; the branches below still test the raw
        // type.
        loginType = "one_key_login".equals(type) ?
                "manual_login" : type;
        int loginCategory = getLoginCategory();
        boolean isAutoLogin = LoginType.isAutoLogin(type);
        String loginKey=null;
        if ("manual_login".equals(type)) {
            String pwd;
            loginKey = loginView.getLoginKey();
            pwd = loginView.getPassword();
            // Categories 1 and 3 save the key as the phone; others record it as the current akey.
            if (loginCategory == 1 || loginCategory == 3) {
                AppConfigManager.getInstance().savePhone(loginKey);
            } else {
                loginView.setCurrentAkey(loginKey);
            }
            //带验证码的登录模式，密码传入空
            if(loginView.isCodeLoginType())pwd = "";
            AppConfigManager.getInstance().setLoginCategory(loginCategory);
            AppConfigManager.getInstance().setLoginKey(loginKey);
            String curMd5 = AppConfigManager.getInstance().getCurrentMd5Pwd();
            // An empty password, including a code login, clears both the plain and the encrypted
            // stored values.
            if (TextUtils.isEmpty(pwd)) {
                AppConfigManager.getInstance().setPassword("");
                AppConfigManager.getInstance().setEncryptedPassword("");
            } else {
                // If the field equals the saved MD5 value, it already holds that hash, so it is
                // stored unchanged. Otherwise it is hashed and the new hash is remembered as the
                // current MD5. In both cases the public-key encryption is applied to the field's
                // value.
                if (!TextUtils.isEmpty(curMd5) && curMd5.equals(pwd)) {
                    AppConfigManager.getInstance().setPassword(pwd);
                    AppConfigManager.getInstance().setEncryptedPassword(
                            AKeyManager.getInstance().encryptPasswordByPublicKey(pwd));
                } else {
                    Log.i(logTag,"md5 pwd");
                    AppConfigManager.getInstance().setPassword(Md5Utils.MD5Encode(pwd));
                    AppConfigManager.getInstance().setCurrentMd5Pwd(AppConfigManager.getInstance().getPassword());
                    AppConfigManager.getInstance().setEncryptedPassword(
                            AKeyManager.getInstance().encryptPasswordByPublicKey(pwd));
                }


            }
            AppConfigManager.getInstance().setOneKeyLogin(false);

        } else if ("one_key_login".equals(type)) {
            // One-key login keeps the category but stores an empty password.
            AppConfigManager.getInstance().setLoginCategory(loginCategory);
            AppConfigManager.getInstance().setOneKeyLogin(true);
            AppConfigManager.getInstance().setPassword("");
        } else if ("AnyOffice".equals(type)) {
            // AnyOffice takes the user name passed in by intent; the remaining branches reuse
            // stored keys.
            loginKey = AppConfigManager.getInstance().getmUserNameFromIntent();
        } else if (loginCategory == 1) {
            loginKey = AppConfigManager.getInstance().getPhone();
            AppConfigManager.getInstance().savePhone(loginKey);
        } else {

            loginKey = AppConfigManager.getInstance().getLoginKey();
        }
        loginView.refreshViewWhenStartLogin(isAutoLogin);
        // Built now from loginType and posted only after discovery succeeds.
        LoginType eventType = new LoginType(loginType);
        //启动登陆超时检测
        try {
            Log.i(logTag,"check current data:" + loginKey);
            // Armed before the service and doLogin checks, so even a dropped attempt uploads logs
            // after 15 seconds unless a login has happened by then.
            scheduleLogUpload(false,"time_out");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Example: startLogin("manual_login") passes runMode 0, which becomes mode 1;
        // autoLoginEnabled overrides any mode with 2.
        int mode = runMode == 0 ? 1 : runMode;
        if (AppConfigManager.getInstance().autoLoginEnabled) {
            mode = 2;
        }
        // Both drops happen after the view has been switched into its logging-in state.
        if (!AKCoreService.serviceCreated){
            Log.i(logTag,"akcore service not running ,drop");
            return;
        }
        if (XMPPConnectionManager.ConnectionState.getInstance().isDoLogin()) {
            Log.i(logTag,"isDoLogin ,drop");
            return;
        }
        // Set before getServer; it is cleared first thing in the callback or in the catch, so a
        // later attempt is not dropped.
        XMPPConnectionManager.ConnectionState.getInstance().setDoLogin(true);
        Log.i(logTag,"LOGIN:" + type + "serverid:" + AppConfigManager.getInstance().getServerId() + ",hash " + this.loginView.hashCode());
        EventBusUtils.sendEvent(new ManualSignInStartEvent());
        try {
            AKCDiscoverManager.Companion.getInstance().getServer(AppConfigManager.getInstance().getServerId(), mode,
                    (AKCDiscoverGlobal.DiscoverServerResponse response) ->
                    {
                        XMPPConnectionManager.ConnectionState.getInstance().setDoLogin(false);
                        // -1 means success: server info is saved and eventType posted.
                        if (response.getError().getCode() == -1) {
                            AppConfigManager.getInstance().setAndSaveServerInfo(response.getServer());
                            EventBusUtils.sendEvent(eventType);
                        } else {//处理搜索服务器地址出错的情况
                            // Every discovery error first restores the login view.
                            loginView.hideLoginAnimation();
                            loginView.enableLoginView();
                            loginView.displayLoginView();
                            // 600000 shows only an alert: no log upload, no password reset.
                            if(response.getError().getCode()== 600000){
                                activityView.showAlertDialog(response.getError().getDescription(), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        activityView.dismissAlertDialog();
                                    }
                                });
                                return null;
                            }
                            try {
                                // Uploads logs at once, with the error code as the scenario.
                                scheduleLogUpload(true,""+response.getError().getCode());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The in-memory password is dropped only if the app has never logged
                            // in.
                            if (!AKApplication.isAppHadLogin())
                                AppConfigManager.getInstance().setPassword(null);
                            String errMsg = response.getError().getDescription();
                            if (DiscoverExtKt.ServerInvalid(response.getError().getCode())
                                    || DiscoverExtKt.ServerErr(response.getError().getCode())) {
                                int errorCode = response.getError().getCode();
                                // 65545 offers a jump to the phone's date settings; 65400 returns
                                // before the saved password is cleared.
                                if(errorCode== 65545){
                                    activityView.showAlertDialog(errMsg, LocalizedStringUtil.getString(
                                            AppContextHolder.getResource(),
                                            StringIds.go_setting), LocalizedStringUtil.getString(AppContextHolder.getResource(),
                                            StringIds.cancel), (View v) ->
                                    {
                                        activityView.dismissAlertDialog();
                                        AkeyChatUtils.gotoPhoneDateSetting();
                                    }, (View v) ->
                                    {
                                        activityView.dismissAlertDialog();
                                    });
                                    return null;
                                }
                                else if(errorCode== 65400){
                                    loginView.showLoginResultDialog(errMsg,
                                            errorCode);
                                    return null;
                                }
                                AppConfigManager.getInstance().clearPwdInSharedPref();
                                // 65539 is reported with code 28; other invalid-server or
                                // server-error codes fall through to the generic dialog.
                                if(errorCode== 65538){
                                    loginView.showLoginResultDialog(errMsg,
                                            errorCode);
                                    return null;
                                }
                                else if(errorCode== 65539){
                                    loginView.showLoginResultDialog(errMsg,
                                            28);
                                    return null;
                                }

                            } else if (errMsg.equals(LocalizedStringUtil.getString(AppContextHolder.getResource(),
                                            StringIds.login_failed_hint_17))
                                    || errMsg.equals(LocalizedStringUtil.getString(AppContextHolder.getResource(),
                                            StringIds.login_failed_hint_8))
                                    ) {
                                loginView.showLoginResultDialog(errMsg, 1001);
                                return null;
                            } else if (errMsg.equals(LocalizedStringUtil.getString(AppContextHolder.getResource(),
                                            StringIds.certificate_failed))
                                    || errMsg.equals(LocalizedStringUtil.getString(AppContextHolder.getResource(),
                                            StringIds.certificate_failed_search)
                            ) ) {
                                loginView.showLoginResultDialog(errMsg, 1002);
                                return null;
                            } else if (errMsg.equals(LocalizedStringUtil.getString(AppContextHolder.getResource(),
                                            StringIds.xmpp_certificate_verify_failed))) {
                                loginView.showLoginResultDialog(errMsg, 1004);
                                return null;
                            }
                            // Any error not matched above ends in the shared failure dialog.
                            showFailedDialog(errMsg);
                        }
                        return null;
                    }, true, isAutoLogin);

        } catch (Throwable e) {
            XMPPConnectionManager.ConnectionState.getInstance().setDoLogin(false);
            e.printStackTrace();
            Log.e(logTag,"startLogin getServer failed ,error is " + e.getMessage());
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void startLogin(String type) {
        // Passes runMode 0, which startLogin turns into mode 1 unless autoLoginEnabled is set.
        startLogin(type, 0);
     }
}
