/*
 * Checks that the session-stick switch on the chat settings screen changes the setting in memory
 * and also persists it. The setting is cleared before the screen is built, so the switch starts
 * unchecked.
 */
package ak.im.ui.activity.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.ui.activity.SignedIn;
import ak.view.AKSwitchBtn;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class ChatSettingActivityTest {

    /** Turning on "stick sessions" takes effect at once and is stored for the next start. */
    @Test
    public void stickSwitchIsAppliedAndStored() throws Exception {
        SignedIn.start();
        AppConfigManager config = AppConfigManager.getInstance();
        config.setFixedTopChat(false);
        ChatSettingActivity activity = Robolectric.buildActivity(ChatSettingActivity.class).setup().get();
        AKSwitchBtn stick = activity.findViewById(ViewIds.switch_session_stick);
        assertFalse(stick.isChecked());

        // One tap must apply the setting at once, without any save step.
        stick.performClick();

        assertTrue(config.isFixedTopChat());
        // Clearing the in-memory value and then reloading proves that the true value came from
        // storage.
        config.setFixedTopChat(false);
        config.loadSimpleData();
        assertTrue(config.isFixedTopChat());
    }
}
