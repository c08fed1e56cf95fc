/*
 * Checks the password screen offline: with the MD5 of "Secret123" stored as the signed-in
 * password, a wrong old password shows the old-password error, leaves the stored hash alone and
 * keeps the screen open. Then the right old password with a mismatched confirmation shows the
 * new-password error instead, proving the old-password check comes first and passed.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ak.im.doc.Md5Utils;
import ak.im.sdk.manager.AppConfigManager;
import app.res.StringIds;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordActivityTest {

    /** An old password other than the one signed in with (kept as its MD5) is refused; the password stays. */
    @Test
    public void oldPasswordCheckedAgainstTheOneSignedInWith() throws Exception {
        SignedIn.start();
        // The screen compares the typed old password against this stored hash, so the test sets it
        // after sign-in and before building the screen.
        AppConfigManager.getInstance().setPassword(Md5Utils.MD5Encode("Secret123"));
        ModifyPasswordActivity activity = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        ((TextView) activity.findViewById(ViewIds.old_pwd_input)).setText("Wrong123");
        ((TextView) activity.findViewById(ViewIds.new_pwd_input)).setText("Newer456");
        ((TextView) activity.findViewById(ViewIds.new_pwd_cfm_input)).setText("Newer456");
        activity.findViewById(ViewIds.confirm).performClick();

        // The error is read from the hint view, not a toast, and compared with the resource string
        // itself.
        assertEquals(activity.getString(StringIds.old_pwd_mismatch),
                ((TextView) activity.findViewById(ViewIds.pwd_error_hint)).getText().toString());
        // The stored hash and the open screen together show the refusal changed nothing.
        assertEquals(Md5Utils.MD5Encode("Secret123"), AppConfigManager.getInstance().getPassword());
        assertFalse(activity.isFinishing());

        // The right old password passes that check: the next one, the repeated new password, speaks.
        ((TextView) activity.findViewById(ViewIds.old_pwd_input)).setText("Secret123");
        ((TextView) activity.findViewById(ViewIds.new_pwd_cfm_input)).setText("Newer457");
        activity.findViewById(ViewIds.confirm).performClick();
        assertEquals(activity.getString(StringIds.new_pwd_mismatch),
                ((TextView) activity.findViewById(ViewIds.pwd_error_hint)).getText().toString());
    }
}
