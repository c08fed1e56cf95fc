/*
 * Drives an incoming audio call. The app signs in as ubob, and a Smack client for ualice sends a
 * voipinviterequest IQ with a fixed session id. The test catches the call screen the app starts,
 * answers it, and expects a voip_notify with status 200 at alice. It then sends voipend with the
 * same id and waits for the screen to finish and for VoIpManager to drop its current call.
 */
package org.pjsip.pjsua2.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;

import app.res.ViewIds;

/**
 * Bob (the app) is called by alice (a Smack client sending the app's IQs): his incoming-call screen
 * opens, he answers and the screen shows the call connected while alice is told of the answer; alice
 * hangs up and bob's screen ends.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {
    @Test
    public void bobAnswersAliceAndTheCallEndsWhenSheHangsUp() throws Exception {
        CallServer s = new CallServer();
        s.signInApp("ubob");
        BlockingQueue<Message> toAlice = CallServer.queue();
        XMPPTCPConnection alice = s.client("ualice", toAlice);
        // The caller picks the session id; the same id is reused in the voipend below, so both
        // requests name one call.
        String id = "ualice_ubob_1";
        alice.createStanzaCollectorAndSend(CallServer.iq("voipinviterequest", "http://akey.im/protocol/xmpp/iq/voipinviterequest",
                Akeychat.VoipInviteRequest.newBuilder().setPeerJid("ubob@" + CallServer.DOMAIN).setVoipSessionId(id)
                        .setType(Akeychat.VoIPType.AudioCall).build())).nextResultOrThrow();

        Intent[] started = new Intent[1];
        CallServer.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(SipCall.VOIP_P2P_INCOMING, started[0].getStringExtra(SipCall.START_PURPOSE_KEY));
        CallActivity screen = Robolectric.buildActivity(CallActivity.class, started[0]).setup().get();
        View accept = screen.findViewById(ViewIds.buttonAccept);
        assertEquals(View.VISIBLE, accept.getVisibility());

        accept.performClick();
        Message answered = CallServer.next(toAlice, "voip_notify");
        assertEquals(200, JSON.parseObject(answered.getBody()).getIntValue("status"));
        // These view checks run right after next(), which has idled the main looper while polling,
        // so the answer's UI changes have already been applied.
        assertEquals(View.GONE, accept.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.timer_txt).getVisibility());

        alice.createStanzaCollectorAndSend(CallServer.iq("voipend", "http://akey.im/protocol/xmpp/iq/voipend",
                Akeychat.VoipEndRequest.newBuilder().setVoipSessionId(id).build())).nextResultOrThrow();
        CallServer.waitFor(screen::isFinishing);
        // Both waits are needed: the screen finishing does not by itself show that the manager has
        // cleared its call.
        CallServer.waitFor(() -> VoIpManager.getInstance().getmCurrentCall() == null);
        alice.disconnect();
        s.server.stop();
    }
}
