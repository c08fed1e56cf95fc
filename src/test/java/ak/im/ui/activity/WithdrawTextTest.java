/*
 * Sends a text from alice to bob and waits for bob to receive it, which gives the message id. It
 * then withdraws the message and waits until the server's chat handler sees a stanza carrying that
 * id. The chat handler is wrapped to record each stanza's target and text, and finally puts the
 * original back so later tests get it.
 */
package ak.im.ui.activity;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import ak.im.sdk.manager.MessageManager;
import app.res.ViewIds;
import server.Handlers;

/** alice withdraws a text she sent bob: her app asks the server's remote-destroy service to withdraw it. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTextTest {
    @Test
    public void withdrawnTextGoesToTheServer() throws Exception {
        TwoAccounts two = new TwoAccounts();
        two.bob();
        two.aliceSignsIn();
        ChatActivity chat = two.aliceOpensChatWith("bob");
        ((TextView) chat.findViewById(ViewIds.chat_content)).setText("withdraw me");
        chat.findViewById(ViewIds.chat_normal_sendbtn).performClick();
        // Waits up to 30 seconds for bob's copy; its id property is the unique id that is looked
        // up again for the withdrawal.
        String id = MessageManager.getStringProperty(two.bobGot.poll(30, TimeUnit.SECONDS), "message.prop.id");
        List<String> sent = new CopyOnWriteArrayList<>();
        Handlers.Stanza chats = Handlers.MESSAGE.get("chat");
        Handlers.MESSAGE.put("chat", c -> {
            sent.add(c.attr("to") + " " + c.stanza.getTextContent());
            // Handing each stanza on to the original handler keeps delivery working while it is
            // recorded.
            chats.take(c);
        });
        try {
            chat.destroyMessage(MessageManager.getInstance().getOneMessageByUniqueId(id));
            // A match needs the stanza's target to start with the given prefix and its text to
            // contain the message id.
            TwoAccounts.waitFor(() -> sent.stream().anyMatch(s -> s.startsWith("bob@galneza." + TwoAccounts.DOMAIN) && s.contains(id)));
        } finally {
            Handlers.MESSAGE.put("chat", chats);
        }
    }
}
