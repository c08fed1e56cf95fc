package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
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
        StartedApp.signedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("aim_user", "bob@example.com");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        assertFalse(chat.isFinishing());

        ((TextView) chat.findViewById(ViewIds.chat_content)).setText("   ");
        chat.findViewById(ViewIds.chat_normal_sendbtn).performClick();
        assertEquals(chat.getString(StringIds.can_not_send_empty), ShadowToast.getTextOfLatestToast());
    }
}
