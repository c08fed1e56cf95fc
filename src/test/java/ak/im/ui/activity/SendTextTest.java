/*
 * Drives the chat's send button twice, first with input that is only spaces and then with real
 * text, through the TwoAccounts harness. It checks the toast for the first press and what reaches
 * bob's connection for the second. Last, it waits until alice's own copy of the message has the
 * status "success". That copy is looked up by the id property carried on the stanza bob received.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import ak.im.sdk.manager.MessageManager;
import app.res.StringIds;
import app.res.ViewIds;

/**
 * alice types a text in her chat with bob and sends it: bob gets it from her, and her copy is marked
 * sent. A blank input first is refused, as the chat checks, and nothing goes out for it.
 */
@RunWith(RobolectricTestRunner.class)
public class SendTextTest {
    @Test
    public void aTextSentFromTheChatReachesBobAndIsMarkedSent() throws Exception {
        TwoAccounts two = new TwoAccounts();
        two.bob();
        two.aliceSignsIn();
        ChatActivity chat = two.aliceOpensChatWith("bob");
        ((TextView) chat.findViewById(ViewIds.chat_content)).setText("   ");
        // Three spaces count as empty input, so the toast is the only result of this press.
        chat.findViewById(ViewIds.chat_normal_sendbtn).performClick();
        assertEquals(chat.getString(StringIds.can_not_send_empty), ShadowToast.getTextOfLatestToast());
        ((TextView) chat.findViewById(ViewIds.chat_content)).setText("hello bob");
        chat.findViewById(ViewIds.chat_normal_sendbtn).performClick();

        // The first stanza taken must be the text, so a blank send that had gone out would fail
        // the body check below. poll returns null if nothing arrives within 30 seconds.
        Message got = two.bobGot.poll(30, TimeUnit.SECONDS);
        assertEquals("hello bob", got.getBody());
        assertEquals("alice@" + TwoAccounts.DOMAIN, got.getFrom().asBareJid().toString());
        // message.prop.id carries the unique id that alice's locally stored copy is found by.
        String id = MessageManager.getStringProperty(got, "message.prop.id");
        TwoAccounts.waitFor(() -> "success".equals(MessageManager.getInstance().getOneMessageByUniqueId(id).getStatus()));
    }
}
