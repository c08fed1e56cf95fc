/*
 * Pattern-lock screen (lock mode 1) that checks the current pattern before switching to another
 * lock mode; it finishes at once in any other mode. A correct pattern, or request code 150 with
 * RESULT_OK, calls confirmed, which applies the requested new mode and closes. The cancel button,
 * labelled as a forgotten-pattern action, opens the password fragment overlay, which is why the
 * layout is wrapped with the front container.
 */
package ak.im.ui.activity.lock;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.Log;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

/**
 * 手势密码变更
 * modify anther
 *
 */
public class ModifyPatternToOtherLockActivity extends BasePatternActivity {

    private void init() {
        initView();
        setupListeners();
    }

    private void initView() {
        cancelButton.setText(LocalizedStringUtil.getString(this, StringIds.forget_pattern_password));
        messageText.setText(LocalizedStringUtil.getString(context, StringIds.pl_draw_pattern));
    }

    private void setupListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frameManager.startFrame(ViewIds.lock_front_content, ValidationPasswordFragment.class,
                        "ValidationPasswordActivity", null);
            }
        });
        patternView.setOnPatternDetectedListener(this);
    }

    @Override
    public void confirmed() {
        // New mode 0 turns on the hardware-key lock and 3 turns the lock off; any other value,
        // including -1, only closes.
        int newMode = getNewMode();
        if (newMode != -1) {
            switch (newMode) {
                case 0:
                    AppConfigManager.getInstance().openABKeyLockSwitch();
                    break;
                case 3:
                    AppConfigManager.getInstance().closeLockSwitch();
                    break;
            }

        }
        normalClose();
        Log.i("ModifiedPatternLockActivity", "confirmed");
    }

    @Override
    protected void setPatternLayout() {
        // Wrapping adds the lock_front_content container the password overlay needs.
        setContentView(wrapLockContent(LayoutRes2.pl_base_pattern_activity));
    }

    protected boolean isPatternLockMode() {
        return AppConfigManager.getInstance().getLockMode() == 1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 150:
                if (resultCode == Activity.RESULT_OK) {
                    confirmed();
                }
                break;
            default:
                Log.i("ModifiedPatternLockActivity", "the requestCode is " + requestCode);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isPatternLockMode()) {
            // init is skipped, so no pattern listener is attached on this path.
            normalClose();
            return;
        }
        init();
    }

    @Override
    public void onPatternDetected() {
        String unlockPattern = AppConfigManager.getInstance().getPatternUnlockCode();
        String pattern = readPatternCode();
        // An empty or missing stored code never matches, so every attempt then shows the error.
        if (!TextUtils.isEmpty(unlockPattern) && unlockPattern.equals(pattern)) {
            confirmed();
        } else {
            showPatternError(StringIds.pl_unlock_error);
        }
        // Runs after both outcomes, so each attempt starts from a blank grid.
        patternView.clearPattern();
    }
}
