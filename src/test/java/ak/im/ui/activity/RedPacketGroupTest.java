package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ak.im.modules.redpacket.SendRedPackageActivity;
import ak.im.sdk.manager.AKeyManager;
import app.res.ViewIds;

/**
 * alice sends a red packet of 2 from the tools of her group with bob and carol, opened from its session row once bob
 * greets the group: bob's client gets it (RedPacketSendTest's one-to-one job in its own class: the
 * app signs in once a process).
 */
@RunWith(RobolectricTestRunner.class)
public class RedPacketGroupTest {
    @Test
    public void aPacketOfTwoReachesBob() throws Exception {
        TwoAccounts three = new TwoAccounts("carol:carol-pw");
        three.bob();
        Activity main = StandInSignInTest.signIn(three.server, "alice", "alice-pw");
        // the chat's tools are offered in the security mode
        AKeyManager.getInstance().setSecMode(RuntimeEnvironment.getApplication(), "running_switch_on");
        String room = GroupsServerTest.ownGroup(three.server, "packet_room", "bob", "carol").getName();
        // bob's group text as the app sends it: the group's session row shows
        Message hello = TwoAccounts.groupText(room, "packet-room-hello", "hello");
        three.bob.sendStanza(hello);
        TwoAccounts.waitFor(() -> RecentChatListTest.row(main, "group") != null);
        SendCardTest.shown(RecentChatListTest.row(main, "group")).performClick();
        GroupChatActivity chat = StandInSignInTest.next(main, GroupChatActivity.class);

        SendRedPackageActivity send = RedPacketSendTest.sendScreen(chat);
        ((EditText) SendCardTest.shown(send.findViewById(ViewIds.mETNum))).setText("2");
        RedPacketSendTest.pay(send, "1.00");
        TwoAccounts.waitFor(send::isFinishing);
        JSONObject packet = JSONObject.parseObject(RedPacketSendTest.packet(three.bobGot).getBody());
        assertEquals("group_redpocket", packet.getString("type"));
        assertEquals(2, packet.getIntValue("number"));
        three.bob.disconnect();
        three.server.stop();
    }
}
