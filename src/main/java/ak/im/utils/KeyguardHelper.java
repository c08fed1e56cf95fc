/*
 * Wraps one activity. unlock and lock switch the same two window behaviours, showing over the lock
 * screen and turning the screen on. They use the Activity methods on API 27 and later and the
 * older window flags below that, and lock clears exactly what unlock set.
 */
package ak.im.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Lets a call screen show over the lock screen and turn the screen on (unlock), and gives that
 * back when the call ends (lock).
 */
public class KeyguardHelper {
    private final Activity activity;

    private KeyguardHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each call builds a new helper, and nothing is cached or shared between calls.
     */
    public static KeyguardHelper getKeyguardManager(Activity activity) {
        return new KeyguardHelper(activity);
    }

    @SuppressWarnings("deprecation")
    public void unlock() {
        // setShowWhenLocked and setTurnScreenOn exist from API 27 (O_MR1). Earlier versions only
        // know the window flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            activity.setShowWhenLocked(true);
            activity.setTurnScreenOn(true);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
    }

    @SuppressWarnings("deprecation")
    public void lock() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            activity.setShowWhenLocked(false);
            activity.setTurnScreenOn(false);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
    }
}
