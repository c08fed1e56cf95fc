/*
 * Opens a one-to-one chat for the alice account through TwoAccounts and checks its layout. The
 * blackboard row and its close icon must not be shown. The title bar, message list and input
 * layout must be shown with a nonzero width and height. isShown needs the view and all its
 * ancestors to be visible, and the size check needs the activity to be laid out.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.res.ViewIds;

/** alice's chat with bob on a 320x470 screen: no blackboard row; the title, the messages and the input bar on screen. */
@RunWith(RobolectricTestRunner.class)
public class ChatBlackboardRowTest {
    @Test
    public void aOneToOneChatShowsNoBlackboard() throws Exception {
        TwoAccounts two = new TwoAccounts();
        two.aliceSignsIn();
        ChatActivity chat = two.aliceOpensChatWith("bob");
        assertFalse(chat.findViewById(ViewIds.rl_blackboard).isShown());
        assertFalse(chat.findViewById(ViewIds.iv_close_blackboard).isShown());
        for (int id : new int[]{ViewIds.rl_title_bar, ViewIds.chat_list, ViewIds.chat_input_layout}) {
            View v = chat.findViewById(id);
            assertTrue(v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
        }
    }
}
