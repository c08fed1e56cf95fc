/*
 * Turns login result codes into UI feedback: an error dialog, an upgrade hint, a dialog with
 * detailed error information, or launching UserConflictActivity.
 * checkLoginStatusAndHintIfNecessary reads the last login code kept by XMPPConnectionManager,
 * while handleLoginResult acts on a LoginErrorInfo passed to it. The view must also be an Android
 * Context, because code 901 builds an Intent from it.
 */
package ak.im.presenter2;

import ak.im.adapter.LoginResultView;
import ak.im.presenter.DLPLimitPresenterApi;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.ui.activity.UserConflictActivity;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;
import app.res.AppContextHolder;
import app.res.StringIds;
import app.smack.AKLoginException;
import app.smack.LoginErrorInfo;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class LoginPresenterImpl extends BasePresenter implements DLPLimitPresenterApi {

    private String tag="ILoginPresenterImpl";
    private LoginResultView view;

    public LoginPresenterImpl(LoginResultView loginResultView){
        super();
        view = loginResultView;
    }
    /**
     * Only code 901 shows a dialog here, using the connection's conflict hint or, if that is
     * empty, a fixed string resource.
     */
    @Override
    public void checkLoginStatusAndHintIfNecessary() {
        int loginCode = XMPPConnectionManager.getLoginCode();
        if (loginCode == 901) {
            String description = XMPPConnectionManager.ConnectionState.getInstance().getConflictHint();
            if (TextUtils.isEmpty(description)) {
                description = StringUtils2.getStrByResId(StringIds.your_account_is_logged_in_other_device);
            }
            view.showLoginResultDialog(description,loginCode);
        }
    }

    /**
     * Only dismisses the dialog; this presenter starts no requests of its own.
     */
    @Override
    public void destroy() {
        view.dismissLoginResultDialog();
    }

    // Shows the dialog or screen that matches the login result code.
    @Override
    public boolean handleLoginResult(LoginErrorInfo info) {
        // Always returns true. Codes that no branch covers show nothing, and so does 401 with an
        // empty message. Only 403, 12 and 904 fall back to a string resource when the message is
        // empty; the other dialog branches pass the message through as it is.
        int code = info.code;
        String des = info.message;
        AKLoginException ex = info.exception;
        Log.i(tag, "handleLoginResult code:" + code + ",des:" + des + ",ak:" + (ex == null ? "null" : ex.toString()));
        if (403 == code) {
            if(!TextUtils.isEmpty(des))
                view.showLoginResultDialog(des,code);
            else
                view.showLoginResultDialog(StringUtils2.getStrByResId(StringIds.account_lock),code);
        } else if (12 == code) {
            if(!TextUtils.isEmpty(des))
               view.showUpgradeHintDialog(des);
            else
                view.showUpgradeHintDialog(StringUtils2.getStrByResId(StringIds.app_too_old));
        } else if (902 == code) {
            view.showLoginResultDialog(des,code);
        } else if (900 == code) {
            view.showLoginResultDialog(des,code);
        } else if (903 == code) {
            view.showLoginResultDialog(des,code);
        } else if (904 == code) {
            if (TextUtils.isEmpty(des)) {
                des = StringUtils2.getStrByResId(StringIds.deleted_user);
            }
            view.showLoginResultDialog(des,code);
        } else if (901 == code) {
            Intent intent = new Intent();
            // The cast requires the view object to be a Context.
            intent.setClass((Context)view , UserConflictActivity.class);
            intent.putExtra("reason", 901);
            intent.putExtra("description",des);
            // The Intent is started from the application context, and Android needs
            // FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            AppContextHolder.get().startActivity(intent);
        } else if (31 == code
                || 32 == code
                || (64 <= code&&code <= 67)) {
            view.showLoginResultDialog(des,code);
        } else if (401 == code) {
            if(!TextUtils.isEmpty(des)){
                view.showLoginResultDialog(des,code);
            }
        } else if (4 == code || 8 == code){
            view.showLoginResultDialogHasDetailErrorInfo(ex,code);
        } else if(65538==code){
            view.showLoginResultDialog(des,code);
        } else if(code==441
                |code==814
                |code==815
                |code==816
                |LoginErrorInfo.isLoginNeedMainDev(code)
                |code==1001
                |code==28
                |code==1004
                |LoginErrorInfo.isDeactivateAccountWithRecovery(code)
                |LoginErrorInfo.isLoginConflictNew(code)){
            // The conditions above are joined with the non-short-circuit |, so every check runs,
            // but the boolean result matches ||.
            view.showLoginResultDialog(des,code);
        }
        return true;
    }
}
