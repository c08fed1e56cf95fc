/*
 * Pattern unlock screen built on the mode-change activity, reusing its pattern check and its
 * confirmed and close path. onCreate asks for the screen to turn on and marks the app as locked.
 * onRestart resets the message colour and text, so an error hint from an earlier attempt does not
 * remain after the user returns.
 */
package ak.im.ui.activity.lock;

import ak.application.AKApplication;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.LocalizedStringUtil;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import app.res.ColorRes2;
import app.res.StringIds;

/**
 * 手势解锁界面
 * pattern activity
 *
 */
public class PatternLockActivity extends ModifyPatternToOtherLockActivity {

    private String logTag = "PatternLockActivity";


    /**
     * check a object is an instance of PatternLockActivity
     *
     * @param obj
     * @return return true if is a PatternLockActivity instance,or else false
     */
    public static boolean isThisClassObject(Object obj) {
        // Also true for subclasses, since it uses instanceof.
        return obj instanceof PatternLockActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // 点亮屏幕
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // Cleared again by normalClose when the screen closes through that path.
        AKApplication.isLocking = true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPatternDetected() {
        String unlockPattern = AppConfigManager.getInstance().getPatternUnlockCode();
        String pattern = readPatternCode();
        if (!TextUtils.isEmpty(unlockPattern) && unlockPattern.equals(pattern)) {
            confirmed();
        } else {
            showPatternError(StringIds.pl_unlock_error);
        }
        patternView.clearPattern();
    }

    @Override
    protected void onRestart() {
        int defaultMessageTextColor;
        // API 23 and later use the theme-aware overload; older versions use the single-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            defaultMessageTextColor = getResources().getColor(ColorRes2.message_color_default,null);
        } else {
            defaultMessageTextColor = getResources().getColor(ColorRes2.message_color_default);
        }
        messageText.setTextColor(defaultMessageTextColor);
        messageText.setText(LocalizedStringUtil.getString(this, StringIds.pl_draw_pattern));
        super.onRestart();
    }
}
