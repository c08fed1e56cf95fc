/*
 * Password change screen. submit checks the inputs in a fixed order and shows the message of the
 * first rule that fails; change runs only when every rule passes. change calls the account manager
 * over the current XMPP connection on an I/O thread. It then stores the new password's MD5 in
 * AppConfigManager, so later sign-ins compare against it. Success and failure both come back on
 * the main thread, where the progress dialog opened before the call is always dismissed.
 */
package ak.im.ui.activity;

import ak.im.R;
import ak.im.doc.Md5Utils;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import app.res.StringIds;
import app.res.ViewIds;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.iqregister.AccountManager;

/**
 * Changes the account's password: the old one (checked against the one signed in with), the new
 * one twice; the server's account is changed over XMPP and the new password is kept for sign-in.
 */
public class ModifyPasswordActivity extends SwipeBackActivity {
    private static final String TAG = "ModifyPasswordActivity";

    private EditText oldInput;
    private EditText newInput;
    private EditText confirmInput;
    private TextView errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        findViewById(ViewIds.tv_title_back).setOnClickListener(v -> finish());
        oldInput = findViewById(ViewIds.old_pwd_input);
        newInput = findViewById(ViewIds.new_pwd_input);
        confirmInput = findViewById(ViewIds.new_pwd_cfm_input);
        errorText = findViewById(ViewIds.pwd_error_hint);
        findViewById(ViewIds.confirm).setOnClickListener(v -> submit());
    }

    private void showError(int resId) {
        errorText.setText(LocalizedStringUtil.getString(this, resId));
    }

    private void submit() {
        String oldPwd = oldInput.getText().toString();
        String newPwd = newInput.getText().toString();
        String stored = AppConfigManager.getInstance().getPassword();
        // The password signed in with is kept as its MD5 (as sign-up and sign-in store it).
        if (TextUtils.isEmpty(oldPwd) || (!TextUtils.isEmpty(stored) && !stored.equals(Md5Utils.MD5Encode(oldPwd)))) {
            showError(StringIds.old_pwd_mismatch);
        } else if (!newPwd.equals(confirmInput.getText().toString())) {
            showError(StringIds.new_pwd_mismatch);
        } else if (newPwd.equals(oldPwd)) {
            showError(StringIds.new_pwd_old_same);
        } else if (AkeyChatUtils.checkAKPwd(newPwd)) {
            errorText.setText("");
            change(newPwd);
        }
    }

    private void change(String newPwd) {
        getIBaseActivity().showPGDialog(StringIds.in_modify_pwd);
        Observable.fromCallable(() -> {
            XMPPConnection connection = XMPPConnectionManager.Companion.getInstance().getConnection();
            AccountManager.getInstance(connection).changePassword(newPwd);
            // The local copy is updated only after changePassword returns without throwing, so a
            // server failure leaves the stored MD5 unchanged.
            AppConfigManager.getInstance().setPassword(Md5Utils.MD5Encode(newPwd));
            return true;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(ok -> {
            getIBaseActivity().dismissPGDialog();
            getIBaseActivity().showToast(StringIds.modify_success);
            finish();
        }, e -> {
            Log.w(TAG, "change password failed: " + e);
            getIBaseActivity().dismissPGDialog();
            getIBaseActivity().showToast(StringIds.modify_failed);
        });
    }
}
