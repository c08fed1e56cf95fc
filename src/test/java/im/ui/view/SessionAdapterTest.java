/*
 * Checks the session list adapter with one single chat whose content is hello and whose unread
 * count is 3. The adapter gets a mutable list holding the chat and a click listener that records
 * the tapped view. It is then bound through a RecyclerView that is laid out by hand. The test
 * reads row 0's last-message and unread text views and taps the row itself.
 */
package im.ui.view;

import static org.junit.Assert.assertEquals;
import ak.im.module.ChatHisBean;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ak.im.ui.activity.SignedIn;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class SessionAdapterTest {

    /** The session list: each chat shows its last message and unread count, and a tap reaches the
     *  screen. */
    @Test
    public void sessionShowsLastMessageAndUnread() throws Exception {
        SignedIn.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChatHisBean chat = new ChatHisBean();
        // The partner address is joined to SignedIn.DOMAIN, which SignedIn.start set up above.
        chat.setWith("bob@" + SignedIn.DOMAIN);
        chat.setChatType("single");
        chat.setContent("hello");
        chat.setUnreadCount(3);
        // Wrapping Arrays.asList in an ArrayList gives the adapter a resizable list instead of a
        // fixed-size one.
        SessionAdapter adapter = new SessionAdapter(activity, new ArrayList<>(Arrays.asList(chat)));
        List<View> taps = new ArrayList<>();
        adapter.setOnClickListener(taps::add);
        RecyclerView list = laidOut(activity, adapter);

        assertEquals("hello", text(list.getChildAt(0), ViewIds.last_msg_txt));
        // The unread count 3 is expected as the plain string 3, with no extra formatting.
        assertEquals("3", text(list.getChildAt(0), ViewIds.unread_msg_count_tv));
        list.getChildAt(0).performClick();
        // The listener receives the row view itself, so the tap handler sits on the item view and
        // not on an inner child.
        assertEquals(list.getChildAt(0), taps.get(0));
    }

    /**
     * Measures and lays out a new list at 400 by 1600 so the single row is created and placed at
     * once.
     */
    private static RecyclerView laidOut(Activity activity, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 1600);
        return list;
    }

    /**
     * Reads the text of a TextView inside a row by id; it throws if the id is missing from the
     * row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
