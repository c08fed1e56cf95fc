/*
 * Screen for setting a new pattern in two draws. The first draw is stored and the message asks for
 * confirmation; a second draw that matches stores the pattern through openPatternLockSwitch and
 * closes normally. A mismatch shows an error but keeps the first pattern, so only the confirmation
 * has to be redrawn. Cancel simply finishes.
 */
package ak.im.ui.activity.lock;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.Log;

import android.os.Bundle;
import android.view.View;

import app.res.StringIds;

/**
 * 设置手势密码界面
 * <p>
 * set patter lock
 */
public class SetPatternActivity extends BasePatternActivity {
    /**
     * Empty string means no first pattern has been recorded yet.
     */
    private String firstPatternCode = "";

    private void setupListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
        patternView.setOnPatternDetectedListener(this);
    }

    private void init() {
        initView();
        setupListeners();
    }

    private void initView() {
        cancelButton.setText(LocalizedStringUtil.getString(this, StringIds.pl_cancel));
        messageText.setText(LocalizedStringUtil.getString(context, StringIds.pl_hint_new));
    }

    public void cancel() {
        // Finishes without going through normalClose.
        finish();
    }

    @Override
    public void confirmed() {
        AppConfigManager.getInstance().openPatternLockSwitch(firstPatternCode);
        normalClose();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the status bar style applies before the layout is set.
        getIBaseActivity().translucentStatusBar();
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public void onPatternDetected() {
        if (firstPatternCode.isEmpty()) {
            firstPatternCode = readPatternCode();
            messageText.setText(LocalizedStringUtil.getString(this, StringIds.pl_confirm_pattern));
            Log.i("SetPatternActivity", "first pattern recorded");

        } else {
            // Compares the new draw with the stored first one; for example "159" then "159"
            // confirms, while "159" then "357" shows the error and waits for another try.
            if (firstPatternCode.equals(readPatternCode())) {
                confirmed();
            } else {
                showPatternError(StringIds.pl_confirm_error);
            }
        }

        patternView.clearPattern();
    }
}
