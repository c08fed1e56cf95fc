package ak.im.ui.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.res.ViewIds;
import server.SignIn;

/** alice texted bob while he was signed in elsewhere; bob signs in on a fresh install: her session row shows her last text, her chat the texts. */
@RunWith(RobolectricTestRunner.class)
public class FreshInstallChatsTest {
    @Test
    public void aFreshInstallShowsTheChatsOfTheAccount() throws Exception {
        TwoAccounts two = new TwoAccounts();
        SignIn.friends(two.server.account("alice")).add("bob");
        SignIn.friends(two.server.account("bob")).add("alice");
        two.bob();
        XMPPTCPConnection alice = two.server.client("alice", "alice-pw");
        alice.sendStanza(TwoAccounts.text("bob", "first from alice"));
        TwoAccounts.waitFor(() -> two.bobGot.size() == 1);
        alice.sendStanza(TwoAccounts.text("bob", "last from alice"));
        TwoAccounts.waitFor(() -> two.bobGot.size() == 2);
        two.bob.disconnect();

        Activity main = StandInSignInTest.signIn(two.server, "bob", "bob-pw");
        TwoAccounts.waitFor(() -> RecentChatListTest.row(main, "single", "alice") != null
                && StandInSession.find(RecentChatListTest.row(main, "single", "alice"), "last from alice") != null);
        View row = RecentChatListTest.row(main, "single", "alice");
        assertTrue(row.isShown() && row.getWidth() > 0 && row.getHeight() > 0);
        row.performClick();
        ChatActivity chat = StandInSignInTest.next(main, ChatActivity.class);
        TwoAccounts.waitFor(() -> TwoAccounts.shows(chat.findViewById(ViewIds.chat_list), "first from alice")
                && TwoAccounts.shows(chat.findViewById(ViewIds.chat_list), "last from alice"));
        two.server.stop();
    }
}
