/*
 * Checks that a block made on the server before sign-in reaches the app's block list. alice's
 * plain XMPP client sends a change_block_user IQ carrying a protobuf request and waits for its
 * result, then disconnects. The app then signs in as alice, and her privacy settings' block list
 * must come to show bob once sign-in's sync has filled it.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ak.im.ui.activity.settings.PrivacySettingActivity;
import app.res.ViewIds;
import server.StandInServer;

/** The block list the server keeps comes to the app with sign-in's sync. */
@RunWith(RobolectricTestRunner.class)
public class BlockedAtSignInTest {

    @Test
    public void aUserBlockedOnTheServerIsInTheBlockListAfterSignIn() throws Exception {
        StandInServer server = StandInServer.start(StandInSession.DOMAIN, "alice:alice-pw", "bob:bob-pw");
        XMPPTCPConnection alice = server.client("alice", "alice-pw");
        // nextResultOrThrow blocks until the server answers and throws on an error reply, so the
        // block is stored before the app signs in.
        alice.createStanzaCollectorAndSend(StandInSession.request("change_block_user", "http://chat.example/protocol/xmpp/iq/change_block_user",
                Akeychat.ChangeBlockUserRequest.newBuilder().addUsername("bob").setBlock(true).build())).nextResultOrThrow();
        alice.disconnect();

        StandInSignInTest.signIn(server, "alice", "alice-pw");
        // PrivacySettingActivity opened by its class, as BlockUserServerTest does
        PrivacySettingActivity privacy = Robolectric.buildActivity(PrivacySettingActivity.class).setup().get();
        // The block list opens inside the same activity, so recycle_view is looked up on privacy
        // itself.
        privacy.findViewById(ViewIds.btn_block).performClick();
        StandInSession.idleUntil(() -> privacy.findViewById(ViewIds.recycle_view) != null, 5000);
        View list = privacy.findViewById(ViewIds.recycle_view);
        // Measuring and laying out inside the loop, on every round, turns rows bound after the
        // sync into children that find can see; the wait gives up after 10 seconds.
        StandInSession.idleUntil(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return StandInSession.find(list, "bob") != null;
        }, 10000);
        assertNotNull("bob is not in the block list", StandInSession.find(list, "bob"));
        server.stop();
    }
}
