package org.pjsip.pjsua2.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;

import app.res.ViewIds;

/**
 * Alice opens a conference with bob and carol (the picker's confirm); bob joins: alice's conference
 * screen lists the three members.
 */
@RunWith(RobolectricTestRunner.class)
public class ConferenceCallTest {
    @Test
    public void aConferenceOfThreeListsThem() throws Exception {
        CallServer s = new CallServer();
        s.signInApp("ualice");
        BlockingQueue<Message> toBob = CallServer.queue();
        XMPPTCPConnection bob = s.client("ubob", toBob);
        VoIpManager.getInstance().launchAVConference(new ArrayList<>(Arrays.asList("ubob", "ucarol")), null, false, false);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CallActivity screen = Robolectric.buildActivity(CallActivity.class, started).setup().get();

        JSONObject invite = JSON.parseObject(CallServer.next(toBob, "voip_invite_start").getBody());
        assertEquals(Arrays.asList("ualice", "ubob", "ucarol"), invite.getJSONArray("callees").toJavaList(String.class));
        CallServer.waitFor(() -> state(VoIpManager.getInstance().getmCurrentCall()) == pjsip_inv_state.PJSIP_INV_STATE_CALLING);
        bob.createStanzaCollectorAndSend(CallServer.iq("voipreadyrequest", "http://akey.im/protocol/xmpp/iq/voipreadyrequest",
                Akeychat.VoipReadyRequest.newBuilder().setPeerJid("ualice@" + CallServer.DOMAIN)
                        .setVoipSessionId(invite.getString("callId")).setType(Akeychat.VoIPType.AudioCall).build())).nextResultOrThrow();
        ViewGroup members = screen.findViewById(ViewIds.rv_audio_member);
        CallServer.waitFor(() -> members.getVisibility() == View.VISIBLE && layout(members).getChildCount() == 3);
        assertEquals("ubob", ((TextView) members.getChildAt(1).findViewById(ViewIds.group_element_nickname)).getText().toString());
        bob.disconnect();
        s.server.stop();
    }

    private static int state(SipCall call) {
        try {
            return call.getInfo().getState();
        } catch (Exception e) {
            return -1;
        }
    }

    /** The member grid laid out as the screen's layout pass does (its rows are made then). */
    private static ViewGroup layout(ViewGroup grid) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 800);
        return grid;
    }
}
