/*
 * Opens a contact's details screen for bob while no server is reachable, taps the receive-message
 * switch and waits up to five seconds for it to flip back. It then checks that both the switch and
 * bob's stored push status equal their values from before the tap, showing a failed server request
 * leaves nothing changed.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ak.im.module.User;
import ak.im.sdk.manager.UserManager;
import ak.view.AKSwitchBtn;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class MoreUserInfoActivityTest {

    /** Offline, the presenter cannot tell the server to mute the friend: the switch goes back. */
    @Test
    public void muteSwitchGoesBackWhenTheServerIsAway() throws Exception {
        SignedIn.start();
        User bob = new User();
        bob.setName("bob");
        bob.setNickName("Bobby");
        bob.setJID("bob@" + SignedIn.DOMAIN);
        // bob is put into the contacts first, since the screen looks him up by the JID passed in
        // the intent.
        UserManager.getInstance().addOneUserIntoContacters(bob);
        // "aim_user" is the extra carrying bob's JID to the screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreUserInfoActivity.class).putExtra("aim_user", bob.getJID());
        MoreUserInfoActivity screen = Robolectric.buildActivity(MoreUserInfoActivity.class, intent).setup().get();
        AKSwitchBtn mute = screen.findViewById(ViewIds.mRecvMessageSwitch);
        // The starting state is recorded so the test does not depend on the switch's default.
        boolean before = mute.isChecked();

        mute.performClick();
        // Loops while the switch still differs from its first state and under 5000 ms have passed,
        // idling the looper and sleeping 20 ms each turn; it stops as soon as the switch returns.
        for (long end = System.currentTimeMillis() + 5000; mute.isChecked() != before && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        // assertFalse of "differs from before" asserts the switch is back at its first state.
        assertFalse(mute.isChecked() != before);
        assertFalse(UserManager.getInstance().getUserIncontacters(bob.getJID()).getPushStatus() != before);
    }
}
