package ak.im.ui.activity;

import android.app.Activity;
import android.widget.TextView;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import ak.im.sdk.manager.GroupManager;
import app.res.ViewIds;
import server.SignIn;

/** bob writes twice in the group he made with alice: she opens it from its session row and sees both texts, and again when she opens it once more. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatRowTest {
    @Test
    public void aGroupOpenedFromItsRowShowsEachText() throws Exception {
        TwoAccounts two = new TwoAccounts();
        Akeychat.MucRoomInfo.Builder team = Akeychat.MucRoomInfo.newBuilder().setMucroommname("team").setSubject("Team").setOwner("bob").setVersioncode(1);
        for (String name : new String[]{"alice", "bob"}) team.addMemberinfolist(Akeychat.MucMemberInfo.newBuilder().setUsername(name));
        SignIn.rooms(two.server).put("team", team.build());
        two.bob();
        Activity main = StandInSignInTest.signIn(two.server, "alice", "alice-pw");
        String room = "team@conference." + TwoAccounts.DOMAIN;
        TwoAccounts.waitFor(() -> GroupManager.getInstance().getGroupBySimpleName("team") != null);
        for (String body : new String[]{"first from bob", "second from bob"}) {
            // a group text as the app sends it (as PublicGroupsServerTest sends one)
            Message text = new Message(JidCreate.entityBareFrom(room), body);
            text.setType(Message.Type.groupchat);
            String id = UUID.randomUUID().toString().replace("-", "");
            text.setStanzaId(id);
            for (String[] p : new String[][]{{"id", id}, {"type", "message.prop.type.chat"}, {"im.msgtype", "text"}, {"chattype", "group"},
                    {"security", "plain"}, {"with", room}, {"timestamp", String.valueOf(System.currentTimeMillis())}}) {
                JivePropertiesManager.addProperty(text, "message.prop." + p[0], p[1]);
            }
            two.bob.sendStanza(text);
        }
        // both arrived: the row counts two unread (the app handles the two in either order)
        TwoAccounts.waitFor(() -> RecentChatListTest.row(main, "group") != null
                && "2".equals(((TextView) RecentChatListTest.row(main, "group").findViewById(ViewIds.unread_msg_count_tv)).getText().toString()));

        for (int open = 0; open < 2; open++) {
            GroupChatActivity chat = RecentChatListTest.tap(main, "group", GroupChatActivity.class);
            TwoAccounts.waitFor(() -> TwoAccounts.shows(chat.findViewById(ViewIds.chat_list), "second from bob")
                    && TwoAccounts.shows(chat.findViewById(ViewIds.chat_list), "first from bob"));
            chat.findViewById(ViewIds.btn_back).performClick();
            Thread.sleep(1100); // the session list ignores a second tap within a second
        }
        two.server.stop();
    }
}
