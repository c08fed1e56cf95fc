/*
 * Runs a group video conference from a group chat. A room named team, with all three accounts as
 * members, is put into SignIn.rooms before sign-in. The app opens that group's chat, taps the
 * video-call op, picks ubob in the member picker and confirms. The started activity must be
 * ThreeTeeCallActivity. The invite pushed to bob must name alice as caller, be marked both video
 * and conference, and carry the group name.
 */
package org.pjsip.pjsua2.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;

import ak.im.module.GroupUser;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.ui.activity.GroupChatActivity;
import ak.im.ui.activity.UserListActivity;
import app.res.ViewIds;
import im.ui.view.ChatUtilGridView;
import server.SignIn;

/**
 * The group chat offers a video conference (the discovery answer names a video MCU); alice picks bob in the
 * member picker it opens and confirms: the conference screen starts and bob is invited to the group's video
 * conference through the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupVideoConferenceTest {
    @Test
    public void theGroupChatStartsAVideoConference() throws Exception {
        CallServer s = new CallServer();
        Akeychat.MucRoomInfo.Builder team = Akeychat.MucRoomInfo.newBuilder().setMucroommname("team").setSubject("Team").setOwner("ualice").setVersioncode(1);
        for (String name : new String[]{"ualice", "ubob", "ucarol"}) team.addMemberinfolist(Akeychat.MucMemberInfo.newBuilder().setUsername(name));
        // The room is registered before the app signs in, and the chat is opened only after
        // GroupManager knows the group by its simple name.
        SignIn.rooms(s.server).put("team", team.build());
        s.signInApp("ualice");
        BlockingQueue<Message> toBob = CallServer.queue();
        XMPPTCPConnection bob = s.client("ubob", toBob);
        CallServer.waitFor(() -> GroupManager.getInstance().getGroupBySimpleName("team") != null);
        AKeyManager.getInstance().setSecMode(RuntimeEnvironment.getApplication(), "running_switch_on");

        // The group address is the room name at the conference subdomain of the server's domain.
        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                GroupChatActivity.class).putExtra("aim_group", "team@conference." + CallServer.DOMAIN)).setup().get();
        CallServer.tapOp(chat, ChatUtilGridView.VIDEO_CALL_KEY);
        UserListActivity picker = Robolectric.buildActivity(UserListActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ListView members = picker.findViewById(ViewIds.contacts_list);
        // At least two rows are awaited before picking; only GroupUser rows named ubob are
        // clicked, so alice and carol stay unpicked.
        CallServer.waitFor(() -> members.getAdapter() != null && members.getAdapter().getCount() >= 2);
        for (int i = 0; i < members.getAdapter().getCount(); i++) {
            Object row = members.getAdapter().getItem(i);
            if (row instanceof GroupUser && "ubob".equals(((GroupUser) row).getName())) {
                members.performItemClick(members.getAdapter().getView(i, null, members), i, i);
            }
        }
        picker.findViewById(ViewIds.confirm_btn).performClick();
        // Confirming starts the next activity directly, so its Intent is read without waiting;
        // building it from that Intent runs its setup before bob's queue is read.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ThreeTeeCallActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(ThreeTeeCallActivity.class, started).setup();

        JSONObject invite = JSON.parseObject(CallServer.next(toBob, "voip_invite_start").getBody());
        assertEquals("ualice", invite.getString("caller"));
        // fastjson's getBooleanValue yields false for a missing key, so both flags must be present
        // and true.
        assertTrue(invite.getBooleanValue("video") && invite.getBooleanValue("conference"));
        assertEquals("team", invite.getString("groupname"));
        bob.disconnect();
        s.server.stop();
    }
}
