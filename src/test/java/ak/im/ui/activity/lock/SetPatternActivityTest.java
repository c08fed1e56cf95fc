/*
 * Checks setting a pattern lock. The first drawing brings pl_confirm_pattern, and a different
 * second drawing shows pl_confirm_error and keeps the screen open. A drawing that matches the
 * first turns the lock on and finishes the screen. The lock switch is closed first, so the screen
 * starts with no lock.
 */
package ak.im.ui.activity.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.ui.activity.SignedIn;
import app.res.StringIds;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class SetPatternActivityTest {

    /** A pattern drawn twice alike becomes the app lock; a different second one is refused first. */
    @Test
    public void patternConfirmedTwiceTurnsPatternLockOn() throws Exception {
        SignedIn.start();
        AppConfigManager.getInstance().closeLockSwitch();
        SetPatternActivity activity = Robolectric.buildActivity(SetPatternActivity.class).setup().get();
        TextView message = activity.findViewById(ViewIds.pl_message_text);

        PatternDrawing.draw(activity.findViewById(ViewIds.pl_pattern), 0, 4, 8, 5);
        assertEquals(activity.getString(StringIds.pl_confirm_pattern), message.getText().toString());
        PatternDrawing.draw(activity.findViewById(ViewIds.pl_pattern), 0, 1, 2);
        assertEquals(activity.getString(StringIds.pl_confirm_error), message.getText().toString());
        assertFalse(activity.isFinishing());

        // The first pattern survives the failed confirmation: drawing it again now counts as the
        // confirming one.
        PatternDrawing.draw(activity.findViewById(ViewIds.pl_pattern), 0, 4, 8, 5);
        // After cells 0, 4, 8, 5 are confirmed, the manager holds lock mode 1 and the code "1596".
        assertEquals(1, AppConfigManager.getInstance().getLockMode());
        assertEquals("1596", AppConfigManager.getInstance().getPatternUnlockCode());
        assertTrue(activity.isFinishing());
    }
}
