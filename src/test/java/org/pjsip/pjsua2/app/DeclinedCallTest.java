/*
 * Places a one-to-one audio call from the app by calling VoIpManager.startCallActivity directly,
 * and builds the call screen from the Intent it starts. The Smack client for ubob then sends a
 * voipend IQ for that call's id without answering first. The screen must then finish, with its
 * state text showing the passitive_cancel string.
 */
package org.pjsip.pjsua2.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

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

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.LocalizedStringUtil;
import app.res.StringIds;
import app.res.ViewIds;

/** Bob declines alice's call (hangs up before answering): alice's call screen says he refused and ends. */
@RunWith(RobolectricTestRunner.class)
public class DeclinedCallTest {
    @Test
    public void bobDeclinesAndAlicesScreenSaysSo() throws Exception {
        CallServer s = new CallServer();
        s.signInApp("ualice");
        BlockingQueue<Message> toBob = CallServer.queue();
        XMPPTCPConnection bob = s.client("ubob", toBob);
        VoIpManager.getInstance().startCallActivity(AppConfigManager.getInstance().getUsername(), "ubob", SipCall.VOIP_P2P_CALL, SipCall.TYPE_P2P_AUDIO);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CallActivity screen = Robolectric.buildActivity(CallActivity.class, started).setup().get();

        String id = JSON.parseObject(CallServer.next(toBob, "voip_invite_start").getBody()).getString("callId");
        // The end is sent only after the app holds a current call, so it ends that call rather
        // than arriving before one exists.
        CallServer.waitFor(() -> VoIpManager.getInstance().getmCurrentCall() != null);
        bob.createStanzaCollectorAndSend(CallServer.iq("voipend", "http://akey.im/protocol/xmpp/iq/voipend",
                Akeychat.VoipEndRequest.newBuilder().setVoipSessionId(id).build())).nextResultOrThrow();
        CallServer.waitFor(screen::isFinishing);
        // The expected text is looked up from StringIds.passitive_cancel through
        // LocalizedStringUtil rather than written out, and is read after the screen has started
        // finishing.
        assertEquals(LocalizedStringUtil.getString(screen, StringIds.passitive_cancel),
                ((TextView) screen.findViewById(ViewIds.tv_voip_state)).getText().toString());
        bob.disconnect();
        s.server.stop();
    }
}
