/*
 * Bob creates group "team" with alice, and alice signs in through the app. Once the app knows the
 * group, bob sends two group texts, each with a fresh id. The test waits until the group row
 * counts two unread. It then opens the chat from that row twice, going back in between. Each
 * opening must show both texts.
 */
package ak.im.ui.activity;

import android.app.Activity;
import android.widget.TextView;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import ak.im.sdk.manager.GroupManager;
import app.res.ViewIds;

/** bob writes twice in the group he made with alice: she opens it from its session row and sees both texts, and again when she opens it once more. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatRowTest {
    @Test
    public void aGroupOpenedFromItsRowShowsEachText() throws Exception {
        TwoAccounts two = new TwoAccounts();
        TwoAccounts.team(two.server, "bob", "alice", "bob");
        two.bob();
        Activity main = StandInSignInTest.signIn(two.server, "alice", "alice-pw");
        String room = "team@conference." + TwoAccounts.DOMAIN;
        // Bob sends only after the app has the group, so both texts arrive for a group the app
        // already knows.
        TwoAccounts.waitFor(() -> GroupManager.getInstance().getGroupBySimpleName("team") != null);
        for (String body : new String[]{"first from bob", "second from bob"}) {
            // a group text as the app sends it
            String id = UUID.randomUUID().toString().replace("-", "");
            Message text = TwoAccounts.groupText(room, id, body);
            two.bob.sendStanza(text);
        }
        // both arrived: the row counts two unread (the app handles the two in either order)
        TwoAccounts.waitFor(() -> RecentChatListTest.row(main, "group") != null
                && "2".equals(((TextView) RecentChatListTest.row(main, "group").findViewById(ViewIds.unread_msg_count_tv)).getText().toString()));

        // The second pass checks that the chat, reopened after going back, still shows both texts.
        for (int open = 0; open < 2; open++) {
            GroupChatActivity chat = RecentChatListTest.tap(main, "group", GroupChatActivity.class);
            TwoAccounts.waitFor(() -> TwoAccounts.shows(chat.findViewById(ViewIds.chat_list), "second from bob")
                    && TwoAccounts.shows(chat.findViewById(ViewIds.chat_list), "first from bob"));
            chat.findViewById(ViewIds.btn_back).performClick();
            // Without this pause the second tap on the row would come within a second of the
            // first, and the session list would ignore it.
            Thread.sleep(1100); // the session list ignores a second tap within a second
        }
        two.server.stop();
    }
}
