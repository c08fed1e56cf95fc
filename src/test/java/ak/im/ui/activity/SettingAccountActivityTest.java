/*
 * Checks that leaving the e-mail edit screen without saving keeps the signed-in user's address.
 * The test sets the address on the user record, taps the e-mail row, and answers the edit request
 * with RESULT_CANCELED and no data.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ak.im.sdk.manager.UserManager;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class SettingAccountActivityTest {

    /** The e-mail row tapped, then the edit screen left without saving: the e-mail stays. */
    @Test
    public void emailKeptWhenItsEditIsLeft() throws Exception {
        StartedApp.signedIn();
        UserManager.getInstance().getUserMe().setEmailAddress("alice@example.com");
        SettingAccountActivity settings = Robolectric.buildActivity(SettingAccountActivity.class).setup().get();
        settings.findViewById(ViewIds.email_layout).performClick();
        Intent edit = shadowOf(settings).getNextStartedActivityForResult().intent;
        // A cancelled result with a null data intent must leave the stored address untouched.
        shadowOf(settings).receiveResult(edit, Activity.RESULT_CANCELED, null);
        assertEquals("alice@example.com", UserManager.getInstance().getUserMe().getEmailAddress());
    }
}
