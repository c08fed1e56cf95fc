/*
 * Runs SendCardTest.sendCard from a one-to-one chat reached through the contacts tab, the friend
 * list and carol's profile. The server is kept in a field so the @After method stops it even when
 * an assertion fails.
 */
package ak.im.ui.activity;

import android.app.Activity;
import android.view.View;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;

import app.res.ViewIds;
import server.StandInServer;

/** SendCardTest's job in a one-to-one chat (its own class: the app signs in once a process). */
@RunWith(RobolectricTestRunner.class)
public class SendCardInChatTest {
    private StandInServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    /** In her chat with carol, opened from carol's row in the contacts tab and her profile's chat button, alice sends bob's card: carol gets it. */
    @Test
    public void bobsCardInAChatReachesCarol() throws Exception {
        Activity main = StandInSignInTest.signIn(server = SendCardTest.standIn(), "alice", SendCardTest.PW);
        // carol's card queue is listening before anything is sent, so the card cannot arrive
        // unseen.
        BlockingQueue<Message> carolGot = SendCardTest.cards(server.client("carol", SendCardTest.PW));
        // Makes bob and carol alice's friends, so carol is in her friend list and bob among the
        // chooser's contacts.
        GroupsServerTest.befriend(server, "bob", "carol");
        SendCardTest.shown(main.findViewById(ViewIds.tab_contacts_layout)).performClick();
        TwoAccounts.waitFor(() -> main.findViewById(ViewIds.contact_btn) != null && main.findViewById(ViewIds.contact_btn).isShown());
        SendCardTest.shown(main.findViewById(ViewIds.contact_btn)).performClick();
        View friends = main.findViewById(ViewIds.userList);
        TwoAccounts.waitFor(() -> StandInSession.find(friends, "carol") != null);
        View row = StandInSession.find(friends, "carol");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        // The row reached by climbing from carol's text to the nearest ancestor with a click
        // listener is the one that opens her profile.
        SendCardTest.shown(row).performClick();
        NewUserInfoActivity profile = StandInSignInTest.next(main, NewUserInfoActivity.class);
        SendCardTest.shown(profile.findViewById(ViewIds.chat_btn)).performClick();
        SendCardTest.sendCard(StandInSignInTest.next(profile, ChatActivity.class), "bob", carolGot);
    }
}
