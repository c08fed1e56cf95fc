/*
 * Bob, alice's friend, sends her a text. Once it is stored, the main screen's title search opens a
 * SearchActivity built from the recorded intent. Typed queries are checked by polling the results
 * list: listed builds every adapter row, while found looks for an attached row and otherwise
 * scrolls toward one. An empty query must hide the list and show the category panel. Tapping the
 * found text must open bob's chat showing it.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ak.im.sdk.manager.MessageManager;
import app.res.StringIds;
import app.res.ViewIds;

/**
 * alice opens the search from the main screen's title: part of her friend bob's name finds him, part of a
 * text bob sent her finds the text, an empty box shows no results but the search's categories, and the found
 * text, tapped, opens the chat that shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalSearchTest {
    @Test
    public void aFriendAndATextFoundFromTheMainScreen() throws Exception {
        TwoAccounts two = new TwoAccounts();
        server.SignIn.friends(two.server.account("alice")).add("bob");
        two.bob();
        two.aliceSignsIn();
        two.bob.sendStanza(TwoAccounts.text("alice", "meet at the harbour"));
        // The search runs only after bob's text appears in the app's single-chat message list, so
        // the text query has something to find.
        TwoAccounts.waitFor(() -> !MessageManager.getInstance().querySingleMessageList("bob@" + TwoAccounts.DOMAIN, "0", -5, "single").isEmpty());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(ViewIds.iv_title_search).performClick();
        // The search screen is built from the intent the title tap recorded, so it gets whatever
        // extras the app passed.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        EditText input = search.findViewById(ViewIds.global_search_input);
        ListView results = search.findViewById(ViewIds.search_result_list);
        input.setText("ob");
        TwoAccounts.waitFor(() -> listed(results, search.getString(StringIds.search_result_title_user)) && listed(results, "bob"));
        input.setText("harbo");
        TwoAccounts.waitFor(() -> listed(results, search.getString(StringIds.search_result_title_single_msg)) && listed(results, "harbour"));
        input.setText("");
        // With an empty query the results list must be GONE, and the categories panel visible.
        TwoAccounts.waitFor(() -> results.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, search.findViewById(ViewIds.ll_search_content).getVisibility());

        // the found text, tapped, opens bob's chat showing it
        input.setText("harbo");
        View[] row = new View[1];
        // The one-element array lets the lambda hand back the row it found. The width check waits
        // until that row is laid out before it is clicked.
        TwoAccounts.waitFor(() -> (row[0] = found(results, "harbour")) != null && row[0].getWidth() > 0);
        SendCardTest.shown(row[0].findViewById(ViewIds.view)).performClick();
        ChatActivity chat = StandInSignInTest.next(search, ChatActivity.class);
        TwoAccounts.waitFor(() -> TwoAccounts.shows(chat.findViewById(ViewIds.chat_list), "meet at the harbour"));
    }

    /** The result row on screen that shows that text, the list scrolled to it as a user does; or null. */
    private static View found(ListView list, String text) {
        // The first pass looks only at rows currently attached to the list, which are the ones
        // that can be clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TwoAccounts.shows(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        // The second pass builds each adapter row to find the text and scrolls to it with
        // setSelection. It then returns null, so the caller's wait retries once layout has
        // attached that row. If several rows match, the last one is selected.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (TwoAccounts.shows(list.getAdapter().getView(i, null, list), text)) list.setSelection(i);
        }
        return null;
    }

    private static boolean listed(ListView list, String text) {
        // Visibility is part of the loop condition, so a hidden list counts as listing nothing
        // even while its adapter still holds earlier results.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++) {
            if (TwoAccounts.shows(list.getAdapter().getView(i, null, list), text)) return true;
        }
        return false;
    }
}
