package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ak.im.sdk.manager.AppConfigManager;
import app.res.StringIds;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordActivityTest {

    /** An old password other than the one signed in with is refused; the password stays. */
    @Test
    public void wrongOldPasswordShowsMismatch() throws Exception {
        SignedIn.start();
        AppConfigManager.getInstance().setPassword("Secret123");
        ModifyPasswordActivity activity = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        ((TextView) activity.findViewById(ViewIds.old_pwd_input)).setText("Wrong123");
        ((TextView) activity.findViewById(ViewIds.new_pwd_input)).setText("Newer456");
        ((TextView) activity.findViewById(ViewIds.new_pwd_cfm_input)).setText("Newer456");
        activity.findViewById(ViewIds.confirm).performClick();

        assertEquals(activity.getString(StringIds.old_pwd_mismatch),
                ((TextView) activity.findViewById(ViewIds.pwd_error_hint)).getText().toString());
        assertEquals("Secret123", AppConfigManager.getInstance().getPassword());
        assertFalse(activity.isFinishing());
    }
}
