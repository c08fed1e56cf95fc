/*
 * Builds the broadcast screen without driving its lifecycle and hands its adapter a timestamp
 * entry followed by a text broadcast. The list is laid out at 400 by 1600 pixels and the second
 * child is inspected: its content text and the tag on its new-broadcast button. SignedIn.start()
 * runs first.
 */
package im.ui.view;

import static org.junit.Assert.assertEquals;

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

import ak.im.module.BroadcastTimestampMessage;
import ak.im.module.BroadcastTxtMessage;
import ak.im.module.ChatMessageBuilder;
import ak.im.ui.activity.BroadcastMessageActivity;
import ak.im.ui.activity.SignedIn;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class BroadcastMessageAdapterTest {

    /** Sent broadcasts: under its time row, a text broadcast shows its text and the new-broadcast
     *  button carries the message. */
    @Test
    public void textBroadcastShowsItsText() throws Exception {
        SignedIn.start();
        // get() without setup() creates the activity but does not run its onCreate. Here it serves
        // only as the Context and screen type passed to the adapter.
        BroadcastMessageActivity screen = Robolectric.buildActivity(BroadcastMessageActivity.class).get();
        // The receivers "bob" and "carl" and a builder with type "text", content and timestamp
        // 1000 make the text broadcast. The time entry uses the same 1000.
        BroadcastTxtMessage text = new BroadcastTxtMessage(new ArrayList<>(Arrays.asList("bob", "carl")),
                new ChatMessageBuilder().setContent("Meeting at 3").setMessageContentType("text").setTimestamp(1000L));
        BroadcastTimestampMessage time = new BroadcastTimestampMessage(new ChatMessageBuilder().setTimestamp(1000L));
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(screen));
        // Order matters: the timestamp comes first, so the text broadcast becomes child index 1.
        list.setAdapter(new BroadcastMessageAdapter(screen, Arrays.asList(time, text)));
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 1600);

        // Two entries give exactly two rows, so no extra header or footer row is expected here.
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(1);
        assertEquals("Meeting at 3", ((TextView) row.findViewById(ViewIds.tv_broadcast_content)).getText().toString());
        // The new-broadcast button carries the broadcast object as its tag, compared with the
        // instance built above.
        assertEquals(text, row.findViewById(ViewIds.tv_new_broadcast).getTag());
    }
}
