/*
 * Builds one friend-request NotificationBean, wraps it in a ChatMessage and binds it through
 * NotificationListAdapter. The test checks that the reason text appears, then clicks the agree
 * button and the row. Both listeners must receive the same ChatMessage as the clicked view's tag,
 * recorded in click order.
 */
package app.ui.adapter;

import static org.junit.Assert.assertEquals;
import ak.im.module.ChatMessage;
import ak.im.module.NotificationBean;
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
public class NotificationListAdapterTest {

    /** A friend request in the notification list shows its reason, and both the agree button and the
     *  row hand the request's message to the screen. */
    @Test
    public void friendRequestShowsReasonAndHandsItsMessage() throws Exception {
        SignedIn.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NotificationBean request = new NotificationBean();
        request.setNotificationType("friendsandmucrooms_notification.friend_request");
        request.setRequester("bob");
        request.setReceiver("alice");
        request.setReason("hi there");
        ChatMessage message = new ChatMessage();
        message.setTimestamp("1000");
        // The adapter is given the message, not the bean, so the request reaches it through the
        // message.
        message.setNotificationBean(request);
        NotificationListAdapter adapter = new NotificationListAdapter(activity, Arrays.asList(message));
        List<Object> taps = new ArrayList<>();
        adapter.setOnAgreeClickListener(v -> taps.add(v.getTag()));
        adapter.setItemClickListener(v -> taps.add(v.getTag()));
        RecyclerView list = laidOut(activity, adapter);

        View row = list.getChildAt(0);
        assertEquals("hi there", text(row, ViewIds.tvNotificationHint));
        row.findViewById(ViewIds.btnAgree).performClick();
        row.performClick();
        // Two entries show that the agree button and the row each delivered the message, agree
        // first because it was clicked first.
        assertEquals(Arrays.asList(message, message), taps);
    }

    /**
     * Measures with exact 400 by 1600 px specs and lays out, so the single row is created without
     * a window.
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
     * Returns the text of the TextView with the given id inside a row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
