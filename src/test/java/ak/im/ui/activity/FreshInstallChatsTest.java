/*
 * An end-to-end test against the in-process server that TwoAccounts sets up. Bob's raw client
 * connection builds history: alice's two texts, his own reply and file, and one group text. After
 * each send the test waits for bobGot to grow by one, so the history has a fixed order. The
 * connection is then closed and the app signs in as bob. The test checks the session rows, the
 * cloud row, the group chat's sent side, and the vertical order of the four one-to-one rows.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.res.StringIds;
import app.res.ViewIds;
import server.SignIn;

/**
 * alice texted bob, and bob texted her a text and a file from another client, while he was signed in elsewhere; bob
 * signs in on a fresh install: her session row shows her last text, her chat the texts in order, his own as sent; his
 * private cloud row has none of them and nothing unread; his own text in their group shows read and sent.
 */
@RunWith(RobolectricTestRunner.class)
public class FreshInstallChatsTest {
    @Test
    public void aFreshInstallShowsTheChatsOfTheAccount() throws Exception {
        TwoAccounts two = new TwoAccounts();
        SignIn.friends(two.server.account("alice")).add("bob");
        SignIn.friends(two.server.account("bob")).add("alice");
        TwoAccounts.team(two.server, "bob", "alice", "bob");
        two.bob();
        XMPPTCPConnection alice = two.server.client("alice", "alice-pw");
        alice.sendStanza(TwoAccounts.text("bob", "first from alice"));
        // Each send waits for the previous one to land in bobGot. The position check at the end
        // depends on this sending order.
        TwoAccounts.waitFor(() -> two.bobGot.size() == 1);
        two.bob.sendStanza(TwoAccounts.text("alice", "reply from bob"));
        TwoAccounts.waitFor(() -> two.bobGot.size() == 2);
        // The body carries a file message's JSON fields. Together with the "file" msgtype
        // property, the chat later shows the file name from srcUri, bob-plan.txt.
        Message file = TwoAccounts.text("alice", "{\"key\":\"f-plan\",\"size\":\"12\",\"srcUri\":\"/bob/bob-plan.txt\",\"mimeType\":\"text/plain\",\"audioLength\":0}");
        JivePropertiesManager.addProperty(file, "message.prop.im.msgtype", "file");
        two.bob.sendStanza(file);
        TwoAccounts.waitFor(() -> two.bobGot.size() == 3);
        alice.sendStanza(TwoAccounts.text("bob", "last from alice"));
        TwoAccounts.waitFor(() -> two.bobGot.size() == 4);
        // and in their group, a text of his own only
        String room = "team@conference." + TwoAccounts.DOMAIN;
        Message own = TwoAccounts.groupText(room, "team-own-1", "bob in team");
        two.bob.sendStanza(own);
        TwoAccounts.waitFor(() -> two.bobGot.size() == 5);
        // The raw connection closes before the app signs in as the same account.
        two.bob.disconnect();

        Activity main = StandInSignInTest.signIn(two.server, "bob", "bob-pw");
        // A row existing is not enough: the wait also requires it to show alice's last text, which
        // was sent last.
        TwoAccounts.waitFor(() -> RecentChatListTest.row(main, "single", "alice") != null
                && StandInSession.find(RecentChatListTest.row(main, "single", "alice"), "last from alice") != null);
        // Bob's row with himself is the cloud row. It must show the default cloud message rather
        // than any chat text, and no unread count.
        View cloud = RecentChatListTest.row(main, "single", "bob");
        assertTrue(TwoAccounts.shows(cloud, main.getString(StringIds.cloud_default_msg)));
        assertFalse(cloud.findViewById(ViewIds.unread_msg_count_tv).isShown());
        // his own group text: read (no unread count) and, in the group, on the sent side
        TwoAccounts.waitFor(() -> RecentChatListTest.row(main, "group") != null
                && TwoAccounts.shows(RecentChatListTest.row(main, "group"), "bob in team"));
        assertFalse(RecentChatListTest.row(main, "group").findViewById(ViewIds.unread_msg_count_tv).isShown());
        StandInSession.onScreen(main, RecentChatListTest.row(main, "group")).performClick();
        GroupChatActivity group = StandInSignInTest.next(main, GroupChatActivity.class);
        TwoAccounts.waitFor(() -> StandInSession.find(group.findViewById(ViewIds.chat_list), "bob in team") != null);
        assertEquals(ViewIds.btn_right_text, StandInSession.find(group.findViewById(ViewIds.chat_list), "bob in team").getId());
        StandInSession.onScreen(group, group.findViewById(ViewIds.btn_back)).performClick();
        Thread.sleep(1100); // the session list ignores a second tap within a second
        View row = RecentChatListTest.row(main, "single", "alice");
        // The row must be visible and laid out with a nonzero size after coming back, so that
        // performClick matches a real tap.
        assertTrue(row.isShown() && row.getWidth() > 0 && row.getHeight() > 0);
        row.performClick();
        ChatActivity chat = StandInSignInTest.next(main, ChatActivity.class);
        View list = chat.findViewById(ViewIds.chat_list);
        TwoAccounts.waitFor(() -> TwoAccounts.shows(list, "first from alice") && TwoAccounts.shows(list, "last from alice")
                && TwoAccounts.shows(list, "reply from bob") && TwoAccounts.shows(list, "bob-plan.txt"));
        // his own as sent (the sent rows' text and file name), and the four in the order they were sent
        View[] rows = {StandInSession.find(list, "first from alice"), StandInSession.find(list, "reply from bob"),
                StandInSession.find(list, "bob-plan.txt"), StandInSession.find(list, "last from alice")};
        // Entries 1 and 2 are bob's own. btn_right_text and right_filename are the sent-side views
        // for a text and a file name.
        assertEquals(ViewIds.btn_right_text, rows[1].getId());
        assertEquals(ViewIds.right_filename, rows[2].getId());
        // Strictly increasing screen tops for each consecutive pair mean the rows run first,
        // reply, file, last, the order they were sent.
        for (int i = 1; i < rows.length; i++) assertTrue(top(rows[i - 1]) < top(rows[i]));
        two.server.stop();
    }

    /**
     * getLocationOnScreen fills the array with x then y, so at[1] is the view's top in screen
     * pixels.
     */
    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return at[1];
    }
}
