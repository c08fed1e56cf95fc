/*
 * Has bob send alice a text before she signs in and checks that, after sign-in, the chat with bob
 * lists it.
 */
package ak.im.ui.activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.res.ViewIds;

/** bob writes while alice is offline; the server keeps it, and she has it once she signs in. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTextTest {
    @Test
    public void aTextSentWhileAliceWasOfflineReachesHerAtSignIn() throws Exception {
        TwoAccounts two = new TwoAccounts();
        // Sent before aliceSignsIn, so the text can only reach her through what the server kept.
        two.bob().sendStanza(TwoAccounts.text("alice", "while you were out"));
        two.aliceSignsIn();

        // The chat is opened only once the message manager has a last message for bob, so the list
        // has something to show.
        TwoAccounts.waitFor(() -> ak.im.sdk.manager.MessageManager.getLastSessionMessage("bob@" + TwoAccounts.DOMAIN) != null);
        ChatActivity chat = two.aliceOpensChatWith("bob");
        TwoAccounts.waitFor(() -> TwoAccounts.shows(chat.findViewById(ViewIds.chat_list), "while you were out"));
    }
}
