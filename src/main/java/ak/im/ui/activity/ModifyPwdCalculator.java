/*
 * Passcode change screen for the calculator mask. submit compares the old input with MaskManager's
 * current passcode as plain text and requires a non-empty new passcode typed the same way twice.
 * Only then does it write the new passcode through MaskManager and close. Any failure shows one
 * message and keeps the screen open.
 */
package ak.im.ui.activity;

import ak.im.R;
import ak.im.modules.mask.MaskManager;
import ak.im.utils.LocalizedStringUtil;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import app.res.StringIds;
import app.res.ViewIds;

/**
 * Changes the passcode that leaves the calculator the app shows itself as: the current passcode,
 * then the new one twice.
 */
public class ModifyPwdCalculator extends SwipeBackActivity {
    private EditText oldInput;
    private EditText newInput;
    private EditText confirmInput;
    private TextView errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd_calculator);
        findViewById(ViewIds.tv_title_back).setOnClickListener(v -> finish());
        oldInput = findViewById(ViewIds.old_pwd_input);
        newInput = findViewById(ViewIds.new_pwd_1);
        confirmInput = findViewById(ViewIds.new_pwd_2);
        errorText = findViewById(ViewIds.pwd_error_hint);
        findViewById(ViewIds.confirm).setOnClickListener(v -> submit());
    }

    private void submit() {
        MaskManager mask = MaskManager.Companion.getInstance();
        String newPwd = newInput.getText().toString();
        // Zero means no error, since an Android string resource id is never zero.
        int error = 0;
        // The old passcode is compared exactly, with no hashing or trimming. The first failing
        // check wins, so a wrong old passcode hides any mismatch in the new one.
        if (!mask.getMaskPasscode().equals(oldInput.getText().toString())) error = StringIds.old_pwd_mismatch;
        else if (TextUtils.isEmpty(newPwd) || !newPwd.equals(confirmInput.getText().toString())) error = StringIds.new_pwd_mismatch;
        if (error != 0) {
            errorText.setText(LocalizedStringUtil.getString(this, error));
            return;
        }
        mask.setMaskPasscode(newPwd);
        getIBaseActivity().showToast(StringIds.modify_success);
        finish();
    }
}
