package ak.im.ui.activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.res.ViewIds;

/** bob answers while alice's chat with him is open: the text shows in it. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveTextTest {
    @Test
    public void bobsTextShowsInAlicesOpenChat() throws Exception {
        TwoAccounts two = new TwoAccounts();
        two.bob();
        two.aliceSignsIn();
        ChatActivity chat = two.aliceOpensChatWith("bob");

        two.bob.sendStanza(TwoAccounts.text("alice", "hi alice"));
        TwoAccounts.waitFor(() -> TwoAccounts.shows(chat.findViewById(ViewIds.chat_list), "hi alice"));
    }
}
