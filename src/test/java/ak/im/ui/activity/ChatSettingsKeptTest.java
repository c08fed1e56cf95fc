package ak.im.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Checkable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ak.im.sdk.manager.UserManager;
import app.res.ViewIds;

/** A chat's settings kept by the server across sign-ins (its own class, ChatSettingsTest's beside it: the app signs in once a process). */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingsKeptTest {
    /** Alice mutes her chat with bob and turns its screenshot switch on; signed out and in again, both are still on. */
    @Test
    public void aMutedChatStaysMutedAfterSigningInAgain() throws Exception {
        TwoAccounts two = new TwoAccounts();
        // Bob is put on alice's server-side friend list before she signs in.
        server.SignIn.friends(two.server.account("alice")).add("bob");
        Activity main = StandInSignInTest.signIn(two.server, "alice", "alice-pw");
        SingleChatSettingActivity settings = settingsOfChatWithBob(two);
        settings.findViewById(ViewIds.mRecvMessageSwitch).performClick();
        settings.findViewById(ViewIds.mScreenShotPunishSwitch).performClick();
        // Waits until the mute has reached bob's push status and the screenshot switch has
        // disabled mScreenShotPunishReadSwitch, which shows both clicks took effect.
        TwoAccounts.waitFor(() -> UserManager.getInstance().getContacterByUserName("bob").getPushStatus()
                && !settings.findViewById(ViewIds.mScreenShotPunishReadSwitch).isEnabled());

        // meanwhile a setting changes on another of her devices, so the next sign-in takes her private settings whole
        server.SignIn.changed(two.server, two.server.account("alice"), server.SignIn.PRIVATE);
        // signed out from the Me tab's settings, then in again on the sign-in form
        StandInSignInTest.signIn(StandInSignOutTest.signOut(main), "alice", "alice-pw");

        // Alice's friend list must hold bob again after the new sign-in before the chat's settings
        // are reopened.
        TwoAccounts.waitFor(() -> UserManager.getInstance().getUserMe().getfFriendList().contains("bob"));
        SingleChatSettingActivity again = settingsOfChatWithBob(two);
        assertTrue(((Checkable) again.findViewById(ViewIds.mRecvMessageSwitch)).isChecked());
        assertTrue(((Checkable) again.findViewById(ViewIds.mScreenShotPunishSwitch)).isChecked());
        two.server.stop();
    }

    /**
     * Opens alice's chat with bob, clicks its more button and builds the activity from the intent
     * that click started. The returned screen is therefore the one the app asked for, with its
     * extras.
     */
    private static SingleChatSettingActivity settingsOfChatWithBob(TwoAccounts two) {
        ChatActivity chat = two.aliceOpensChatWith("bob");
        chat.findViewById(ViewIds.more_btn).performClick();
        return Robolectric.buildActivity(SingleChatSettingActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
    }
}
