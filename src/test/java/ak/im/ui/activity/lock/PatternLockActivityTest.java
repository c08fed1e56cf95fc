/*
 * Checks the pattern lock screen with the lock turned on for the code "1596". A wrong pattern
 * shows pl_unlock_error and leaves the activity open. The right pattern finishes it and clears
 * AKApplication.isLocking. The right pattern is cells 0, 4, 8, 5, which SetPatternActivityTest
 * shows being stored as "1596".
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

import ak.application.AKApplication;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.ui.activity.SignedIn;
import app.res.StringIds;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class PatternLockActivityTest {

    /** The lock screen stays on a wrong pattern and opens on the one set. */
    @Test
    public void unlocksOnlyWithThePatternSet() throws Exception {
        SignedIn.start();
        AppConfigManager.getInstance().openPatternLockSwitch("1596");
        PatternLockActivity activity = Robolectric.buildActivity(PatternLockActivity.class).setup().get();
        // Opening the screen sets the app-wide locking flag, and the test checks that it is
        // cleared at the end.
        assertTrue(AKApplication.isLocking);

        PatternDrawing.draw(activity.findViewById(ViewIds.pl_pattern), 0, 1, 2);
        assertEquals(activity.getString(StringIds.pl_unlock_error),
                ((TextView) activity.findViewById(ViewIds.pl_message_text)).getText().toString());
        assertFalse(activity.isFinishing());

        PatternDrawing.draw(activity.findViewById(ViewIds.pl_pattern), 0, 4, 8, 5);
        assertTrue(activity.isFinishing());
        assertFalse(AKApplication.isLocking);
    }
}
