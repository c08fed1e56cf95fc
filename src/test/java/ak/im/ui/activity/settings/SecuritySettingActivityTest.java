/*
 * Checks the app lock row on the security settings screen. With the lock switched off, the row
 * shows the closed label, and tapping it opens a dialog that lists lock modes. Choosing the first
 * entry, the pattern lock, must start the pattern-setting screen and close the dialog. The
 * findList helper digs the list out of the dialog's view tree.
 */
package ak.im.ui.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.ui.activity.SignedIn;
import ak.im.ui.activity.lock.SetPatternActivity;
import app.res.StringIds;
import im.ui.view.LockModeAdapter;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class SecuritySettingActivityTest {

    /** With no app lock, the lock row says so; choosing the pattern lock in its menu opens the pattern setting. */
    @Test
    public void patternFromLockMenuOpensPatternSetting() throws Exception {
        SignedIn.start();
        AppConfigManager.getInstance().closeLockSwitch();
        SecuritySettingActivity activity = Robolectric.buildActivity(SecuritySettingActivity.class).setup().get();
        assertEquals(activity.getString(StringIds.app_lock_close),
                ((TextView) activity.findViewById(ViewIds.app_lock_mode_now_text)).getText().toString());

        activity.findViewById(ViewIds.app_lock_line).performClick();
        // Runs pending main-thread work so that the menu dialog is shown before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView items = findList(menu.getWindow().getDecorView());
        // Checks the first mode's label on the adapter item itself, not on a drawn view.
        assertEquals(activity.getString(StringIds.app_lock_pattern), ((LockModeAdapter.LockModeItem) items.getAdapter().getItem(0)).text);
        // performItemClick needs an item view, so one is built from the adapter for position 0.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);

        // The started intent is only recorded here, never launched.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SetPatternActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(menu.isShowing());
    }

    /**
     * Depth-first search that returns the first ListView found, visiting children in index order,
     * or null when the tree holds none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
