/*
 * Exercises a three-way audio conference started from UserListActivity opened with the voip_call
 * purpose. The app, signed in as ualice, ticks ubob and ucarol and confirms, while two Smack
 * clients each keep their own voip queue. The invite pushed to bob supplies the callId for bob's
 * voipreadyrequest answer. The test then waits for the member list to fill and hangs up while
 * carol has not answered; both clients must then receive voip_end_notify.
 */
package org.pjsip.pjsua2.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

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

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;

import ak.im.module.User;
import ak.im.ui.activity.UserListActivity;
import app.res.ViewIds;

/**
 * Alice picks bob and carol in the conference member picker (what a group's call button opens) and
 * confirms; while they ring, the bridge has taken her call: the conference bar offers her the hang-up.
 * Bob joins: alice's conference screen lists the three members. She hangs up while carol still rings;
 * bob and carol get the end.
 */
@RunWith(RobolectricTestRunner.class)
public class ConferenceCallTest {
    @Test
    public void aConferenceOfThreeListsThem() throws Exception {
        CallServer s = new CallServer();
        s.signInApp("ualice");
        BlockingQueue<Message> toBob = CallServer.queue();
        XMPPTCPConnection bob = s.client("ubob", toBob);
        BlockingQueue<Message> toCarol = CallServer.queue();
        XMPPTCPConnection carol = s.client("ucarol", toCarol);
        UserListActivity picker = Robolectric.buildActivity(UserListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                UserListActivity.class).putExtra("purpose", "voip_call")).setup().get();
        ListView friends = picker.findViewById(ViewIds.contacts_list);
        // The list fills asynchronously; at least two rows are awaited so that both friends can be
        // found.
        CallServer.waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() >= 2);
        for (int i = 0; i < friends.getAdapter().getCount(); i++) {
            Object row = friends.getAdapter().getItem(i);
            // Rows that are not User objects are skipped. Each match is clicked through
            // performItemClick with a freshly built row view, as the list would on a tap.
            if (row instanceof User && Arrays.asList("ubob", "ucarol").contains(((User) row).getName())) {
                friends.performItemClick(friends.getAdapter().getView(i, null, friends), i, i);
            }
        }
        picker.findViewById(ViewIds.confirm_btn).performClick();
        Intent[] started = new Intent[1];
        // Other started activities are read and passed over until the call screen's Intent
        // appears.
        CallServer.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(CallActivity.class.getName()));
        CallActivity screen = Robolectric.buildActivity(CallActivity.class, started[0]).setup().get();

        JSONObject invite = JSON.parseObject(CallServer.next(toBob, "voip_invite_start").getBody());
        // The callees list the caller first, then the two picked accounts in that order.
        assertEquals(Arrays.asList("ualice", "ubob", "ucarol"), invite.getJSONArray("callees").toJavaList(String.class));
        CallServer.next(toCarol, "voip_invite_start");
        View hangup = screen.findViewById(ViewIds.conference_hangup);
        CallServer.waitFor(() -> hangup.getVisibility() == View.VISIBLE);
        bob.createStanzaCollectorAndSend(CallServer.iq("voipreadyrequest", "http://akey.im/protocol/xmpp/iq/voipreadyrequest",
                Akeychat.VoipReadyRequest.newBuilder().setPeerJid("ualice@" + CallServer.DOMAIN)
                        .setVoipSessionId(invite.getString("callId")).setType(Akeychat.VoIPType.AudioCall).build())).nextResultOrThrow();
        ViewGroup members = screen.findViewById(ViewIds.rv_audio_member);
        // Three rows, one per member including alice, are expected once bob has answered. Row 1 is
        // then bob's and must have a laid-out size.
        CallServer.waitFor(() -> members.isShown() && members.getChildCount() == 3);
        View bobRow = members.getChildAt(1);
        assertTrue(bobRow.isShown() && bobRow.getWidth() > 0 && bobRow.getHeight() > 0);
        assertEquals("ubob", ((TextView) bobRow.findViewById(ViewIds.group_element_nickname)).getText().toString());

        hangup.performClick();
        // next() waits up to ten seconds for each client's end notice, skipping any other voip
        // messages.
        CallServer.next(toBob, "voip_end_notify");
        CallServer.next(toCarol, "voip_end_notify");
        bob.disconnect();
        carol.disconnect();
        s.server.stop();
    }
}
