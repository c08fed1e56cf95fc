package ak.im.ui.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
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
        three.server.account("bob").data.put(SignIn.NICKNAME, "ubob");
        Akeychat.MucRoomInfo.Builder team = Akeychat.MucRoomInfo.newBuilder().setMucroommname("team").setSubject("Team").setOwner("bob").setVersioncode(1);
        for (String name : new String[]{"bob", "alice", "carol"}) team.addMemberinfolist(Akeychat.MucMemberInfo.newBuilder().setUsername(name));
        SignIn.rooms(three.server).put("team", team.build());
        three.bob();
        Activity main = StandInSignInTest.signIn(three.server, "alice", "alice-pw");
        String room = "team@conference." + TwoAccounts.DOMAIN;
        TwoAccounts.waitFor(() -> GroupManager.getInstance().getGroupBySimpleName("team") != null);
        // a group text as the app sends it (as GroupChatRowTest sends one)
        Message text = new Message(JidCreate.entityBareFrom(room), "hello team");
        text.setType(Message.Type.groupchat);
        text.setStanzaId("team-text-1");
        for (String[] p : new String[][]{{"id", "team-text-1"}, {"type", "message.prop.type.chat"}, {"im.msgtype", "text"}, {"chattype", "group"},
                {"security", "plain"}, {"with", room}, {"timestamp", String.valueOf(System.currentTimeMillis())}}) {
            JivePropertiesManager.addProperty(text, "message.prop." + p[0], p[1]);
        }
        three.bob.sendStanza(text);

        TwoAccounts.waitFor(() -> RecentChatListTest.row(main, "group") != null);
        View row = RecentChatListTest.row(main, "group");
        assertTrue(row.getWidth() > 0 && row.getHeight() > 0 && row.isShown());
        GroupChatActivity chat = RecentChatListTest.tap(main, "group", GroupChatActivity.class);
        ViewGroup list = chat.findViewById(ViewIds.chat_list);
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
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view.isShown();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shown(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
