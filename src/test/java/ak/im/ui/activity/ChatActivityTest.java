/*
 * Drives ChatActivity under Robolectric with the app signed in. Each test opens a chat with one
 * user through the "aim_user" extra, types into the input and clicks the send button. The
 * empty-input test reads the latest toast straight after the click. The send test has to poll the
 * main looper and search the message list's view tree with hasText, because the message reaches
 * the list only after queued main-thread work runs.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.res.StringIds;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /** The chat with a user opens; sending an empty input is refused with the app's toast. */
    @Test
    public void emptyInputIsNotSent() throws Exception {
        // The app is signed in before the activity is built; the isFinishing check below confirms
        // the chat did not close itself during setup.
        StartedApp.signedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("aim_user", "bob@example.com");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        assertFalse(chat.isFinishing());

        ((TextView) chat.findViewById(ViewIds.chat_content)).setText("   ");
        chat.findViewById(ViewIds.chat_normal_sendbtn).performClick();
        assertEquals(chat.getString(StringIds.can_not_send_empty), ShadowToast.getTextOfLatestToast());
    }

    /** A typed text, sent, shows in the message list and leaves the input empty. */
    @Test
    public void typedTextIsSentIntoTheList() throws Exception {
        StartedApp.signedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("aim_user", "bob@example.com");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();

        ((TextView) chat.findViewById(ViewIds.chat_content)).setText("hello bob");
        chat.findViewById(ViewIds.chat_normal_sendbtn).performClick();
        boolean shown = false;
        // Polls in 20 ms steps for at most 5000 ms and stops as soon as the text is found. Each
        // round idles the paused main looper so posted UI work runs, then checks the list again.
        for (long end = System.currentTimeMillis() + 5000; !shown && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            shown = hasText(chat.findViewById(ViewIds.chat_list), "hello bob");
        }
        assertTrue(shown);
        // After a successful send the input is cleared.
        assertEquals("", ((TextView) chat.findViewById(ViewIds.chat_content)).getText().toString());
    }

    /**
     * Searches the view tree depth-first for a TextView whose text equals the string exactly.
     * contentEquals compares against any CharSequence, including styled text. A view that is
     * neither a TextView nor a ViewGroup ends its branch with false.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
