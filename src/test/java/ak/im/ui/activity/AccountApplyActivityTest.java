/*
 * Fills the account application form with valid values except a five-digit ID number. It then
 * submits the form and checks that the toast shows the ID length error.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ak.im.sdk.manager.AppConfigManager;
import app.res.StringIds;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class AccountApplyActivityTest {

    /** An application whose ID number is shorter than 18 digits is stopped by the presenter's check. */
    @Test
    public void shortIdNumberIsRefused() throws Exception {
        StartedApp.start();
        // The country the form's country picker leaves (the remote country table is not here).
        AppConfigManager.getInstance().setCountryDate("86", "China", "CN");
        AccountApplyActivity screen = Robolectric.buildActivity(AccountApplyActivity.class).setup().get();
        ((EditText) screen.findViewById(ViewIds.account_txt)).setText("13800000000");
        ((EditText) screen.findViewById(ViewIds.pwd_txt)).setText("secret1");
        ((EditText) screen.findViewById(ViewIds.nickname_edit_txt)).setText("\u5f20\u4e09");
        // Tapping the gender field opens a popup, and its first button picks a value, so the field
        // is filled and the submission reaches the ID number check.
        screen.findViewById(ViewIds.tv_gander).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(ViewIds.btn_1).performClick();
        ((EditText) screen.findViewById(ViewIds.et_id_no)).setText("12345");

        screen.findViewById(ViewIds.btn_commit_apply).performClick();
        // Idling the main looper runs the work the tap posted, so the toast exists when it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(screen.getString(StringIds.illegal_id_no_len), ShadowToast.getTextOfLatestToast());
    }
}
