/*
 * Runs two checks on search. The first goes through the real screens: it puts a contact with
 * nickname "Bobby" into the user manager, follows the contacts tab's search button into
 * SearchActivity, and types the nickname. It then polls the main looper until the result list is
 * visible and collects each row's display name. The second builds a group result straight into the
 * adapter and checks that highlighting makes a single coloured span.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ak.im.module.GSearchResultModel;
import ak.im.module.User;
import ak.im.sdk.manager.UserManager;
import app.res.ViewIds;
import im.ui.view.SearchResultAdapter;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /** The contacts tab's search opens the user search; typing a friend's nickname lists that friend. */
    @Test
    public void friendFoundByNickname() throws Exception {
        SignedIn.start();
        User bob = new User();
        bob.setName("bob");
        bob.setNickName("Bobby");
        // The remark nickname is set to empty, and the assertion at the end expects the nickname
        // "Bobby" as the name shown.
        bob.setRemarkNickName("");
        bob.setJID("bob@" + SignedIn.DOMAIN);
        UserManager.getInstance().addOneUserIntoContacters(bob);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(ViewIds.tab_contacts_layout).performClick();
        // Runs queued main-thread work so the tab switch has finished before the search button is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(ViewIds.search_btn).performClick();
        // Under Robolectric the click only records the started intent, so SearchActivity is built
        // from that same intent below.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ((EditText) search.findViewById(ViewIds.global_search_input)).setText("Bobby");
        ListView results = search.findViewById(ViewIds.search_result_list);
        // The search runs off the main thread (throttled input, then the contact query).
        for (long end = System.currentTimeMillis() + 5000; results.getVisibility() != View.VISIBLE
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            // Each pass runs queued main-thread work and then sleeps 20 ms. The loop stops once
            // the list is visible or after 5 seconds, and a timeout shows up as the visibility
            // assertion failing.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, results.getVisibility());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            TextView name = results.getAdapter().getView(i, null, results).findViewById(ViewIds.display_name_txt);
            // Rows with no display-name view or with empty text are skipped, so only named results
            // are compared.
            if (name != null && name.getText().length() > 0) names.add(name.getText().toString());
        }
        assertEquals(List.of("Bobby"), names);
    }

    /** A group found by its members, one of whom lacks the keyword: only the keyword is coloured. */
    @Test
    public void memberListColoursOnlyTheKeyword() throws Exception {
        SignedIn.start();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SparseArray<String> members = new SparseArray<>();
        // The member value is a JSON array of names: "Tom" holds the keyword and "Ann" does not.
        members.put(4354, "[\"Tom\",\"Ann\"]");
        SearchResultAdapter adapter = new SearchResultAdapter(search, List.of(new GSearchResultModel(3, "team", members, 1, "Team")));
        // The keyword "o" occurs once across "Tom" and "Ann", so one span covering one character
        // is expected.
        adapter.setmSearchKeyWords("o");
        View row = adapter.getView(0, null, new ListView(search));
        Spanned text = (Spanned) ((TextView) row.findViewById(ViewIds.t1)).getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        // The single span must cover just the "o", not the whole member name.
        assertEquals("o", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
    }
}
