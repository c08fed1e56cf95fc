/*
 * Opens InputSMSCodeActivity for sign-up while the stored sign-up result is cleared, and checks
 * that the screen does not finish itself.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertFalse;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ak.im.sdk.manager.AppConfigManager;

@RunWith(RobolectricTestRunner.class)
public class InputSMSCodeActivityTest {

    /** Opened for sign-up while no sign-up request is stored, a case the screen allows, it still shows. */
    @Test
    public void signUpWithoutStoredRequestOpens() throws Exception {
        StartedApp.start();
        // This is cleared on the AppConfigManager singleton before the activity is built, so no
        // stored request exists when setup() creates the screen.
        AppConfigManager.getInstance().setReqSignUpResult(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InputSMSCodeActivity.class)
                .putExtra("purpose", "for_sign_up");
        InputSMSCodeActivity activity = Robolectric.buildActivity(InputSMSCodeActivity.class, intent).setup().get();
        assertFalse(activity.isFinishing());
    }
}
