/*
 * Shows that the chat's more button picks its target by the peer. For a friend it starts
 * SingleChatSettingActivity, which is built here from the captured intent to check the name shown.
 * For alice's chat with herself it starts MiYunClassifyActivity.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.res.ViewIds;

/**
 * The "more" of alice's chat with her friend bob opens the chat's settings, which show bob; the "more" of
 * her chat with herself opens her secret folders.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingsTest {
    @Test
    public void theChatsMoreOpensItsSettingsAndWithOneselfTheSecretFolders() throws Exception {
        TwoAccounts two = new TwoAccounts();
        // Bob is made alice's friend on the server before she signs in.
        server.SignIn.friends(two.server.account("alice")).add("bob");
        two.aliceSignsIn();
        ChatActivity chat = two.aliceOpensChatWith("bob");
        chat.findViewById(ViewIds.more_btn).performClick();
        SingleChatSettingActivity settings = Robolectric.buildActivity(SingleChatSettingActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        assertEquals("bob", ((TextView) settings.findViewById(ViewIds.name)).getText().toString());

        ChatActivity withSelf = two.aliceOpensChatWith("alice");
        withSelf.findViewById(ViewIds.more_btn).performClick();
        // Only the started intent's component is checked; that activity is never built.
        assertEquals(MiYunClassifyActivity.class.getName(), shadowOf(withSelf).getNextStartedActivity().getComponent().getClassName());
        two.server.stop();
    }
}
