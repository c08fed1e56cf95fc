/*
 * Checks that with the app signed in, tapping the six-hour option on the auto-logout screen stores
 * 6 in AppConfigManager, sets RESULT_OK and finishes the screen.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ak.im.sdk.manager.AppConfigManager;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class AutoLogoutTimeActivityTest {

    /** Picking six hours stores it and closes the screen with a result for the settings. */
    @Test
    public void pickedTimeIsStored() throws Exception {
        // The screen reads and writes the signed-in app's configuration, so a signed-in state is
        // set up first.
        StartedApp.signedIn();
        AutoLogoutTimeActivity screen = Robolectric.buildActivity(AutoLogoutTimeActivity.class).setup().get();
        // The click alone stores the time and finishes the screen; no confirm step follows.
        screen.findViewById(ViewIds.layout_6).performClick();
        assertEquals(6, AppConfigManager.getInstance().getAutoLogoutTime());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }
}
