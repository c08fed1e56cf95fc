package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.asim.protobuf.Akeychat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.util.PacketParserUtils;

import java.lang.reflect.Field;
import java.util.List;

import ak.im.doc.Base64Codec;
import ak.im.module.ChatMessage;
import ak.im.module.ReviewIndexItem;
import ak.im.sdk.manager.XMPPConnectionManager;
import app.res.ViewIds;
import app.ui.adapter.ReviewIndexAdapter;
import app.smack.MucReviewCreateIq;
import app.smack.MucReviewInfoQueryIQ;
import server.StandInServer;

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

    /** The user's stored scores are shown against their own items, even when stored in another order. */
    @Test
    public void storedScoresFollowTheirItems() throws Exception {
        StartedApp.signedIn();
        StartedApp.joinedGroup("g8", "Team Eight");
        Intent chatIntent = new Intent(RuntimeEnvironment.getApplication(), GroupChatActivity.class)
                .putExtra("aim_group", "g8@conference.example.com");
        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, chatIntent).setup().get();
        ChatMessage msg = new ChatMessage();
        msg.setUniqueId("review-msg-2");
        msg.setmReviewInfo(Akeychat.MucReviewMessageInfo.newBuilder().setSubject("Menu").setMucReviewId(43L).build());
        chat.openReviewInfo(msg);
        answerReviewQuery(Akeychat.MucReviewInfo.newBuilder().setMucReviewId(43L).setOriginator("alice").setSubject("Menu")
                .addMucReviewItemList(Akeychat.MucReviewItem.newBuilder().setItemId(1).setName("Taste").setMaxScore("10"))
                .addMucReviewItemList(Akeychat.MucReviewItem.newBuilder().setItemId(2).setName("Price").setMaxScore("10"))
                .setResult(Akeychat.MucReviewResult.newBuilder().setMyReviewResult(Akeychat.UserMucReviewResult.newBuilder()
                        .addMucReviewItemList(Akeychat.MucReviewItem.newBuilder().setItemId(2).setCurrentScore("7"))
                        .addMucReviewItemList(Akeychat.MucReviewItem.newBuilder().setItemId(1).setCurrentScore("3"))))
                .build());
        ReviewInfoActivity review = Robolectric.buildActivity(ReviewInfoActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        RecyclerView items = review.findViewById(ViewIds.rv_index);
        for (long end = System.currentTimeMillis() + 10000; items.getAdapter() == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<ReviewIndexItem> shown = ((ReviewIndexAdapter) items.getAdapter()).getMList();
        assertEquals("3", shown.get(0).getCurScore());
        assertEquals("7", shown.get(1).getCurScore());
    }

    /** A review seen by owners and managers, opened by the group's owner: she sees who reviewed it. */
    @Test
    public void ownerSeesReviewersOfManagersOnlyReview() throws Exception {
        StartedApp.signedIn();
        StartedApp.joinedGroup("g9", "Team Nine");
        Intent chatIntent = new Intent(RuntimeEnvironment.getApplication(), GroupChatActivity.class)
                .putExtra("aim_group", "g9@conference.example.com");
        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, chatIntent).setup().get();
        ChatMessage msg = new ChatMessage();
        msg.setUniqueId("review-msg-3");
        msg.setmReviewInfo(Akeychat.MucReviewMessageInfo.newBuilder().setSubject("Office").setMucReviewId(44L).build());
        chat.openReviewInfo(msg);
        answerReviewQuery(Akeychat.MucReviewInfo.newBuilder().setMucReviewId(44L).setOriginator("bob").setSubject("Office")
                .setVisiblePersonnel(Akeychat.VisiblePersonnel.MUCOWNER_AND_ADMINISTRATOR)
                .setResult(Akeychat.MucReviewResult.newBuilder().addUserReviewResultList(Akeychat.UserMucReviewResult.newBuilder().setReviewer("alice")))
                .build());
        ReviewInfoActivity review = Robolectric.buildActivity(ReviewInfoActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        TextView subject = review.findViewById(ViewIds.tv_review_subject);
        for (long end = System.currentTimeMillis() + 10000; subject.length() == 0 && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, review.findViewById(ViewIds.ll_review_view).getVisibility());
    }

    /** Its originator deletes a review from its menu, against the stand-in server: the screen closes and the review is gone. */
    @Test
    public void originatorDeletesReview() throws Exception {
        StandInServer s = OnStandIn.signIn("alice:secret", "bob:bobpw");
        OnStandIn.group(s, "board", "alice", "bob");
        XMPPTCPConnection app = XMPPConnectionManager.getInstance().getConnection();
        long id = ((MucReviewCreateIq) app.createStanzaCollectorAndSend(new MucReviewCreateIq("board", "Old plan", null,
                Akeychat.VisiblePersonnel.ALL, null)).nextResultOrThrow()).getmResponse().getMucReviewId();
        ReviewInfoActivity review = Robolectric.buildActivity(ReviewInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ReviewInfoActivity.class).putExtra("review_id", id).putExtra("aim_group", "board")).setup().get();
        OnStandIn.waitFor(() -> "Old plan".contentEquals(((TextView) review.findViewById(ViewIds.tv_review_subject)).getText()));
        review.findViewById(ViewIds.iv_other_op).performClick();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.btn_do).performClick();
        OnStandIn.waitFor(review::isFinishing);
        assertEquals(IQ.Type.error, ((IQ) app.createStanzaCollectorAndSend(new MucReviewInfoQueryIQ("board", id)).nextResult()).getType());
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
