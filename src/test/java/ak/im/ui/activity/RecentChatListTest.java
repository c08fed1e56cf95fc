package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ak.im.module.ChatHisBean;
import app.res.ViewIds;
import server.SignIn;

/** bob writes while alice's main screen is shown: his text shows in her recent-chat list at once, with its unread count; after she read it, his next two count two. */
@RunWith(RobolectricTestRunner.class)
public class RecentChatListTest {
    @Test
    public void friendsTextShowsWithItsUnreadCount() throws Exception {
        TwoAccounts two = new TwoAccounts();
        SignIn.friends(two.server.account("alice")).add("bob");
        SignIn.friends(two.server.account("bob")).add("alice");
        two.bob();
        Activity main = StandInSignInTest.signIn(two.server, "alice", "alice-pw");

        two.bob.sendStanza(TwoAccounts.text("alice", "hi from bob"));
        TwoAccounts.waitFor(() -> row(main, "single", "bob") != null && StandInSession.find(row(main, "single", "bob"), "hi from bob") != null);
        TextView unread = row(main, "single", "bob").findViewById(ViewIds.unread_msg_count_tv);
        assertEquals(View.VISIBLE, unread.getVisibility());
        assertEquals("1", unread.getText().toString());

        // alice reads his chat and goes back; his next two texts count two
        StandInSession.onScreen(main, row(main, "single", "bob")).performClick();
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, StandInSignInTest.opened(main, ChatActivity.class)).setup();
        TwoAccounts.waitFor(() -> TwoAccounts.shows(chat.get().findViewById(ViewIds.chat_list), "hi from bob"));
        StandInSession.onScreen(chat.get(), chat.get().findViewById(ViewIds.btn_back)).performClick();
        chat.pause().stop().destroy(); // as the system ends the finished screen
        two.bob.sendStanza(TwoAccounts.text("alice", "again from bob"));
        two.bob.sendStanza(TwoAccounts.text("alice", "last from bob"));
        TwoAccounts.waitFor(() -> StandInSession.find(row(main, "single", "bob"), "last from bob") != null);
        assertEquals("2", ((TextView) row(main, "single", "bob").findViewById(ViewIds.unread_msg_count_tv)).getText().toString());
    }

    /** The row of the main screen's recent-chat list whose session is of that chat type, or null. */
    static View row(Activity main, String chatType) {
        return row(main, chatType, "");
    }

    /** The same, of the session with that user (the start of its jid). */
    static View row(Activity main, String chatType, String with) {
        ViewGroup list = main.findViewById(ViewIds.mRVApprovalNotification);
        for (int i = 0; i < list.getChildCount(); i++) {
            Object bean = list.getChildAt(i).findViewById(ViewIds.contact_name_txt).getTag();
            if (bean instanceof ChatHisBean && chatType.equals(((ChatHisBean) bean).getChatType())
                    && ((ChatHisBean) bean).getWith().startsWith(with)) return list.getChildAt(i);
        }
        return null;
    }

    /** Taps the session row of that chat type on the main screen; the screen it opens, started. */
    static <T extends Activity> T tap(Activity main, String chatType, Class<T> screen) throws Exception {
        TwoAccounts.waitFor(() -> row(main, chatType) != null);
        View row = row(main, chatType);
        assertNotNull(row);
        row.performClick();
        return StandInSignInTest.next(main, screen);
    }
}
