package ak.im.ui.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.res.StringIds;
import app.res.ViewIds;
import server.StandInServer;

/** Add user, opened from the Contacts tab's add button: its phone-contacts row shows its word and opens the phone contacts screen. */
@RunWith(RobolectricTestRunner.class)
public class AddPhoneContactRowTest {
    @Test
    public void phoneContactsRowOpensAddPhone() throws Exception {
        StandInServer server = StandInServer.start(StandInSession.DOMAIN, "alice:secret");
        Activity main = StandInSignInTest.signIn(server, "alice", "secret");
        main.findViewById(ViewIds.tab_contacts_layout).performClick();
        // The add button exists and gets its click listener only after the tab is shown, so the
        // test idles until both hold instead of tapping too early.
        StandInSignInTest.idleUntil(() -> main.findViewById(ViewIds.add_friend_or_group) != null && main.findViewById(ViewIds.add_friend_or_group).hasOnClickListeners());
        main.findViewById(ViewIds.add_friend_or_group).performClick();
        AddUserActivity add = StandInSignInTest.next(main, AddUserActivity.class);
        View word = StandInSession.find(add.getWindow().getDecorView(), add.getString(StringIds.add_phone_contact));
        // Shown and laid out with a nonzero size, so the label is really visible on screen, not
        // merely present in the view tree.
        assertTrue(word.isShown() && word.getWidth() > 0 && word.getHeight() > 0);
        ((View) word.getParent()).performClick();
        assertNotNull(StandInSignInTest.opened(add, AddPhoneActivity.class));
        server.stop();
    }
}
