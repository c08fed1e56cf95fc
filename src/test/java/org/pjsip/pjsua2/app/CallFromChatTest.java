/*
 * Drives an outgoing one-to-one audio call from end to end. The app, signed in through CallServer,
 * opens a chat and taps its voice-call op. Meanwhile a Smack connection for the other account
 * reads the pushed voip messages from a queue and answers with a voipreadyrequest IQ. The test
 * then checks the screen's connected state, and that hanging up both sends the end notice to the
 * peer and finishes the screen. The steps must run in this order: the answer needs the callId from
 * the invite, and the hang-up is only tried once the timer shows.
 */
package org.pjsip.pjsua2.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;
import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.BlockingQueue;

import ak.im.sdk.manager.AKeyManager;
import ak.im.ui.activity.ChatActivity;
import app.res.ViewIds;
import im.ui.view.ChatUtilGridView;
import server.StandInServer;

/**
 * Alice (the app) calls bob from their chat; bob (a Smack client answering as the app does) gets
 * the invite and answers: alice's screen shows the call connected; she hangs up, her screen ends
 * and bob is told.
 */
@RunWith(RobolectricTestRunner.class)
public class CallFromChatTest {
    @Test
    public void aliceCallsBobFromTheChatAndHangsUpOnceConnected() throws Exception {
        // the server started with the README's accounts: user names ualice, ubob; signed in as "alice", "bob"
        CallServer s = new CallServer(StandInServer.command("--account", "alice:secret", "--account", "bob:secret",
                "--discovery-port", "0", "--app-port", "0", "--xmpp-port", "0").start());
        s.signInApp("alice");
        BlockingQueue<Message> toBob = CallServer.queue();
        XMPPTCPConnection bob = s.client("bob", toBob);
        // From here on, Robolectric reports overlay permission as granted to any
        // Settings.canDrawOverlays check the call path makes.
        ShadowSettings.setCanDrawOverlays(true);
        // calls are offered in the security mode, which the chat's switch turns on
        AKeyManager.getInstance().setSecMode(RuntimeEnvironment.getApplication(), "running_switch_on");

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("aim_user", "ubob@" + CallServer.DOMAIN)).setup().get();
        CallServer.tapOp(chat, ChatUtilGridView.VOICE_CALL_KEY);
        // The tap only records the call screen's Intent; Robolectric does not create that activity
        // itself, so it is built from the Intent here.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CallActivity screen = Robolectric.buildActivity(CallActivity.class, started).setup().get();

        // The first voip_invite_start pushed to bob has a JSON body. Its caller is the app's
        // account name, and its callId is reused as the voip session id of bob's answer below.
        JSONObject invite = JSON.parseObject(CallServer.next(toBob, "voip_invite_start").getBody());
        assertEquals("ualice", invite.getString("caller"));
        // Bob answers only once VoIpManager holds a current call, so the ready request has a call
        // to land on.
        CallServer.waitFor(() -> VoIpManager.getInstance().getmCurrentCall() != null);
        bob.createStanzaCollectorAndSend(CallServer.iq("voipreadyrequest", "http://akey.im/protocol/xmpp/iq/voipreadyrequest",
                Akeychat.VoipReadyRequest.newBuilder().setPeerJid("ualice@" + CallServer.DOMAIN)
                        .setVoipSessionId(invite.getString("callId")).setType(Akeychat.VoIPType.AudioCall).build())).nextResultOrThrow();
        // The connected state is read off the screen: the call timer is shown and the state text
        // is hidden.
        CallServer.waitFor(() -> screen.findViewById(ViewIds.timer_txt).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(ViewIds.tv_voip_state).getVisibility());

        Thread.sleep(1100); // the screen ignores a second tap within a second
        screen.findViewById(ViewIds.buttonHangup).performClick();
        // Hanging up must push a voip_end_notify with status 200 to bob; next() skips any other
        // voip messages that arrive in between.
        assertEquals(200, JSON.parseObject(CallServer.next(toBob, "voip_end_notify").getBody()).getIntValue("status"));
        CallServer.waitFor(screen::isFinishing);
        bob.disconnect();
        s.server.stop();
    }
}
