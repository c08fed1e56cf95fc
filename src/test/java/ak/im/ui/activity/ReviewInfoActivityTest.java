package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.asim.protobuf.Akeychat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.util.PacketParserUtils;

import java.lang.reflect.Field;

import ak.im.doc.Base64Codec;
import ak.im.module.ChatMessage;
import ak.im.sdk.manager.XMPPConnectionManager;
import app.res.ViewIds;
import app.smack.MucReviewInfoQueryIQ;

@RunWith(RobolectricTestRunner.class)
public class ReviewInfoActivityTest {

    @After
    public void offline() throws Exception {
        connectionField().set(XMPPConnectionManager.getInstance(), null);
    }

    /** A review message tapped in the group chat opens the review, which shows its subject. */
    @Test
    public void reviewMessageOpensReviewWithSubject() throws Exception {
        StartedApp.signedIn();
        StartedApp.joinedGroup("g7", "Team Seven");
        Intent chatIntent = new Intent(RuntimeEnvironment.getApplication(), GroupChatActivity.class)
                .putExtra("aim_group", "g7@conference.example.com");
        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, chatIntent).setup().get();
        ChatMessage msg = new ChatMessage();
        msg.setUniqueId("review-msg-1");
        msg.setmReviewInfo(Akeychat.MucReviewMessageInfo.newBuilder().setSubject("Budget 2027").setMucReviewId(42L).build());
        chat.openReviewInfo(msg);
        answerReviewQuery(Akeychat.MucReviewInfo.newBuilder().setMucReviewId(42L).setOriginator("alice").setSubject("Budget 2027").build());
        Intent opened = shadowOf(chat).getNextStartedActivity();
        assertEquals(ReviewInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(42L, opened.getLongExtra("review_id", -1L));
        ReviewInfoActivity review = Robolectric.buildActivity(ReviewInfoActivity.class, opened).setup().get();
        TextView subject = review.findViewById(ViewIds.tv_review_subject);
        // The query is answered on an io thread and bound on the main one.
        for (long end = System.currentTimeMillis() + 10000; subject.length() == 0 && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(review.isFinishing());
        assertEquals("Budget 2027", subject.getText().toString());
    }

    /** A connection that answers the review query as the server does: the review, in Base64 protobuf. */
    private static void answerReviewQuery(Akeychat.MucReviewInfo review) throws Exception {
        XMPPTCPConnection server = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setXmppDomain(SignedIn.DOMAIN).build()) {
            @Override
            public void sendStanza(Stanza request) {
                if (!(request instanceof MucReviewInfoQueryIQ)) return;
                try {
                    String body = Base64Codec.encodeBytes(Akeychat.MucReviewInfoQueryResponse.newBuilder().setMucReviewInfo(review).build().toByteArray());
                    MucReviewInfoQueryIQ reply = new MucReviewInfoQueryIQ.MucReviewInfoQueryProvider().parse(
                            PacketParserUtils.getParserFor("<mucreview>" + body + "</mucreview>"));
                    reply.setStanzaId(request.getStanzaId());
                    invokeStanzaCollectorsAndNotifyRecvListeners(reply);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        connectionField().set(XMPPConnectionManager.getInstance(), server);
    }

    private static Field connectionField() throws Exception {
        Field connection = XMPPConnectionManager.class.getDeclaredField("connection");
        connection.setAccessible(true);
        return connection;
    }
}
