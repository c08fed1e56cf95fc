/*
 * Signs alice in through TwoAccounts, with bob as a plain client whose received messages arrive in
 * bobGot. Then follows one emoji from the panel's first grid cell into the input and out to bob.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import app.res.ViewIds;

/**
 * alice's chat opens with its emoji panel hidden; the emoji control shows it, an emoji tapped in its grid goes into
 * the input at the cursor, and Send gives bob a text holding it.
 */
@RunWith(RobolectricTestRunner.class)
public class SendEmojiTest {
    @Test
    public void anEmojiTappedInThePanelReachesBobInAText() throws Exception {
        TwoAccounts two = new TwoAccounts();
        two.bob();
        two.aliceSignsIn();
        ChatActivity chat = two.aliceOpensChatWith("bob");
        View panel = chat.findViewById(ViewIds.ll_facechoose);
        assertFalse(panel.isShown());
        EditText input = chat.findViewById(ViewIds.chat_content);
        input.setText("hi bob");
        // The cursor goes after "hi ", at index 3, so the emoji's text must land between that and
        // "bob".
        input.setSelection(3);
        View control = chat.findViewById(ViewIds.chat_emoji_btn);
        assertTrue("emoji control on screen", control.isShown() && control.getWidth() > 0 && control.getHeight() > 0);
        control.performClick();

        StandInSession.onScreen(chat, panel);
        // The panel's pages sit in vp_contains; its first child is the grid of the first page.
        GridView grid = (GridView) ((android.view.ViewGroup) chat.findViewById(ViewIds.vp_contains)).getChildAt(0);
        View smile = StandInSession.onScreen(chat, grid.getChildAt(0));
        grid.performItemClick(smile, 0, 0);
        // The escape is one character written as its two UTF-16 halves; the Send below must carry
        // it unchanged to bob.
        assertEquals("hi \uD83D\uDE00bob", input.getText().toString());
        chat.findViewById(ViewIds.chat_normal_sendbtn).performClick();

        Message got = two.bobGot.poll(60, TimeUnit.SECONDS);
        assertEquals("hi \uD83D\uDE00bob", got.getBody());
    }
}
