/*
 * Offers two actions for a bound AKey. Resetting the key first asks for confirmation in an alert.
 * On OK the alert is closed and ResetAKeyTask runs. Changing the pin only opens ResetPinActivity.
 */
package ak.im.ui.activity.settings;

import ak.im.R;
import ak.im.task.ResetAKeyTask;
import ak.im.ui.activity.ResetPinActivity;
import ak.im.ui.activity.SwipeBackActivity;
import ak.im.utils.LocalizedStringUtil;

import android.content.Intent;
import android.os.Bundle;

import app.res.StringIds;
import app.res.ViewIds;

/**
 * For a bound AKey: reset the key (its binding is dropped, also on the server) after a confirm,
 * or reset its password (the pin) on the pin screen.
 */
public class ResetAKeyAndPasswordActivity extends SwipeBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_akey_and_password);
        findViewById(ViewIds.tv_title_back).setOnClickListener(v -> finish());
        findViewById(ViewIds.reset_akey_btn).setOnClickListener(v ->
                getIBaseActivity().showAlertDialog(LocalizedStringUtil.getString(this, StringIds.reset_akey_hint), ok -> {
                    getIBaseActivity().dismissAlertDialog();
                    new ResetAKeyTask(this, true, isOk -> {
                        // Only a successful reset closes the screen; on failure it stays open with
                        // both buttons.
                        if (isOk) finish();
                    }).exec();
                }));
        findViewById(ViewIds.reset_akey_password_btn).setOnClickListener(v ->
                startActivity(new Intent(this, ResetPinActivity.class)));
    }
}
