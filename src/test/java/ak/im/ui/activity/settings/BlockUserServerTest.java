/*
 * Checks blocking from the privacy block list, with alice signed in in the app and bob connected
 * to the StandInServer as a separate XMPP client. A stanza listener on the app's connection
 * records the bodies of bob's messages. The test sees one message arrive, then blocks bob through
 * the picker result and the confirmation dialog. It waits for the server's block list and the
 * app's list to show bob, then sends again and expects nothing new.
 */
package ak.im.ui.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jxmpp.jid.impl.JidCreate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.ui.activity.StandInSession;
import ak.im.utils.LocalizedStringUtil;
import app.res.StringIds;
import app.res.ViewIds;
import server.Contacts;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BlockUserServerTest {

    /** A user blocked from the privacy settings' block list: the server keeps it, the list shows it, and that user's messages stop coming. */
    @Test
    public void blockedUsersMessagesStop() throws Exception {
        StandInServer server = StandInSession.signedIn("alice:Secret123", "bob:Secret456");
        List<String> received = new CopyOnWriteArrayList<>();
        // The filter passes only Message stanzas from an address starting with "bob@", so the
        // listener's cast holds. The list is copy-on-write because the async listener adds to it
        // while the test reads it.
        XMPPConnectionManager.getInstance().getConnection().addAsyncStanzaListener(
                stanza -> received.add(((Message) stanza).getBody()),
                stanza -> stanza instanceof Message && stanza.getFrom() != null && stanza.getFrom().toString().startsWith("bob@"));
        XMPPTCPConnection bob = server.client("bob", "Secret456");
        bob.sendStanza(chat(server, "before"));
        StandInSession.idleUntil(() -> received.contains("before"), 10000);
        assertTrue(received.contains("before"));

        PrivacySettingActivity privacy = Robolectric.buildActivity(PrivacySettingActivity.class).setup().get();
        privacy.findViewById(ViewIds.btn_block).performClick();
        StandInSession.idleUntil(() -> privacy.findViewById(ViewIds.btn_add) != null, 5000);
        privacy.findViewById(ViewIds.btn_add).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(privacy).getNextStartedActivityForResult();
        // Nobody picked: nothing to confirm.
        shadowOf(privacy).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("choose_data", new String[0]));
        // An empty choice must leave no confirmation dialog showing.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        privacy.findViewById(ViewIds.btn_add).performClick();
        pick = shadowOf(privacy).getNextStartedActivityForResult();
        // The picker result carries bob's account name, without a domain, under "choose_data".
        shadowOf(privacy).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("choose_data", new String[]{"bob"}));
        // Confirms with the dialog button whose text is lng_account_block_profile.
        StandInSession.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), LocalizedStringUtil.getString(privacy, StringIds.lng_account_block_profile)).performClick();
        StandInSession.idleUntil(() -> Contacts.blocked(server.account("alice")).contains("bob"), 10000);
        assertTrue(Contacts.blocked(server.account("alice")).contains("bob"));
        // the app's own list follows: the block list shows bob
        View list = privacy.findViewById(ViewIds.recycle_view);
        // The list is measured and laid out on every poll, because a RecyclerView creates rows for
        // new items only when it is laid out. The wait ends once a row with bob's name exists.
        StandInSession.idleUntil(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return StandInSession.find(list, "bob") != null;
        }, 10000);
        assertTrue(StandInSession.find(list, "bob") != null);

        // There is no event to wait for when a message must not arrive, so the test sleeps 1.5 s
        // and idles for 500 ms with a never-true condition. Then it checks that "before" is still
        // the only body.
        bob.sendStanza(chat(server, "after"));
        Thread.sleep(1500);
        StandInSession.idleUntil(() -> false, 500);
        assertEquals(List.of("before"), received);
        bob.disconnect();
        server.stop();
    }

    private static Message chat(StandInServer server, String body) throws Exception {
        // The chat message is addressed to alice's bare JID on the server's domain.
        Message message = new Message(JidCreate.entityBareFrom("alice@" + server.domain), body);
        message.setType(Message.Type.chat);
        return message;
    }
}
