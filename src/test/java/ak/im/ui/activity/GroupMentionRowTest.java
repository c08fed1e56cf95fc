/*
 * Drives a group mention from end to end. Bob's client sends a group text whose "at" property
 * names alice, and alice's app opens the group from its session row. The test waits for the
 * mention row to carry bob's nickname, closes it, and waits for it to hide. It then leaves the
 * chat, opens it again and checks that the row stays hidden even after the delayed top-message
 * check.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ak.im.sdk.manager.GroupManager;
import app.res.ViewIds;
import server.SignIn;

/** bob writes "@ualice" in the group: alice's chat shows the mention row with his name; its close hides it, also in the chat opened again. */
@RunWith(RobolectricTestRunner.class)
public class GroupMentionRowTest {
    @Test
    public void theMentionRowShowsTheSenderAndClosesForGood() throws Exception {
        TwoAccounts two = new TwoAccounts();
        // Nicknames differ from the account names, so finding "ubob" below proves the row shows
        // the nickname and not the account.
        two.server.account("bob").data.put(SignIn.NICKNAME, "ubob");
        two.server.account("alice").data.put(SignIn.NICKNAME, "ualice");
        TwoAccounts.team(two.server, "bob", "bob", "alice");
        two.bob();
        Activity main = StandInSignInTest.signIn(two.server, "alice", "alice-pw");
        String room = "team@conference." + TwoAccounts.DOMAIN;
        // Bob sends only once alice's app holds the group, so the text does not arrive before her
        // app knows the room.
        TwoAccounts.waitFor(() -> GroupManager.getInstance().getGroupBySimpleName("team") != null);
        // a group text naming alice, as the app sends one picked with "@"
        Message text = TwoAccounts.groupText(room, "team-at-1", "@ualice look here", new String[]{"at", "[\"alice\"]"});
        two.bob.sendStanza(text);

        GroupChatActivity chat = RecentChatListTest.tap(main, "group", GroupChatActivity.class);
        View row = chat.findViewById(ViewIds.rl_blackboard);
        TextView sender = chat.findViewById(ViewIds.tv_msg_sender);
        TwoAccounts.waitFor(() -> row.isShown() && sender.getText().toString().contains("ubob"));
        // The sender text must contain no "%", meaning no format placeholder is left unfilled in
        // the shown string; the assertion message is the text itself.
        assertFalse(sender.getText().toString(), sender.getText().toString().contains("%"));
        View close = chat.findViewById(ViewIds.iv_close_blackboard);
        // The close button must be laid out with a real size as well as be shown, so the click
        // below stands for a tap a user could make.
        assertTrue(close.isShown() && close.getWidth() > 0 && close.getHeight() > 0);
        close.performClick();
        TwoAccounts.waitFor(() -> !row.isShown());

        chat.onBackPressed();
        Thread.sleep(1100);
        GroupChatActivity again = RecentChatListTest.tap(main, "group", GroupChatActivity.class);
        TwoAccounts.waitFor(() -> TwoAccounts.shows(again.findViewById(ViewIds.chat_list), "look here"));
        long checked = System.currentTimeMillis() + 5000; // the load's top-message check (after 1.2 s) has answered
        StandInSignInTest.idleUntil(() -> System.currentTimeMillis() > checked);
        // The row is looked up again in the new activity, because the earlier reference belongs to
        // the closed chat.
        assertFalse(again.findViewById(ViewIds.rl_blackboard).isShown());
        two.server.stop();
    }
}
