/*
 * Checks that a read receipt from bob marks alice's text as read. alice signs in with the privacy
 * show switch on, opens her chat with bob and sends "read me", and bob's raw Smack client picks
 * that message off his queue. bob then answers with a control message of msgtype read_receipts
 * that names the message's id. The test waits until alice's chat list shows the read_receipts
 * text.
 */
package ak.im.ui.activity;

import android.widget.TextView;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.MessageManager;
import app.res.StringIds;
import app.res.ViewIds;

/** bob reads alice's text and his app sends its read receipt: her chat marks the text read. */
@RunWith(RobolectricTestRunner.class)
public class ReadReceiptTest {
    @Test
    public void bobsReadReceiptMarksAlicesTextRead() throws Exception {
        TwoAccounts two = new TwoAccounts();
        two.bob();
        two.aliceSignsIn();
        AppConfigManager.getInstance().setPrivacyShowSwitch(true);
        ChatActivity chat = two.aliceOpensChatWith("bob");
        ((TextView) chat.findViewById(ViewIds.chat_content)).setText("read me");
        chat.findViewById(ViewIds.chat_normal_sendbtn).performClick();
        // The poll waits up to 30 seconds, and the id that bob's copy carries in message.prop.id
        // ties the receipt to alice's text.
        Message got = two.bobGot.poll(30, TimeUnit.SECONDS);

        // The receipt is addressed to alice and carries that id. The two added properties make it
        // a ctrl message of msgtype read_receipts.
        Message receipt = TwoAccounts.text("alice", MessageManager.getStringProperty(got, "message.prop.id"));
        JivePropertiesManager.addProperty(receipt, "message.prop.type", "message.prop.type.ctrl");
        JivePropertiesManager.addProperty(receipt, "message.prop.ctrl.msgtype", "read_receipts");
        two.bob.sendStanza(receipt);
        // The chat list shows the read_receipts text only after the receipt has been applied, so
        // the test polls for it.
        TwoAccounts.waitFor(() -> TwoAccounts.shows(chat.findViewById(ViewIds.chat_list), chat.getString(StringIds.read_receipts)));
    }
}
