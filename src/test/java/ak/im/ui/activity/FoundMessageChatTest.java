package ak.im.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ak.im.sdk.manager.MessageManager;
import app.res.ViewIds;

/**
 * Issue 52 item 6: alice searches from the main screen's title for a word of bob's text and taps the
 * message found; the chat it opens shows the text.
 */
@RunWith(RobolectricTestRunner.class)
public class FoundMessageChatTest {
    @Test
    public void theFoundTextShowsInTheChatItOpens() throws Exception {
        TwoAccounts two = new TwoAccounts();
        server.SignIn.friends(two.server.account("alice")).add("bob");
        two.bob();
        two.aliceSignsIn();
        two.bob.sendStanza(TwoAccounts.text("alice", "meet at the harbour"));
        TwoAccounts.waitFor(() -> !MessageManager.getInstance().querySingleMessageList("bob@" + TwoAccounts.DOMAIN, "0", -5, "single").isEmpty());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SendCardTest.shown(main.findViewById(ViewIds.iv_title_search)).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(ViewIds.global_search_input)).setText("harbo");
        ListView results = search.findViewById(ViewIds.search_result_list);
        View[] row = new View[1];
        TwoAccounts.waitFor(() -> (row[0] = found(results, "harbour")) != null && row[0].getWidth() > 0);
        SendCardTest.shown(row[0].findViewById(ViewIds.view)).performClick();

        ChatActivity chat = StandInSignInTest.next(search, ChatActivity.class);
        TwoAccounts.waitFor(() -> TwoAccounts.shows(chat.findViewById(ViewIds.chat_list), "meet at the harbour"));
    }

    /** The result row on screen that shows that text, the list scrolled to it as a user does; or null. */
    private static View found(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TwoAccounts.shows(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (TwoAccounts.shows(list.getAdapter().getView(i, null, list), text)) list.setSelection(i);
        }
        return null;
    }
}
