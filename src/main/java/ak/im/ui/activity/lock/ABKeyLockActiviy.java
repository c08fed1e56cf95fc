/*
 * Turns the screen on before the parent's setup runs. It then marks the whole app as locked
 * through the shared AKApplication.isLocking flag, unless the parent has already begun finishing
 * this screen.
 */
package ak.im.ui.activity.lock;

import ak.application.AKApplication;

import android.os.Bundle;
import android.view.WindowManager;

/**
 * 蓝牙盾解锁界面
 * Lock screen of lock mode 0: it opens while the app comes back from the background and closes
 * when the bound AB key reports a key press (or the password is given instead).
 */
public class ABKeyLockActiviy extends ModifyABKeyToOtherLockActiviy {

    /**
     * check a object is an instance of ABKeyLockActiviy
     *
     * @param obj
     * @return return true if is an ABKeyLockActiviy instance,or else false
     */
    public static boolean isThisClassObject(Object obj) {
        return obj instanceof ABKeyLockActiviy;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 点亮屏幕
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // The parent closes the screen at once when another lock mode is active.
        if (!isFinishing()) {
            // The flag is set only after super.onCreate, because that is where the parent decides
            // to finish. A screen that closes at once leaves the flag untouched.
            AKApplication.isLocking = true;
        }
    }
}
