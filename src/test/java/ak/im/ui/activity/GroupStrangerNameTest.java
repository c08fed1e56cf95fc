/*
 * Checks that a group member who is not the reader's friend still has his nickname on his
 * messages. A server with three accounts holds a group made by bob with alice and carol. Bob's
 * client sends a plain group text, and alice opens the group from its session row. The wait
 * succeeds only when a single chat list child holds both the text and a shown view reading exactly
 * "ubob".
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ak.im.sdk.manager.GroupManager;
import app.res.ViewIds;
import server.SignIn;

/** bob, not alice's friend, writes in the group he made with alice and carol: the chat alice opens from its row shows his nickname on his text. */
@RunWith(RobolectricTestRunner.class)
public class GroupStrangerNameTest {
    @Test
    public void aMemberWhoIsNoFriendHasHisNameOnHisText() throws Exception {
        TwoAccounts three = new TwoAccounts("carol:carol-pw");
        // Only bob gets a nickname, and it differs from his account name, so a match on "ubob"
        // proves the nickname is used.
        three.server.account("bob").data.put(SignIn.NICKNAME, "ubob");
        TwoAccounts.team(three.server, "bob", "bob", "alice", "carol");
        three.bob();
        Activity main = StandInSignInTest.signIn(three.server, "alice", "alice-pw");
        String room = "team@conference." + TwoAccounts.DOMAIN;
        TwoAccounts.waitFor(() -> GroupManager.getInstance().getGroupBySimpleName("team") != null);
        // a group text as the app sends it
        Message text = TwoAccounts.groupText(room, "team-text-1", "hello team");
        three.bob.sendStanza(text);

        TwoAccounts.waitFor(() -> RecentChatListTest.row(main, "group") != null);
        View row = RecentChatListTest.row(main, "group");
        // The session row must be laid out and shown before it is tapped, not merely present in
        // the list.
        assertTrue(row.getWidth() > 0 && row.getHeight() > 0 && row.isShown());
        GroupChatActivity chat = RecentChatListTest.tap(main, "group", GroupChatActivity.class);
        ViewGroup list = chat.findViewById(ViewIds.chat_list);
        // Both texts must sit in the same list child, which ties the nickname to this very message
        // rather than to anything else on the screen.
        TwoAccounts.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (TwoAccounts.shows(list.getChildAt(i), "hello team") && shown(list.getChildAt(i), "ubob")) return true;
            }
            return false;
        });
        three.server.stop();
    }

    /** A text of the view that reads exactly that and shows on screen. */
    private static boolean shown(View view, String text) {
        // A TextView whose text matches exactly answers with its own isShown, so a hidden label
        // with the right text gives false for that branch. The recursion then goes on through any
        // later siblings.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view.isShown();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shown(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
